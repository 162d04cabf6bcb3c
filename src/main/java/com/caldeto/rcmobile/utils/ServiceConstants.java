/*
 * Holds the fixed strings and numbers for one SOAP service: its address, target namespace and
 * prefix, the result codes, and for each operation its name, SOAP action and element names. Every
 * SOAP action here is the namespace followed by the operation name, as with the location list, so
 * renaming an operation means changing both constants together. SoapParser reads the ResultCode
 * and ResultData tags, and KxmlUtils.findElements compares names ignoring case, so a tag's letter
 * case here does not change what it finds.
 */
package com.caldeto.rcmobile.utils;

public class ServiceConstants {

	/**
	 * Service endpoint with the WSDL query; its path differs from the namespace below, so neither
	 * can be derived from the other.
	 */
	public static final String SERVICE_URL = "https://services.video-dispenser.example/VideoSOAPDispenser/IPVideoService.asmx?WSDL";
	/**
	 * Namespace of the service elements; it ends in a slash, which is what lets each SOAP action
	 * constant read as this value plus the operation name.
	 */
	public static final String SERVICE_NAMESPACE = "https://services.video-dispenser.example/IPVideoSOAPDispenser/";
	public static final String SERVICE_PREFIX = "ipv";
	/**
	 * SoapParser.createSoapResponse reads these two children of the response's first child;
	 * ResultCode goes through Integer.parseInt, so non-numeric text there raises
	 * NumberFormatException.
	 */
	public static final String SERVICE_TAG_RESULTCODE = "ResultCode";	
	public static final String SERVICE_TAG_RESULTDATA = "ResultData";
	
	/**
	 * Kept apart from the server codes below: -1 lies outside every band they use, so it cannot be
	 * mistaken for one of them.
	 */
	public static final int SERVICE_ERROR_NETWORK = -1;

	/**
	 * Zero is the only success value; every failure code in this class is negative, grouped in
	 * bands at -200, -300 and -400.
	 */
	public static final int SERVICE_SUCCESS_RESULTCODE = 0x00;
	public static final int SERVICE_ERROR_SESSION_ID = -200;
	public static final int SERVICE_ERROR_AUTHENTICATION = -201;
	public static final int SERVICE_ERROR_MAC = -210;
	public static final int SERVICE_ERROR_UPDATE_DATA = -220;
	public static final int SERVICE_ERROR_UPGRADE_PROGRESS = -230;
	public static final int SERVICE_ERROR_FEATURE_NOT_SUPPORTED = -300;
	public static final int SERVICE_ERROR_PARAM_OUT_OF_RANGE = -301;
	public static final int SERVICE_ERROR_DATABASE = -400;
	public static final int SERVICE_ERROR_VIDEO = -401;
	
	/**
	 * Each operation block below follows one layout: SOAPACTION, NAME, then TAG_ constants for
	 * element names; TAG_RESULT, where present, names the repeated element of the reply and fits
	 * SoapParser.parse, whose search stops descending at each match.
	 */
	public static final String SERVICE_LOCATION_SOAPACTION = "https://services.video-dispenser.example/IPVideoSOAPDispenser/GetLocationList";
	public static final String SERVICE_LOCATION_NAME = "GetLocationList";
	public static final String SERVICE_LOCATION_TAG_AUTH = "AuthenticationCode";
	public static final String SERVICE_LOCATION_TAG_PHONE = "PhoneNumber";
	public static final String SERVICE_LOCATION_TAG_PIN = "PIN";			
	public static final String SERVICE_LOCATION_TAG_RESULT = "LocationInfo";
	
	/**
	 * Several blocks repeat the same tag text, such as "MAC", "SessionID" or "PIN", as separate
	 * constants, so changing one operation's tag leaves the others untouched.
	 */
	public static final String SERVICE_CAMERA_SOAPACTION = "https://services.video-dispenser.example/IPVideoSOAPDispenser/GetLocationCameraList";
	public static final String SERVICE_CAMERA_NAME = "GetLocationCameraList";
	public static final String SERVICE_CAMERA_TAG_PHONE = "PhoneNumber";
	public static final String SERVICE_CAMERA_TAG_AUTH = "AuthenticationCode";
	public static final String SERVICE_CAMERA_TAG_LOCATION_MAC = "LocationMAC";
	public static final String SERVICE_CAMERA_TAG_PIN = "PIN";			
	public static final String SERVICE_CAMERA_TAG_RESULT = "CameraInfo";
	/**
	 * Of the blocks that define a result tag, only this one also defines a SessionID tag.
	 */
	public static final String SERVICE_CAMERA_TAG_SESSIONID = "SessionID";

