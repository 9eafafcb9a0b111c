package com.pb.spectrum.platform.server.common.security.token;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * This service is a simple web service to get access tokens.
 * 
 *
 */
@WebService
public interface TokenManagerService {
    
    /**
     * This method creates a token tied to the session of this service.
     * @return token to be used for role based access
     */
    public TokenInfo getAccessSessionToken();

    /**
     * This method creates a token that is not tied to a session and has no
     * lifetime given.
     * @return token to be used for role based access
     */
    public TokenInfo getAccessToken();

    /**
     * This method creates a token with an expiration set in minutes.
     * @return token to be used for role based access
     */
    public TokenInfo getAccessExpiringToken(@WebParam(name = "tokenLifeInMinutes") long tokenLifeInMinutes);

    /**
     * Deprecated: see getAccessToken().
     * @return token to be used for role based access
     */
    public TokenInfo getAccessRemoteHostToken();

    /**
     * Deprecated: see getAccessExpiringToken().
     * @return token to be used for role based access
     */
    public TokenInfo getAccessRemoteHostExpiringToken(@WebParam(name = "tokenLifeInMinutes") long tokenLifeInMinutes);
 }
