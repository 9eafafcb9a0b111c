package com.g1.dcg.stage.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.g1.dcg.stage.Settings;

/**
 * Registers a {@link com.g1.dcg.stage.Stage} with the dataflow server under its name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DataflowStage {

	/**
	 * The name the stage is registered under; RUNTIME retention lets the server read it from the
	 * class.
	 */
	String name();

	boolean isPalette() default true;

	boolean isService() default false;

	boolean isPassthrough() default false;

	boolean remotable() default true;

	/** The settings class; Settings itself when the stage has none. */
	Class<? extends Settings> settingsClass() default Settings.class;

}
