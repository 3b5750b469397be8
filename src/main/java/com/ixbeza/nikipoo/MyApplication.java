/*
 * Application subclass that installs a default font for the Calligraphy library at startup and
 * keeps a static reference to itself.
 */
package com.ixbeza.nikipoo;

import androidx.multidex.MultiDexApplication;


import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MyApplication extends MultiDexApplication {

    private static MyApplication app;

    /**
     * Returns null until onCreate has run the font setup and stored the instance.
     */
    public static MyApplication getInstance() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setFont();
        app = this;
    }

    private void setFont() {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/iran.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }
}
