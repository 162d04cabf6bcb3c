/*
 * Stand-in for the panel host (services.panel-host.example, services.panelhost.example): the panel map, the panel's
 * lists, the data-session parameters, and the activation lookup, each answered from the panel that the MAC names.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PanelHost implements HttpHandler {

	public static final String ACTIVATION_CODE = "11111111";
	public static final String PHONE_NUMBER = "2222222222";

	/** MACs whose rcInfo.asp fails, as when the host cannot reach its database. */
	public static final Set<String> INFO_UNAVAILABLE = Collections.synchronizedSet(new HashSet<String>());

	private static final SecureRandom random = new SecureRandom();

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String value = query == null ? "" : query.substring(query.indexOf('=') + 1);
		String body = null;
		if (path.endsWith("/updatehostinfo.aspx")) {
			body = activation(value);
		} else {
			Panel panel = Panel.byMac(value);
			if (panel != null && path.endsWith("/rcGet.asp")) {
				body = panel.map();
			} else if (panel != null && path.endsWith("/rcInfo.asp") && !INFO_UNAVAILABLE.contains(panel.mac)) {
				body = panel.info();
			} else if (panel != null && path.endsWith("/vkypd.aspx")) {
				byte[] key = new byte[32];
				random.nextBytes(key);
				int session = PanelServer.open(panel, key);
				body = session + ",data.panel-host.example," + Stubs.DATA_PORT + "," + Stubs.hex(key, 32);
			}
		}
		if (body == null) {
			Stubs.reply(exchange, 404, "text/plain", new byte[0]);
		} else {
			Stubs.reply(exchange, 200, "text/plain", body.getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	/** pwd is activation code, phone and encrypted PIN, then "&vid=1"; known ones get their panels. */
	private String activation(String pwd) {
		String expected = ACTIVATION_CODE + PHONE_NUMBER + Stubs.encryptedPin(VideoService.PIN) + "&vid=1";
		if (!pwd.equals(expected)) {
			return "\r";
		}
		StringBuilder panels = new StringBuilder();
		for (String[] location : VideoService.LOCATIONS) {
			if (location[0].equals("Home") || location[0].equals("Office")) {
				panels.append(location[1]).append(location[6]).append(',').append(location[2]).append(',')
						.append(location[3]).append(',').append(location[5]).append(',').append(location[4]).append(',')
						.append(location[0]).append(',');
			}
		}
		return panels.toString();
	}
}
