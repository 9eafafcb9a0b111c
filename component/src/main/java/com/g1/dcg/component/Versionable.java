/*
 * Contract for objects that can report a VersionInfo describing themselves.
 */
package com.g1.dcg.component;

public interface Versionable {

	VersionInfo getVersionInfo();

}
