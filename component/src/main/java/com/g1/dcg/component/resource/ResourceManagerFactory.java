package com.g1.dcg.component.resource;

/**
 * Creates instances of {@link ResourceManager}s.
 */
public interface ResourceManagerFactory {
    /**
     * Creates an instance of a {@link ResourceManager}.
     */
    ResourceManager create(ResourceMetadata resourceMetadata) throws ResourceException;
}
