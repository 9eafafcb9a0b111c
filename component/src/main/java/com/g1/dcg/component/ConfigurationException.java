/*
 * A ComponentException that carries only a message, with no cause.
 */
package com.g1.dcg.component;

public class ConfigurationException extends ComponentException {

	public ConfigurationException( String message ) {
		super( message );
	}

}
