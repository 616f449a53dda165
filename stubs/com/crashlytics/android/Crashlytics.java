/*
 * Stand-in for the Crashlytics crash-report kit, which is not served: it reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
