/*
 * SOAP endpoint that invalidates the token of the caller currently logged in, through the injected
 * token service.
 */
package com.pb.spectrum.platform.server.common.security.token;

import com.g1.dcg.server.security.SecurityHelper;
import com.g1.dcg.server.security.web.token.TokenService;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.ws.WebServiceContext;

/**
 * This service is a simple web service to invalidate access tokens.
 * 
 *
 */
@WebService(endpointInterface="com.pb.spectrum.platform.server.common.security.token.TokenLogoutService")
public class TokenLogoutServiceImpl implements TokenLogoutService {
	
    private TokenService tokenService;
    @Resource
    private WebServiceContext wsContext;
    
    /**
     * Must be called before logout, which dereferences this service.
     */
    public void setTokenService(TokenService svc) {
        this.tokenService = svc;
    }
    
    /* (non-Javadoc)
     * @see com.pb.spectrum.platform.server.common.security.token.TokenLogoutService
     * #logout()
     */
    @Override
    public void logout() {
    	// The token comes from SecurityHelper for the current call rather than from a parameter,
    	// so only the caller's own token is invalidated.
    	this.tokenService.invalidateToken(SecurityHelper.getInstance().getLoggedInToken());
    }
}
