/*
 * Fetches the camera list for one location over SOAP. loadCamerasUsingCredentials builds a request
 * carrying the credentials, the encrypted PIN and the location MAC, and sends it asynchronously.
 * The connection service then calls back either receivedResponseSuccessfully or
 * receivedResponseWithError. On result code 0 the cameras are parsed, each is given the session ID
 * and stored on the location carried in the request, and then the single camera listener is
 * notified.
 */
package com.caldeto.rcmobile.camera.service;

import com.caldeto.rcmobile.model.Camera;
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

public class CameraRetrieverService implements ISoapConnectionServiceListener {

	private ISoapConnectionService soapConnection;
	/**
	 * Only one listener is held; addCameraListener replaces the previous one, and it receives
	 * every result.
	 */
	private ICameraRetrieverServiceListener cameraListener;
	private Location location;

	public CameraRetrieverService() {
		this(new SoapConnectionService());
	}

	/**
	 * The service registers itself on the connection, so responses to calls made through it come
	 * back to this object.
	 */
	public CameraRetrieverService(ISoapConnectionService soapConnection) {
		this.soapConnection = soapConnection;
		this.soapConnection.addConnectionListener(this);
	}

	public void addCameraListener(ICameraRetrieverServiceListener cameraListener) {
		this.cameraListener = cameraListener;
	}

	private Element buildElementRequest(Credentials credentials, String locationMac) {
		Element request = KxmlUtils.createElement("GetLocationCameraList", "https://services.vendor.example/IPVideoSOAPDispenser/", "ipv");
		KSoapUtils.createElementAndSetEscapedText(request, "AuthenticationCode", "ipv", credentials.getActivationCode());
		KSoapUtils.createElementAndSetEscapedText(request, "PhoneNumber", "ipv", credentials.getPhoneNumber());
		// The PIN is passed through Encryptor.initAES rather than sent as entered.
		KSoapUtils.createElementAndSetEscapedText(request, "PIN", "ipv", new Encryptor().initAES(credentials.getPin()));
		KSoapUtils.createElementAndSetEscapedText(request, "LocationMAC", "ipv", locationMac);
		return request;
	}

	public void loadCamerasUsingCredentials(Credentials credentials, Location location) {
		// The location travels as userInfo, so each response is applied to the location it was
		// asked for.
		this.location = location;

		KSoapUtils.SoapEnvelopeRequest envelopeRequest = new KSoapUtils.SoapEnvelopeRequest();
		envelopeRequest.payload = buildElementRequest(credentials, this.location.getMac());
		envelopeRequest.userInfo = location;
		envelopeRequest.url = "https://services.vendor.example/VideoSOAPDispenser/IPVideoService.asmx?WSDL";

		soapConnection.callAsync(envelopeRequest, "https://services.vendor.example/IPVideoSOAPDispenser/GetLocationCameraList");

	}

	@Override
	public void receivedResponseSuccessfully(KSoapUtils.SoapEnvelopeResponse response, KSoapUtils.SoapEnvelopeRequest request) {
		SoapEnvelope envelope = response.envelope;

		Node parsedResponseBody = (Node) envelope.bodyIn;

		SoapServiceResponse soapResponse = SoapParser.createSoapResponse(parsedResponseBody);
		// Result code 0 means success; any other code goes to the listener as an error together
		// with the parsed response.
		if (soapResponse.getResultCode() == 0) {
			// Each CameraInfo entry becomes a Camera; the cast on the next line only relabels the
			// list's element type.
			List<Object> objects = ObjectCreator.createList(SoapParser.parse(parsedResponseBody, "CameraInfo"), Camera.class);
			List<Camera> cameras = (List<Camera>) (List) objects;
			// The session ID is read from the first child of the body and set as the GUID of every
			// camera in this response.
			String sessionID = KSoapUtils.getChildUnescapedText((Element) parsedResponseBody.getChild(0), "SessionID");

			for (Camera cam : cameras) {
				cam.setGuid(sessionID);
			}

			// The target location is taken from the request rather than from the field.
			Location location = (Location) request.userInfo;
			location.setCameras(cameras);
			cameraListener.receivedCamerasSuccessfully(location);
		} else {
			cameraListener.receivedCamerasWithError(soapResponse);
		}
	}

	@Override
	public void receivedResponseWithError(SoapServiceResponse soapServiceResponse, KSoapUtils.SoapEnvelopeRequest request) {
		cameraListener.receivedCamerasWithError(soapServiceResponse);
	}

	public void setLocation(Location location) {
		this.location = location;
	}
}
