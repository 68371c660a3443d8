package com.eg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ini file of [section] headers and key=value lines, kept in file order. A line is split at its
 * first '=', so keys may hold spaces and other marks.
 */
public class IniFile {

	private final File file;
	private final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

	public IniFile(String path) {
		this(path, false);
	}

	public IniFile(String path, boolean create) {
		file = new File(path);
		try {
			if (create && !file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			if (!file.exists())
				return;
			BufferedReader in = new BufferedReader(new FileReader(file));
			Map<String, String> current = null;
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				if (line.startsWith("[") && line.endsWith("]"))
					current = section(line.substring(1, line.length() - 1).trim());
				else if (current != null && line.indexOf('=') > 0)
					current.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private Map<String, String> section(String name) {
		Map<String, String> keys = sections.get(name);
		if (keys == null) {
			keys = new LinkedHashMap<String, String>();
			sections.put(name, keys);
		}
		return keys;
	}

	/** The value of key in section, or null when either is absent. */
	public String getValue(String section, String key) {
		Map<String, String> keys = sections.get(section);
		return keys == null ? null : keys.get(key);
	}

	/** The keys of section in file order; an empty array when the section is absent. */
	public String[] getVariables(String section) {
		Map<String, String> keys = sections.get(section);
		return keys == null ? new String[0] : keys.keySet().toArray(new String[0]);
	}

	public void setValue(String section, String key, String value) {
		section(section).put(key, value);
	}

	/** Writes every section back to the file; with sync the data is forced to the disk. */
	public void saveFile(boolean sync) {
		try {
			FileOutputStream stream = new FileOutputStream(file);
			PrintWriter out = new PrintWriter(new OutputStreamWriter(stream));
			for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
				out.println("[" + section.getKey() + "]");
				for (Map.Entry<String, String> entry : section.getValue().entrySet())
					out.println(entry.getKey() + "=" + (entry.getValue() == null ? "" : entry.getValue()));
				out.println();
			}
			out.flush();
			if (sync)
				stream.getFD().sync();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
