/*
 * Contract for objects that report expiry data; ExpirationInfo treats earlier STATUS constants as
 * more severe.
 */
package com.g1.dcg.component;

public interface Expirable {
	
	enum STATUS { 
		EXPIRED,
		WARNING,
		OKAY;
	}
	
	ExpirationInfo getExpirationInfo();

}
