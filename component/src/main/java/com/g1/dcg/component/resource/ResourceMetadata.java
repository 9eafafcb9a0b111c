/*
 * Abstract base holding a module name and a display name; each setter stores its value unchanged,
 * and both stay null until set.
 */
package com.g1.dcg.component.resource;

/**
 * Basic resource metadata.
 */
public abstract class ResourceMetadata {
    private String moduleName;
    private String displayName;

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public String getDisplayName() {
        return displayName;
    }
}
