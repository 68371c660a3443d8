package com.egurkha.util;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TimeZoneUtil {

	/**
	 * Reads time in format as a time of fromZone and writes the same moment, in the same format,
	 * as a time of toZone.
	 */
	public String convertTimeZone(String time, String format, String fromZone, String toZone) throws Exception {
		SimpleDateFormat in = new SimpleDateFormat(format);
		in.setTimeZone(TimeZone.getTimeZone(fromZone));
		SimpleDateFormat out = new SimpleDateFormat(format);
		out.setTimeZone(TimeZone.getTimeZone(toZone));
		return out.format(in.parse(time));
	}
}
