/*
 * Checked exception; the reflector catches it around port lookup for SETUP messages.
 */
package com.caldeto.rcmobile.rtsp.exception;

public class PortNotFoundException extends Exception {

}
