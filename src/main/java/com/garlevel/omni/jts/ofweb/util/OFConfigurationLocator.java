package com.garlevel.omni.jts.ofweb.util;

public class OFConfigurationLocator {
	/**
	 * One shared instance, created when the class loads.
	 */
	private static final OFConfigurationLocator reference = new OFConfigurationLocator();

	public static OFConfigurationLocator getReference() {
		return reference;
	}

	// The folder configured under sName, given as the Java system property of that name
	public String getPath(String sName) {
		// Null when the property is not set.
		return System.getProperty(sName);
	}
}
