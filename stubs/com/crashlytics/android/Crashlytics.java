/*
 * Stand-in for Crashlytics (served by no registry): the crash reporting kit handed to Fabric.with.
 */
package com.crashlytics.android;

public class Crashlytics {
}
