package com.pb.spectrum.platform.server.common.security.token;

import static com.pb.spectrum.platform.server.common.security.token.TestWebApp.basic;
import static com.pb.spectrum.platform.server.common.security.token.TestWebApp.bearer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.pac4j.core.credentials.UsernamePasswordCredentials;
import org.pac4j.core.exception.CredentialsException;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;

import com.g1.dcg.server.security.web.UserDetailsProfileCreator;

/**
 * The token REST and SOAP services, through the web app's own web.xml and Spring context.
 */
public class TokenServicesTest {
	/**
	 * admin/admin must exist in the user store of the web app's Spring context.
	 */
	private static final String ADMIN = basic("admin", "admin");
	/**
	 * Any call that needs sign-in: 200 means the token still works, 401 means it does not.
	 */
	private static final String SOME_CALL = "/rest/token/access/5";
	@ClassRule
	public static final TestWebApp app = new TestWebApp();

	private static JSONObject get(String path, String... headers) throws Exception {
		TestWebApp.Reply reply = app.call(path, null, null, headers);
		assertEquals(200, reply.status());
		return new JSONObject(reply.body());
	}

	private static int status(String token) throws Exception {
		return app.call(SOME_CALL, null, null, bearer(token)).status();
	}

	@Test
	public void restIssuesTokens() throws Exception {
		JSONObject json = get("/rest/token/access/5", ADMIN);
		assertEquals("admin", json.getString("username"));
		assertFalse(json.getString("access_token").isEmpty());
		// Only the session endpoint reports a session.
		assertFalse(json.has("session"));

		TestWebApp.Reply reply = app.call("/rest/token/access/session/5", null, null, ADMIN);
		json = new JSONObject(reply.body());
		assertEquals("admin", json.getString("username"));
		// The session endpoint writes its cookie in exactly this form.
		assertTrue(reply.cookies().contains("SESSION=" + json.getString("session") + "; Path=/;"));

		json = get("/rest/token/access/remotehost/5", ADMIN);
		assertEquals("admin", json.getString("username"));
		assertFalse(json.has("session"));
	}

	@Test
	public void bearerTokenSignsInUntilItExpires() throws Exception {
		assertEquals("admin", get(SOME_CALL, bearer(get("/rest/token/access/5", ADMIN).getString("access_token"))).getString("username"));
		// a ttl of -1 minute has passed at once
		assertEquals(401, status(get("/rest/token/access/-1", ADMIN).getString("access_token")));
		assertEquals(401, status("never-issued"));
		// No Authorization header at all.
		assertEquals(401, app.call(SOME_CALL, null, null).status());
		assertEquals(401, app.call(SOME_CALL, null, null, basic("admin", "wrong")).status());
	}

	@Test
	public void lockedOrExpiredUserIsNotSignedIn() {
		UserDetailsProfileCreator creator = new UserDetailsProfileCreator();
		creator.setUserDetailsService(new InMemoryUserDetailsManager(
				User.withUsername("locked").password("{noop}pw").roles("USER").accountLocked(true).build(),
				User.withUsername("expired").password("{noop}pw").roles("USER").accountExpired(true).build(),
				User.withUsername("stale").password("{noop}pw").roles("USER").credentialsExpired(true).build()));
		for (String name : new String[] { "locked", "expired", "stale" }) {
			// The password is right, so only the account state can reject. validate never uses the
			// null WebContext.
			assertThrows(CredentialsException.class, () -> creator.validate(new UsernamePasswordCredentials(name, "pw", "basic"), null));
		}
	}

	@Test
	public void restLogoutRevokesTokenAndEndsSession() throws Exception {
		// With a ttl of 0 the token never expires, so the 401 below can come only from logout.
		String token = get("/rest/token/access/0", ADMIN).getString("access_token");
		assertEquals(200, app.call("/rest/token/logout", null, null, bearer(token)).status());
		assertEquals(401, status(token));

		// a token tied to a session ends with the session
		TestWebApp.Reply reply = app.call("/rest/token/access/session/0", null, null, ADMIN);
		String sessionToken = new JSONObject(reply.body()).getString("access_token");
		String other = get("/rest/token/access/0", ADMIN).getString("access_token");
		// Sends back the last cookie set, as name=value, so the logout below runs in the session
		// the token is tied to.
		String cookie = "Cookie: " + reply.cookies().get(reply.cookies().size() - 1).split(";")[0];
		assertEquals(200, status(sessionToken));
		// Logging out with another token ends that same session, which also revokes the token tied
		// to it.
		assertEquals(200, app.call("/rest/token/logout", null, null, bearer(other), cookie).status());
		assertEquals(401, status(sessionToken));
	}

	@Test
	public void soapIssuesTokensForTheSignedInUser() throws Exception {
		Pattern tokenElement = Pattern.compile("<token>([^<]+)</token>");
		String minutes = "<tokenLifeInMinutes>5</tokenLifeInMinutes>";
		String[][] calls = { { "getAccessToken", "" }, { "getAccessSessionToken", "" }, { "getAccessRemoteHostToken", "" },
				{ "getAccessExpiringToken", minutes }, { "getAccessRemoteHostExpiringToken", minutes } };
		for (String[] call : calls) {
			TestWebApp.Reply reply = app.soap("TokenManagerService", call[0], call[1], ADMIN);
			assertEquals(call[0], 200, reply.status());
			assertTrue(reply.body(), reply.body().contains("<username>admin</username>"));
			// Only getAccessSessionToken returns a session element.
			assertEquals(call[0], call[0].equals("getAccessSessionToken"), reply.body().contains("<session>"));
			Matcher m = tokenElement.matcher(reply.body());
			assertTrue(m.find());
			// Every token issued over SOAP must also work as a REST bearer token.
			assertEquals(200, status(m.group(1)));
		}
		// Without credentials the SOAP call is refused like the REST one.
		assertEquals(401, app.soap("TokenManagerService", "getAccessToken", "").status());
	}

	@Test
	public void soapLogoutRevokesCallersToken() throws Exception {
		String token = get("/rest/token/access/0", ADMIN).getString("access_token");
		// SOAP logout revokes the bearer token that came with the call itself.
		assertEquals(200, app.soap("TokenLogoutService", "logout", "", bearer(token)).status());
		assertEquals(401, status(token));
	}
}
