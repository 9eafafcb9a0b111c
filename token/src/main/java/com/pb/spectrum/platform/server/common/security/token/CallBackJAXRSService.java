/*
 * Handles the POST callbacks a SAML2 identity provider sends after login and logout. On login,
 * callBackPost reads credentials through the shared client, saves the profile with pac4j, and sets
 * it as the current authentication in both SecurityHelper and the Spring Security context.
 * createTokenAndResponse then reads that authentication back, mints a token and redirects with
 * cookies, so the authentication must be set first. On a SAMLException the shared client's
 * configuration is switched to forced authentication and the browser is sent back to the identity
 * provider; a later successful login switches forceAuth off again. The logout callback invalidates
 * the logged-in token, the session and the request's cookies, then redirects to the relay state.
 */
package com.pb.spectrum.platform.server.common.security.token;

import com.g1.dcg.server.security.SecurityHelper;
import com.g1.dcg.server.security.web.UserDetailsProfileCreator;
import com.g1.dcg.server.security.web.clients.SpectrumSaml2Client;
import com.g1.dcg.server.security.web.token.TokenService;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;
import org.pac4j.core.client.Clients;
import org.pac4j.core.config.Config;
import org.pac4j.core.context.J2EContext;
import org.pac4j.core.context.WebContext;
import org.pac4j.core.exception.HttpAction;
import org.pac4j.core.profile.CommonProfile;
import org.pac4j.core.profile.ProfileManager;
import org.pac4j.core.redirect.RedirectAction;
import org.pac4j.saml.credentials.SAML2Credentials;
import org.pac4j.saml.exceptions.SAMLException;
import org.pac4j.springframework.security.authentication.Pac4jAuthentication;
import org.pac4j.springframework.security.authentication.Pac4jAuthenticationToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetailsService;

/**
 * This service defines endpoint for getting SAML assertion token after user is authenticated 
 *   from IDP
 *
 */

@Path("/callback")
public class CallBackJAXRSService {
    private static final Logger logger = LoggerFactory.getLogger(CallBackJAXRSService.class);

    /**
     * Header name that carries the bearer value after a login and is sent empty after a failed
     * one.
     */
    private static final String AUTHORIZATION_HEADER = "Authorization";

    /**
     * One client instance serves every request, so the forceAuth flags changed in callBackPost and
     * createTokenAndResponse carry over to later requests.
     */
    private SpectrumSaml2Client client;
    private UserDetailsService userDetailsService;
    private UserDetailsProfileCreator userDetailsProfileCreator;
    /**
     * Mints the token in createTokenAndResponse and invalidates the logged-in token on logout.
     */
    private TokenService tokenService;

    /**
     * Used both as the token cookie's name and as the token's key in the JSON object.
     */
    private String authCookieName = "spectrum.authentication.token";

    public void setTokenService(TokenService svc) {
        this.tokenService = svc;
    }

    public void setProfileCreator(UserDetailsProfileCreator profileCreator) {
        this.userDetailsProfileCreator = profileCreator;
    }

    public void setUserDetailsService(UserDetailsService svc) {
        this.userDetailsService = svc;
    }

    public void initialize() {
        return;
    }

    public void setClient(SpectrumSaml2Client client) {
        this.client = client;

    }

