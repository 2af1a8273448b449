/*
 * Lets AdPresenter show an ad and report when the ad phase ends.
 */
package com.yf.smart.weloopx.app.entry.contract;

import android.net.Uri;

public interface AdCallback {
    void showAd(Uri clickUri, Uri imgUri);
    void onAdFinished();
}
