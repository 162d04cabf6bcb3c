/*
 * Fetches one page of clip metadata for a location with a GetClipListEx SOAP call. retrieveClips
 * builds a payload that asks for at most MAX_CLIPS_LOADED_EACH_TIME clips, can be bounded by a
 * given clip's timestamp and can be limited to one camera, then sends it asynchronously. The
 * response callbacks turn ClipInfo nodes into Clip objects. Whether a response is a first load or
 * a further page is read back from the sent payload itself, so the service keeps no paging state.
 * A listener must be set before responses arrive.
 */
package com.caldeto.rcmobile.historical.service;

import com.caldeto.rcmobile.model.Camera;
import com.caldeto.rcmobile.model.Clip;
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

public class ClipsRetrieverService implements ISoapConnectionServiceListener {
	
	private ISoapConnectionService	soapConnection;
	
	private IClipsRetrieverServiceListener clipsRetrieverListener;
	
	/**
	 * This value is sent as MaxClips, the number of clips asked for in each call.
	 */
	public static final int MAX_CLIPS_LOADED_EACH_TIME = 10;
    
	/**
	 * This value is sent unchanged as the DateFormat field of every request.
	 */
	private static final int DATEFORMAT = 0;
	
	
	public ClipsRetrieverService() {
		this(new SoapConnectionService());
	}
	
	public ClipsRetrieverService(ISoapConnectionService soapConnection) {
		this.soapConnection = soapConnection;
		this.soapConnection.addConnectionListener(this);
	}
	
	public void addClipsRetrieverListener(IClipsRetrieverServiceListener listener) {
		clipsRetrieverListener = listener;
	}
	
	/**
	 * <?xml version="1.0" encoding="utf-8"?> <soapenv:Envelope
	 * xmlns:soapenv
	 * ="http://schemas.xmlsoap.org/soap/envelope/" xmlns
	 * :ipv="...">
	 * <soapenv:Header/>
	 * <soapenv:Body>
	 * <ipv:GetClipListEx>
	 * <ipv:AuthenticationCode>string</ipv:AuthenticationCode>
	 * <ipv:PhoneNumber>string</ipv:PhoneNumber>
	 * <ipv:PIN>string</ipv:PIN>
	 * <ipv:LocationMAC>string</ipv:LocationMAC>
	 * <ipv:DateFormat>?</ipv:DateFormat>
	 * <ipv:MaxClips>?</ipv:MaxClips>
	 * <ipv:EndTimestamp>?</ipv:EndTimestamp>
	 * <ipv:Camera>string</ipv:Camera>
	 * </ipv:GetClipListEx>
	 * </soapenv:Body>
	 * </soapenv:Envelope>
	 */
	private Element buildElementRequestForRetrieveClips(Credentials credentials, Location location, Clip fromClip, Camera filteredCamera) {
		Element envelope = KxmlUtils.createElement("GetClipListEx", "https://services.videocloud.example/IPVideoSOAPDispenser/", "ipv");
		KSoapUtils.createElementAndSetEscapedText(envelope, "AuthenticationCode", "ipv", credentials.getActivationCode());
		KSoapUtils.createElementAndSetEscapedText(envelope, "PhoneNumber", "ipv", credentials.getPhoneNumber());
		KSoapUtils.createElementAndSetEscapedText(envelope, "PIN", "ipv", new Encryptor().initAES(credentials.getPin()));
		KSoapUtils.createElementAndSetEscapedText(envelope, "LocationMAC", "ipv", location.getMac());
		KSoapUtils.createElementAndSetEscapedText(envelope, "DateFormat", "ipv", DATEFORMAT);
		KSoapUtils.createElementAndSetEscapedText(envelope, "MaxClips", "ipv", MAX_CLIPS_LOADED_EACH_TIME);
		// With no fromClip, EndTimestamp is left out, and the response handler treats the result
		// as a first load rather than a further page.
		if (fromClip != null) {
			KSoapUtils.createElementAndSetEscapedText(envelope, "EndTimestamp", "ipv", fromClip.getTimestamp());
		}
		// A null camera leaves the Camera element out, so no camera filter is sent.
		if (filteredCamera != null) {
			KSoapUtils.createElementAndSetEscapedText(envelope, "Camera", "ipv", filteredCamera.getMac());
		}
		return envelope;

	}

	public void retrieveClips(Credentials credentials, Location location, Clip fromClip, Camera filteredCamera) {
		KSoapUtils.SoapEnvelopeRequest request = new KSoapUtils.SoapEnvelopeRequest();
		request.payload = buildElementRequestForRetrieveClips(credentials, location, fromClip, filteredCamera);
		request.url = "https://services.videocloud.example/VideoSOAPDispenser/IPVideoService.asmx?WSDL";
		// No userInfo is set here; the response handler works only from the payload.
		soapConnection.callAsync(request, "https://services.videocloud.example/IPVideoSOAPDispenser/GetClipListEx");
	}
	
	
	// ISoapConnectionServiceListener interface
	@Override
	public void receivedResponseSuccessfully(KSoapUtils.SoapEnvelopeResponse response, KSoapUtils.SoapEnvelopeRequest request) {
		SoapEnvelope envelope = response.envelope;
		Node bodyIn = (Node) envelope.bodyIn;
		SoapServiceResponse responseObject = SoapParser.createSoapResponse(bodyIn);
		if (responseObject.getResultCode() == 0) {
			List<Object> objects = ObjectCreator.createList(SoapParser.parse(bodyIn, "ClipInfo"), Clip.class);
			List<Clip> clips = (List<Clip>) (List) objects;
			Element payload = (Element) request.payload;
			// The presence of EndTimestamp marks a request for more clips. For example,
			// retrieveClips(c, l, someClip, null) is routed to didReceiveMoreClips, while
			// retrieveClips(c, l, null, null) is routed to didReceiveClips.
			boolean requestedMore = KxmlUtils.findFirstElement(payload, "EndTimestamp", payload.getNamespace()) != null;
			if (requestedMore) {
				clipsRetrieverListener.didReceiveMoreClips(clips);
			} 
			else {
				clipsRetrieverListener.didReceiveClips(clips);
			}
		}
		else {
			// A nonzero result code reports the parsed response as an error, and no clips are
			// delivered.
			clipsRetrieverListener.didReceiveClipsWithError(responseObject);
		}
	}
	
	@Override
	public void receivedResponseWithError(SoapServiceResponse error, KSoapUtils.SoapEnvelopeRequest request) {
		// Transport failures share the error callback used for a nonzero result code.
		clipsRetrieverListener.didReceiveClipsWithError(error);
	}
	
}
