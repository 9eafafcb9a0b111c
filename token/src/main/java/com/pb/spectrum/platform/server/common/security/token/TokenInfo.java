package com.pb.spectrum.platform.server.common.security.token;

/**
 * An access token issued to a user, as the token web services return it.
 */
public class TokenInfo {
    private String token;
    private String username;
    /**
     * The SOAP test expects a session element only from getAccessSessionToken.
     */
    private String session;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
