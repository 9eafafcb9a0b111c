package com.g1.dcg.component.remote;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to define a remote component.
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( { ElementType.TYPE } )
@Inherited
public @interface RemoteComponent {
  /**
   * Name used to uniquely identify the component.
   */
  public String name() default "";
  /**
   * Module identifier. This value may be used to separate multiple instances of a component
   * from one another.
   */
  public String module() default "";
  /**
   * Indicates if the component is capable of being executed in a multi-threaded
   * environment.
   */
  public boolean threadsafe() default false;
}
