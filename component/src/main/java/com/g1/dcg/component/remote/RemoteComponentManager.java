/*
 * Base for managers that keep a remote component's settings and hand its lifecycle to an injected
 * ResourceManager. Subclasses reach that manager through getResourceManager, which throws
 * IllegalStateException until setResourceManager is called, so wiring must come before any
 * resource access or close. Version and expiry queries pass through when the manager implements
 * the matching interface and return null otherwise.
 */
package com.g1.dcg.component.remote;

import com.g1.dcg.component.Expirable;
import com.g1.dcg.component.ExpirationInfo;
import com.g1.dcg.component.VersionInfo;
import com.g1.dcg.component.Versionable;
import com.g1.dcg.component.resource.ResourceException;
import com.g1.dcg.component.resource.ResourceManager;

public abstract class RemoteComponentManager implements Versionable, Expirable {
	
	public static final String DEFAULT_NAME = "default";

	private String displayName = "Components";
	
	private String componentClassname;
	
	private String name;
	
  private String module;

	private boolean threadsafe;

	private ResourceManager resourceManager;

	/**
	 * Defaults to an in-memory store; setPropertyStore swaps the whole store rather than copying
	 * entries across.
	 */
	private PropertyStore propertyStore = new InMemoryPropertyStore();

	public RemoteComponentManager() {
		
	}

	protected ResourceManager getResourceManager() {
		if( resourceManager == null ) {
			throw new IllegalStateException( "resourceManager cannot be null" );
		}
		return resourceManager;
	}

	public PropertyStore getPropertyStore() {
		return propertyStore;
	}

	public void setPropertyStore( PropertyStore propertyStore ) {
		this.propertyStore = propertyStore;
	}

	public void setDisplayName( String displayName ) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setComponentClassname( String componentClassname ) {
		this.componentClassname = componentClassname;
	}

	public String getComponentClassname() {
		return componentClassname;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

  public void setModule( String module ) {
    this.module = module;
  }

  public String getModule() {
    return module;
  }

	public void setThreadsafe( boolean threadsafe ) {
		this.threadsafe = threadsafe;
	}

	public boolean isThreadsafe() {
		return threadsafe;
	}

	public void setResourceManager( ResourceManager resourceManager ) {
		this.resourceManager = resourceManager;
	}

	public void initialize() throws RemoteComponentException {
		
	}

	/**
	 * Subclasses that support reloading must override this; the base always throws, and that
	 * unchecked exception is not a RemoteComponentException.
	 */
	public void refresh() throws RemoteComponentException {
		throw new UnsupportedOperationException( "Method not supported" );
	}

	/**
	 * A ResourceException is wrapped as RemoteComponentException, while a missing resource manager
	 * surfaces as IllegalStateException.
	 */
	public void close() throws RemoteComponentException {
		try {
			getResourceManager().close();
		} catch( ResourceException e ) {
			throw new RemoteComponentException( e );
		}
	}

	/**
	 * Reads the field directly rather than through getResourceManager, so an unset manager yields
	 * null instead of an exception.
	 */
	public VersionInfo getVersionInfo() {
		if( resourceManager instanceof Versionable ) {
			return ((Versionable) resourceManager).getVersionInfo();
		} else {
			return null;
		}
	}

	public ExpirationInfo getExpirationInfo() {
		if( resourceManager instanceof Expirable ) {
			return ((Expirable) resourceManager).getExpirationInfo();
		} else {
			return null;
		}
	}

}
