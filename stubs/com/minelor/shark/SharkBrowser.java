// Stand-in for the Shark browser library's SharkBrowser (com.minelor.shark): opens a page in the
// phone's browser.
package com.minelor.shark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SharkBrowser {

    private SharkBrowser() {
    }

    public static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