	public static final String SERVICE_CLIPS_SOAPACTION = "https://services.video-dispenser.example/IPVideoSOAPDispenser/GetClipListEx";
	public static final String SERVICE_CLIPS_NAME = "GetClipListEx";
	/**
	 * The constant name speaks of a MAC, but the element it names is "Camera"; the value, not the
	 * constant name, is what appears in the XML.
	 */
	public static final String SERVICE_CLIPS_TAG_CAMERA_MAC = "Camera";
	public static final String SERVICE_CLIPS_TAG_ENDTIME = "EndTimestamp";
	public static final String SERVICE_CLIPS_TAG_AUTH = "AuthenticationCode";
	public static final String SERVICE_CLIPS_TAG_MAXCLIPS = "MaxClips";
	public static final String SERVICE_CLIPS_TAG_LOCATION_MAC = "LocationMAC";
	public static final String SERVICE_CLIPS_TAG_PHONE = "PhoneNumber";
	public static final String SERVICE_CLIPS_TAG_DATEFORMAT = "DateFormat";
	public static final String SERVICE_CLIPS_TAG_PIN = "PIN";					
	public static final String SERVICE_CLIPS_TAG_RESULT = "ClipInfo";
		
	/**
	 * From here on, each camera operation defines a MAC tag and a SessionID tag and none defines
	 * phone or PIN tags.
	 */
	public static final String SERVICE_KEEPSESSIONALIVE_CAMERA_SOAPACTION = "https://services.video-dispenser.example/IPVideoSOAPDispenser/SessionKeepAlive";
	public static final String SERVICE_KEEPSESSIONALIVE_CAMERA_NAME = "SessionKeepAlive";
	public static final String SERVICE_KEEPSESSIONALIVE_CAMERA_TAG_MAC = "MAC";			
	public static final String SERVICE_KEEPSESSIONALIVE_CAMERA_TAG_SESSIONID = "SessionID";

	public static final String SERVICE_MOVE_CAMERA_SOAPACTION = "https://services.video-dispenser.example/IPVideoSOAPDispenser/MoveCamera";
	public static final String SERVICE_MOVE_CAMERA_NAME = "MoveCamera";
	public static final String SERVICE_MOVE_CAMERA_TAG_MAC = "MAC";			
	public static final String SERVICE_MOVE_CAMERA_TAG_SESSIONID = "SessionID";
	/**
	 * Move takes two speeds, a degree count and a direction, while DirectPanTilt below takes only
	 * X and Y.
	 */
	public static final String SERVICE_MOVE_CAMERA_TAG_PANSPEED = "PanSpeed";
	public static final String SERVICE_MOVE_CAMERA_TAG_TILTSPEED = "TiltSpeed";			
	public static final String SERVICE_MOVE_CAMERA_TAG_DEGREES = "Degrees";
	public static final String SERVICE_MOVE_CAMERA_TAG_DIRECTION = "Direction";

	public static final String SERVICE_DIRECTPANTILT_CAMERA_SOAPACTION = "https://services.video-dispenser.example/IPVideoSOAPDispenser/DirectPanTilt";
	public static final String SERVICE_DIRECTPANTILT_CAMERA_NAME = "DirectPanTilt";
	public static final String SERVICE_DIRECTPANTILT_CAMERA_TAG_MAC = "MAC";			
	public static final String SERVICE_DIRECTPANTILT_CAMERA_TAG_SESSIONID = "SessionID";
	public static final String SERVICE_DIRECTPANTILT_CAMERA_TAG_X = "X";
	public static final String SERVICE_DIRECTPANTILT_CAMERA_TAG_Y = "Y";	

	/**
	 * GotoPreset and StorePreset share the PresetSlot tag text, so a slot is named by the same
	 * element in both requests.
	 */
	public static final String SERVICE_MOVE_PRESET_CAMERA_SOAPACTION = "https://services.video-dispenser.example/IPVideoSOAPDispenser/GotoPreset";
	public static final String SERVICE_MOVE_PRESET_CAMERA_NAME = "GotoPreset";
	public static final String SERVICE_MOVE_PRESET_CAMERA_TAG_MAC = "MAC";				
	public static final String SERVICE_MOVE_PRESET_CAMERA_TAG_SESSIONID = "SessionID";
	public static final String SERVICE_MOVE_PRESET_CAMERA_TAG_SLOT = "PresetSlot";

