/*
 * Models one camera: its identity, capability flags parsed from a feature-flag string, a state,
 * and one MediaQuality per connection type. The constructor creates a MediaQuality for each of the
 * three ConnectionType values, and the per-type getters and setters read and write through that
 * map. Setters replace a -1 input with a default. autoAdjustSnapshotAndStreamingSizeAndQuality
 * passes this camera's bandwidthRegisters list to the shared BandwidthBalancingService, which
 * computes an average and updates this camera with it.
 */
package com.caldeto.rcmobile.model;

import android.util.Log;

import com.caldeto.rcmobile.bandwidthbalance.BandwidthRegister;
import com.caldeto.rcmobile.bandwidthbalance.MediaQuality;
import com.caldeto.rcmobile.bandwidthbalance.service.BandwidthBalancingService;
import com.caldeto.rcmobile.service.base.ServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;

public class Camera {
	private final int DEFAULT_FPS = 15;
	private final int DEFAULT_MODE = 1;
	private final int DEFAULT_QUALITY = 0x01;
	private final int DEFAULT_SIZE = 0x01;
	private final int DEFAULT_BITRATE = 0x01;
	
	/**
	 * Filled for every ConnectionType in the constructor, so a lookup by any non-null type finds
	 * an entry.
	 */
	private HashMap<ConnectionType, MediaQuality> mediaQualities;
	
	private String cameraName;
	private String guid;
	private String mac;
	private String cameraIPAddress;
	private String featureFlags;
	/**
	 * Starts true; setGo and getGo write and read it.
	 */
	private boolean	imgo = true;
	public int 		imgnum;

	private boolean panAndTiltSupported;
	private boolean wlledSupported;
	private boolean mobileRTSPSupported;
	
	private boolean cameraConfiguredToStreamLocal;
	private boolean ledOn;
	
	/**
	 * Stays NOT_INITIALIZED until setState changes it.
	 */
	private CameraState state = CameraState.NOT_INITIALIZED;
	
	private final String PANTILT_FLAG = "PanTilt"; 
	private final String WLLED_FLAG = "WLLED";
	private final String RTSP_FLAG = "MobileRTSP";
	
	private ArrayList<BandwidthRegister> bandwidthRegisters;

	public Camera(){
		mediaQualities = new HashMap<Camera.ConnectionType, MediaQuality>();
		mediaQualities.put(ConnectionType.RTSP_LOCAL, new MediaQuality());
		mediaQualities.put(ConnectionType.RTSP_REMOTE, new MediaQuality());
		mediaQualities.put(ConnectionType.SNAPSHOT, new MediaQuality());
		this.bandwidthRegisters = new ArrayList<BandwidthRegister>(); 
	}
	
