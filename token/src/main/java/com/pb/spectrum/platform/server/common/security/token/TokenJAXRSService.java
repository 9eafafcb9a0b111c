package com.pb.spectrum.platform.server.common.security.token;

import com.g1.dcg.server.security.SecurityHelper;
import com.g1.dcg.server.security.web.token.TokenService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;
import org.pac4j.springframework.security.authentication.Pac4jAuthentication;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.DisabledException;

/**
 * This service defines endpoints for getting access tokens.
 * 
 *
 */
@Path("/token")
public class TokenJAXRSService {
    private static final Logger logger = LoggerFactory.getLogger(TokenJAXRSService.class);
    /**
     * Set by the container through the setter; every endpoint below depends on it, so it must be
     * set before the first request.
     */
    private TokenService tokenService;
    
    public void setTokenService(TokenService svc) {
        this.tokenService = svc;
    }
    
    public void initialize() {
        return;
    }

    
    @Path("/logout")
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    public Response logout(@Context HttpServletRequest request, @Context HttpServletResponse response) {

        // The token is taken from the current security context, not from the request, and is
        // invalidated before the HTTP session is dropped.
        String token = SecurityHelper.getInstance().getLoggedInToken();
        this.tokenService.invalidateToken(token);
        
        // Passing false avoids creating a new session only to invalidate it; a request without a
        // session simply skips this step.
        HttpSession session = request.getSession(false);
        if (null != session) {
            session.invalidate();
        }
        // The response carries an empty Authorization header.
        return Response.ok().header(AUTHORIZATION_HEADER, "").build();
    }
    
    
    /**
     * Gets an access token for the authenticated user that will live for the specified
     * number of minutes. After the token expires will not be able to use the token.
     * @param request
     * @param ttlInMinutes
     * @return a token for the authenticated user.
     */
    @Path("/access/{ttlInMinutes}")
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    public Response getAccessToken(@Context HttpServletRequest request,
            @PathParam("ttlInMinutes") long ttlInMinutes) {
        return createTokenAndResponse(request, Boolean.FALSE, ttlInMinutes);
    }
    
    
    /**
     * Deprecated: use getAccessToken() or getAccessTokenForSession() instead.
     */
    @Path("/access/remotehost/{ttlInMinutes}")
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    @Deprecated
    public Response getRemoteHostAccessToken(
            @Context HttpServletRequest request,
            @PathParam("ttlInMinutes") long ttlInMinutes) {
        logger.warn("Using deprecated REST call '/access/remotehost/{ttl}'.  " + 
                "Use either /access/{ttl} or /access/session/{ttl} instead.");
        return createTokenAndResponse(request, Boolean.FALSE, ttlInMinutes);
    }
    
    /**
     * Gets an access token for the authenticated user that is tied to the session
     * of the request.
     * @param request - used to retrieve the session for this token
     * @param ttlInMinutes - number of minutes token will be valid
     * @return a token tied to the session for this user sent in the request
     */
    @Path("/access/session/{ttlInMinutes}")
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    public Response getAccessTokenForSession(
            @Context HttpServletRequest request,
            @PathParam("ttlInMinutes") long ttlInMinutes) {
        return createTokenAndResponse(request, Boolean.TRUE, ttlInMinutes);
    }
    

    
    private Response createTokenAndResponse(HttpServletRequest request,
            boolean tieToSession, long ttlInMinutes) {
        try {
            // Assumes the caller was authenticated through pac4j; any other Authentication type
            // fails this cast, and that error is not mapped below.
            Pac4jAuthentication auth = (Pac4jAuthentication) SecurityHelper.getInstance().getAuthentication();
            // getSession() creates a session if none exists. The lifetime goes from minutes to
            // milliseconds in long arithmetic, e.g. 15 minutes becomes 900000 ms.
            String token = this.tokenService.createToken(auth.getProfile(),
                    tieToSession ? request.getSession().getId() : null,
                    ttlInMinutes * (60 * 1000));
            // Within one request this returns the same session id that was passed to createToken
            // above.
            String session = tieToSession ? request.getSession().getId() : null;
            String username = auth.getProfile().getId();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", token);
            jsonObject.put("username", username);
            // Without a session this puts null, so the JSON holds no session value.
            jsonObject.put("session", tieToSession ? session : null);
            if (tieToSession) {
                // The SESSION cookie is set so the client can send back the session the token is
                // tied to.
                return Response.ok(jsonObject.toString())
                        .header("Set-Cookie", "SESSION=" + session + "; Path=/;").build();
            } else {
                return Response.ok(jsonObject.toString()).build();
            }
            
            
            
        } catch (BadCredentialsException e) {
            // Bad credentials map to 401 and a disabled account to 403, each with the exception
            // message as plain text.
            throw new WebApplicationException(e, 
                    Response.status(Response.Status.UNAUTHORIZED)
                        .entity(e.getMessage()).type(MediaType.TEXT_PLAIN).build());
        } catch (DisabledException e) {
            throw new WebApplicationException(e, 
                    Response.status(Response.Status.FORBIDDEN)
                        .entity(e.getMessage()).type(MediaType.TEXT_PLAIN).build());
        }
        
    }
    
    private static final String AUTHORIZATION_HEADER = "Authorization";

}
