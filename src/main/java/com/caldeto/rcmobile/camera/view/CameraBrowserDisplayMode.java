package com.caldeto.rcmobile.camera.view;

import android.widget.LinearLayout;

/**
 * Camera Browser Display
 * <ul>
 * <li>Keeps All the Required View Modification to Display any Number of Cameras at a Time
 * <li>It can be One , Four or Six Camera View
 * </ul>
 */
public enum CameraBrowserDisplayMode {

    ONE_CAMERA_MODE ( "horizontal"  ,   1 , 1),
    FOUR_CAMERAS_MODE( "vertical"   ,   2 , 2),
    SIX_CAMERAS_MODE ( "vertical"   ,   2 , 3);

    private String orientation;
    private int visibleRowSize;
    private int visibleColumnSize;

    CameraBrowserDisplayMode(String orientation, int vrs, int vcs){
        this.orientation = orientation;
        this.visibleRowSize = vrs;
        this.visibleColumnSize = vcs;
    }

    public String getOrientation() {
        return orientation;
    }

    public int getVisibleRowSize() {
        return visibleRowSize;

    }

    public int getVisibleColumnSize() {
        return visibleColumnSize;
    }

    public int getLinearLayoutOrientation(){
        if("horizontal".equalsIgnoreCase(this.getOrientation())){
            return LinearLayout.HORIZONTAL;
        }else{
            return LinearLayout.VERTICAL;
        }
    }
}
