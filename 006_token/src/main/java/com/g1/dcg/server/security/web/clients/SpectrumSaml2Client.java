package com.g1.dcg.server.security.web.clients;

import org.pac4j.saml.client.SAML2Client;

/**
 * The pac4j SAML 2 client that signs users in through the identity provider.
 */
public class SpectrumSaml2Client extends SAML2Client {
}
