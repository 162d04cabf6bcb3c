/*
 * Describes one recorded clip: its camera, file ID, type, file count and the requests for its
 * files. The type, count and last-clip setters accept either a String, which they parse, or a
 * boxed value. Equality depends on clipFileID alone.
 */
package com.caldeto.rcmobile.model;

import java.util.ArrayList;
import java.util.List;

public class Clip {

	/**
	 * isMpegType and isJpegType compare clipType against these constants; any other value makes
	 * both return false.
	 */
	public static final int CLIP_TYPE_MPEG = 1;
	public static final int CLIP_TYPE_JPEG = 2;
	
	private String mac;
	private String cameraName;
	
	private String clipFileID;
	private int clipType;
	private int clipFileCount;
	private boolean lastClip;
	
	private String timestamp;
	
	private List<ClipRequest> clipRequests = new ArrayList<ClipRequest>();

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

	public String getClipFileID() {
		return clipFileID;
	}

	public void setClipFileID(String clipFileID) {
		this.clipFileID = clipFileID;
	}
	
	public int getClipType() {
		return clipType;
	}
	
	/**
	 * "2" and Integer 2 both store 2. A non-numeric String throws NumberFormatException, and null
	 * fails when it is unboxed.
	 */
	public void setClipType(Object clipType) {
		if (clipType instanceof String) {
			this.clipType = Integer.parseInt((String)clipType);
		} else {
			this.clipType = (Integer)clipType;		
		}
	}
	
	public boolean isMpegType() {
		return CLIP_TYPE_MPEG == clipType;
	}

	public boolean isJpegType() {
		return CLIP_TYPE_JPEG == clipType;
	}
	
	public int getClipFileCount() {
		return clipFileCount;
	}

	public void setClipFileCount(Object clipFileCount) {
		if (clipFileCount instanceof String) {
			this.clipFileCount = Integer.parseInt((String)clipFileCount);
		} else {
			this.clipFileCount = (Integer) clipFileCount;
		}
	}
	
	public boolean isLastClip() {
		return lastClip;
	}

	public void setLastClip(Object lastClip) {
		if (lastClip instanceof String) {
			// A String is read as an integer, so "0" gives false and "1" or "2" give true; any
			// non-String input must be a Boolean.
			this.lastClip = Integer.parseInt((String)lastClip) != 0;
		} else {
			this.lastClip = (Boolean) lastClip;
		}
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTimestamp() {
		return timestamp;
	}
	
	public void setClipRequests(List<ClipRequest> clipRequests) {
		this.clipRequests = clipRequests;
	}

	public List<ClipRequest> getClipRequests() {
		return clipRequests;
	}
	
	@Override
	public boolean equals(Object o) {
		// A clip with a null clipFileID equals no clip, not even itself; hashCode returns 0 in
		// that case, which stays consistent with equals.
		if (o instanceof Clip && clipFileID != null) {
			Clip otherClip = (Clip)o;
			return clipFileID.equals(otherClip.clipFileID);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return clipFileID == null ? 0 : clipFileID.hashCode();
	}

}
