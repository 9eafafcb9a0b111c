/*
 * Contract for building a component object from a name and Properties, and for tearing one down.
 */
package com.g1.dcg.component.remote;

import java.util.Properties;

public interface RemoteComponentFactory {

	Object create( String name, Properties props ) throws RemoteComponentException;

	void destroy( Object obj ) throws RemoteComponentException;

}
