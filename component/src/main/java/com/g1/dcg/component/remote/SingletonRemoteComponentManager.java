/*
 * Manages one component held in the resource manager under a fixed resource name: register creates
 * it, reregister updates it, unregister removes it, and borrowComponent hands out that same shared
 * object.
 */
package com.g1.dcg.component.remote;

import com.g1.dcg.component.resource.Resource;
import com.g1.dcg.component.resource.ResourceException;

import java.util.Properties;

public class SingletonRemoteComponentManager extends RemoteComponentManager {
	
	/**
	 * Hides the inherited DEFAULT_NAME; every resource-manager call in this class uses this value
	 * as its key.
	 */
	private static final String DEFAULT_NAME = "default_remote";
	
	public SingletonRemoteComponentManager() {
		
	}

	public Object borrowComponent() {
		try {
			Resource resource = getResourceManager().get( DEFAULT_NAME );
			// Returns null when nothing is registered; a ResourceException escapes as an unchecked
			// RuntimeException because this method declares no checked exceptions.
			return (resource == null) ? null : resource.get( "default" );
		} catch( ResourceException e ) {
			throw new RuntimeException( e );
		}
	}

	/**
	 * There is no pooling: borrowed objects are shared, so returning one needs no action.
	 */
	public void returnComponent( Object obj ) throws RemoteComponentException {
		// Nothing to do here for single instances.
	}

	public Properties getProperties() throws RemoteComponentException {
		try {
			Resource resource = getResourceManager().get( DEFAULT_NAME );
			return (resource == null) ? null : resource.getProperties();
		} catch( ResourceException e ) {
			throw new RemoteComponentException( e );
		}
	}

	public void register( Properties props ) throws RemoteComponentException {
		try {
			getResourceManager().create( DEFAULT_NAME, props );
		} catch( ResourceException e ) {
			throw new RemoteComponentException( e );
		}
	}

	public void reregister( Properties props ) throws RemoteComponentException {
		try {
			getResourceManager().update( DEFAULT_NAME, props );
		} catch( ResourceException e ) {
			throw new RemoteComponentException( e );
		}
	}

	public void unregister() throws RemoteComponentException {
		try {
			getResourceManager().remove( DEFAULT_NAME );
		} catch( ResourceException e ) {
			throw new RemoteComponentException( e );
		}
	}

}
