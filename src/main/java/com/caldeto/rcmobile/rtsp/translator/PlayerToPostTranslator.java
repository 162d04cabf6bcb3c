package com.caldeto.rcmobile.rtsp.translator;

import com.caldeto.rcmobile.rtsp.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;

public class PlayerToPostTranslator {
	private static final String newLine = "\r\n";
	private String source = "";
	private ArrayList<String> translatedMethods = null;
	private String localUrl = "";
	private String remoteUrl;

	private String[] methodsNames = Util.RTSPMethods;
	private String playMethodName = "PLAY";

	public PlayerToPostTranslator(String stringToTranslate, String localUrl,
			String addressParameters, String address, int port) {
		source = stringToTranslate;
		this.localUrl = localUrl;
		remoteUrl = "rtsp://" + address + ":" + port + addressParameters;
		translatedMethods = new ArrayList<>();
		translate();
	}

	// Splits the player's output into single RTSP requests, points them at the
	// remote URL and Base64-encodes each one.
	private void translate() {
		ArrayList<String> separatedMethodsInvocation = stripMethodsIntoSeparateStrings();
		for (String method : separatedMethodsInvocation) {
			// replaceAll reads localUrl as a regular expression and remoteUrl as a replacement
			// pattern, so characters such as '.' or '$' in them carry regex meaning.
			String stringWithCorrectedUrl = method.replaceAll(localUrl, remoteUrl);
			String base64EncodedString = encodeString(stringWithCorrectedUrl);
			translatedMethods.add(base64EncodedString);
		}
	}

	private String encodeString(String stringToEncode) {
		String encodedString = "";
		try {
			// getBytes uses the platform default charset; if the ASCII decoding throws, an empty
			// string is added instead.
			encodedString = new String(Base64.encodeBase64(stringToEncode.getBytes()), "ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodedString;
	}

	private ArrayList<String> stripMethodsIntoSeparateStrings() {
		String[] lines = source.split("\\r?\\n");
		ArrayList<String> methods = new ArrayList<>();
		StringBuilder currentStringBuilder = new StringBuilder();
		for (String line : lines) {
			// Example: "OPTIONS ...", "CSeq: 1", "", "DESCRIBE ...", "CSeq: 2" gives two requests,
			// and the blank line stays at the end of the first.
			if (lineStartsWithMethodName(line) && currentStringBuilder.length() > 0) {
				methods.add(currentStringBuilder.toString());
				currentStringBuilder = new StringBuilder();
			}
			currentStringBuilder.append(line + newLine);
		}
		// The last request is always added, so an empty source still yields one element, a lone
		// CRLF.
		methods.add(currentStringBuilder.toString());
		return methods;
	}

	private boolean lineStartsWithMethodName(String line) {
		boolean result = true;
		for (String methodName : methodsNames) {
			if (line.startsWith(methodName)) {
				return result;
			}
		}
		if (line.startsWith(playMethodName))
			return result;
		return false;
	}

	public ArrayList<String> translatedContent() {
		return translatedMethods;
	}

}
