/*
 * Reuses the 2_2 clock widget behaviour unchanged under a separate provider class.
 */
package org.garvivo.android.pesodxclock.provider;

public class ClockWidgetProvider3_3 extends ClockWidgetProvider2_2 {

}
