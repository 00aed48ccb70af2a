/*
 * Initialises the shared ImageLoader singleton with its default configuration when the process
 * starts. This runs before any activity, so every screen can display images without doing its own
 * setup.
 */
package com.briletro.citro;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up Universal Image Loader once, before any screen shows an image.
 */
public class CitroApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
