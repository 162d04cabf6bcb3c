/*
 * Reads a whole input stream into one String by joining its lines with the platform default
 * charset; on any read error the stack trace is printed and null is returned.
 */
package com.caldeto.rcmobile.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class StringUtilsExt extends StringUtils {

	public static String inputStreamToString(InputStream is) {
		String returnValue = null;
		BufferedReader br = null; // stream reader

		try {
			br = new BufferedReader(new InputStreamReader(is), 4096);
			String line = null;
			StringBuilder sb = new StringBuilder();
			// readLine strips line terminators, so the input "a\nb" yields "ab".
			while ((line = br.readLine()) != null) { // read lines
				sb.append(line);
			}

			returnValue = sb.toString();
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(br);
		}

		return returnValue;
	}
}
