/*
 * Stand-in for the JDK 8 JSSE provider class, which Java 17 no longer has. It carries the name of
 * the JSSE provider that the JDK already installs, so adding it to the provider list changes
 * nothing, as adding the real class did.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

	private static final long serialVersionUID = 1L;

	public Provider() {
		super("SunJSSE", "17", "JSSE provider installed by the JDK");
	}
}
