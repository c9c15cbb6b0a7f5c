// Stand-in for Crashlytics (crash reporting), which no registry serves: a kit that does nothing.
package com.crashlytics.android;

/**
 * Empty, unlike the real Crashlytics kit, which reports crashes once Fabric starts it.
 */
public class Crashlytics {
}