    /**
     * The callback url to get SAML assertion token which contains set of attributes and 
     * appropriate identifier of user which has been authenticated.
     */
    @Path("/")
    @POST
    @Produces({ MediaType.APPLICATION_JSON })
    public Response callBackPost(@Context HttpServletRequest request, @Context HttpServletResponse response) throws URISyntaxException {
        logger.debug("Started CallBack From IDP");

        // Wraps the servlet pair so the pac4j client can read the posted SAML response and write
        // redirects to the response.
        J2EContext context = new J2EContext(request, response);
        // Computed before the try so both error branches can build their redirect from it.
        String finalTargetUrl = getFinalTargetUrl(context);

        try {

            // Parses and validates the posted SAML response; a SAMLException goes to the
            // re-authentication branch and any other exception goes to the plain redirect branch.
            SAML2Credentials credentials = client.getCredentials(context);

            logger.debug("Client name of Service Provider " + credentials.getClientName());
            logger.debug("SAML2 user id " + credentials.getUserProfile().getId());

            CommonProfile profile = credentials.getUserProfile();
            // Stamps the client name on the profile so the saved profile and the token both carry
            // it.
            profile.setClientName(credentials.getClientName());

            if (profile != null) {
                credentials.getUserProfile().addRoles(profile.getRoles());
            }


            new Config(client);
            ProfileManager pfm = new ProfileManager(context);
            // The first flag stores the profile in the session and the last flag keeps one
            // profile, replacing rather than adding to any earlier one.
            pfm.save(true, profile, false);
            pfm.isAuthenticated();

            profile = credentials.getUserProfile();
            LinkedHashMap<String, CommonProfile> profiles = new LinkedHashMap<String, CommonProfile>();
            // A single entry, keyed by client name, as the profile map the pac4j authentication
            // token expects.
            profiles.put(credentials.getClientName(), profile);

            Pac4jAuthenticationToken authToken = new Pac4jAuthenticationToken(profiles);

            // Both holders get the same token; createTokenAndResponse reads it back from
            // SecurityHelper and casts it to Pac4jAuthentication.
            SecurityHelper.getInstance().setAuthentication(authToken);

            SecurityContextHolder.getContext().setAuthentication(authToken);

            // Ties the token to the session id and passes a lifetime of 0.
            return createTokenAndResponse(context, request, true, 0);

        } catch (SAMLException se) {
            // Forces a fresh login at the identity provider and a signed redirect-binding request;
            // these flags stay on the shared client, and only forceAuth is reset by a later
            // successful login.
            this.client.getConfiguration().setForceAuth(true);
            client.getConfiguration().setForceSignRedirectBindingAuthnRequest(true);
            this.client.setConfiguration(client.getConfiguration());
            try {
                // Builds the authentication request redirect, lets it write to the context, and
                // answers 303 to the same location.
                RedirectAction action = client.getRedirectAction(context);
                action.perform(context);
                return Response.seeOther(new URI(action.getLocation())).build();
            } catch (HttpAction httpAction) {
                httpAction.printStackTrace();

            }
            // Reached only when building the redirect throws HttpAction: falls back to the base
            // URL plus the state parameter.
            return Response.seeOther(new URI(finalTargetUrl + client.getStateParameter(context))).build();
        } catch (Exception e) {
            logger.error("Error to validate SAML2 response " + e.getMessage());
            // Any other failure redirects to the same target but with an empty Authorization
            // header.
            return Response.seeOther(new URI(finalTargetUrl + client.getStateParameter(context))).header(AUTHORIZATION_HEADER, "").build();
        }

    }

    /**
     * The callback url for logout; performs the local logout.
     */
    @Path("/logout/")
    @POST
    @Produces({ MediaType.APPLICATION_JSON })
    public Response callBackPostLogout(@Context HttpServletRequest request, @Context HttpServletResponse response) throws URISyntaxException, HttpAction {
        J2EContext context = new J2EContext(request, response);
        Config config = new Config(this.client);
        Clients configClients = config.getClients();
        // Looks the client up by name in a Config built over the injected client; this local
        // shadows the field for the rest of the method.
        SpectrumSaml2Client client = (SpectrumSaml2Client) configClients.findClient("SpectrumSaml2Client");
        // Read before logout starts, because it becomes the Location of the final 301.
        String relayState = client.getStateParameter(context);
        try {
            logger.info("SAML2 log out Started ");
            logger.debug("Local logout Started ");
            // local logout
            String token = SecurityHelper.getInstance().getLoggedInToken();
            // A failure here is only logged, so session and cookie cleanup still run.
            tokenService.invalidateToken(token);

        } catch (Exception e) {
            logger.error("Error to validate SAML2 responce " + e.getMessage());
        }
        // getSession(false) keeps logout from creating a new session just to invalidate it.
        HttpSession session = request.getSession(false);
        if (null != session) {
            session.invalidate();
        }
        eraseCookie(request, response);
        logger.debug("Local logout Completed ");
        // Always answers 301 with the relay state as its location header, whether or not token
        // invalidation succeeded.
        return Response.status(Response.Status.MOVED_PERMANENTLY).header("location", relayState).build();

    }

