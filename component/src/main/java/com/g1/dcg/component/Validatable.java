/*
 * Contract for objects that check their own state and report a failure as ComponentException.
 */
package com.g1.dcg.component;

public interface Validatable {
	
	void validate() throws ComponentException;

}
