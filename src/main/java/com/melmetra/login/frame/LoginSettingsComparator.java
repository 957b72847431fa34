/*
 * Orders login settings by the last path segment of their server URLs, ignoring one trailing
 * slash. Entries on different hosts with the same final segment therefore compare as equal.
 */
package com.melmetra.login.frame;

import com.melmetra.login.util.StringUtils;

import java.util.Comparator;

public class LoginSettingsComparator implements Comparator<LoginSettings> {
	
	public int compare(LoginSettings first, LoginSettings second) {
		// Null settings, or a URL for which trimNoVoid yields null, compare as equal (0) to
		// anything.
		if (first == null || second == null)
		{
			return 0;
		}
		
		String firstUrl = first.getServerUrl();
		String secondUrl = second.getServerUrl();
		
		if ((StringUtils.trimNoVoid(firstUrl) == null) || (StringUtils.trimNoVoid(secondUrl) == null))
		{
			return 0;
		}
		
		if (firstUrl.endsWith("/")) {
			firstUrl = firstUrl.substring(0, firstUrl.length()-1);
		}
		if (secondUrl.endsWith("/")) {
				secondUrl = secondUrl.substring(0, secondUrl.length()-1);
		}
		// compare only the last path segment of each URL
		if (firstUrl.lastIndexOf('/') != -1) {  
			firstUrl = firstUrl.substring(firstUrl.lastIndexOf('/'));
		}
		if (secondUrl.lastIndexOf('/') != -1) {  
			secondUrl = secondUrl.substring(secondUrl.lastIndexOf('/'));
		}

		return firstUrl.compareTo(secondUrl);
	}

}
