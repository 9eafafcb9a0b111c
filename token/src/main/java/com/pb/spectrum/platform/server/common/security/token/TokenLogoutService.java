package com.pb.spectrum.platform.server.common.security.token;

import javax.jws.WebService;

/**
 * This service is a simple web service to invalidate access tokens.
 * 
 *
 */
@WebService
public interface TokenLogoutService {
	
	/**
	 * This method is used to logout user from web service.
	 */
    public void logout();
}
