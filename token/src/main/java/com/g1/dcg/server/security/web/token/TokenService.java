package com.g1.dcg.server.security.web.token;

import org.pac4j.core.profile.CommonProfile;

/**
 * Issues and revokes the access tokens of signed-in users.
 */
public interface TokenService {

	/**
	 * Issues a new token for a user.
	 * @param profile the user
	 * @param sessionId the session the token is tied to, or null
	 * @param ttlMillis how long the token lives in milliseconds, 0 for no expiry
	 * @return the token
	 */
	String createToken(CommonProfile profile, String sessionId, long ttlMillis);

	/**
	 * Revokes a token; null or an unknown token is ignored.
	 */
	void invalidateToken(String token);
}
