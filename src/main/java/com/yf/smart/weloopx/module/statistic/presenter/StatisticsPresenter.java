package com.yf.smart.weloopx.module.statistic.presenter;

import com.yf.lib.util.net.ResultException;
import com.yf.smart.weloopx.core.model.StatisticsManager;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;
import com.yf.smart.weloopx.module.statistic.request.StatisticsRequest;

import io.reactivex.e_2;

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

    public void register() {
	StatisticsManager.getInstance().addObserver(this);
    }

    public void unregister() {
	StatisticsManager.getInstance().removeObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
	if(data != null) {
	    StatisticsEntity entity = (StatisticsEntity) data;
	    view.showEntity(entity);
	}
    }

    public void destroy() {
	// Stop observing before clearing the shared manager so this presenter is not notified of the
	// clear.
	unregister();
	StatisticsManager.getInstance().clear();
    }

    public void loadData(StatisticsType statisticsType, String from, String to) {
        // A null type makes no request and calls the view with nothing.
        if(null == statisticsType){
            return;
        }
        StatisticsRequest statisticsRequest = new StatisticsRequest(statisticsType, from, to);
        e_2.a(statisticsRequest)
                .b(io.reactivex.g.a_2.a())
                .a(io.reactivex.android.b.a_2.a())
                .a(new io.reactivex.e.a_2<StatisticsEntity>() {
                    @Override
                    public void a(StatisticsEntity value) {
                        if (value != null) {
                            view.showEntity(value);
                        }
                    }

                    @Override
                    public void a(Throwable e) {
                        if (e != null){
                            // Any failure other than a ResultException throws a ClassCastException
                            // here.
                            ResultException resultException = (ResultException) e;
                            view.showError(resultException.getCode());
                        }
                    }

                    @Override
                    public void a() {

                    }
                });
    }

}
