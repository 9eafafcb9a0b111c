/*
 * Keeps named Properties sets in a synchronized HashMap for the life of the instance; initialize
 * does nothing, so the store is usable straight after construction.
 */
package com.g1.dcg.component.remote;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;

public class InMemoryPropertyStore implements PropertyStore {
	
	private Map<String,Properties> props = Collections.synchronizedMap( new HashMap<String,Properties>() );
	
	public InMemoryPropertyStore() {
		
	}

	public void initialize() throws RemoteComponentException {
		
	}

	public Collection<String> getAllNames() throws RemoteComponentException {
		return new HashSet<String>( props.keySet() ); 
	}

	public Properties getProperties( String name ) {
		return props.get( name );
	}

	public void addProperties( String name, Properties props ) throws RemoteComponentException {
		// Names are write-once: an existing name raises an exception instead of overwriting, so
		// replacing needs deleteProperties first.
		if( this.props.containsKey( name ) ) {
			throw new RemoteComponentException( "Properties with name [" + name + "] already exist" );
		}
		// Stores a copy, so later edits to the caller's object do not change the stored entry.
		Properties copy = new Properties();
		copy.putAll( props );
		this.props.put( name, copy );
	}

	public Properties deleteProperties( String name ) {
		return props.remove( name );
	}

}
