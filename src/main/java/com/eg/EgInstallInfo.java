package com.eg;

/**
 * Where the manager is installed: the system property eg.install.dir, else the working folder.
 */
public class EgInstallInfo {

	public static String getInstallDir() {
		return System.getProperty("eg.install.dir", System.getProperty("user.dir"));
	}
}
