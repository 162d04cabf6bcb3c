/*
 * Turns measured per-camera bandwidth into streaming settings. The constructor runs a threshold
 * parser with this object as its listener, and the parser fills in a remote RTSP threshold set, a
 * local RTSP threshold set and a snapshot threshold set. Each new sample is appended to the
 * camera's register list and expired registers are pruned. The average of the rest is looked up in
 * each range list to set frame rate, quality, size, bit rate and mode for remote and local RTSP,
 * and quality and size for snapshots. The last average is kept so callers can ask whether remote
 * RTSP is allowed.
 */
package com.caldeto.rcmobile.bandwidthbalance.service;

import android.util.Log;

import com.caldeto.rcmobile.bandwidthbalance.BandwidthAutoAdjustmentXmlParser;
import com.caldeto.rcmobile.bandwidthbalance.BandwidthRange;
import com.caldeto.rcmobile.bandwidthbalance.BandwidthRegister;
import com.caldeto.rcmobile.bandwidthbalance.BandwidthThreshold;
import com.caldeto.rcmobile.bandwidthbalance.IBandwidthAutoAdjusmentXmlParser;
import com.caldeto.rcmobile.bandwidthbalance.RTSPBandwidthThreshold;
import com.caldeto.rcmobile.bandwidthbalance.SnapshotBandwidthThreshold;
import com.caldeto.rcmobile.model.Camera;
import com.caldeto.rcmobile.model.Camera.ConnectionType;

import java.util.ArrayList;
import java.util.Iterator;

public class BandwidthBalancingService implements IBandwidthAutoAdjusmentXmlParser {
	private static final String TAG = "BandwidthBalancing";
	/**
	 * Set from the first RTSP threshold the parser reports; its range lists drive the remote RTSP
	 * settings.
	 */
	private RTSPBandwidthThreshold remoteThreshold;
	/**
	 * Set from the second RTSP threshold reported, and replaced by any later one.
	 */
	private RTSPBandwidthThreshold localThreshold;
	private SnapshotBandwidthThreshold snapshotThreshold;
	/**
	 * Average from the most recent update, read by hasEnoughtBandwidthForRemoteRtsp; it is 0 until
	 * the first update.
	 */
	private float lastAverageBandwidth;
	/**
	 * 0 means unset for both streaming snapshot fields; the getters then fall back to the snapshot
	 * initial values.
	 */
	private int streamingSnapshotQuality = 0;
	private int streamingSnapshotSize = 0;
	/**
	 * Copied from the remote threshold's RTSP value; remote RTSP needs an average strictly above
	 * it.
	 */
	private int minimumBandwidthForRemoteRTSP;
	private int snapshotInitialQuality;
	private int snapshotInitialSize;
	
	public BandwidthBalancingService()
	{
		// parseXML reports each parsed threshold back through parserDidParseBandwidthThreshold,
		// which is where the threshold fields get their values.
		BandwidthAutoAdjustmentXmlParser parser = new BandwidthAutoAdjustmentXmlParser();
		parser.setListener(this);
		parser.parseXML();
	}
	
	/**
	 * Seeds only the snapshot settings, and goes through the getters so that a zero value falls
	 * back to the initial snapshot quality and size.
	 */
	public void initCameraForBandwidthBalancing(Camera camera)
	{
		camera.setStreamingQualityForConnectionType(getStreamingSnapshotQuality(), ConnectionType.SNAPSHOT);						
		camera.setStreamingSizeForConnectionType(getStreamingSnapshotSize(), ConnectionType.SNAPSHOT);
	}

