/*
 * Stand-in for the SAML identity provider: prints the signed, base64 SAML response with which the identity
 * provider, once a user has signed in there, signs that user in to the service provider at its callback URL.
 * Usage: SamlIdp USER CALLBACK_URL [SP_ENTITY_ID]   (SP_ENTITY_ID is urn:spectrum:token unless given)
 */
package com.pb.spectrum.stubs.idp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.UUID;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.opensaml.core.config.InitializationService;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Audience;
import org.opensaml.saml.saml2.core.AudienceRestriction;
import org.opensaml.saml.saml2.core.AuthnContext;
import org.opensaml.saml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml.saml2.core.AuthnStatement;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.saml.saml2.core.Status;
import org.opensaml.saml.saml2.core.StatusCode;
import org.opensaml.saml.saml2.core.Subject;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.saml.saml2.core.SubjectConfirmationData;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.signature.Signature;
import org.opensaml.xmlsec.signature.support.SignatureConstants;
import org.opensaml.xmlsec.signature.support.Signer;
import org.w3c.dom.Element;

import net.shibboleth.utilities.java.support.xml.SerializeSupport;

public final class SamlIdp {
	/** The entity id in idp-metadata.xml. */
	public static final String ENTITY_ID = "urn:spectrum:stand-in-idp";

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Usage: SamlIdp USER CALLBACK_URL [SP_ENTITY_ID]");
			System.exit(2);
		}
		System.out.println(response(args[0], args[1], args.length > 2 ? args[2] : "urn:spectrum:token"));
	}

	/**
	 * @return the base64 SAML response, signed with the key of idp-signing-key.pem, that signs the user in
	 *         for five minutes to the service provider (audience) at the callback URL
	 */
	public static String response(String user, String callbackUrl, String audience) throws Exception {
		InitializationService.initialize();
		DateTime now = new DateTime();

		NameID nameId = build(NameID.DEFAULT_ELEMENT_NAME);
		nameId.setValue(user);
		SubjectConfirmationData data = build(SubjectConfirmationData.DEFAULT_ELEMENT_NAME);
		data.setRecipient(callbackUrl);
		data.setNotOnOrAfter(now.plusMinutes(5));
		SubjectConfirmation confirmation = build(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
		confirmation.setMethod(SubjectConfirmation.METHOD_BEARER);
		confirmation.setSubjectConfirmationData(data);
		Subject subject = build(Subject.DEFAULT_ELEMENT_NAME);
		subject.setNameID(nameId);
		subject.getSubjectConfirmations().add(confirmation);

		Audience audienceUri = build(Audience.DEFAULT_ELEMENT_NAME);
		audienceUri.setAudienceURI(audience);
		AudienceRestriction restriction = build(AudienceRestriction.DEFAULT_ELEMENT_NAME);
		restriction.getAudiences().add(audienceUri);
		Conditions conditions = build(Conditions.DEFAULT_ELEMENT_NAME);
		conditions.setNotBefore(now);
		conditions.setNotOnOrAfter(now.plusMinutes(5));
		conditions.getAudienceRestrictions().add(restriction);

		AuthnContextClassRef classRef = build(AuthnContextClassRef.DEFAULT_ELEMENT_NAME);
		classRef.setAuthnContextClassRef(AuthnContext.PPT_AUTHN_CTX);
		AuthnContext authnContext = build(AuthnContext.DEFAULT_ELEMENT_NAME);
		authnContext.setAuthnContextClassRef(classRef);
		AuthnStatement statement = build(AuthnStatement.DEFAULT_ELEMENT_NAME);
		statement.setAuthnInstant(now);
		statement.setSessionIndex("_" + UUID.randomUUID());
		statement.setAuthnContext(authnContext);

		Assertion assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
		assertion.setID("_" + UUID.randomUUID());
		assertion.setIssueInstant(now);
		assertion.setIssuer(issuer());
		assertion.setSubject(subject);
		assertion.setConditions(conditions);
		assertion.getAuthnStatements().add(statement);

		StatusCode code = build(StatusCode.DEFAULT_ELEMENT_NAME);
		code.setValue(StatusCode.SUCCESS);
		Status status = build(Status.DEFAULT_ELEMENT_NAME);
		status.setStatusCode(code);
		Response response = build(Response.DEFAULT_ELEMENT_NAME);
		response.setID("_" + UUID.randomUUID());
		response.setIssueInstant(now);
		response.setDestination(callbackUrl);
		response.setIssuer(issuer());
		response.setStatus(status);
		response.getAssertions().add(assertion);

		Signature signature = build(Signature.DEFAULT_ELEMENT_NAME);
		signature.setSigningCredential(credential());
		signature.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
		signature.setCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
		response.setSignature(signature);
		Element element = XMLObjectProviderRegistrySupport.getMarshallerFactory().getMarshaller(response).marshall(response);
		Signer.signObject(signature);
		return Base64.getEncoder().encodeToString(SerializeSupport.nodeToString(element).getBytes(StandardCharsets.UTF_8));
	}

	private static Issuer issuer() {
		Issuer issuer = build(Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setValue(ENTITY_ID);
		return issuer;
	}

	@SuppressWarnings("unchecked")
	private static <T extends XMLObject> T build(QName name) {
		return (T) XMLObjectProviderRegistrySupport.getBuilderFactory().getBuilder(name).buildObject(name);
	}

	/** The signing key of idp-signing-key.pem with the certificate of idp-metadata.xml. */
	private static BasicX509Credential credential() throws Exception {
		String key = resource("idp-signing-key.pem").replaceAll("(?s).*-----BEGIN PRIVATE KEY-----|-----END PRIVATE KEY-----.*", "");
		String certificate = resource("idp-metadata.xml").replaceAll("(?s).*<ds:X509Certificate>|</ds:X509Certificate>.*", "");
		PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(key)));
		X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(certificate)));
		return new BasicX509Credential(x509, privateKey);
	}

	private static String resource(String name) throws Exception {
		try (InputStream in = SamlIdp.class.getResourceAsStream("/" + name)) {
			return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
		}
	}
}
