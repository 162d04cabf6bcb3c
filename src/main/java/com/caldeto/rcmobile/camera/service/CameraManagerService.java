/*
 * Sends pan-tilt, preset, LED, recording, stream-configuration and keep-alive commands to a camera
 * as SOAP requests, and turns the asynchronous replies into callbacks on three groups of
 * listeners. Each public command stores the target camera in a shared field and builds a request
 * element from that camera's MAC and session id plus the command's arguments. It tags the call
 * with a list whose first entry is a service id and, for numbered presets, whose second entry is
 * the slot. The connection later calls receivedResponseSuccessfully or receivedResponseWithError
 * with that same request, and the service id picks a handler. Each handler checks the reply's
 * result code, updates the camera where needed and notifies listeners, or routes the failure
 * through notifyError. Handlers read the camera field when the reply arrives, so they report
 * whichever camera the field holds at that moment.
 */
package com.caldeto.rcmobile.camera.service;

import android.util.Log;

import com.caldeto.rcmobile.R;
import com.caldeto.rcmobile.model.Camera;
import com.caldeto.rcmobile.model.SoapServiceResponse;
import com.caldeto.rcmobile.service.base.ISoapConnectionService;
import com.caldeto.rcmobile.service.base.ISoapConnectionServiceListener;
import com.caldeto.rcmobile.service.base.SoapConnectionService;
import com.caldeto.rcmobile.utils.KSoapUtils;
import com.caldeto.rcmobile.utils.KxmlUtils;
import com.caldeto.rcmobile.utils.SoapParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Acts as the listener of the connection it is given, so both outgoing requests and incoming
 * replies for every command pass through this one object.
 */
public class CameraManagerService implements ISoapConnectionServiceListener {
	
	/**
	 * Service ids tag each request and are handed to listeners in error callbacks. The reply
	 * dispatch switches on them, so each one must stay distinct. The preset ids for slots 1 to 4
	 * are consecutive, as are the save-preset ids.
	 */
	public static final int CONFIG_SERVICE = 0;
	public static final int MOVETOCENTER_SERVICE = 1;
	public static final int MOVETODIRECTION_SERVICE = 2;
	public static final int MOVETOPRESET1_SERVICE = 3;
	public static final int MOVETOPRESET2_SERVICE = 4;
	public static final int MOVETOPRESET3_SERVICE = 5;
	public static final int MOVETOPRESET4_SERVICE = 6;
	public static final int SAVEPRESET1_SERVICE = 7;
	public static final int SAVEPRESET2_SERVICE = 8;
	public static final int SAVEPRESET3_SERVICE = 9;
	public static final int SAVEPRESET4_SERVICE = 10;
	public static final int MOVETOHOME_SERVICE = 11;
	public static final int CONSTANTMOVEMENT_SERVICE = 12;
	public static final int LED_SERVICE = 13;
	public static final int RECORDMOVIE_SERVICE = 14;
	public static final int KEEPSESSIONALIVE_SERVICE = 15;
	public static final int CAMERA_IOSTATE_SERVICE = 16;
	
	/**
	 * Direction codes numbered 1 to 8 in the order up, up-right, right and on around the compass.
	 * moveCameraToDirection sends its moveTo argument unchanged as the Direction element.
	 */
	public static final int DIRECTION_UP = 1;
	public static final int DIRECTION_UP_RIGHT = 2;
	public static final int DIRECTION_RIGHT = 3;
	public static final int DIRECTION_DOWN_RIGHT = 4;
	public static final int DIRECTION_DOWN = 5;
	public static final int DIRECTION_DOWN_LEFT = 6;
	public static final int DIRECTION_LEFT = 7;
	public static final int DIRECTION_UP_LEFT = 8;
	
	/**
	 * Public degree and speed pairs for callers. The big shift differs from the normal one only in
	 * angle, 30 against 10, while both use speed 5.
	 */
	public static final int NORMAL_SHIFT_ANGLE = 10;
	public static final int NORMAL_SHIFT_SPEED = 5;
	
	public static final int BIG_SHIFT_ANGLE = 30;
	public static final int BIG_SHIFT_SPEED = 5;
	
	/**
	 * Slots sent to GotoPreset for the home position and for constant movement. They lie outside 1
	 * to 4, so their requests carry their own service ids and no slot entry, and are never looked
	 * up by slot.
	 */
	private final int HOME_POSITION_SLOT = 100; 
	private final int CONSTANT_MOVEMENT_SLOT = 102;
	
