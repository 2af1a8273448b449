/*
 * Decides whether to show a cached ad and times its display. loadAd either shows the ad through
 * the callback and schedules message 4 for five seconds later, or ends the ad phase at once. When
 * the delayed message arrives it ends the phase unless a click came first. Clicking or skipping
 * removes the pending message, and isAdClicked lets the host move on after the user returns.
 */
package com.yf.smart.weloopx.app.entry.contract;

import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.yf.smart.weloopx.core.model.AdManager;
import com.yf.smart.weloopx.core.model.entity.NeoAdEntity;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;
import com.yf.smart.weloopx.util.SoftReferenceHandler;

import java.io.File;

public class AdPresenter extends NetworkHelper implements SoftReferenceHandler.MessageCallback{
    private AdCallback callback;
    private NeoAdEntity ad;
    private boolean isClicked=false;
    private SoftReferenceHandler handler=new SoftReferenceHandler(this);
    public AdPresenter(AdCallback c) {
        callback = c;
    }

    public void loadAd() {
        if (callback == null) {
            return;
        }
        ad = AdManager.getInstance().getAd();
        //展示广告
        if (ad != null && ad.isVaild() && !TextUtils.isEmpty(ad.getCachePath())) {
            //本地有缓存，检查下是否存在该文件
            File file = new File(ad.getCachePath());
            // The cached file must still exist; otherwise the code falls through to onAdFinished
            // and no ad is shown.
            if (file.exists()) {
                callback.showAd(Uri.parse(ad.getGourl()), Uri.fromFile(file));
                Message msg =Message.obtain();
                msg.what =4;
                // Message 4 is the auto-dismiss timer: the ad stays on screen for 5000 ms unless
                // clicked or skipped.
                handler.sendMessageDelayed(msg,5000);
                return;
            }
        }

        callback.onAdFinished();
    }

    public void resetClicked(){
        isClicked=false;
    }

    @Override
    public void handle(Message msg) {
        // A click cancels message 4, and this isClicked check also ignores it if it still arrives.
        if(msg.what==4&&!isClicked){
            if(callback!=null){
                callback.onAdFinished();
            }
        }
    }

    public void discardAd() {
        //广告丢弃
        if (ad != null) {
            AdManager.getInstance().markAdSeen(ad);
        }
    }

    public void onAdClicked(){
        isClicked=true;
        handler.removeMessages(4);
    }

    public void skipAd(){
        handler.removeMessages(4);
        if (ad != null) {
            // A skip is recorded as jumped, separate from the seen mark that discardAd records.
            AdManager.getInstance().markAdJumped(ad);
        }
        if (callback!=null) {
            callback.onAdFinished();
        }
    }

    public boolean isAdClicked(){
        return isClicked;
    }
}
