package com.g1.dcg.server.security;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Gives the user that the current request is signed in as.
 */
public final class SecurityHelper {
	/**
	 * The helper holds no state of its own; everything goes through SecurityContextHolder, so a
	 * single shared instance is enough.
	 */
	private static final SecurityHelper INSTANCE = new SecurityHelper();
	private static final String BEARER = "Bearer ";

	public static SecurityHelper getInstance() {
		return INSTANCE;
	}

	public Authentication getAuthentication() {
		return SecurityContextHolder.getContext().getAuthentication();
	}

	public void setAuthentication(Authentication authentication) {
		SecurityContextHolder.getContext().setAuthentication(authentication);
	}

	public String getLoggedInUsername() {
		Authentication authentication = getAuthentication();
		return authentication == null ? null : authentication.getName();
	}

	/**
	 * @return the bearer token that the current request carries in its Authorization header, or null
	 */
	public String getLoggedInToken() {
		// This is null when the thread is not serving a request, and then the method returns null.
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		String header = attributes == null ? null : attributes.getRequest().getHeader("Authorization");
		// Only the exact prefix "Bearer " (with one space) counts, so "Bearer=abc" or "bearer abc"
		// gives null. The remainder is trimmed: "Bearer  abc " gives "abc".
		return header != null && header.startsWith(BEARER) ? header.substring(BEARER.length()).trim() : null;
	}
}
