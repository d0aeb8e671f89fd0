/*
 * Stand-in for the member (sign-in) server, auth.example and auth-dev.example, that
 * loginscreen/ServerLogin calls over http and https: /auth/login.sync, regist.sync,
 * checkEmail.sync and findPw.sync. It keeps the accounts registered through it in memory and
 * answers from them in the XML that ServerLogin.IDPResponseParser reads; a login's reply carries a
 * session key and the address of the presence stand-in on this machine. An id that the identity
 * provider holds (idpAccounts, set by the caller that starts it) and that has not joined logs in
 * with code 7 when its password is right; registering it joins it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MemberServer implements HttpHandler {
	/** accounts by id (the e-mail): { password, e-mail, mobile number } */
	static final Map<String, String[]> accounts = new ConcurrentHashMap<>();
	/** the identity provider's accounts: password by id */
	public static final Map<String, String> idpAccounts = new ConcurrentHashMap<>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) // pw goes as it came: ServerLogin does not encode it
				q.put(pair.substring(0, i), pair.startsWith("pw=") ? pair.substring(3)
						: URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		String path = exchange.getRequestURI().getPath();
		String id = q.getOrDefault("id", ""), pw = q.getOrDefault("pw", ""), email = q.getOrDefault("email", "");
		String[] account = accounts.get(id);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
		int code;
		if (path.endsWith("/login.sync")) {
			code = id.isEmpty() ? 1 : pw.isEmpty() ? 2 : account == null ? (idpAccounts.containsKey(id) && cipher(id, idpAccounts.get(id)).equals(pw) ? 7 : 3)
					: !cipher(id, account[0]).equals(pw) ? 5 : 0;
			xml.append("<command>SMTSY_AUTH</command><code>").append(code).append("</code>");
			if (code == 0)
				xml.append("<sessionKey>").append(UUID.randomUUID()).append("</sessionKey><userAuthKey>")
						.append(UUID.randomUUID()).append("</userAuthKey><cpnsIp>127.0.0.1</cpnsIp><cpnsPort>")
						.append(PresenceServer.PORT).append("</cpnsPort><mobileNo>").append(account[2]).append("</mobileNo>");
		} else if (path.endsWith("/regist.sync")) {
			code = id.isEmpty() ? 1 : pw.isEmpty() ? 2 : email.isEmpty() ? 6 : account != null ? 4 : emailTaken(email) ? 0x11 : 0;
			if (code == 0)
				accounts.put(id, new String[] { pw, email, q.getOrDefault("mobileNo", "") });
			xml.append("<command>SMTSY_REG</command><code>").append(code).append("</code>");
		} else if (path.endsWith("/checkEmail.sync")) {
			code = email.isEmpty() ? 1 : emailTaken(email) ? 3 : 0;
			xml.append("<command>SMTSY_EMAILCHECK</command><code>").append(code).append("</code>");
			if (code == 3)
				xml.append("<service_list>SimpleSync</service_list>");
		} else if (path.endsWith("/findPw.sync")) {
			code = id.isEmpty() ? 1 : account == null ? 2 : 0; // the password goes to the account's e-mail
			xml.append("<command>SMTSY_PWFIND</command><code>").append(code).append("</code>");
		} else {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		StandIns.reply(exchange, xml.append("</response>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static boolean emailTaken(String email) {
		for (String[] account : accounts.values())
			if (account[1].equalsIgnoreCase(email))
				return true;
		return false;
	}

	/** The password as the app's login sends it: DESede keyed by pw, id, pw (8 chars each, "0"-padded), hex, Base64. */
	static String cipher(String id, String pw) {
		String p = (pw + "00000000").substring(0, 8), i = (id + "00000000").substring(0, 8);
		try {
			Cipher c = Cipher.getInstance("DESede");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec((p + i + p).getBytes(), "DESede"));
			StringBuilder hex = new StringBuilder();
			for (byte b : c.doFinal(pw.getBytes()))
				hex.append(String.format("%02x", b));
			return Base64.getEncoder().encodeToString(hex.toString().getBytes());
		} catch (Exception e) {
			return "";
		}
	}
}
