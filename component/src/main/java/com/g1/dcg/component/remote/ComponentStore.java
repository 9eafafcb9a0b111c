/*
 * Name-keyed registry of arbitrary component objects, with lookup, storage, removal, name listing
 * and clearing.
 */
package com.g1.dcg.component.remote;

import java.util.Collection;

public interface ComponentStore {
	
	Collection<String> getComponentNames();
	
	Object getComponent( String name );
	
	void store( String name, Object component );
	
	void remove( String name );
	
	void clear();

}
