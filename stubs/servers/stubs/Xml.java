/*
 * The little XML the stand-ins need: the fields of a SOAP request (children with text only) and elements to answer.
 */
package stubs;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Xml {

	private static final Pattern FIELD = Pattern.compile("<(?:\\w+:)?(\\w+)>([^<]*)</");

	/** Each element that holds only text, by local name, its text unescaped once. */
	static Map<String, String> fields(String xml) {
		Map<String, String> fields = new HashMap<String, String>();
		Matcher field = FIELD.matcher(xml);
		while (field.find()) {
			fields.put(field.group(1), unescape(field.group(2)));
		}
		return fields;
	}

	static String element(String name, String... childrenAndTexts) {
		StringBuilder xml = new StringBuilder("<" + name + ">");
		for (int i = 0; i < childrenAndTexts.length; i += 2) {
			xml.append('<').append(childrenAndTexts[i]).append('>').append(escape(childrenAndTexts[i + 1]))
					.append("</").append(childrenAndTexts[i]).append('>');
		}
		return xml.append("</").append(name).append('>').toString();
	}

	static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String unescape(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}
}
