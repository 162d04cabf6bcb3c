/*
 * Rewrites an RTSP response for the local player. Each Content-Base line becomes the local URL
 * plus "/video.sav?MAC=" and the MAC, Transport RTP/AVP/UDP lines are kept as they are, and every
 * line is re-ended with CRLF. The work runs in the constructor, and translatedContent returns the
 * result.
 */
package com.caldeto.rcmobile.rtsp.translator;

public class GetToPlayerTranslator {
	private static final  String newLine = "\r\n";
	private String source = "";
	private String destination = "";
	private String localUrl = "";
	private String MAC = "";
	private String[] linesThatNeedChanging = {"Content-Base","Transport: RTP/AVP/UDP"};

	public GetToPlayerTranslator (String stringToTranslate, String localUrl, String MAC){
		source = stringToTranslate;
		this.MAC = MAC;
		this.localUrl = "Content-Base: " + localUrl + "/video.sav?MAC=" + this.MAC;
		translate();
	}

	private void translate() {
		String[] lines = source.split("\\r?\\n");
		StringBuilder changedLines = new StringBuilder(source.length());
		for (String line : lines){
			if (isLineThatNeedsChanging(line)){
				changedLines.append(changeLine(line)+newLine);
			}
			else
				changedLines.append(line+newLine);
		}
		// split drops trailing empty lines, so this single CRLF leaves exactly one blank line at
		// the end of the message.
		changedLines.append(newLine);
		destination = changedLines.toString();
	}

	private boolean isLineThatNeedsChanging(String line) {
		boolean needsChanging = false;
		for (String lineThatNeedsToChange : linesThatNeedChanging){
			if (line.startsWith(lineThatNeedsToChange)){
				needsChanging = true;
				break;
			}
		}
		return needsChanging;
	}

	private String changeLine(String line) {
		String newLine = "";
		if (line.startsWith(linesThatNeedChanging[0]))
			newLine = localUrl;
		else if (line.startsWith(linesThatNeedChanging[1]))
			newLine = line;
		return newLine;
	}

	public String translatedContent() {
		return destination;
	}
}
