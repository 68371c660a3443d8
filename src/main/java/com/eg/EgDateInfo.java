package com.eg;

import java.util.TimeZone;

/**
 * The manager's time zone, which is the zone of the JVM it runs in.
 */
public class EgDateInfo {

	public TimeZone getTimeZone() {
		return TimeZone.getDefault();
	}

	public TimeZone getRealTimeZone() {
		return TimeZone.getDefault();
	}
}
