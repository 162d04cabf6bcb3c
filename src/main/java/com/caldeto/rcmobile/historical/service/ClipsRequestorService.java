/*
 * Sends a GetClipRequest SOAP call for one clip and passes the result to a single listener.
 * requestClip builds the payload, attaches the clip to the request as userInfo and hands it to the
 * connection asynchronously. The connection then calls back into receivedResponseSuccessfully or
 * receivedResponseWithError, and the success path parses the body into ClipRequest items that are
 * set on that same clip. A listener must be set with addClipsRequestorListener before a response
 * arrives, because both callbacks call it without a null check.
 */
package com.caldeto.rcmobile.historical.service;

import com.caldeto.rcmobile.model.Clip;
import com.caldeto.rcmobile.model.ClipRequest;
import com.caldeto.rcmobile.model.Credentials;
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

public class ClipsRequestorService implements ISoapConnectionServiceListener {
	
	/**
	 * The constructor registers this object as the connection's listener, so responses to calls
	 * made through this connection come back to this class.
	 */
	private ISoapConnectionService	soapConnection;
	
	private IClipsRequestorServiceListener clipsRequestorListener;
	
	
	public ClipsRequestorService() {
		this(new SoapConnectionService());
	}
	
	public ClipsRequestorService(ISoapConnectionService soapConnection) {
		this.soapConnection = soapConnection;
		this.soapConnection.addConnectionListener(this);
	}
	
	public void addClipsRequestorListener(IClipsRequestorServiceListener listener) {
		// Only one listener is kept, and each call replaces the previous one.
		clipsRequestorListener = listener;
	}
	
	/**<?xml version="1.0" encoding="utf-8"?>
	<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:ipv="...">
	   <soapenv:Header/>
	   <soapenv:Body>
	      <ipv:GetClipRequest>
	         <ipv:AuthenticationCode>string</ipv:AuthenticationCode>
	         <ipv:PhoneNumber>string</ipv:PhoneNumber>
	         <ipv:PIN>string</ipv:PIN>
	         <ipv:ClipFileID>string</ipv:ClipFileID>
	      </ipv:GetClipRequest>
	   </soapenv:Body>
	</soapenv:Envelope>*/
	private Element buildElementRequestForRequestClip(Credentials credentials, Clip clip) {
		Element envelope = KxmlUtils.createElement("GetClipRequest", "https://services.videocloud.example/IPVideoSOAPDispenser/", "ipv");
	    KSoapUtils.createElementAndSetEscapedText(envelope, "AuthenticationCode", "ipv", credentials.getActivationCode());
	    KSoapUtils.createElementAndSetEscapedText(envelope, "PhoneNumber", "ipv", credentials.getPhoneNumber());
	    // The PIN is sent as the output of Encryptor.initAES, not as stored in the credentials.
	    KSoapUtils.createElementAndSetEscapedText(envelope, "PIN", "ipv", new Encryptor().initAES(credentials.getPin()));
	    KSoapUtils.createElementAndSetEscapedText(envelope, "ClipFileID", "ipv", clip.getClipFileID());
		return envelope;
	}
	
	public void requestClip(Credentials credentials, Clip clip) {
		KSoapUtils.SoapEnvelopeRequest request = new KSoapUtils.SoapEnvelopeRequest();
		request.payload = buildElementRequestForRequestClip(credentials, clip);
		request.url = "https://services.videocloud.example/VideoSOAPDispenser/IPVideoService.asmx?WSDL";
		// Carrying the clip in userInfo ties each response to the clip it was requested for,
		// without keeping that clip in a field of this service.
		request.userInfo = clip;
		soapConnection.callAsync(request, "https://services.videocloud.example/IPVideoSOAPDispenser/GetClipRequest");
	}


	// ISoapConnectionServiceListener interface
	@Override
	public void receivedResponseSuccessfully(KSoapUtils.SoapEnvelopeResponse response, KSoapUtils.SoapEnvelopeRequest request) {
		SoapEnvelope envelope = response.envelope;
		Node bodyIn = (Node) envelope.bodyIn;
		SoapServiceResponse responseObject = SoapParser.createSoapResponse(bodyIn);
		// A result code of 0 means success; any other code is sent to requestedWithError along
		// with the parsed response.
		if (responseObject.getResultCode() == 0) {
			List<Object> objects = ObjectCreator.createList(SoapParser.parse(bodyIn, "ClipRequest"), ClipRequest.class);
			// The double cast through the raw List reinterprets the list in place and relies on
			// ObjectCreator having built ClipRequest instances.
			List<ClipRequest> requests = (List<ClipRequest>) (List) objects;
			Clip clip = (Clip) request.userInfo;
			// The requested clip is changed in place, so the listener receives the same object
			// that was passed to requestClip, now holding its requests.
			clip.setClipRequests(requests);
			clipsRequestorListener.requested(clip);
		}
		else {
			clipsRequestorListener.requestedWithError(responseObject);
		}
	}


	@Override
	public void receivedResponseWithError(SoapServiceResponse error, KSoapUtils.SoapEnvelopeRequest request) {
		// Transport-level failures reach the listener through the same requestedWithError callback
		// as a nonzero result code.
		clipsRequestorListener.requestedWithError(error);
	}

}
