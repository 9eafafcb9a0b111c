/*
 * Keeps resources in memory in a TreeMap keyed by path, so listNames returns the names in sorted
 * order. create refuses an existing path and update refuses an unknown one, each with a
 * ResourceException, and both go through put, which wraps the properties in a new anonymous
 * Resource. close only sets a flag that the tests read, and setName ignores its argument.
 */
package com.g1.dcg.component;

import com.g1.dcg.component.resource.Resource;
import com.g1.dcg.component.resource.ResourceException;
import com.g1.dcg.component.resource.ResourceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.TreeMap;

/**
 * A resource manager of the kind the library's callers hand in: resources held in memory,
 * each one's "default" object being its properties' "component" value.
 */
public class MapResourceManager implements ResourceManager, Versionable {

	/**
	 * Package-private so that code in this package can reach it; list returns this map's live
	 * values view.
	 */
	final TreeMap<String, Resource> resources = new TreeMap<String, Resource>();
	boolean closed;

	public void setName( String name ) {
	}

	public Resource get( String path ) {
		return resources.get( path );
	}

	public Collection<String> listNames() {
		return new ArrayList<String>( resources.keySet() );
	}

	public Collection<Resource> list() {
		return resources.values();
	}

	public Resource create( String path, Properties properties ) throws ResourceException {
		if( resources.containsKey( path ) ) {
			throw new ResourceException( "exists: " + path );
		}
		// No component object is given, so the resource's "default" object falls back to the
		// properties' "component" value.
		return put( path, properties, null );
	}

	public void remove( String path ) {
		resources.remove( path );
	}

	public void update( String path, Properties properties ) throws ResourceException {
		if( !resources.containsKey( path ) ) {
			throw new ResourceException( "unknown: " + path );
		}
		// Replaces the whole Resource object; a Resource fetched earlier keeps the old properties.
		put( path, properties, null );
	}

	public void close() {
		closed = true;
	}

	public VersionInfo getVersionInfo() {
		return new VersionInfo( "maps", "1.0" );
	}

	Resource put( String path, final Properties properties, final Object component ) {
		Resource resource = new Resource() {
			public Object get( String name ) {
				// Any name but "default" gives null, and a non-null component takes precedence
				// over the property.
				return "default".equals( name ) ? (component != null ? component : properties.get( "component" )) : null;
			}
			public Properties getProperties() {
				return properties;
			}
			public VersionInfo getVersionInfo() {
				return null;
			}
			public ExpirationInfo getExpirationInfo() {
				return null;
			}
		};
		resources.put( path, resource );
		return resource;
	}
}
