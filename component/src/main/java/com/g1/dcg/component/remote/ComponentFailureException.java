package com.g1.dcg.component.remote;

/**
 * Thrown when an error occurs while executing a component.
 */
@SuppressWarnings("serial")
public class ComponentFailureException extends RuntimeException {
	
	/**
	 * Error code reported by getCode().
	 */
	private static final String REMOTE_COMPONENT_FAILED = "RemoteComponentFailed";
	
	/**
	 * Constructor.
	 * @param message a description of the error
	 */
	public ComponentFailureException( String message ) {
		super( message );
	}
	
	/**
	 * Constructor.
	 * @param message a description of the error
	 * @param cause A wrapped system exception
	 */
	public ComponentFailureException( String message, Throwable cause ) {
		super( message, cause );
	}
	
	/**
	 * Constructor. When using constructor the exception message is the message
	 * of the cause's exception.
	 * @param cause A wrapped system exception
	 */
	public ComponentFailureException( Throwable cause ) {
		super( cause );
	}
	
	/**
	 * Every instance reports this same fixed code, whatever its message or cause. It is unchecked,
	 * so callers need not declare it.
	 */
	public String getCode() {
		return REMOTE_COMPONENT_FAILED;
	}

}
