/*
 * Feeds statistics to a StatisticsView from two sources. One is the shared StatisticsManager,
 * which this presenter observes once register is called. The other is a request started by
 * loadData on the RxJava io scheduler, whose result comes back on the Android main thread. Both
 * paths hand a StatisticsEntity to showEntity, and loadData also passes error codes to showError.
 * destroy ends the observation and clears the manager, so it should be the last call.
 */
package com.yf.smart.weloopx.module.statistic.presenter;

import com.yf.lib.util.net.ResultException;
import com.yf.smart.weloopx.core.model.StatisticsManager;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;
import com.yf.smart.weloopx.module.statistic.request.StatisticsRequest;

import java.util.Observable;
import java.util.Observer;

/**
 * 数据统计页面
 *
 */
public class StatisticsPresenter extends NetworkHelper implements Observer {

    private StatisticsView view;

    public StatisticsPresenter(StatisticsView view) {
	this.view = view;
    }

    /**
     * Must be paired with unregister or destroy, because the manager singleton keeps a reference
     * to this presenter until it is removed.
     */
    public void register() {
	StatisticsManager.getInstance().addObserver(this);
    }

    public void unregister() {
	StatisticsManager.getInstance().removeObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
	// Null notifications are ignored. Any other payload is assumed to be a StatisticsEntity and is
	// cast to it.
	if(data != null) {
	    StatisticsEntity entity = (StatisticsEntity) data;
	    view.showEntity(entity);
	}
    }

    public void destroy() {
	unregister();
	// Removes this observer first and then clears the shared StatisticsManager, so any other
	// observers of that singleton lose its data too.
	StatisticsManager.getInstance().clear();
    }

    public void loadData(StatisticsType statisticsType, String from, String to) {
        // A null type starts no request and sends nothing to the view.
        if(null == statisticsType){
            return;
        }
        StatisticsRequest statisticsRequest = new StatisticsRequest(statisticsType, from, to);
        // StatisticsRequest is the emitter source. It does its work on an io thread, and observeOn
        // moves the callbacks to the main thread so the view can touch widgets.
        io.reactivex.Observable.create(statisticsRequest)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.observers.DisposableObserver<StatisticsEntity>() {
                    @Override
                    public void onNext(StatisticsEntity value) {
                        if (value != null) {
                            view.showEntity(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null){
                            // Errors from the request are expected to be ResultException. The code
                            // it carries is what the view receives.
                            ResultException resultException = (ResultException) e;
                            view.showError(resultException.getCode());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
