package com.g1.dcg.component.remote;

import com.g1.dcg.component.ConfigurationException;
import com.g1.dcg.component.Expirable;
import com.g1.dcg.component.ExpirationInfo;
import com.g1.dcg.component.resource.Resource;
import com.g1.dcg.component.resource.ResourceException;

import java.util.Collection;
import java.util.Properties;

public class MultiInstanceRemoteComponentManager extends RemoteComponentManager {
  public static final String CONFIGURATION_UNDEFINED_ERROR_MESSAGE = "The %s database name is not defined in options";
  public static final String DATABASE_UNDEFINED_ERROR_MESSAGE = "Unable to find the %s database with name [%s]";
  public static final String DATABASE_EXPIRED_ERROR_MESSAGE = "The %s database [%s] has expired";

	/**
	 * Returns the resource's default instance, or null if no resource has this name. Resource
	 * errors are rethrown unchecked.
	 */
	public Object borrowComponent( String name ) {
		try {
			Resource resource = getResourceManager().get( name );
			return (resource == null) ? null : resource.get( DEFAULT_NAME );
		} catch( ResourceException e ) {
			throw new RuntimeException( e );
		}
	}

  /**
   * An empty label is a caller error. A missing name, an unknown resource or a fatal expiry is
   * reported as ConfigurationException naming the label.
   */
  public Object borrowComponent( final String label, final String name ) throws ConfigurationException {
    if (label == null || label.length() == 0) throw new IllegalArgumentException("Component label cannot be null or empty");
    if (name == null || name.length() == 0) throw new ConfigurationException(String.format(CONFIGURATION_UNDEFINED_ERROR_MESSAGE,label));
    final Object component = borrowComponent(name);
    if (component == null) throw new ConfigurationException(String.format(DATABASE_UNDEFINED_ERROR_MESSAGE,label,name));
    if (component instanceof Expirable) {
      final ExpirationInfo ei = ((Expirable) component).getExpirationInfo();
      // Only a fatal expiry blocks the borrow; a WARNING or a non-fatal expiry still returns the
      // component.
      if (ei != null && ei.isFatallyExpired() && ei.check() == Expirable.STATUS.EXPIRED) {
        throw new ConfigurationException(String.format(DATABASE_EXPIRED_ERROR_MESSAGE,label,name));
      }
    }
    return component;
  }

	public void returnComponent( String name, Object obj ) {
		// Nothing to do here for multi-instances.
	}

	public Properties getProperties( String name ) throws RemoteComponentException {
		try {
			Resource resource = getResourceManager().get( name );
			return (resource == null) ? null : resource.getProperties();
		} catch( ResourceException e ) {
			throw new RemoteComponentException( e );
		}
	}

	/**
	 * A name counts as registered exactly when the resource manager finds a resource for it.
	 */
	public boolean isRegistered( String name ) throws RemoteComponentException {
		try {
			return getResourceManager().get( name ) != null;
		} catch( ResourceException e ) {
      throw new RemoteComponentException(e);
		}
	}

	public void register( String name, Properties props ) throws RemoteComponentException {
		try {
			getResourceManager().create( name, props );
		} catch( ResourceException e ) {
      throw new RemoteComponentException(e);
		}
	}

	public void reregister( String name, Properties props ) throws RemoteComponentException {
		try {
			getResourceManager().update( name, props );
		} catch( ResourceException e ) {
      throw new RemoteComponentException(e);
		}
	}

	public void unregister( String name ) throws RemoteComponentException {
		try {
			getResourceManager().remove( name );
		} catch( ResourceException e ) {
      throw new RemoteComponentException(e);
		}
	}

	public Collection<String> getRegisteredNames() throws RemoteComponentException {
		try {
			return getResourceManager().listNames();
		} catch( ResourceException e ) {
      throw new RemoteComponentException(e);
		}
	}
}
