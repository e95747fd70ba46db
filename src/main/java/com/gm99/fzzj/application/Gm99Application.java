/*
 * Application class built on RiverSDKApplication that installs MultiDex right after the base
 * context is attached, so classes in secondary dex files can be loaded.
 */
package com.gm99.fzzj.application;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.lanrato.riversdk.core.RiverSDKApplication;

public class Gm99Application extends RiverSDKApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

}
