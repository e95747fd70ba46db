package com.lanrato.riversdk.core;

import android.app.Application;

/** the application class a game with the SDK extends */
public class RiverSDKApplication extends Application {
}
