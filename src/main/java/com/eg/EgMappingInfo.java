package com.eg;

import java.io.File;

/**
 * Display names of tests, measures and component types in one language, read from
 * manager/config/eg_descriptions_<language>.ini; a name without an entry stands for itself.
 */
public class EgMappingInfo {

	private final IniFile table;

	public EgMappingInfo(String language) {
		table = descriptions("manager", language);
	}

	static IniFile descriptions(String module, String language) {
		return new IniFile(EgInstallInfo.getInstallDir() + File.separator + module + File.separator + "config" + File.separator + "eg_descriptions_" + language + ".ini");
	}

	public String getTestDescription(String test) {
		return describe("TESTS", test, test);
	}

	public String getMeasureDescription(String test, String measure) {
		return describe("MEASURES", test + ":" + measure, measure);
	}

	public String getComponentTypeDescription(String type) {
		return describe("COMPONENT_TYPES", type, type);
	}

	private String describe(String section, String key, String name) {
		String value = table.getValue(section, key);
		return value == null ? name : value;
	}
}
