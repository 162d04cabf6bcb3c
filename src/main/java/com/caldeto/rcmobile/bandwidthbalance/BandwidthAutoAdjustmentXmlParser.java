/*
 * Reads the bundled resource bandwidth-autoadjustment.plist with a pull parser and turns it into
 * BandwidthThreshold objects, each handed to the listener. Text nodes drive the state. A section
 * name starts a new threshold and pushes out the previous one. A list name starts a new
 * BandwidthRangeList, and a range key name switches the integers that follow into that list.
 * Integers outside ranges go to the current threshold in order, and each closing array tag hands
 * the collected ranges to the threshold as its next list. The last threshold is sent after the
 * document ends; an exception during the loop reports one error message instead.
 */
package com.caldeto.rcmobile.bandwidthbalance;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BandwidthAutoAdjustmentXmlParser {


	public void setListener(IBandwidthAutoAdjusmentXmlParser listener) {
		this.listener = listener;
	}

	private void sendBandwidthThresholdToListener(BandwidthThreshold bandwidthTheshold) {
		if (listener != null) {
			listener.parserDidParseBandwidthThreshold(bandwidthTheshold);
		}
	}

	private void sendErrorMessageToListener(String message) {
		if (listener != null) {
			listener.parserDidFailWithError(message);
		}
	}

	private final String INTEGER_NAME = "integer";
	private final String ARRAY_NAME = "array";
	private BandwidthRangeList currentRangeList = null;

	private boolean isInsideRange = false;


	private final String CAMERA_REMOTE_TAG = "camera-remote";
	private final String CAMERA_LOCAL_TAG = "camera-local";
	private final String SNAPSHOT_TAG = "snapshots";
	private BandwidthThreshold currentBandwidthTheshold;
	private IBandwidthAutoAdjusmentXmlParser listener;

	public void parseXML() {
		// If factory setup throws, parser stays null and the loop below fails, which the second
		// catch turns into the error callback.
		XmlPullParser parser = null;

		InputStream in = getClass().getResourceAsStream("bandwidth-autoadjustment.plist");

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(in));
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} 

		try {
			// next() advances before the event is read, so the START_DOCUMENT event is never
			// examined; getEventType returns the event just reached.
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				int currentEvent = parser.getEventType();
				if (currentEvent == XmlPullParser.TEXT) {
					String text = parser.getText();
					System.out.println("text: "+ text);
					// Section names are compared without trimming, unlike the list and range names
					// checked next, which are trimmed first.
					setCurrentBandwidthThresholdForName(text);
					if (isNameFromInsideARange(text)) {
						isInsideRange = true;
						System.out.println("setting insideRange to true");
					}
					if (isNameTheBeginningOfList(text)) {
						currentRangeList = new BandwidthRangeList();
						System.out.println("creating new range list for name: "+ text);
					}
				}
				if (currentEvent == XmlPullParser.START_TAG) {
					if (parser.getName().equalsIgnoreCase(INTEGER_NAME)) {
						// nextText consumes the integer's text and its end tag, so those events
						// never reach the TEXT or END_TAG branches.
						String integer = parser.nextText();
						int parsedValue = Integer.parseInt(integer);
						System.out.println("parsed value: "+integer);
						// Example: after the text bandwidth-from, an integer 100 goes to
						// currentRangeList; before any range key it fills the threshold's next
						// positional field.
						if (isInsideRange) {
							System.out.println("setting an integer in a range integer: "+parsedValue);
							currentRangeList.setNextInteger(parsedValue);
						}
						else {
							currentBandwidthTheshold.setNextInteger(parsedValue);
							System.out.println("setting an integer in a threshold integer: "+parsedValue);
						}
						
					}
					System.out.println("name: " + parser.getName());
				}

				if (currentEvent == XmlPullParser.END_TAG) {
					// Closing an array ends range mode and passes the finished list to the
					// threshold, whose own counter picks which list field it fills.
					if (parser.getName().equalsIgnoreCase(ARRAY_NAME)) {
						isInsideRange = false;
						ArrayList<BandwidthRange> rangeList = currentRangeList.getList();
						currentBandwidthTheshold.setNextList(rangeList);
					}
					System.out.println("name ended: " + parser.getName());
				}

			}
			
			// Thresholds are otherwise sent only when the next section name appears, so the last
			// one is sent here.
			if (currentBandwidthTheshold != null) {
				sendBandwidthThresholdToListener(currentBandwidthTheshold);
			}

		} catch (Exception e) {
			e.printStackTrace();
			sendErrorMessageToListener("error during parsing");
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * Both camera section names create an RTSPBandwidthThreshold, and the snapshot name creates a
	 * SnapshotBandwidthThreshold; any earlier threshold is printed and sent first.
	 */
	private void setCurrentBandwidthThresholdForName(String text) {
		if (text.equalsIgnoreCase(CAMERA_REMOTE_TAG)) {
			if (currentBandwidthTheshold != null) {
				currentBandwidthTheshold.printItself();
				sendBandwidthThresholdToListener(currentBandwidthTheshold);
			}
			currentBandwidthTheshold = new RTSPBandwidthThreshold();
			System.out.println("created threshold for name: "+ text);
		}
		else if (text.equalsIgnoreCase(CAMERA_LOCAL_TAG)) {
			if (currentBandwidthTheshold != null) {
				currentBandwidthTheshold.printItself();
				sendBandwidthThresholdToListener(currentBandwidthTheshold);
			}
			currentBandwidthTheshold = new RTSPBandwidthThreshold();
			System.out.println("created threshold for name: "+ text);
		}
		else if (text.equalsIgnoreCase(SNAPSHOT_TAG)) {
			if (currentBandwidthTheshold != null) {
				currentBandwidthTheshold.printItself();
				sendBandwidthThresholdToListener(currentBandwidthTheshold);
			}
			currentBandwidthTheshold = new SnapshotBandwidthThreshold();
			System.out.println("created threshold for name: "+ text);
		}
		
	}

	/**
	 * Names that start a new list of ranges; matching is exact and case-sensitive after trimming.
	 */
	private boolean isNameTheBeginningOfList(String text) {
		String[] result = {"frames-per-second", "quality", "size", "bit-rate" , "quality-mode"};
		return ArrayUtils.contains(result, text.trim());
	}

	/**
	 * Key names seen inside a range entry; any of them sends later integers into the current range
	 * list until the array closes.
	 */
	private boolean isNameFromInsideARange(String text) {
		String[] result = {"bandwidth-to", "bandwidth-from", "value"};
		return ArrayUtils.contains(result, text.trim());
	}
}
