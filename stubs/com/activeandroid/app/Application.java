/*
 * Stand-in for ActiveAndroid's Application (ActiveAndroid is served by no registry): opens the
 * app's SQLite database when the process starts.
 */
package com.activeandroid.app;

import com.activeandroid.Model;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Model.open(this);
    }
}