	/**
	 * Each call appends one sample, recomputes the average over the camera's registers and
	 * reapplies the settings for every connection type.
	 */
	public void registerBandwidthForCamera(float kBytesPerSecondBandwidth, Camera camera)
	{
		Log.i(TAG, String.format("Registering new bandwidth for camera %s: %s KBps", camera.getCameraName(), kBytesPerSecondBandwidth));
		ArrayList<BandwidthRegister> registers = camera.getBandwidthRegisters();
		BandwidthRegister register = new BandwidthRegister(kBytesPerSecondBandwidth);
		registers.add(register);
		float averageBandwidth = recalculateAverageBandwidth(registers);
		
		Log.i(TAG, String.format("New average bandwidth for camera %s: %s KBps", camera.getCameraName(), averageBandwidth));
		updateCameraWithBandwidthAverage(averageBandwidth, camera);
	}

	/**
	 * Example: valid registers of 100 and 200 plus one expired 50 give 300 / 2 = 150, and the list
	 * is left with two entries. An empty list, or one where every register has expired, returns 0
	 * without dividing.
	 */
	public float recalculateAverageBandwidth(ArrayList<BandwidthRegister> registers)
	{
		Iterator<BandwidthRegister> iterator; float totalBandwidth = 0;
		Log.i(TAG, "registers size: " + registers.size());
		// Expired registers are dropped while summing the valid ones
		for (iterator = registers.iterator(); iterator.hasNext();)
		{
			BandwidthRegister r = iterator.next();
			if(r.isStillValidRegister())
			{				
				totalBandwidth += r.kBytes;
			}
			else
			{
				iterator.remove();
			}			
		}
		// The size is read after pruning, so the divisor counts only the valid registers.
		float numberOfEntries = registers.size();
		Log.i(TAG, "totalBandwidth: " + totalBandwidth);
		Log.i(TAG, "numberOfEntries: " + numberOfEntries);
		float result = 0;
		if(numberOfEntries > 0)
		{
			result = totalBandwidth / numberOfEntries; 
		}
		return result;
	}

	/**
	 * Remote RTSP is updated first, then local RTSP, then snapshot, all from the same average. A
	 * range list with no matching range yields -1 for that setting.
	 */
	public void updateCameraWithBandwidthAverage(float averageBandwidth,
			Camera camera) {
		lastAverageBandwidth = averageBandwidth;
		ConnectionType connectionType = ConnectionType.RTSP_REMOTE;

		updateRTSPThreshold(averageBandwidth, camera, remoteThreshold,
				connectionType);

		connectionType = ConnectionType.RTSP_LOCAL;
		updateRTSPThreshold(averageBandwidth, camera, localThreshold,
				connectionType);

		connectionType = ConnectionType.SNAPSHOT;
		int quality = findValueForRangeListAndAverage(
				snapshotThreshold.getQualityThreshould(), averageBandwidth);
		camera.setStreamingQualityForConnectionType(quality, connectionType);

		int size = findValueForRangeListAndAverage(
				snapshotThreshold.getSizeThreshould(), averageBandwidth);
		camera.setStreamingSizeForConnectionType(size, connectionType);
	}

	/**
	 * Each of the five settings comes from its own range list in the threshold and is set on the
	 * camera under the given connection type.
	 */
	private void updateRTSPThreshold(float averageBandwidth, Camera camera,
			RTSPBandwidthThreshold threshold, ConnectionType connectionType) {
		int fpsThreshholdValue = findValueForRangeListAndAverage(
				threshold.getFpsThreshould(), averageBandwidth);
		camera.setStreamingFramesPerSecondForConnectionType(
				fpsThreshholdValue, connectionType);

		int qualityThreshholdValue = findValueForRangeListAndAverage(
				threshold.getQualityThreshould(), averageBandwidth);
		camera.setStreamingQualityForConnectionType(qualityThreshholdValue,
				connectionType);

		int sizeThreshholdValue = findValueForRangeListAndAverage(
				threshold.getSizeThreshould(), averageBandwidth);
		camera.setStreamingSizeForConnectionType(sizeThreshholdValue,
				connectionType);

		int bitrateThreshholdValue = findValueForRangeListAndAverage(
				threshold.getBitrateThreshould(), averageBandwidth);
		camera.setStreamingBitRateForConnectionType(bitrateThreshholdValue,
				connectionType);

		int modeThreshholdValue = findValueForRangeListAndAverage(
				threshold.getModeThreshould(), averageBandwidth);
		camera.setStreamingQualityTypeForConnectionType(modeThreshholdValue,
				connectionType);
	}

