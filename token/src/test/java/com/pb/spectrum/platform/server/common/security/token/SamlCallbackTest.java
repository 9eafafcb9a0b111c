package com.pb.spectrum.platform.server.common.security.token;

import static com.pb.spectrum.platform.server.common.security.token.TestWebApp.bearer;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;

import com.pb.spectrum.stubs.idp.SamlIdp;

/**
 * The SAML callbacks, with responses from the identity provider's stand-in (stubs/saml-idp).
 */
public class SamlCallbackTest {
	/**
	 * The identity provider's response arrives as the SAMLResponse field of a posted form.
	 */
	private static final String FORM = "application/x-www-form-urlencoded";
	@ClassRule
	public static final TestWebApp app = new TestWebApp();

	private static TestWebApp.Reply post(String samlResponse) throws Exception {
		// Base64 text can contain "+", "/" and "=", so it must be URL-encoded inside a form body.
		return app.call("/rest/callback/", FORM, "SAMLResponse=" + URLEncoder.encode(samlResponse, UTF_8));
	}

	private static String signedResponse(String user) throws Exception {
		// Built for the same callback URL that TestWebApp sets as saml.callback.url.
		return SamlIdp.response(user, app.base + "/rest/callback/", "urn:spectrum:token");
	}

	/** @return the value of the last cookie of that name the reply sets, or null */
	private static String cookie(TestWebApp.Reply reply, String name) {
		String value = null;
		for (String cookie : reply.cookies()) {
			if (cookie.startsWith(name + "=")) {
				// A reply may set one name more than once, so the last one wins. The value runs up
				// to the first ';'.
				value = cookie.substring(name.length() + 1, cookie.indexOf(';'));
			}
		}
		return value;
	}

	private static int status(String path, String... headers) throws Exception {
		return app.call(path, null, null, headers).status();
	}

	@Test
	public void responseOfIdentityProviderSignsUserIn() throws Exception {
		TestWebApp.Reply reply = post(signedResponse("user"));
		assertEquals(303, reply.status());
		assertEquals(app.base.replace("http", "https") + "/", reply.location());
		assertEquals("user", cookie(reply, "USERNAME"));
		assertNotNull(cookie(reply, "SESSION"));
		String token = cookie(reply, "spectrum.authentication.token");
		JSONObject json = new JSONObject(app.call("/rest/token/access/5", null, null, bearer(token)).body());
		assertEquals("user", json.getString("username"));
	}

	@Test
	public void brokenOrUnsignedResponseIssuesNoToken() throws Exception {
		// The three cases are: not SAML at all, a changed user that breaks the signature, and a
		// removed signature.
		String xml = new String(Base64.getDecoder().decode(signedResponse("user")), UTF_8);
		String[] responses = { "not a SAML response",
				Base64.getEncoder().encodeToString(xml.replace(">user<", ">admin<").getBytes(UTF_8)),
				Base64.getEncoder().encodeToString(xml.replaceAll("(?s)<ds:Signature .*</ds:Signature>", "").getBytes(UTF_8)) };
		for (String response : responses) {
			TestWebApp.Reply reply = post(response);
			assertEquals(303, reply.status());
			assertNull(cookie(reply, "spectrum.authentication.token"));
		}
	}

	@Test
	public void logoutRevokesTokenEndsSessionAndErasesCookies() throws Exception {
		TestWebApp.Reply signIn = post(signedResponse("admin"));
		String token = cookie(signIn, "spectrum.authentication.token");
		// Sending the SESSION cookie makes the second token request run in the signed-in session.
		String cookies = "Cookie: SESSION=" + cookie(signIn, "SESSION") + "; USERNAME=admin; spectrum.authentication.token=" + token;
		// another token tied to the same session, which ends with it
		String sessionToken = new JSONObject(app.call("/rest/token/access/session/0", null, null, bearer(token), cookies).body())
				.getString("access_token");

		TestWebApp.Reply reply = app.call("/rest/callback/logout/", FORM, "", bearer(token), cookies);
		assertEquals(301, reply.status());
		// No relay state is stored in the session, so logout sends the user to "/".
		assertEquals("/", reply.location());
		assertEquals(401, status("/rest/token/access/5", bearer(token)));
		assertEquals(401, status("/rest/token/access/5", bearer(sessionToken)));
		for (String name : new String[] { "SESSION", "USERNAME", "spectrum.authentication.token" }) {
			// This is the exact form the container writes for a cookie with Max-Age 0.
			assertTrue(reply.cookies().toString(), reply.cookies().contains(name + "=; Path=/; Expires=Thu, 01-Jan-1970 00:00:00 GMT; Max-Age=0"));
		}
	}
}
