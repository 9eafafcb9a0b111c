/*
 * Checked exception that carries a string code alongside the message, so callers can report a
 * category as well as text.
 */
package com.g1.dcg.component;

public class ComponentException extends Exception {

	/**
	 * Constructors without a code argument leave this as "SystemError"; only the two code-taking
	 * constructors replace it, possibly with null.
	 */
	private String code = "SystemError";
	
	public ComponentException(	Throwable cause ) {
		super( cause );
	}
	
	public ComponentException( String message, Throwable cause ) {
		super( message, cause );
	}
	
	public ComponentException( String code, String message, Throwable cause ) {
		super( message, cause );
		this.code = code;
	}

	public ComponentException( String message ) {
		super( message );
	}
	
	public ComponentException( String code, String message ) {
		super( message );
		this.code = code;
	}
	
	public String getCode() {
		return this.code;
	}

}
