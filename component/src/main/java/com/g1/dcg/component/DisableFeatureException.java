/*
 * ComponentException subtype signalling a disabled feature; no constructor here passes a code, so
 * getCode always returns "SystemError".
 */
package com.g1.dcg.component;

public class DisableFeatureException extends ComponentException {
	
	public DisableFeatureException( Throwable cause ) {
		super( cause );
	}
	
	public DisableFeatureException( String message ) {
		super( message );
	}
	
	public DisableFeatureException( String message, Throwable t ) {
		super( message, t );
	}

}
