/*
 * ComponentException subtype for remote component failures; none of its constructors sets a code,
 * so it keeps the "SystemError" default.
 */
package com.g1.dcg.component.remote;

import com.g1.dcg.component.ComponentException;

public class RemoteComponentException extends ComponentException {

	public RemoteComponentException( String message ) {
		super( message );
	}

	public RemoteComponentException( Throwable cause ) {
		super( cause );
	}

	public RemoteComponentException( String message, Throwable cause ) {
		super( message, cause );
	}

}
