package com.g1.dcg.server.security.web.token;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.pac4j.core.context.WebContext;
import org.pac4j.core.credentials.TokenCredentials;
import org.pac4j.core.credentials.authenticator.Authenticator;
import org.pac4j.core.exception.CredentialsException;
import org.pac4j.core.profile.CommonProfile;
import org.springframework.context.ApplicationListener;
import org.springframework.security.web.session.HttpSessionDestroyedEvent;

/**
 * Keeps the issued tokens in memory, tells the sign-in filter which user a live token belongs to,
 * and drops the tokens tied to a session when that session ends.
 */
public class TokenServiceImpl implements TokenService, Authenticator<TokenCredentials>,
		ApplicationListener<HttpSessionDestroyedEvent> {

	/**
	 * Request threads and the session-end event read and change the map at the same time.
	 */
	private final Map<String, Entry> tokens = new ConcurrentHashMap<>();

	@Override
	public String createToken(CommonProfile profile, String sessionId, long ttlMillis) {
		String token = UUID.randomUUID().toString();
		// A ttl of 0 means the token never expires. A negative ttl puts the expiry in the past, so
		// the first use fails, as the ttl of -1 in the tests shows.
		long expiry = ttlMillis == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + ttlMillis;
		tokens.put(token, new Entry(profile, sessionId, expiry));
		return token;
	}

	@Override
	public void invalidateToken(String token) {
		if (token != null) {
			tokens.remove(token);
		}
	}

	@Override
	public void validate(TokenCredentials credentials, WebContext context) throws CredentialsException {
		Entry entry = tokens.get(credentials.getToken());
		// Expired entries are removed only when they are presented. Tokens never presented again
		// stay until they are revoked or their session ends.
		if (entry != null && System.currentTimeMillis() >= entry.getExpiry()) {
			tokens.remove(credentials.getToken());
			entry = null;
		}
		if (entry == null) {
			throw new CredentialsException("Unknown, revoked or expired token");
		}
		credentials.setUserProfile(entry.getProfile());
	}

	@Override
	public void onApplicationEvent(HttpSessionDestroyedEvent event) {
		// Tokens not tied to a session have a null session id, so they never match here and
		// outlive any session.
		tokens.values().removeIf(entry -> event.getId().equals(entry.getSessionId()));
	}

	/**
	 * This holds what a token stands for; all fields are final once the token is issued.
	 */
	private static class Entry {
		private final CommonProfile profile;
		private final String sessionId;
		private final long expiry;

		Entry(CommonProfile profile, String sessionId, long expiry) {
			this.profile = profile;
			this.sessionId = sessionId;
			this.expiry = expiry;
		}

		CommonProfile getProfile() {
			return profile;
		}

		String getSessionId() {
			return sessionId;
		}

		long getExpiry() {
			return expiry;
		}
	}
}
