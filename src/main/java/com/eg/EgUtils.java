package com.eg;

import java.util.ArrayList;
import java.util.List;

public class EgUtils {

	/**
	 * Splits s on the whole delimiter string, not on its characters: "a$@$b" with "$@$" gives
	 * "a" and "b".
	 */
	public static String[] getTokens(String s, String delim) {
		List<String> tokens = new ArrayList<String>();
		int start = 0;
		for (int at; (at = s.indexOf(delim, start)) >= 0; start = at + delim.length())
			tokens.add(s.substring(start, at));
		tokens.add(s.substring(start));
		return tokens.toArray(new String[0]);
	}
}
