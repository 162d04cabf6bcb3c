/*
 * Fetches a URL's content; callers can substitute another implementation, such as a mock.
 */
package com.caldeto.rcmobile.reacheability;

public interface IURLService {
	String getContent (String url);
}
