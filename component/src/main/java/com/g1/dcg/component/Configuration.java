package com.g1.dcg.component;

import java.util.Properties;

/**
 * The settings handed to a {@link Configurable} component.
 */
@SuppressWarnings("serial")
public class Configuration extends Properties {

}
