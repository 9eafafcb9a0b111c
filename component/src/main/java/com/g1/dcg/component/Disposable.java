/*
 * Contract for objects offering a single dispose operation that takes no arguments and returns
 * nothing.
 */
package com.g1.dcg.component;

public interface Disposable {

	void dispose() ;
	
}
