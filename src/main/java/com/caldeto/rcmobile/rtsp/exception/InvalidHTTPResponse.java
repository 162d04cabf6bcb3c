/*
 * Checked exception with no fields or constructors beyond the default one.
 */
package com.caldeto.rcmobile.rtsp.exception;

public class InvalidHTTPResponse extends Exception {

}
