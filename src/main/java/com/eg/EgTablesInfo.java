package com.eg;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * The alert texts of measures, from the [MEASURE_ALERTS] section of
 * <module>/config/eg_descriptions_<language>.ini.
 */
public class EgTablesInfo {

	private final String module;

	public EgTablesInfo(String module) {
		this.module = module;
	}

	/**
	 * The alert text of "test:measure" with each $key of vars replaced by its value; keys without
	 * a '$' are options. Without an entry, the measure name is returned.
	 */
	public String getMeasureAlert(String testAndMeasure, String language, Hashtable vars) {
		String alert = EgMappingInfo.descriptions(module, language).getValue("MEASURE_ALERTS", testAndMeasure);
		if (alert == null)
			return testAndMeasure.substring(testAndMeasure.indexOf(':') + 1);
		for (Iterator keys = vars.keySet().iterator(); keys.hasNext();) {
			String key = (String) keys.next();
			if (key.startsWith("$"))
				alert = alert.replace(key, String.valueOf(vars.get(key)));
		}
		return alert;
	}
}
