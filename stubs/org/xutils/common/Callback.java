// Stand-in for xUtils 3's Callback interfaces: how x.http() and x.image() report back.
package org.xutils.common;

public interface Callback {

    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    interface ProgressCallback<ResultType> extends CommonCallback<ResultType> {
        void onWaiting();

        void onStarted();

        void onLoading(long total, long current, boolean isDownloading);
    }

    interface CacheCallback<ResultType> extends CommonCallback<ResultType> {
        /** Returns true when the cached result is enough and nothing more should be loaded. */
        boolean onCache(ResultType result);
    }

    /** A callback whose type argument names the result type of a synchronous request. */
    interface TypedCallback<ResultType> extends CommonCallback<ResultType> {
    }

    interface Cancelable {
        void cancel();

        boolean isCancelled();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
