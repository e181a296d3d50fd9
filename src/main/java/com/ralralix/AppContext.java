/*
 * Holds process-wide state. When the process starts, the Application sets a static reference to
 * itself and to the shared image loader before any activity runs, so other code can read both.
 */
package com.ralralix;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AppContext extends Application {

    /**
     * Null until onCreate runs.
     */
    private static AppContext instance;
    public static ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // This is the library's single loader instance, so this field refers to the same loader
        // the next line configures.
        imageLoader = ImageLoader.getInstance();
        initImageLoader(this);
    }

    public static AppContext getInstance() {
        return instance;
    }

    /**
     * Only the first call configures the loader; later ones are ignored by it.
     */
    public void initImageLoader(Context context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }
}
