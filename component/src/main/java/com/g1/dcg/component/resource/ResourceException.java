/*
 * A ComponentException in the resource package that takes only a message and no cause.
 */
package com.g1.dcg.component.resource;

import com.g1.dcg.component.ComponentException;

public class ResourceException extends ComponentException {

    public ResourceException( String message ) {
        super( message );
    }

}
