/*
 * Plain holder for one site's cameras and its text fields, filled through setters. Identity is the
 * pair of location name and mac, which equals and hashCode both use.
 */
package com.caldeto.rcmobile.model;

import java.util.List;

public class Location {

    /**
     * Stays null until setCameras is called, so getCameras can return null.
     */
    private List<Camera> cameras;
    private String locationName;
    private String mac;
    private String guid;
    private String ecp;
    private String uCode;
    private String pin;
    private String locationFunctionality;

    public void setCameras(List<Camera> cameras) {
        this.cameras = cameras;
    }

    public List<Camera> getCameras() {
        return cameras;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getEcp() {
        return ecp;
    }

    public void setEcp(String ecp) {
        this.ecp = ecp;
    }

    public String getUCode() {
        return uCode;
    }

    /**
     * The setter is spelled setuCode while the getter is getUCode; both work on the same uCode
     * field.
     */
    public void setuCode(String uCode) {
        this.uCode = uCode;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
    
    public String getLocationFunctionality() {
        return locationFunctionality;
    }

    public void setLocationFunctionality(String locationFunctionality) {
        this.locationFunctionality = locationFunctionality;
    }

    @Override
    public boolean equals(Object o) {
        // Starts false, so any argument that is not a Location, null included, gives false.
        boolean result = false;
        if(o instanceof Location) {
            Location otherLocation = (Location)o;
            // A null name on this side gives false even when the other name is also null, so a
            // location missing its name or mac is equal to no location, itself included.
            boolean equalLocationNames = locationName != null && locationName.equals(otherLocation.locationName);
            boolean equalMacs = mac != null && mac.equals(otherLocation.mac);
            result = equalLocationNames && equalMacs;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Null parts are skipped and the rest joined name then mac, e.g. name "Home" and mac null
        // hash as "Home". Equal locations build the same string, so they always share a hash code.
        String hashCodeString = "";
        if(locationName != null) {
            hashCodeString = locationName;
        }
        if(mac != null) {
            hashCodeString = hashCodeString + mac;
        }
        return hashCodeString.hashCode();
    }
}
