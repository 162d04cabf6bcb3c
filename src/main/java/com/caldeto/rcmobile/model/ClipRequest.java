/*
 * Pairs a clip file's index with its URL; the index setter accepts a numeric String or an Integer,
 * so "3" and 3 both store 3.
 */
package com.caldeto.rcmobile.model;

public class ClipRequest {

	private int clipFileIndex;
	private String clipFileURL;
	
	public int getClipFileIndex() {
		return clipFileIndex;
	}
	public void setClipFileIndex(Object clipFileIndex) {
		if (clipFileIndex instanceof String) {
			this.clipFileIndex = Integer.parseInt((String)clipFileIndex);
		} else {
			this.clipFileIndex = (Integer)clipFileIndex;
		}
	}
	public String getClipFileURL() {
		return clipFileURL;
	}
	public void setClipFileURL(String clipFileURL) {
		this.clipFileURL = clipFileURL;
	}
	
	
	
}
