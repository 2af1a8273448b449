/*
 * Lets a screen read the watch faces saved through WatchfaceManager and delete them by uid, then
 * tells the attached view that its data changed.
 */
package com.yf.smart.weloopx.module.device.module.watchface.presenter;

import android.content.Context;

import com.yf.smart.weloopx.core.model.WatchfaceManager;
import com.yf.smart.weloopx.core.model.entity.device.MyWatchFaceEntity;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;

import java.util.List;

public class MyWatchFacePresenter extends NetworkHelper {

    private Context context;
    private MyWatchFaceView view;

    public MyWatchFacePresenter(Context context, MyWatchFaceView view) {
        this.context = context;
        this.view = view;
    }

    public List<MyWatchFaceEntity> getMyWatchFaces() {
        return WatchfaceManager.getInstance().getMyWatchFaces();
    }

    public void deleteWatchFaces(List<String> uids) {
        if (uids != null && uids.size() > 0) {
            for(int i=0; i < uids.size(); i++) {
                // Each uid is passed to deleteMyWatchFace, one call per entry.
                WatchfaceManager.getInstance().deleteMyWatchFace(uids.get(i));
            }

            // The view is told once, after every uid has been deleted. A null or empty uid list
            // returns without deleting anything or calling the view.
            if(view != null) {
                view.onDataChanged();
            }
        }
    }

    public interface MyWatchFaceView {
        void onDataChanged();

        void onSyncFinished();

        void onDeleteFinished();

        void onDataEmpty();
    }
}
