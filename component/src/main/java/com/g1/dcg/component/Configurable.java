/*
 * Contract for objects that take their settings from a Configuration and may reject them.
 */
package com.g1.dcg.component;

public interface Configurable {
	
	void configure( Configuration configuration ) throws ConfigurationException;
}
