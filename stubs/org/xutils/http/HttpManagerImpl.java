// Stand-in for xUtils 3's HTTP manager behind x.http(): sends each request over HttpURLConnection
// on a worker thread and hands the body to the callback on the main thread, as a String, a saved
// File, or the type a @HttpResponse parser makes of it.
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.http.annotation.HttpResponse;
import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class HttpManagerImpl implements HttpManager {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xHttp #" + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    });

    /** Reports download progress while a file is saved. */
    interface ProgressListener {
        void onLoading(long total, long current);
    }

    @Override
    public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
        return request(HttpMethod.GET, params, callback);
    }

    @Override
    public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
        return request(HttpMethod.POST, params, callback);
    }

    @Override
    public <T> Callback.Cancelable request(HttpMethod method, RequestParams params, Callback.CommonCallback<T> callback) {
        params.setMethod(method);
        HttpTask<T> task = new HttpTask<>(params, resultTypeOf(callback.getClass()), callback);
        task.start();
        return task;
    }

    @Override
    public <T> T getSync(RequestParams params, Class<T> resultType) throws Throwable {
        return requestSync(HttpMethod.GET, params, resultType);
    }

    @Override
    public <T> T postSync(RequestParams params, Class<T> resultType) throws Throwable {
        return requestSync(HttpMethod.POST, params, resultType);
    }

    @Override
    public <T> T requestSync(HttpMethod method, RequestParams params, Class<T> resultType) throws Throwable {
        params.setMethod(method);
        return resultType.cast(load(params, resultType, null, null));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T requestSync(HttpMethod method, RequestParams params, Callback.TypedCallback<T> callback) throws Throwable {
        params.setMethod(method);
        return (T) load(params, resultTypeOf(callback.getClass()), null, null);
    }

    /**
     * The type argument the callback's class gives to a Callback interface, following type
     * variables down from subclasses that bind them; String if none is given.
     */
    static Type resultTypeOf(Class<?> callbackClass) {
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        for (Class<?> cls = callbackClass; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            Type found = findCallbackArgument(cls.getGenericInterfaces(), bindings);
            if (found != null) {
                return found;
            }
            Type superType = cls.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                ParameterizedType parameterized = (ParameterizedType) superType;
                TypeVariable<?>[] variables = ((Class<?>) parameterized.getRawType()).getTypeParameters();
                Type[] arguments = parameterized.getActualTypeArguments();
                for (int i = 0; i < variables.length; i++) {
                    bindings.put(variables[i], resolve(arguments[i], bindings));
                }
            }
        }
        return String.class;
    }

    private static Type findCallbackArgument(Type[] interfaces, Map<TypeVariable<?>, Type> bindings) {
        for (Type type : interfaces) {
            Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
                    : type instanceof Class ? (Class<?>) type : null;
            if (raw == null || !Callback.class.isAssignableFrom(raw)) {
                continue;
            }
            if (type instanceof ParameterizedType) {
                Type argument = resolve(((ParameterizedType) type).getActualTypeArguments()[0], bindings);
                if (argument instanceof Class || argument instanceof ParameterizedType) {
                    return argument;
                }
            }
        }
        return null;
    }

    private static Type resolve(Type type, Map<TypeVariable<?>, Type> bindings) {
        Type bound = type instanceof TypeVariable ? bindings.get(type) : null;
        return bound != null ? bound : type;
    }

    /** Sends the request and turns the response into the result type. */
    static Object load(RequestParams params, Type resultType, ProgressListener progress, HttpTask<?> task) throws Throwable {
        UriRequest request = new UriRequest(params);
        if (task != null) {
            task.setRequest(request);
        }
        try {
            if (resultType == File.class) {
                return saveFile(request, params, progress);
            }
            request.send(0);
            checkStatus(request);
            if (resultType == byte[].class) {
                return readAll(request.getInputStream());
            }
            String body = new String(readAll(request.getInputStream()), request.getCharset());
            if (resultType == String.class || resultType == Object.class) {
                return body;
            }
            // Without a parser, only File, byte[], String and Object results are read. Any other
            // type needs a class annotated with @HttpResponse, or the request fails with
            // IllegalArgumentException. xUtils also reads JSONObject and JSONArray results with
            // loaders of its own.
            Class<?> resultClass = resultType instanceof Class ? (Class<?>) resultType
                    : (Class<?>) ((ParameterizedType) resultType).getRawType();
            HttpResponse annotation = resultClass.getAnnotation(HttpResponse.class);
            if (annotation == null) {
                throw new IllegalArgumentException("no @HttpResponse parser for result type " + resultType);
            }
            return parse(annotation.parser(), request, resultType, resultClass, body);
        } finally {
            request.close();
        }
    }

    private static Object parse(Class<? extends ResponseParser> parserClass, UriRequest request, Type resultType,
                                Class<?> resultClass, String body) throws Throwable {
        ResponseParser parser = parserClass.getDeclaredConstructor().newInstance();
        parser.checkResponse(request);
        return parser.parse(resultType, resultClass, body);
    }

    private static void checkStatus(UriRequest request) throws IOException {
        int code = request.getResponseCode();
        // Any status of 300 or more ends the request here with a plain IOException, which holds
        // the code, message and body only as text. xUtils throws its own HttpException, which
        // keeps the code and the body for the error callback.
        if (code >= 300) {
            String body = new String(readAll(request.getInputStream()), request.getCharset());
            throw new IOException("HTTP " + code + " " + request.getResponseMessage()
                    + (body.isEmpty() ? "" : ": " + body));
        }
    }

    private static File saveFile(UriRequest request, RequestParams params, ProgressListener progress) throws IOException {
        File target = params.getSaveFilePath() != null ? new File(params.getSaveFilePath())
                : File.createTempFile("xhttp", ".download");
        long resumeFrom = params.isAutoResume() && target.isFile() ? target.length() : 0;
        request.send(resumeFrom);
        checkStatus(request);
        boolean append = resumeFrom > 0 && request.getResponseCode() == 206;
        if (params.isAutoRename()) {
            String name = fileNameOf(request.getResponseHeader("Content-Disposition"));
            if (name != null) {
                target = new File(target.getAbsoluteFile().getParentFile(), name);
                append = false;
            }
        }
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        long current = append ? resumeFrom : 0;
        long length = request.getContentLength();
        long total = length < 0 ? -1 : current + length;
        InputStream in = request.getInputStream();
        OutputStream out = new FileOutputStream(target, append);
        try {
            byte[] buffer = new byte[8192];
            long lastReport = 0;
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (progress != null && now - lastReport >= 100) {
                    lastReport = now;
                    progress.onLoading(total, current);
                }
            }
        } finally {
            out.close();
        }
        if (progress != null) {
            progress.onLoading(total < 0 ? current : total, current);
        }
        return target;
    }

    private static String fileNameOf(String disposition) {
        if (disposition == null) {
            return null;
        }
        for (String part : disposition.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("filename=")) {
                String name = part.substring("filename=".length()).replace("\"", "").trim();
                name = new File(name).getName();
                return name.isEmpty() ? null : name;
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** One asynchronous request: runs on the worker pool, reports on the main thread. */
    static final class HttpTask<T> implements Callback.Cancelable, Runnable, ProgressListener {
        private static final Handler MAIN = new Handler(Looper.getMainLooper());

        private final RequestParams params;
        private final Type resultType;
        private final Callback.CommonCallback<T> callback;
        private volatile boolean cancelled;
        private volatile boolean finished;
        private volatile UriRequest request;
        private Future<?> future;

        HttpTask(RequestParams params, Type resultType, Callback.CommonCallback<T> callback) {
            this.params = params;
            this.resultType = resultType;
            this.callback = callback;
        }

        void start() {
            if (callback instanceof Callback.ProgressCallback) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            ((Callback.ProgressCallback<T>) callback).onWaiting();
                        }
                    }
                });
            }
            future = EXECUTOR.submit(this);
        }

        void setRequest(UriRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            if (callback instanceof Callback.ProgressCallback) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            ((Callback.ProgressCallback<T>) callback).onStarted();
                        }
                    }
                });
            }
            Object result = null;
            Throwable error = null;
            try {
                // Each request gets a single attempt here: any failure goes straight to onError.
                // xUtils retries a failed request up to the maximum retry count set on the params
                // before it reports the error.
                if (!cancelled) {
                    result = load(params, resultType, this, this);
                }
            } catch (Throwable t) {
                error = t;
            }
            final Object value = result;
            final Throwable failure = error;
            post(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    deliver((T) value, failure);
                }
            });
        }

        private void deliver(T value, Throwable failure) {
            if (finished) {
                return;
            }
            finished = true;
            try {
                if (cancelled) {
                    callback.onCancelled(new Callback.CancelledException("request cancelled: " + params.getUri()));
                } else if (failure != null) {
                    callback.onError(failure, false);
                } else {
                    try {
                        callback.onSuccess(value);
                    } catch (Throwable t) {
                        callback.onError(t, true);
                    }
                }
            } finally {
                callback.onFinished();
            }
        }

        @Override
        public void onLoading(final long total, final long current) {
            if (callback instanceof Callback.ProgressCallback) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled && !finished) {
                            ((Callback.ProgressCallback<T>) callback).onLoading(total, current, true);
                        }
                    }
                });
            }
        }

        @Override
        public void cancel() {
            if (cancelled || finished) {
                return;
            }
            cancelled = true;
            if (params.isCancelFast() && request != null) {
                request.close();
            }
            if (future != null && future.cancel(false)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(null, null);
                    }
                });
            }
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        private static void post(Runnable runnable) {
            MAIN.post(runnable);
        }
    }
}
