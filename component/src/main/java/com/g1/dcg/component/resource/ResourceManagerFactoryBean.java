package com.g1.dcg.component.resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Special `FactoryBean` that allows constructing resource manager instances from configuration
 * files without having to write code.  This uses the `ResourceManagerFactory` interface to create
 * the eventual resource manager.
 */
public class ResourceManagerFactoryBean implements FactoryBean<ResourceManager>, ApplicationContextAware {
    /**
     * Bean name of the ResourceManagerFactory in the application context. It is looked up on first
     * use.
     */
    public static final String RESOURCE_MANAGER_FACTORY = "_resourceManagerFactory";

    private static final Log log = LogFactory.getLog(ResourceManagerFactoryBean.class);

    private ResourceMetadata resourceMetadata;

    private ApplicationContext applicationContext;
    private ResourceManager resourceManager;

    public void setResourceMetadata(ResourceMetadata resourceMetadata) {
        this.resourceMetadata = resourceMetadata;
    }

    /**
     * Closes resource manager (if a resource manager was created by this factory).
     */
    public void close() throws ResourceException {
        if (resourceManager != null) {
            resourceManager.close();
            // Clearing the field lets a later getObject call build a fresh manager.
            resourceManager = null;
        }
    }

    /**
     * Returns an instance of the resource manager.   Manager will either be created here or has
     * already been created.
     */
    @Override
    public ResourceManager getObject() throws Exception {
        return getResourceManager();
    }

    public Class<? extends ResourceManager> getObjectType() {
        return ResourceManager.class;
    }

    /**
     * Spring caches the returned manager instead of calling getObject on every lookup.
     */
    public boolean isSingleton() {
        return true;
    }

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    protected ResourceManager getResourceManager() throws ResourceException {
        // The manager is created lazily on the first call and reused until close() clears it.
        // setApplicationContext must have run before this.
        if (this.resourceManager == null) {
            if (log.isDebugEnabled()) {
                log.debug("Creating resource manager from application context for bean factory");
            }

            ResourceManagerFactory resourceManagerFactory = (ResourceManagerFactory) applicationContext
                    .getBean(RESOURCE_MANAGER_FACTORY);

            this.resourceManager = resourceManagerFactory.create(resourceMetadata);

            // A null result from the factory raises IllegalArgumentException and leaves the field
            // null, so the next call tries again.
            if (resourceManager == null) {
                throw new IllegalArgumentException("Unable to locate Resource Manager Factory");
            }
        }

        return this.resourceManager;
    }
}