    /**
     * Player listeners get camera-ready, recording and error callbacks. Special-features listeners
     * get movement, preset, LED and error callbacks. Session listeners get only keep-alive
     * successes. Because these are hash sets, adding a listener twice has no effect and the
     * notification order is unspecified.
     */
    private Set<ICameraManagerServicePlayerListener> cameraManagerPlayerListeners;
    private Set<ICameraManagerServiceSpecialFeaturesListener> cameraManagerSpecialFeaturesListeners;
    private Set<ICameraManagerServiceSessionListener> cameraManagerSessionListeners;

    /**
     * Camera the latest command targeted. Every request builder except the keep-alive one reads
     * it, so it must be set before building, and the reply handlers read it again when replies
     * arrive.
     */
    private Camera camera;
    private ISoapConnectionService soapConnection;

    /**
     * Registers this object with the connection so that replies come back through the two received
     * methods.
     */
    public CameraManagerService( ISoapConnectionService soapConnection ) {
        this.soapConnection = soapConnection;
        this.soapConnection.addConnectionListener( this );
        cameraManagerPlayerListeners = new HashSet<ICameraManagerServicePlayerListener>();
        cameraManagerSpecialFeaturesListeners = new HashSet<ICameraManagerServiceSpecialFeaturesListener>();
        cameraManagerSessionListeners = new HashSet<ICameraManagerServiceSessionListener>();
    }

    /**
     * Convenience constructor that creates its own SoapConnectionService.
     */
    public CameraManagerService() {
        this( new SoapConnectionService() );
    }

    public void addCameraManagerPlayerListener( ICameraManagerServicePlayerListener cameraManagerListener ) {
        cameraManagerPlayerListeners.add( cameraManagerListener );
    }
    
    public void addCameraManagerSpecialFeaturesListener( ICameraManagerServiceSpecialFeaturesListener cameraManagerSpecialFeaturesListener ) {
    	cameraManagerSpecialFeaturesListeners.add( cameraManagerSpecialFeaturesListener );
    }
    
    public void addCameraManagerSessionListener( ICameraManagerServiceSessionListener cameraManagerSessionListener ) {
    	cameraManagerSessionListeners.add( cameraManagerSessionListener );
    }
    
    /**
     * Wraps the payload in a request for the fixed service address. Each caller passes its
     * operation-specific endpoint, and userInfo travels with the request so the reply callbacks
     * can tell which command it answers.
     */
    private void callAsync( Element payLoad, String endpoint, List<Object> userInfo ) {
    	KSoapUtils.SoapEnvelopeRequest request = new KSoapUtils.SoapEnvelopeRequest();
    	request.payload = payLoad;
    	request.url = "https://services.vendor.example/VideoSOAPDispenser/IPVideoService.asmx?WSDL";
    	request.userInfo = userInfo;
    	soapConnection.callAsync( request, endpoint );
    }
    
