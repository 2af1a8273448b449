// Stand-in for xUtils 3's entry point org.xutils.x: view injection, HTTP requests and image
// loading, each working for real (reflection, HttpURLConnection, BitmapFactory).
package org.xutils;

import org.xutils.http.HttpManagerImpl;

/**
 * xUtils 3's x also has Ext, app(), task() and db().
 */
public final class x {

    private static final ViewInjector VIEW_INJECTOR = new ViewInjector();
    private static final HttpManager HTTP_MANAGER = new HttpManagerImpl();
    private static final ImageManager IMAGE_MANAGER = new ImageManager();

    private x() {
    }

    public static ViewInjector view() {
        return VIEW_INJECTOR;
    }

    public static HttpManager http() {
        return HTTP_MANAGER;
    }

    public static ImageManager image() {
        return IMAGE_MANAGER;
    }
}
