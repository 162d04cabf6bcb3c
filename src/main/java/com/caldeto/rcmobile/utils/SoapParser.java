package com.caldeto.rcmobile.utils;

import com.caldeto.rcmobile.model.SoapServiceResponse;

import java.util.List;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * A class with useful methods to retrieve data from a soap response element.
 * 
 */
public class SoapParser {

	/**
	 * This method parse a response and return a List of responses.
	 */
	public static List<Element> parse(Node response, String referenceTag) {
		// Only the first child of response is searched, itself included, and matches must carry
		// its namespace.
		Element resultsElement = response.getElement(0);
		List<Element> results = KxmlUtils.findElements(resultsElement,
				referenceTag, resultsElement.getNamespace());

		return results;
	}
	
	/**
	 * This method parse a response and return a SoapServiceResponse object.
	 */
	public static SoapServiceResponse createSoapResponse(Node response) { 
		
		// Both values come from the first child of response. ResultCode must hold a decimal
		// integer, or Integer.parseInt throws NumberFormatException.
		int resultCode = Integer.parseInt(KSoapUtils.getChildUnescapedText((Element)response.getChild(0), 
				ServiceConstants.SERVICE_TAG_RESULTCODE));
		String resultData = KSoapUtils.getChildUnescapedText((Element)response.getChild(0), 
				ServiceConstants.SERVICE_TAG_RESULTDATA);
		SoapServiceResponse result = new SoapServiceResponse(resultCode, resultData);
		
		return result;
	}

	
}
