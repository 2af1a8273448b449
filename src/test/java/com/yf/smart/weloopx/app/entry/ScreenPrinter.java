/*
 * Walks a view tree depth first, collecting the text of each visible TextView. It also renders the
 * activity's decor view into a bitmap and writes it as a PNG named after the activity class. The
 * texts and the file path go to standard output, so a test run shows each screen it reached.
 */
package com.yf.smart.weloopx.app.entry;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Prints a screen the start reaches (activity and its visible texts) and saves a PNG of it.
 */
final class ScreenPrinter {

    private ScreenPrinter() {
    }

    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Returning here skips the whole subtree, so texts inside a hidden group are left out even
        // if the children themselves are visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty and null texts are skipped, so blank labels add no entries.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order, so the list follows that order, e.g. the tab
            // labels as the tab layout holds them.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    static File print(Activity activity, File dir) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.println("  texts: " + visibleTexts(root));
        // The result is ignored; if the directory cannot be made, the stream below fails with an
        // IOException.
        dir.mkdirs();
        // Named by simple class name, so printing the same activity twice overwrites the earlier
        // PNG.
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        // A view not yet laid out has zero size, which createBitmap rejects, so 480 by 800 is used
        // in that case.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  png: " + png.getAbsolutePath());
        return png;
    }
}