    /**
     * tieToSession picks both the session binding and the redirect target; ttlInMinutes reaches
     * createToken unchanged, with no conversion to milliseconds, and the only caller passes 0.
     */
    private Response createTokenAndResponse(WebContext context, HttpServletRequest request, boolean tieToSession, long ttlInMinutes) throws URISyntaxException {
        try {
            Pac4jAuthentication auth = (Pac4jAuthentication) SecurityHelper.getInstance().getAuthentication();
            // request.getSession() creates a session if none exists, so a tied token always gets a
            // session id.
            String token = this.tokenService.createToken(auth.getProfile(), tieToSession ? request.getSession().getId() : null, ttlInMinutes);
            String session = tieToSession ? request.getSession().getId() : null;
            String username = auth.getProfile().getId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(authCookieName, token);
            jsonObject.put("username", username);
            jsonObject.put("session", tieToSession ? session : null);

            if (tieToSession) {
                // Clears the forced authentication an earlier SAMLException may have set on the
                // shared client.
                this.client.getConfiguration().setForceAuth(false);

                // Same derivation as getFinalTargetUrl: the context path and path info are cut
                // from the request URL, and http becomes https.
                String finalTargetUrl = ((J2EContext)context).getRequest().getRequestURL().toString().replace((((J2EContext)context).getRequest().getContextPath() + ((J2EContext)context).getRequest().getPathInfo()), "");
                finalTargetUrl = (finalTargetUrl.indexOf("https") == -1) ? finalTargetUrl.replace("http", "https") : finalTargetUrl;
                // Redirects 303 to base URL plus state parameter, with SESSION (not marked
                // Secure), USERNAME and token cookies; the Authorization header reads like
                // "Bearer=abc; Path=/;Secure" for token abc.
                return Response.seeOther(new URI(finalTargetUrl + client.getStateParameter(context))).header("Set-Cookie", "SESSION=" + session + "; Path=/;")
                        .header("Set-Cookie", "USERNAME=" + username + "; Path=/;Secure")
                        .header(AUTHORIZATION_HEADER, "Bearer=" + token + "; Path=/;Secure")
                        .header("Set-Cookie", authCookieName + "=" + token + "; Path=/;Secure").build();
            } else {
                // With no session tie the target is the state parameter alone, and the SESSION
                // cookie reads "SESSION=null" because string concatenation turns the null session
                // into "null".
                return Response.seeOther(new URI(client.getStateParameter(context))).header("Set-Cookie", "USERNAME=" + username + "; Path=/;Secure")
                        .header("Set-Cookie", "SESSION=" + session + "; Path=/;Secure")
                        .header("Set-Cookie", authCookieName + "=" + token + "; Path=/;Secure").build();
            }

        } catch (BadCredentialsException e) {
            // Token-service credential errors become 401 and disabled accounts 403, each with the
            // exception message as plain text.
            throw new WebApplicationException(e, Response.status(Response.Status.UNAUTHORIZED).entity(e.getMessage()).type(MediaType.TEXT_PLAIN).build());
        } catch (DisabledException e) {
            throw new WebApplicationException(e, Response.status(Response.Status.FORBIDDEN).entity(e.getMessage()).type(MediaType.TEXT_PLAIN).build());
        }

    }


    /**
     * Sends back each request cookie blanked, with path "/" and max age 0 so the browser drops it;
     * when the request has no cookies, getCookies gives null and nothing is sent.
     */
    private void eraseCookie(HttpServletRequest req, HttpServletResponse resp) {
        Cookie[] cookies = req.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                cookie.setValue("");
                cookie.setPath("/");
                cookie.setMaxAge(0);
                resp.addCookie(cookie);
            }
        }
    }


    private String getFinalTargetUrl(J2EContext context) {
        String finalTargetUrl = context.getRequest().getRequestURL().toString()
                .replace((context.getRequest().getContextPath() + context.getRequest().getPathInfo()), "");
        finalTargetUrl = (finalTargetUrl.indexOf("https") == -1) ? finalTargetUrl.replace("http", "https") : finalTargetUrl;
        return finalTargetUrl;
    }

}
