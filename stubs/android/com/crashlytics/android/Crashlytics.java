package com.crashlytics.android;

/**
 * Stand-in for Crashlytics (crash reporting service, not served by any registry here).
 * It reports nothing.
 */
public class Crashlytics {
}
