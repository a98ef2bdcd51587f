/*
 * Sets up Crashlytics crash reporting through Fabric when the application process starts, and
 * holds public string constants named after log levels.
 */
package com.seldetro.callyourmother;

import com.activeandroid.app.Application;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class CYMApplication extends Application {
		public static String CYM_VERBOSE = "CYM_VERBOSE";
		public static String CYM_DEBUG = "CYM_DEBUG";
		public static String CYM_INFO = "CYM_INFO";
		public static String CYM_WARN = "CYM_WARN";
		public static String CYM_ERROR = "CYM_ERROR";
		public static String CYM_ASSERT = "CYM_ASSERT";
		
			@Override
			public void onCreate() {
	        super.onCreate();
	        Fabric.with(this, new Crashlytics());
	    }
}
