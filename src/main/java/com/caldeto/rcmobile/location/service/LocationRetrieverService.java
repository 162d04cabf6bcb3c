/*
 * Builds a SOAP location-list request from user credentials, sends it asynchronously through an
 * ISoapConnectionService, and turns the reply into Location objects for a single registered
 * listener. The class registers itself as the connection's listener at construction, so both
 * transport success and transport failure come back into it. It then passes the outcome on to the
 * ILocationRetrieverServiceListener. addLocationListener must be called before any reply arrives,
 * because the listener is used without a null check.
 */
package com.caldeto.rcmobile.location.service;

import com.caldeto.rcmobile.model.Credentials;
import com.caldeto.rcmobile.model.Location;
import com.caldeto.rcmobile.model.SoapServiceResponse;
import com.caldeto.rcmobile.service.base.ISoapConnectionService;
import com.caldeto.rcmobile.service.base.ISoapConnectionServiceListener;
import com.caldeto.rcmobile.service.base.SoapConnectionService;
import com.caldeto.rcmobile.utils.Encryptor;
import com.caldeto.rcmobile.utils.KSoapUtils;
import com.caldeto.rcmobile.utils.KxmlUtils;
import com.caldeto.rcmobile.utils.ObjectCreator;
import com.caldeto.rcmobile.utils.SoapParser;

import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class LocationRetrieverService implements ISoapConnectionServiceListener
{
	private ISoapConnectionService soapConnection;
	private ILocationRetrieverServiceListener locationListener;
	
	public LocationRetrieverService()
	{
		this(new SoapConnectionService());
	}
	
	/**
	 * Registering here means every reply on this connection, including replies to other requests,
	 * is routed to this instance.
	 */
	public LocationRetrieverService(ISoapConnectionService soapConnection)
	{
		this.soapConnection = soapConnection;
		soapConnection.addConnectionListener(this);
	}
	
	/**
	 * Holds one listener only; a second call replaces the first.
	 */
	public void addLocationListener(ILocationRetrieverServiceListener locationListener)
	{
		this.locationListener = locationListener;
	}
	
	/**
	 * Request element carrying the three credential fields as escaped child text, all in the same
	 * namespace prefix.
	 */
	private Element buildElementRequest(Credentials credentials)
	{		
		Element element = KxmlUtils.createElement("GetLocationList", "https://api.vendor.example/IPVideoSOAPDispenser/", "ipv");
		
		KSoapUtils.createElementAndSetEscapedText(element, "AuthenticationCode", "ipv", credentials.getActivationCode());
		KSoapUtils.createElementAndSetEscapedText(element, "PhoneNumber", "ipv", credentials.getPhoneNumber());
		// The PIN is passed through Encryptor.initAES rather than sent as entered.
		KSoapUtils.createElementAndSetEscapedText(element, "PIN", "ipv", new Encryptor().initAES(credentials.getPin()));
		
		return element;
	}

	public void retrieveLocationsForCredentials(Credentials credentials)
	{
		KSoapUtils.SoapEnvelopeRequest request = new KSoapUtils.SoapEnvelopeRequest();
		request.payload = buildElementRequest(credentials);
		request.url = "https://api.vendor.example/VideoSOAPDispenser/IPVideoService.asmx?WSDL";
		// Returns at once; the result arrives later through receivedResponseSuccessfully or
		// receivedResponseWithError.
		soapConnection.callAsync(request, "https://api.vendor.example/IPVideoSOAPDispenser/GetLocationList");
	}

	@Override
	public void receivedResponseSuccessfully(
			KSoapUtils.SoapEnvelopeResponse response,
			KSoapUtils.SoapEnvelopeRequest request)
	{
		SoapEnvelope soapEnvelopeResponse = response.envelope;
		
		Node resultNode = (Node)soapEnvelopeResponse.bodyIn;
		
		// A transport-level success can still carry a service error, so the result code is checked
		// before parsing any locations.
		SoapServiceResponse soapResponse = SoapParser.createSoapResponse(resultNode);
		if(soapResponse.getResultCode() == 0)
		{
			// The list from ObjectCreator.createList is cast through a raw List, so element types
			// are not checked at this point.
			@SuppressWarnings({"unchecked", "rawtypes"})
			List<Location> result = (List<Location>) (List) ObjectCreator.createList(SoapParser.parse(resultNode, "LocationInfo"), Location.class);
			locationListener.receivedLocationsSuccessfully(result);
		}
		else
		{
			locationListener.receivedLocationsWithError(soapResponse);
		}
	}

	/**
	 * Transport failures are forwarded unchanged, so the listener gets the same error callback as
	 * for a non-zero result code.
	 */
	@Override
	public void receivedResponseWithError(
			SoapServiceResponse response,
			KSoapUtils.SoapEnvelopeRequest request)
	{
		locationListener.receivedLocationsWithError(response);
	}

}