	public static final String SERVICE_SAVEPRESET_CAMERA_SOAPACTION = "https://services.video-dispenser.example/IPVideoSOAPDispenser/StorePreset";
	public static final String SERVICE_SAVEPRESET_CAMERA_NAME = "StorePreset";
	public static final String SERVICE_SAVEPRESET_CAMERA_TAG_MAC = "MAC";			
	public static final String SERVICE_SAVEPRESET_CAMERA_TAG_SESSIONID = "SessionID";
	public static final String SERVICE_SAVEPRESET_CAMERA_TAG_SLOT = "PresetSlot";

	public static final String SERVICE_RECORDMOVIE_CAMERA_SOAPACTION = "https://services.video-dispenser.example/IPVideoSOAPDispenser/TriggerVideoCapture";
	public static final String SERVICE_RECORDMOVIE_CAMERA_NAME = "TriggerVideoCapture";
	public static final String SERVICE_RECORDMOVIE_CAMERA_TAG_MAC = "MAC";			
	public static final String SERVICE_RECORDMOVIE_CAMERA_TAG_SESSIONID = "SessionID";
		
	/**
	 * The I/O state reply carries the LED state under WLLEDState, while WLLED_Control below sends
	 * the new value under NewState.
	 */
	public static final String SERVICE_IOSTATE_CAMERA_SOAPACTION = "https://services.video-dispenser.example/IPVideoSOAPDispenser/GetCameraIOState";
	public static final String SERVICE_IOSTATE_CAMERA_NAME = "GetCameraIOState";
	public static final String SERVICE_IOSTATE_CAMERA_TAG_MAC = "MAC";
	public static final String SERVICE_IOSTATE_CAMERA_TAG_SESSIONID = "SessionID";
	public static final String SERVICE_IOSTATE_CAMERA_TAG_LEDSTATE = "WLLEDState";
	
	public static final String SERVICE_LED_CAMERA_SOAPACTION = "https://services.video-dispenser.example/IPVideoSOAPDispenser/WLLED_Control";
	public static final String SERVICE_LED_CAMERA_NAME = "WLLED_Control";
	public static final String SERVICE_LED_CAMERA_TAG_MAC = "MAC";
	public static final String SERVICE_LED_CAMERA_TAG_SESSIONID = "SessionID";
	public static final String SERVICE_LED_CAMERA_TAG_NEWSTATE = "NewState";
	
	/**
	 * Beside MAC and SessionID the stream configuration defines seven more tags, the most of any
	 * camera operation here.
	 */
	public static final String SERVICE_CONFIG_CAMERA_SOAPACTION = "https://services.video-dispenser.example/IPVideoSOAPDispenser/ConfigStreamModeEx"; 
	public static final String SERVICE_CONFIG_CAMERA_NAME = "ConfigStreamModeEx"; 
	public static final String SERVICE_CONFIG_CAMERA_TAG_MAC = "MAC"; 
	public static final String SERVICE_CONFIG_CAMERA_TAG_SESSIONID = "SessionID";
	public static final String SERVICE_CONFIG_CAMERA_TAG_MODE = "ModeSelector"; 
	public static final String SERVICE_CONFIG_CAMERA_TAG_IPADDRESS = "CameraIPAddress"; 
	public static final String SERVICE_CONFIG_CAMERA_TAG_SIZE = "Size";
	public static final String SERVICE_CONFIG_CAMERA_TAG_QUALITY = "Quality";
	public static final String SERVICE_CONFIG_CAMERA_TAG_BITRATE = "BitRate";
	public static final String SERVICE_CONFIG_CAMERA_TAG_QUALITY_TYPE = "QualityType";
	public static final String SERVICE_CONFIG_CAMERA_TAG_FRAMES = "FramesPerSecond";

	/**
	 * The clip request returns to authentication, phone and PIN tags and adds ClipFileID next to
	 * its ClipRequest result tag.
	 */
	public static final String SERVICE_CLIPREQUEST_SOAPACTION = "https://services.video-dispenser.example/IPVideoSOAPDispenser/GetClipRequest";
	public static final String SERVICE_CLIPREQUEST_NAME = "GetClipRequest";
	public static final String SERVICE_CLIPREQUEST_TAG_AUTH = "AuthenticationCode";
	public static final String SERVICE_CLIPREQUEST_TAG_PHONE = "PhoneNumber";
	public static final String SERVICE_CLIPREQUEST_TAG_PIN = "PIN";			
	public static final String SERVICE_CLIPREQUEST_TAG_RESULT = "ClipRequest";
	public static final String SERVICE_CLIPREQUEST_TAG_CLIPFILEID = "ClipFileID";
	
	
	
}
