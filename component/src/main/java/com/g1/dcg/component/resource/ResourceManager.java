package com.g1.dcg.component.resource;

import java.util.Collection;
import java.util.Properties;

/**
 * Base interface for all resource managers.
 */
public interface ResourceManager {
    /**
     * Sets resource manager name.
     */
    void setName(String name);

    /**
     * Returns a resource by `path`.
     */
    Resource get(String path) throws ResourceException;

    /**
     * Returns a list of path for all resource files within the module
     */
    Collection<String> listNames() throws ResourceException;

    /**
     * Returns all the resources.
     */
    @Deprecated
    Collection<Resource> list() throws ResourceException;

    /**
     * Creates/saves a resource for the given path.
     */
    @Deprecated
    Resource create(String path, Properties properties) throws ResourceException;

    /**
     * Removes the resource with the given path.
     */
    @Deprecated
    void remove(String path) throws ResourceException;

    /**
     * Updates an existing resource with the given path.
     */
    @Deprecated
    void update(String path, Properties properties) throws ResourceException;

    /**
     * Closes resource manager.
     */
    void close() throws ResourceException;
}