    /**
     * Chooses the local or remote connection type from the flag, then fills every stream setting
     * (mode, size, frame rate, quality type, quality and bit rate) from the camera's values for
     * that type.
     */
    private Element buildElementRequestForConfig( boolean isDeviceInTheSameLAN ) {
        Camera.ConnectionType currentConnectionTypeToUse = isDeviceInTheSameLAN ? Camera.ConnectionType.RTSP_LOCAL
                : Camera.ConnectionType.RTSP_REMOTE;
        Element methodBody = KxmlUtils.createElement( "ConfigStreamModeEx",
                "https://services.vendor.example/IPVideoSOAPDispenser/", "ipv" );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "MAC", "ipv", camera.getMac() );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "SessionID", "ipv", camera.getGuid() );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "ModeSelector", "ipv",
                camera.getModeSelectorForConnectionType( currentConnectionTypeToUse ) );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "Size", "ipv",
                camera.getStreamingSizeForConnectionType( currentConnectionTypeToUse ) );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "FramesPerSecond", "ipv",
                camera.getStreamingFramesPerSecondForConnectionType( currentConnectionTypeToUse ) );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "QualityType", "ipv",
                camera.getStreamingQualityTypeForConnectionType( currentConnectionTypeToUse ) );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "Quality", "ipv",
                camera.getStreamingQualityForConnectionType( currentConnectionTypeToUse ) );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "BitRate", "ipv",
                camera.getStreamingBitRateForConnectionType( currentConnectionTypeToUse ) );
        
        return methodBody;
    }
    
    /**
     * Stores the camera and its local-or-remote flag, then requests that stream mode. Success
     * arrives as cameraReady on player listeners, with the camera's IP address filled in from the
     * reply.
     */
    public void configCamera( Camera camera, boolean isDeviceInTheSameLAN ) {
    	Log.e( "VideoClient", "Will call ConfigStreamModeEx service with camera name: "+ camera.getCameraName() +"\n"+ "in state: "+isDeviceInTheSameLAN );
    	this.camera = camera;
    	this.camera.setCameraConfiguredToStreamLocal( isDeviceInTheSameLAN );
    	
    	//  !!! Auto Adjust Size & Quality for configured address of camera
    	this.camera.autoAdjustSnapshotAndStreamingSizeAndQuality();
        
        // A single-entry tag, since the config reply needs only the service id.
        List<Object> request = new Vector<Object>(1);
        request.add( CONFIG_SERVICE );
        
        // The request is built only here, after the auto-adjust, so it carries the adjusted size
        // and quality values.
        callAsync( buildElementRequestForConfig( isDeviceInTheSameLAN ), "https://services.vendor.example/IPVideoSOAPDispenser/ConfigStreamModeEx", request );
    }
    
    /**
     * DirectPanTilt request that sends the offsets as X and Y next to the camera's MAC and session
     * id.
     */
    private Element buildElementRequestForMoveCameraToNewCenter( int offsetX, int offsetY ) {
        Element methodBody = KxmlUtils.createElement( "DirectPanTilt",
                "https://services.vendor.example/IPVideoSOAPDispenser/", "ipv" );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "MAC", "ipv", camera.getMac() );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "SessionID", "ipv", camera.getGuid() );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "X", "ipv", offsetX );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "Y", "ipv", offsetY );
        return methodBody;
    }
    
    /**
     * Asks the camera to recenter by the given offsets. Success reaches special-features listeners
     * through moveToNewCenterResponseReceivedForCamera.
     */
    public void moveCameraToNewCenter( Camera camera, int offsetX, int offsetY ) {
    	this.camera = camera;
    	
    	List<Object> request = new Vector<Object>( 1 );
    	request.add( MOVETOCENTER_SERVICE );
    	
    	callAsync( buildElementRequestForMoveCameraToNewCenter( offsetX, offsetY ), "https://services.vendor.example/IPVideoSOAPDispenser/DirectPanTilt", request );
    }
    
    /**
     * MoveCamera request in which moveTo goes out as Direction and angle as Degrees, plus separate
     * pan and tilt speeds.
     */
    private Element buildElementRequestForMoveCameraToPosition( int moveTo, int angle, int panSpeed, int tiltSpeed) {
        Element methodBody = KxmlUtils.createElement( "MoveCamera",
                "https://services.vendor.example/IPVideoSOAPDispenser/", "ipv" );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "MAC", "ipv", camera.getMac() );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "SessionID", "ipv", camera.getGuid() );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "Direction", "ipv", moveTo );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "Degrees", "ipv", angle );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "PanSpeed", "ipv", panSpeed );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "TiltSpeed", "ipv", tiltSpeed );
        return methodBody;
    }
    
    /**
     * Replies to this call are tagged MOVETODIRECTION_SERVICE and end in
     * handleMoveCameraToDirectionResponse.
     */
    public void moveCameraToDirection( Camera camera, int moveTo, int angle, int panSpeed, int tiltSpeed ) {
    	this.camera = camera;
    	
    	List<Object> request = new Vector<Object>( 1 );
    	request.add( MOVETODIRECTION_SERVICE );
    	
    	callAsync( buildElementRequestForMoveCameraToPosition( moveTo, angle, panSpeed, tiltSpeed ), "https://services.vendor.example/IPVideoSOAPDispenser/MoveCamera", request );
    }
    
    /**
     * Shared by the numbered presets, the home position and constant movement, which differ only
     * in the slot number sent.
     */
    private Element buildElementRequestForMoveCameraToPreset( int presetSlot ) {
        Element methodBody = KxmlUtils.createElement( "GotoPreset",
                "https://services.vendor.example/IPVideoSOAPDispenser/", "ipv" );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "MAC", "ipv", camera.getMac() );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "SessionID", "ipv", camera.getGuid() );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "PresetSlot", "ipv", presetSlot );
        return methodBody;
    }
    
    /**
     * Tags the request with both the preset service id and the slot, so the reply handler can pass
     * the slot to listeners. For example, slot 2 gives the tag [4, 2].
     */
    public void moveCameraToPreset( Camera camera, int presetSlot ) {    	
    	this.camera = camera;
    	
    	List<Object> request = new Vector<Object>( 2 );
    	
    	request.add( getMoveToPresetServiceId( presetSlot ) );
    	request.add( presetSlot );
    	
    	callAsync( buildElementRequestForMoveCameraToPreset( presetSlot ), "https://services.vendor.example/IPVideoSOAPDispenser/GotoPreset", request );
    }
    
    /**
     * Maps slots 1 to 4 to MOVETOPRESET1 through MOVETOPRESET4. Any other slot yields -1, which
     * lands in the reply dispatch's default branch, so no listener hears about that reply.
     */
    private int getMoveToPresetServiceId( int presetSlot ) {
    	int moveCameraToPresetServiceId = -1;
    	
    	switch ( presetSlot ){
        	case 1:
        		moveCameraToPresetServiceId = MOVETOPRESET1_SERVICE;
        		break;
        	case 2:
        		moveCameraToPresetServiceId = MOVETOPRESET2_SERVICE;
        		break;
        	case 3:
        		moveCameraToPresetServiceId = MOVETOPRESET3_SERVICE;
        		break;
        	case 4:
        		moveCameraToPresetServiceId = MOVETOPRESET4_SERVICE;
        		break;
        }
    	
    	return moveCameraToPresetServiceId;
    }
    
    /**
     * Uses the GotoPreset operation with the home slot. Its single-entry tag sends the reply to
     * handleMoveCameraToHome rather than to the numbered-preset handler.
     */
    public void moveCameraToHomePosition( Camera camera ) {
    	this.camera = camera;
    	
    	List<Object> request = new Vector<Object>( 1 );
    	request.add( MOVETOHOME_SERVICE );
    	
    	callAsync( buildElementRequestForMoveCameraToPreset( HOME_POSITION_SLOT ), "https://services.vendor.example/IPVideoSOAPDispenser/GotoPreset", request );
    }
    
    /**
     * Also a GotoPreset call, this time with the constant-movement slot. Failures get a specific
     * message id in handleConstantMovement.
     */
    public void startConstantMovement( Camera camera ) {
    	this.camera = camera;
    	
    	List<Object> request = new Vector<Object>( 1 );
    	request.add( CONSTANTMOVEMENT_SERVICE );
    	
    	callAsync( buildElementRequestForMoveCameraToPreset( CONSTANT_MOVEMENT_SLOT ), "https://services.vendor.example/IPVideoSOAPDispenser/GotoPreset", request );
    }
    
    /**
     * GetCameraIOState request that carries only the MAC and session id.
     */
    private Element buildElementRequestForCameraIOState() {
    	Element methodBody = KxmlUtils.createElement( "GetCameraIOState",
    			"https://services.vendor.example/IPVideoSOAPDispenser/", "ipv" );
    	KSoapUtils.createElementAndSetEscapedText( methodBody, "MAC", "ipv", camera.getMac() );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "SessionID", "ipv", camera.getGuid() );
        return methodBody;
    }
    
    /**
     * Queries the camera's IO state. The reply sets the camera's LED flag from the WLLEDState
     * element and then notifies special-features listeners.
     */
    public void cameraIOState( Camera camera ) {
    	this.camera = camera;
    	
    	List<Object> request = new ArrayList<Object>( 1 );
    	request.add( CAMERA_IOSTATE_SERVICE );
    	
    	callAsync( buildElementRequestForCameraIOState(), "https://services.vendor.example/IPVideoSOAPDispenser/GetCameraIOState", request );
    }
    
    private Element buildElementRequestForToggleLedState() {
    	Element methodBody = KxmlUtils.createElement( "WLLED_Control",
                "https://services.vendor.example/IPVideoSOAPDispenser/", "ipv" );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "MAC", "ipv", camera.getMac() );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "SessionID", "ipv", camera.getGuid() );
        // Asks for the opposite of the locally known LED state: 0 when isLedOn is true and 1 when
        // it is false. The local flag therefore needs to match the camera before toggling, which
        // cameraIOState refreshes.
        KSoapUtils.createElementAndSetEscapedText( methodBody, "NewState", "ipv", camera.isLedOn() ? 0 : 1 );
        return methodBody;
    }
    
    /**
     * On success, handleToggleLedState flips the local flag instead of reading the new state back
     * from the camera.
     */
    public void toggleLedState( Camera camera ) {
    	this.camera = camera;
    	
    	List<Object> request = new Vector<Object>( 1 );
    	request.add( LED_SERVICE );
    	
    	callAsync( buildElementRequestForToggleLedState(), "https://services.vendor.example/IPVideoSOAPDispenser/WLLED_Control", request );
    }
    
    /**
     * StorePreset request for the given slot, built the same way as the GotoPreset one.
     */
    private Element buildElementRequestForSavePreset( int presetSlot ) {
    	Element methodBody = KxmlUtils.createElement( "StorePreset",
                "https://services.vendor.example/IPVideoSOAPDispenser/", "ipv" );
    	KSoapUtils.createElementAndSetEscapedText( methodBody, "MAC", "ipv", camera.getMac() );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "SessionID", "ipv", camera.getGuid() );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "PresetSlot", "ipv", presetSlot );
        return methodBody;
    }
    
    /**
     * Uses the same two-entry tag as moveCameraToPreset. Slot 3 gives [9, 3], which the dispatch
     * routes to handleSavePreset with slot 3.
     */
    public void savePreset( Camera camera, int presetSlot ) {
    	this.camera = camera;
    	
    	List<Object> request = new Vector<Object>( 2 );
    	
    	request.add( getSavePresetServiceId( presetSlot ) );
    	request.add( presetSlot );
    	
    	callAsync( buildElementRequestForSavePreset( presetSlot ), "https://services.vendor.example/IPVideoSOAPDispenser/StorePreset", request );
    }
    
    /**
     * Slots 1 to 4 map to SAVEPRESET1 through SAVEPRESET4. Anything else yields -1 and falls to
     * the dispatch's default branch.
     */
    private int getSavePresetServiceId( int presetSlot ) {
    	int savePresetServiceId = -1;
    	
    	switch ( presetSlot ){
			case 1:
				savePresetServiceId = SAVEPRESET1_SERVICE;
				break;
			case 2:
				savePresetServiceId = SAVEPRESET2_SERVICE;
				break;
			case 3:
				savePresetServiceId = SAVEPRESET3_SERVICE;
				break;
			case 4:
				savePresetServiceId = SAVEPRESET4_SERVICE;
				break;
		}
    	
    	return savePresetServiceId;
    }
    
    /**
     * TriggerVideoCapture request that carries only the MAC and session id.
     */
    private Element buildElementRequestForStartRecordMovie() {
    	Element methodBody = KxmlUtils.createElement( "TriggerVideoCapture",
                "https://services.vendor.example/IPVideoSOAPDispenser/", "ipv" );
    	KSoapUtils.createElementAndSetEscapedText( methodBody, "MAC", "ipv", camera.getMac() );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "SessionID", "ipv", camera.getGuid() );
        return methodBody;
    }
    
    /**
     * Success reaches player listeners, not special-features listeners.
     */
    public void startRecordMovie( Camera camera ) {
    	this.camera = camera;
    	
    	List<Object> request = new Vector<Object>( 1 );
    	request.add( RECORDMOVIE_SERVICE );
    	
    	callAsync( buildElementRequestForStartRecordMovie() , "https://services.vendor.example/IPVideoSOAPDispenser/TriggerVideoCapture", request );
    }
    
    /**
     * Unlike the other builders, this one takes the camera as an argument instead of reading the
     * field.
     */
    private Element buildElementRequestForKeepSessionAlive( Camera camera ) {
    	Element methodBody = KxmlUtils.createElement( "SessionKeepAlive",
                "https://services.vendor.example/IPVideoSOAPDispenser/", "ipv" );
    	KSoapUtils.createElementAndSetEscapedText( methodBody, "MAC", "ipv", camera.getMac() );
        KSoapUtils.createElementAndSetEscapedText( methodBody, "SessionID", "ipv", camera.getGuid() );
        return methodBody;
    }
    
    /**
     * Leaves the camera field unchanged, so the keep-alive handler reports whichever camera the
     * field holds when the reply arrives.
     */
    public void keepSessionAlive( Camera camera ) {
    	List<Object> request = new Vector<Object>( 1 );
    	request.add( KEEPSESSIONALIVE_SERVICE );
    	
    	callAsync( buildElementRequestForKeepSessionAlive( camera ), "https://services.vendor.example/IPVideoSOAPDispenser/SessionKeepAlive", request );
    }
    
    /**
     * Called by the connection when a reply arrives. Each handler still checks the result code in
     * the body, where 0 means success. userInfo is the list the command attached, cast without a
     * check.
     */
    @Override
	public void receivedResponseSuccessfully( KSoapUtils.SoapEnvelopeResponse responseEnvelope, KSoapUtils.SoapEnvelopeRequest request ) {
	    SoapEnvelope soapEnvelope = responseEnvelope.envelope;
	    // The body is cast to a kxml Node so the handlers can read its child elements directly.
	    Node bodyResponse = (Node) soapEnvelope.bodyIn;
	    
	    // First entry is the service id, an optional second one the preset slot
	    List<Object> inputParameters = (List<Object>) request.userInfo;
	    
	    // The auto-boxed service id added by the command. A first entry that is not an Integer
	    // would throw ClassCastException here.
	    int serviceID = ((Integer) inputParameters.get(0)).intValue();
	    int presetSlot = 0;
	    
	    // Only preset commands add a slot, so for every other command presetSlot stays 0.
	    if( inputParameters.size() > 1 ) {
	    	presetSlot = ((Integer) inputParameters.get(1)).intValue();
	    }
	    
	    Log.i( "VideoClient", "received success for service with id " + serviceID );
	    
	    // For example, moveCameraToPreset(c, 4) tags the request [6, 4], so the
	    // MOVETOPRESET4_SERVICE case calls handleMoveCameraToPreset with slot 4.
	    switch ( serviceID ) {
		    case CONFIG_SERVICE:
		    	handleConfigureStreamModeResponse( bodyResponse );
		    	break;
		    case MOVETOCENTER_SERVICE:
		    	handleMoveCameraToNewCenterResponse( bodyResponse );
		    	break;
		    case MOVETODIRECTION_SERVICE:
		    	handleMoveCameraToDirectionResponse( bodyResponse );
		    	break;
		    case MOVETOPRESET1_SERVICE:
		    case MOVETOPRESET2_SERVICE:
		    case MOVETOPRESET3_SERVICE:
		    case MOVETOPRESET4_SERVICE:
		    	handleMoveCameraToPreset( bodyResponse, presetSlot );
		    	break;
		    case SAVEPRESET1_SERVICE:
		    case SAVEPRESET2_SERVICE:
		    case SAVEPRESET3_SERVICE:
		    case SAVEPRESET4_SERVICE:
		    	handleSavePreset( bodyResponse, presetSlot );
		    	break;
		    case MOVETOHOME_SERVICE:
		    	handleMoveCameraToHome( bodyResponse );
		    	break;
		    case CONSTANTMOVEMENT_SERVICE:
		    	handleConstantMovement( bodyResponse );
		    	break;
		    case LED_SERVICE:
		    	handleToggleLedState( bodyResponse );
		    	break;
		    case RECORDMOVIE_SERVICE:
		    	handleStartRecordMovie( bodyResponse );
		    	break;
		    case KEEPSESSIONALIVE_SERVICE:
		    	handleKeepSessionAlive( bodyResponse );
		    	break;
		    case CAMERA_IOSTATE_SERVICE:
		    	handleCameraIOState( bodyResponse );
		    	break;
		    // Ids not listed above, such as the -1 from an unknown preset slot, are dropped
		    // without any callback.
		    default:
		    	break;
	    }
	}
	
	/**
	 * Failure path from the connection. The service id from the tag is passed with the response to
	 * notifyError, and the preset slot is not read.
	 */
	@Override
	public void receivedResponseWithError( SoapServiceResponse response, KSoapUtils.SoapEnvelopeRequest request ) {
		List<Object> inputParameters = (List<Object>) request.userInfo;
	    
	    int serviceID = ((Integer) inputParameters.get(0)).intValue();
	    
	    Log.e( "VideoClient", "received error for service with id " + serviceID );
	    
	    notifyError( serviceID, response );
	}
	
	/**
	 * On result 0, reads CameraIPAddress from the body's first child, stores it on the camera and
	 * signals cameraReady. Otherwise it reports under CONFIG_SERVICE.
	 */
	private void handleConfigureStreamModeResponse( Node bodyResponse ) {
		SoapServiceResponse configStreamModeExResponse = SoapParser.createSoapResponse( bodyResponse );
	    
	    if( configStreamModeExResponse.getResultCode() == 0 ) {
	    	// The body's first child is cast to Element, so the reply must carry its result
	    	// element first.
	    	Element bodyResponseOfConfigStreamModeEx = (Element) bodyResponse.getChild( 0 );
	    	
	    	String url = KSoapUtils.getChildUnescapedText( bodyResponseOfConfigStreamModeEx, "CameraIPAddress" );
	        camera.setCameraIPAddress( url );
	        
	        for ( ICameraManagerServicePlayerListener cameraManagerListener : cameraManagerPlayerListeners ) {
	        	cameraManagerListener.cameraReady( camera );
			}
		} else {
			notifyError( CONFIG_SERVICE, configStreamModeExResponse );
		}
	}
	
	/**
	 * Success notifies special-features listeners only. A non-zero code is reported under
	 * MOVETOCENTER_SERVICE.
	 */
	private void handleMoveCameraToNewCenterResponse( Node bodyResponse ) {
		SoapServiceResponse directPanTiltResponse = SoapParser.createSoapResponse( bodyResponse );
		
	    if( directPanTiltResponse.getResultCode() == 0 ) {				
	    	for ( ICameraManagerServiceSpecialFeaturesListener cameraManagerListener : cameraManagerSpecialFeaturesListeners ) {
	    		cameraManagerListener.moveToNewCenterResponseReceivedForCamera( camera );
			}
		} else {
			notifyError( MOVETOCENTER_SERVICE, directPanTiltResponse );
		}
	}
	
	/**
	 * Same pattern as the recenter handler, reported under MOVETODIRECTION_SERVICE on failure.
	 */
	private void handleMoveCameraToDirectionResponse( Node bodyResponse ) {
		SoapServiceResponse moveCameraResponse = SoapParser.createSoapResponse( bodyResponse );
	    
	    if( moveCameraResponse.getResultCode() == 0 ){
	    	for ( ICameraManagerServiceSpecialFeaturesListener cameraManagerListener : cameraManagerSpecialFeaturesListeners ) {
	    		cameraManagerListener.moveToDirectionResponseReceivedForCamera( camera );
			}
		} else {
			notifyError( MOVETODIRECTION_SERVICE, moveCameraResponse );
		}
	}
	
	/**
	 * On failure, recomputes the id from the slot. For slots 1 to 4 this equals the id the request
	 * was tagged with.
	 */
	private void handleMoveCameraToPreset( Node bodyResponse, int presetSlot ) {
		SoapServiceResponse gotoPresetResponse = SoapParser.createSoapResponse( bodyResponse );
	    
	    if( gotoPresetResponse.getResultCode() == 0 ) {	   	
	    	for ( ICameraManagerServiceSpecialFeaturesListener cameraManagerListener : cameraManagerSpecialFeaturesListeners ) {
	    		cameraManagerListener.moveCameraToPresetResponseReceivedForCamera( camera, presetSlot );
	    	}
	    } else {
	    	int moveCameraToPresetServiceId = getMoveToPresetServiceId( presetSlot );
	    	notifyError( moveCameraToPresetServiceId, gotoPresetResponse );
	    }
	}
	
	/**
	 * Mirrors the move-to-preset handler but calls savePresetRequestReceivedForCamera with the
	 * slot.
	 */
	private void handleSavePreset( Node bodyResponse, int presetSlot ) {
		SoapServiceResponse storePresetResponse = SoapParser.createSoapResponse( bodyResponse );
	    
	    if( storePresetResponse.getResultCode() == 0 ) {
	    	for ( ICameraManagerServiceSpecialFeaturesListener cameraManagerListener : cameraManagerSpecialFeaturesListeners ) {
	    		cameraManagerListener.savePresetRequestReceivedForCamera( camera, presetSlot );
	    	}
	    } else {
	    	int savePresetServiceId = getSavePresetServiceId( presetSlot );
	    	notifyError( savePresetServiceId, storePresetResponse );
	    }
	}
	
	/**
	 * Home replies carry no slot, so listeners receive only the camera.
	 */
	private void handleMoveCameraToHome( Node bodyResponse ) {
		SoapServiceResponse gotoHomeResponse = SoapParser.createSoapResponse( bodyResponse );
	    
	    if( gotoHomeResponse.getResultCode() == 0 ) {	   	
	    	for ( ICameraManagerServiceSpecialFeaturesListener cameraManagerListener : cameraManagerSpecialFeaturesListeners ) {
	    		cameraManagerListener.moveCameraToHomeResponseReceivedForCamera( camera );
	    	}
	    } else {
	    	notifyError( MOVETOHOME_SERVICE, gotoHomeResponse );
	    }
	}
	
	/**
	 * On failure, stores a string-resource message id on the response before notifying, so
	 * listeners can show a constant-movement-specific text.
	 */
	private void handleConstantMovement( Node bodyResponse ) {
		SoapServiceResponse constantMovementResponse = SoapParser.createSoapResponse( bodyResponse );
	    
	    if( constantMovementResponse.getResultCode() == 0 ) {	    
	    	for ( ICameraManagerServiceSpecialFeaturesListener cameraManagerListener : cameraManagerSpecialFeaturesListeners ) {
	    		cameraManagerListener.startConstantMovementResponseReceivedForCamera( camera );	    		
	    	}
	    } else {
	    	// Only this handler overrides the message id before reporting an error.
	    	int errorMessage;
	    	// -230: camera is in upgrade mode
	    	if ( constantMovementResponse.getResultCode() == -230 ) {
	    		errorMessage = R.string.camera_upgrade_mode_error;	    		
	    	} else {
	    		errorMessage = R.string.special_feature_constant_movement_error;	    		
	    	}
	    	
	    	// The chosen resource id is stored on the response itself, so every error listener
	    	// receives it with the failure.
	    	constantMovementResponse.setMessageId( errorMessage );
	    	
	    	notifyError( CONSTANTMOVEMENT_SERVICE, constantMovementResponse );
	    }
	}
	
	/**
	 * On success, reads WLLEDState from the body's first child. Only the text "1" counts as on, so
	 * any other value, including null, sets the LED off.
	 */
	private void handleCameraIOState( Node bodyResponse ) {
		SoapServiceResponse cameraIOStateResponse = SoapParser.createSoapResponse( bodyResponse );
	    
	    if( cameraIOStateResponse.getResultCode() == 0 ) {
	        Element cameraIOState = (Element) bodyResponse.getChild( 0 );
	        
	    	String ledState = KSoapUtils.getChildUnescapedText( cameraIOState, "WLLEDState" );
            boolean soapLedState = "1".equals( ledState );
            
            camera.setLedOn( soapLedState );
			
			for ( ICameraManagerServiceSpecialFeaturesListener cameraManagerListener : cameraManagerSpecialFeaturesListeners ) {
        		cameraManagerListener.retrieveLedStateResponseReceivedForCamera( camera );	    		
        	}
	    } else {
	    	notifyError( CAMERA_IOSTATE_SERVICE, cameraIOStateResponse );
	    }
	}
	
	/**
	 * On success, flips the stored LED flag to the state the request asked for, then notifies
	 * special-features listeners.
	 */
	private void handleToggleLedState( Node bodyResponse ) {
		SoapServiceResponse toggleLedStateResponse = SoapParser.createSoapResponse( bodyResponse );
	    
	    if( toggleLedStateResponse.getResultCode() == 0 ){				
	    	camera.setLedOn( !camera.isLedOn() );
			
			for ( ICameraManagerServiceSpecialFeaturesListener cameraManagerListener : cameraManagerSpecialFeaturesListeners ) {
	    		cameraManagerListener.changeLedStateResponseReceivedForCamera( camera );	    		
	    	}
	    } else {
	    	notifyError( LED_SERVICE, toggleLedStateResponse );
	    }
	}
	
	/**
	 * Success goes only to player listeners through recordingMovieResponseReceivedForCamera.
	 */
	private void handleStartRecordMovie( Node bodyResponse ) {
		SoapServiceResponse triggerVideoCaptureResponse = SoapParser.createSoapResponse( bodyResponse );
	    
	    if( triggerVideoCaptureResponse.getResultCode() == 0 ) {					
			for ( ICameraManagerServicePlayerListener cameraManagerListener : cameraManagerPlayerListeners ) {
	    		cameraManagerListener.recordingMovieResponseReceivedForCamera( camera );
	    	}
	    } else {
	    	notifyError( RECORDMOVIE_SERVICE, triggerVideoCaptureResponse );
	    }
	}
	
	/**
	 * Success goes only to session listeners. Failures go through notifyError, which session
	 * listeners do not receive.
	 */
	private void handleKeepSessionAlive( Node bodyResponse ) {
		SoapServiceResponse keepSessionAliveResponse = SoapParser.createSoapResponse( bodyResponse );
	    
	    if( keepSessionAliveResponse.getResultCode() == 0 ) {					
			for ( ICameraManagerServiceSessionListener cameraManagerListener : cameraManagerSessionListeners ) {
	    		cameraManagerListener.keepSessionAliveResponseReceivedForCamera( camera );
	    	}
	    } else {
	    	notifyError( KEEPSESSIONALIVE_SERVICE, keepSessionAliveResponse );
	    }
	}

    /**
     * Sends every error to both player and special-features listeners with the service id and the
     * current camera. Each listener sees errors from every command, so it has to filter by id
     * itself.
     */
    private void notifyError( int serviceId, SoapServiceResponse response ) {    	
    	for ( ICameraManagerServicePlayerListener cameraManagerListener : cameraManagerPlayerListeners ) {
    		cameraManagerListener.errorReceived( serviceId, response, camera );
    	}
    	
    	for ( ICameraManagerServiceSpecialFeaturesListener cameraManagerSpecialFeaturesListener : cameraManagerSpecialFeaturesListeners ) {
    		cameraManagerSpecialFeaturesListener.specialFeaturesErrorReceived( serviceId, response, camera );
    	}
    }

    /**
     * Sets the camera used by later builders and handlers without sending any request.
     */
    public void setCamera( Camera camera ) {
        this.camera = camera;
    }
}
