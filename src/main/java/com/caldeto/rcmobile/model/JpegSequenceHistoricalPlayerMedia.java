/*
 * Keeps a clip's JPEG frames in two views at once: an ordered list in the order they were added,
 * and a map keyed by file name.
 */
package com.caldeto.rcmobile.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JpegSequenceHistoricalPlayerMedia extends HistoricalPlayerMedia {

    private List<byte[]> images = new ArrayList<byte[]>();
    private Map<String,byte[]> imagesByFileName = new HashMap<String, byte[]>();

    public JpegSequenceHistoricalPlayerMedia(Clip clip) {
        super(clip);
    }
    
    public List<byte[]> getImages() {
        return images;
    }
    
    public Map<String,byte[]> getImagesByFileName() {
        return imagesByFileName;
    }

    /**
     * Adding the same name twice keeps both arrays in the list, but the map holds only the later
     * one.
     */
    public void addImage(String name, byte[] bytes) {
        images.add(bytes);
        imagesByFileName.put(name, bytes);
    }
}
