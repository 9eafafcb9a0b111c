/*
 * SOAP endpoint that issues tokens for the currently authenticated caller. Every public method
 * ends in createToken, and calls differ only in the session id and lifetime they pass.
 * getAccessSessionToken is the only one that binds to a session, taking the session from the
 * servlet request held in the injected WebServiceContext. The two deprecated methods log a warning
 * and otherwise match getAccessToken and getAccessExpiringToken. The token service must be set
 * through its setter before any call.
 */
package com.pb.spectrum.platform.server.common.security.token;

import com.g1.dcg.server.security.SecurityHelper;
import com.g1.dcg.server.security.web.token.TokenService;

import javax.annotation.Resource;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.servlet.http.HttpServletRequest;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import org.pac4j.springframework.security.authentication.Pac4jAuthentication;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service is a simple web service to get access tokens.
 * 
 *
 */
@WebService(endpointInterface="com.pb.spectrum.platform.server.common.security.token.TokenManagerService")
public class TokenManagerServiceImpl implements TokenManagerService {
    private static final Logger logger = LoggerFactory.getLogger(TokenManagerService.class);

    private TokenService tokenService;

    /**
     * Filled in by the container per call; only getAccessSessionToken reads it.
     */
    @Resource
    private WebServiceContext wsContext;
    
    public void setTokenService(TokenService svc) {
        this.tokenService = svc;
    }
    
    /* (non-Javadoc)
     * @see com.pb.spectrum.platform.server.common.security.token.TokenManagerService
     * #getAccessSessionToken()
     */
    @Override
    public TokenInfo getAccessSessionToken() { 
        MessageContext msgCtxt = wsContext.getMessageContext();
        HttpServletRequest req = (HttpServletRequest) msgCtxt.get(MessageContext.SERVLET_REQUEST);
        // getSession() creates a session if needed, so there is always an id; the lifetime is 0.
        String sessionId = req.getSession().getId();
        return createToken(sessionId, 0);
    }

    /* (non-Javadoc)
     * @see com.pb.spectrum.platform.server.common.security.token.TokenManagerService
     * #getAccessToken()
     */
    @Override
    public TokenInfo getAccessToken() { 
        // Same result as getAccessExpiringToken(0): no session and a lifetime of 0.
        return getAccessExpiringToken(0);
    }

    /* (non-Javadoc)
     * @see com.pb.spectrum.platform.server.common.security.token.TokenManagerService
     * #getAccessExpiringToken(long)
     */
    @Override
    public TokenInfo getAccessExpiringToken(@WebParam(name = "tokenLifeInMinutes") long tokenLifeInMinutes) { 
        return createToken(null, tokenLifeInMinutes);
    }

    /* (non-Javadoc)
     * @see com.pb.spectrum.platform.server.common.security.token.TokenManagerService
     * #getAccessRemoteHostToken()
     */
    @Override
    @Deprecated
    public TokenInfo getAccessRemoteHostToken() {
        logger.warn("Using deprecated webservice method 'getAccessRemoteHostToken()'.  " +
                "Please use either getAccessToken(), getAccessSessionToken(), or getAccessExpiringToken()");
        // Delegates to the other deprecated method, so two warnings are logged.
        return getAccessRemoteHostExpiringToken(0);
    }

    /* (non-Javadoc)
     * @see com.pb.spectrum.platform.server.common.security.token.TokenManagerService
     * #getAccessRemoteHostExpiringToken(long)
     */
    @Override
    @Deprecated
    public TokenInfo getAccessRemoteHostExpiringToken(@WebParam(name = "tokenLifeInMinutes") long tokenLifeInMinutes) {
        logger.warn("Using deprecated webservice method 'getAccessRemoteHostExpiringToken()'.  " +
                "Please use either getAccessToken(), getAccessSessionToken(), or getAccessExpiringToken()");
        return createToken(null, tokenLifeInMinutes);
    }
    
    /**
     * Casts the current authentication to Pac4jAuthentication and hands its profile to the token
     * service, with the lifetime converted to milliseconds: 5 minutes gives 5 × 60000 = 300000,
     * and 0 stays 0.
     */
    private TokenInfo createToken(String sessionId, long ttlInMinutes) {
        Pac4jAuthentication auth = (Pac4jAuthentication) SecurityHelper
                .getInstance().getAuthentication();
        TokenInfo tokenInfo = new TokenInfo();

        // The username comes from SecurityHelper, not from the profile id that the REST endpoints
        // use.
        String username = SecurityHelper.getInstance().getLoggedInUsername();
        String token = this.tokenService.createToken(auth.getProfile(),
                sessionId, 
                ttlInMinutes * (60 * 1000));
        tokenInfo.setToken(token);
        tokenInfo.setUsername(username);
        // Only session-bound calls set a session, so other tokens leave TokenInfo's session at its
        // default.
        if (sessionId != null) {
            tokenInfo.setSession(sessionId);
        }
        return tokenInfo;
    }
    
    
    
}
