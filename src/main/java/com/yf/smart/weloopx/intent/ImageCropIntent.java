/*
 * Builds an explicit intent for the image crop screen, carrying the image path under the extra key
 * path.
 */
package com.yf.smart.weloopx.intent;

import android.content.Context;
import android.content.Intent;

import com.yf.smart.weloopx.module.personal.activity.ImageCropActivity;

public class ImageCropIntent {

    public static Intent create(Context context,String path){
        Intent intent = new Intent(context,ImageCropActivity.class);
        intent.putExtra("path",path);
        return intent;
    }

}
