package com.g1.dcg.component;

import java.io.Serializable;

/**
 * The name and version of a component or of the data it uses.
 */
@SuppressWarnings("serial")
public class VersionInfo implements Serializable {

	private String name;

	private String version;

	/**
	 * Stores name and version as given, nulls included; nothing is checked.
	 */
	public VersionInfo( String name, String version ) {
		this.name = name;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

}
