/*
 * Stand-in for the Crashlytics kit (not served; see README). It reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
