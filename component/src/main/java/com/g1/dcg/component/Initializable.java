/*
 * Contract for objects with a no-argument initialize step that declares no checked exceptions.
 */
package com.g1.dcg.component;

public interface Initializable {
	
	void initialize();

}