	/**
	 * Returns the live list, not a copy, so entries that callers add feed the next average
	 * computed in autoAdjustSnapshotAndStreamingSizeAndQuality.
	 */
	public ArrayList<BandwidthRegister> getBandwidthRegisters() {
		return bandwidthRegisters;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getCameraName() {
		return cameraName;
	}

	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public boolean isPanAndTiltSupported() {
		return panAndTiltSupported;
	}
	
	public boolean isWlledSupported() {
		return wlledSupported;
	}
	
	public boolean isMobileRTSPSupported() {
		return mobileRTSPSupported;
	}

	/**
	 * Keeps the raw string and recomputes all three capability booleans from it, so a flag missing
	 * from the new string resets to false. For example, "PanTilt=1&MobileRTSP=0" makes pan/tilt
	 * true and both WLLED and RTSP false.
	 */
	public void setFeatureFlags(String featureFlags) {
		this.featureFlags = featureFlags;
		setPanAndTiltSupported(isFeatureFlag(PANTILT_FLAG, featureFlags));
		setWlledSupported(isFeatureFlag(WLLED_FLAG, featureFlags));

		boolean mobileRTSPSupported = isFeatureFlag(RTSP_FLAG, featureFlags);
		Log.i("CaldeTo", String.format("Setting MobileRTSPSupported flag to %b",mobileRTSPSupported)); 
		setMobileRTSPSupported(mobileRTSPSupported); 
	}
	
	public String getFeatureFlags(){
		return featureFlags;
	}
	
	public void setPanAndTiltSupported(boolean panAndTiltSupported) {
		this.panAndTiltSupported = panAndTiltSupported;
	}

	public void setWlledSupported(boolean wlledSupported) {
		this.wlledSupported = wlledSupported;
	}
	
	public void setMobileRTSPSupported(boolean mobileRTSPSupported) {
		this.mobileRTSPSupported = mobileRTSPSupported;
	}
	
	public String getCameraIPAddress() {
		return cameraIPAddress;
	}
	
	public void setCameraIPAddress(String cameraIPAddress) {
		this.cameraIPAddress = cameraIPAddress;
	}
	
	public boolean isCameraConfiguredToStreamLocal() {
		return cameraConfiguredToStreamLocal;
	}
	
	public void setCameraConfiguredToStreamLocal(boolean sameSubnetAsDevice) {
		this.cameraConfiguredToStreamLocal = sameSubnetAsDevice;
	}
	
	public boolean isLedOn() {
		return ledOn;
	}
	
	public void setLedOn(boolean ledOn) {
		this.ledOn = ledOn;
	}
	
	/**
	 * Fills this camera's stream and snapshot settings from the bandwidth table, for its measured average
	 * bandwidth (0 before any is measured).
	 */
	public void autoAdjustSnapshotAndStreamingSizeAndQuality(){
		BandwidthBalancingService bandwidthBalancingService = ServiceFactory.getBandwidthBalancingService();
		// The average is recomputed from the whole register list on each call.
		float averageBandwidth = bandwidthBalancingService.recalculateAverageBandwidth(bandwidthRegisters);
		bandwidthBalancingService.updateCameraWithBandwidthAverage(averageBandwidth, this);
	}

	// Feature flags look like "Name1=1&Name2=0"; a flag is set when its value is non-zero
	private boolean isFeatureFlag(String flagName, String featureFlag) {
		String[] flags;
		boolean flagValue = false;
		// featureFlag must be non-null, and the matching entry must have an '=' followed by an
		// integer; otherwise split or the Integer parsing throws.
		flags = featureFlag.split("&");
		for (String flag : flags) {
			String[] tuple = flag.split("=");
			if (flagName.equals(tuple[0])) {
				// Only the first entry with a matching name counts, because the break skips later
				// duplicates: "WLLED=0&WLLED=1" gives false.
				int value = new Integer(tuple[1]).intValue();
				if (value != 0) {
					flagValue = true;
				} 
				break;
			}
		}
		return flagValue;
	}
	
	public boolean isInitializedState() {
		// Calling equals on the constant means a null state gives false instead of throwing.
		return CameraState.INITIALIZED.equals(state);
	}
	
	public boolean isErrorState() {
		return CameraState.ERROR.equals(state);
	}
	
	public void setState(CameraState state){
		this.state = state;
	}
	public CameraState getState(){
		return this.state;
	}
	
	public void setGo(boolean go) {
		imgo = go;
	}

	public boolean getGo() {
		return imgo;
	}
	
	/**
	 * The per-type accessors below use this result directly, so they need a non-null
	 * ConnectionType.
	 */
	public MediaQuality getMediaQualityForConnectionType(ConnectionType connectionType){
		return mediaQualities != null ? mediaQualities.get(connectionType) : null;
	}
	
	public void setModeSelectorForConnectionType(int modeSelector,ConnectionType connectionType){
		getMediaQualityForConnectionType(connectionType).setModeSelector(modeSelector);
	}
	
	public int getModeSelectorForConnectionType(ConnectionType connectionType){
		return getMediaQualityForConnectionType(connectionType).getModeSelector();
	}
	
	/**
	 * -1 means no value and becomes DEFAULT_QUALITY; any other number, including other negatives,
	 * is stored as given.
	 */
	public void setStreamingQualityForConnectionType(int streamingQuality,ConnectionType connectionType){
		int newStreamingQuality = streamingQuality;
		if(newStreamingQuality == -1){
			newStreamingQuality = DEFAULT_QUALITY;
		}
		getMediaQualityForConnectionType(connectionType).setStreamingQuality(newStreamingQuality);
	}
	
	public int getStreamingQualityForConnectionType(ConnectionType connectionType){
		return getMediaQualityForConnectionType(connectionType).getStreamingQuality();
	}
	
	public void setStreamingFramesPerSecondForConnectionType(int streamingFramesPerSecond,ConnectionType connectionType){
		int newStreamingFramesPerSecond = streamingFramesPerSecond;
		// Only the streaming types get a default: RTSP_LOCAL or RTSP_REMOTE with -1 become
		// DEFAULT_FPS (15), while SNAPSHOT stores -1 unchanged.
		if(connectionType != ConnectionType.SNAPSHOT){
			if(newStreamingFramesPerSecond == -1){
				newStreamingFramesPerSecond = DEFAULT_FPS;
			}
		}		
		getMediaQualityForConnectionType(connectionType).setStreamingFramesPerSecond(newStreamingFramesPerSecond);
	}
	
	public int getStreamingFramesPerSecondForConnectionType(ConnectionType connectionType){
		return getMediaQualityForConnectionType(connectionType).getStreamingFramesPerSecond();
	}
	
	public void setStreamingSizeForConnectionType(int streamingSize,ConnectionType connectionType){
		int newStreamingSize = streamingSize;
		// -1 becomes DEFAULT_SIZE; any other value is stored as given.
		if(newStreamingSize == -1){
			newStreamingSize = DEFAULT_SIZE;
		}
		getMediaQualityForConnectionType(connectionType).setStreamingSize(newStreamingSize);
	}
	
	public int getStreamingSizeForConnectionType(ConnectionType connectionType){
		return getMediaQualityForConnectionType(connectionType).getStreamingSize();
	}
	
	public void setStreamingBitRateForConnectionType(int streamingBitRate,ConnectionType connectionType){
		int newStreamingBitRate = streamingBitRate;
		// As with frames per second, SNAPSHOT keeps -1 as given, and only the RTSP types replace
		// it with DEFAULT_BITRATE.
		if(connectionType != ConnectionType.SNAPSHOT){
			if(newStreamingBitRate == -1){
				newStreamingBitRate = DEFAULT_BITRATE;
			}
		}
		getMediaQualityForConnectionType(connectionType).setStreamingBitRate(newStreamingBitRate);
	}
	
	public int getStreamingBitRateForConnectionType(ConnectionType connectionType){
		return getMediaQualityForConnectionType(connectionType).getStreamingBitRate();
	}
	
	public void setStreamingQualityTypeForConnectionType(int streamingQualityType,ConnectionType connectionType){
		int newStreamingQualityType = streamingQualityType;
		// The quality type uses the same DEFAULT_QUALITY as the streaming quality setter for its
		// -1 case.
		if(newStreamingQualityType == -1){
			newStreamingQualityType = DEFAULT_QUALITY;
		}
		getMediaQualityForConnectionType(connectionType).setStreamingQualityType(newStreamingQualityType);
	}
	
	public int getStreamingQualityTypeForConnectionType(ConnectionType connectionType){
		return getMediaQualityForConnectionType(connectionType).getStreamingQualityType();
	}
	
	/**
	 * isInitializedState and isErrorState test for two of these values; NOT_INITIALIZED is the
	 * starting state.
	 */
	public static enum CameraState {
		NOT_INITIALIZED,
		INITIALIZED,
		ERROR
	};
	
	/**
	 * Each value keys one MediaQuality entry created in the constructor.
	 */
	public static enum ConnectionType{
		RTSP_LOCAL,
		RTSP_REMOTE,
		SNAPSHOT
	};
}