	/**
	 * Returns the value of the first range in list order that contains the average, so overlapping
	 * ranges resolve to the earlier one. It returns -1 when nothing matches or the list is empty.
	 * Example: with ranges A then B both containing 50, an average of 50 yields A's value.
	 */
	public int findValueForRangeListAndAverage(ArrayList<BandwidthRange> rangeList, float average)
	{
		int result = -1;
		for (BandwidthRange range : rangeList)
		{
			if(range.isValueInRange(average))
			{
				result = range.getValue();
				break;
			}
		}
		return result;
	}
	
	@Override
	public void parserDidFailWithError(String errorMessage) {
		// Parse errors are printed to standard output and no field changes.
		System.out.println(errorMessage);
	}

	@Override
	public void parserDidParseBandwidthThreshold(BandwidthThreshold thresh) {
		if(thresh instanceof RTSPBandwidthThreshold)
		{
			// The first RTSP threshold parsed is the remote one, the next the local one
			if(remoteThreshold == null)
			{
				this.remoteThreshold = (RTSPBandwidthThreshold) thresh;
				// The remote threshold also supplies the streaming snapshot quality and size and
				// the minimum bandwidth for remote RTSP.
				this.setStreamingSnapshotQuality(remoteThreshold.getSnapshotQuality());
				this.setStreamingSnapshotSize(remoteThreshold.getSnapshotSize());
				this.minimumBandwidthForRemoteRTSP = remoteThreshold.getRtspThreshold();
			}
			else
			{
				this.localThreshold = (RTSPBandwidthThreshold) thresh;
			}			
		}
		else if(thresh instanceof SnapshotBandwidthThreshold)
		{
			this.snapshotThreshold = (SnapshotBandwidthThreshold) thresh;
			// These initial values are the fallbacks the snapshot getters use while the streaming
			// values are 0.
			this.setSnapshotInitialQuality(snapshotThreshold.getInitialQuality());
			this.setSnapshotInitialSize(snapshotThreshold.getInitialSize());
		}
	}

	private void setSnapshotInitialQuality(int initialQuality) {
		this.snapshotInitialQuality = initialQuality;
	}

	private void setSnapshotInitialSize(int initialSize) {
		this.snapshotInitialSize = initialSize;
	}
	
	public boolean hasEnoughtBandwidthForRemoteRtsp()
	{
		// The comparison is strict, so an average equal to the minimum (40 against 40) is refused.
		// Before any update the average is 0.
		boolean allowed = (lastAverageBandwidth > minimumBandwidthForRemoteRTSP);
		Log.i(TAG, String.format("allowed: %b\n lastBandwidth: %f\n minimunBandwidth: %d", allowed, lastAverageBandwidth, minimumBandwidthForRemoteRTSP));		
		return allowed;
	}

	private void setStreamingSnapshotSize(int streamingSnapshotSize) {
		this.streamingSnapshotSize = streamingSnapshotSize;
	}

	public int getStreamingSnapshotSize() {
		// A stored 0 is replaced by the initial snapshot size and cached. If that initial size is
		// also 0, the fallback runs again on the next call.
		if(streamingSnapshotSize == 0)
		{
			streamingSnapshotSize = this.snapshotInitialSize;
		}
		return streamingSnapshotSize;
	}

	private void setStreamingSnapshotQuality(int streamingSnapshotQuality) {
		this.streamingSnapshotQuality = streamingSnapshotQuality;
	}

	public int getStreamingSnapshotQuality() {
		// Same fallback as the size getter: a 0 quality takes the initial snapshot quality and
		// keeps it.
		if(streamingSnapshotQuality == 0)
		{
			streamingSnapshotQuality = this.snapshotInitialQuality;
		}
		return streamingSnapshotQuality;
	}
	
	
}
