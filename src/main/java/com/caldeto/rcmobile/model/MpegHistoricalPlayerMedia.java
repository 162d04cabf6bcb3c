/*
 * Wraps a clip's video as one byte array passed to the constructor; the file name stays null until
 * setFileName is called.
 */
package com.caldeto.rcmobile.model;

public class MpegHistoricalPlayerMedia extends HistoricalPlayerMedia {

    private byte[] videoBytes;
    private String fileName;

    public MpegHistoricalPlayerMedia(Clip clip, byte[] videoBytes) {
        super(clip);
        this.videoBytes = videoBytes;
    }

    public byte[] getVideoBytes() {
        return videoBytes;
    }
    
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
