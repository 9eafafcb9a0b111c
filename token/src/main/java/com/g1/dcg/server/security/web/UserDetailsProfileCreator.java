package com.g1.dcg.server.security.web;

import org.pac4j.core.context.WebContext;
import org.pac4j.core.credentials.UsernamePasswordCredentials;
import org.pac4j.core.credentials.authenticator.Authenticator;
import org.pac4j.core.exception.CredentialsException;
import org.pac4j.core.profile.CommonProfile;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.factory.PasswordEncoderFactories;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Checks a user name and password against the {@link UserDetailsService} and makes the pac4j profile
 * of that user: its id is the user name, its roles are the user's authorities.
 */
public class UserDetailsProfileCreator implements Authenticator<UsernamePasswordCredentials> {
	/**
	 * The delegating encoder picks the algorithm from the "{id}" prefix of the stored password.
	 * For example, "{noop}pw" is compared as plain text.
	 */
	private final PasswordEncoder passwordEncoder = PasswordEncoderFactories.createDelegatingPasswordEncoder();
	private UserDetailsService userDetailsService;

	public void setUserDetailsService(UserDetailsService svc) {
		this.userDetailsService = svc;
	}

	@Override
	public void validate(UsernamePasswordCredentials credentials, WebContext context) throws CredentialsException {
		UserDetails user;
		try {
			// A user that is not found becomes the same CredentialsException type as a wrong
			// password, so pac4j handles both cases alike.
			user = userDetailsService.loadUserByUsername(credentials.getUsername());
		} catch (UsernameNotFoundException e) {
			throw new CredentialsException(e.getMessage());
		}
		// The account state is checked first, and the || stops before the password is compared.
		// Every failure gives the same message, so callers cannot tell which check failed.
		if (!user.isEnabled() || !user.isAccountNonLocked() || !user.isAccountNonExpired() || !user.isCredentialsNonExpired()
				|| !passwordEncoder.matches(credentials.getPassword(), user.getPassword())) {
			throw new CredentialsException("Bad credentials for " + credentials.getUsername());
		}
		CommonProfile profile = new CommonProfile();
		profile.setId(user.getUsername());
		// Authorities become roles unchanged; roles("USER") on a Spring User arrives as
		// "ROLE_USER".
		for (GrantedAuthority authority : user.getAuthorities()) {
			profile.addRole(authority.getAuthority());
		}
		credentials.setUserProfile(profile);
	}
}
