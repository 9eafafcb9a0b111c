package com.g1.dcg.server.security.web.clients;

import org.pac4j.core.context.WebContext;
import org.pac4j.saml.client.SAML2Client;

/**
 * The pac4j SAML 2 client that signs users in through the identity provider.
 */
public class SpectrumSaml2Client extends SAML2Client {

	/**
	 * The callbacks send the user to the site followed by this state. Without a relay state kept in the
	 * session that is the site's root, where SAML2Client would give its absolute callback URL.
	 */
	@Override
	public String getStateParameter(WebContext webContext) {
		// Only a relay state stored in the session reaches SAML2Client. The logout test expects
		// "/" when there is none.
		return webContext.getSessionAttribute(SAML_RELAY_STATE_ATTRIBUTE) == null ? "/" : super.getStateParameter(webContext);
	}
}
