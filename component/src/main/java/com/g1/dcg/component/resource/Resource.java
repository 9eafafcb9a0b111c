package com.g1.dcg.component.resource;

import com.g1.dcg.component.Expirable;
import com.g1.dcg.component.Versionable;

import java.util.Properties;

/**
 * The base interface for every resource managed by a resource manager.
 */
public interface Resource extends Versionable, Expirable {
    /**
     * Returns a property of the given `name`.   Returns null if property is not set.
     */
    Object get(String name);

    /**
     * Returns the properties associated with the resource.
     */
    Properties getProperties();
}
