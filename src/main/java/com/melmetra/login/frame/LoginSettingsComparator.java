package com.melmetra.login.frame;

import com.melmetra.login.util.StringUtils;

import java.util.Comparator;

/**
 * Orders login settings by the last path segment of their server URL, ignoring one trailing slash.
 */
public class LoginSettingsComparator implements Comparator<LoginSettings> {
	
	public int compare(LoginSettings first, LoginSettings second) {
		// Null entries or blank URLs compare as equal to anything, so this ordering is not total.
		if (first == null || second == null)
		{
			return 0;
		}
		
		String l0 = first.getServerUrl();
		String l1 = second.getServerUrl();
		
		if ((StringUtils.trimNoVoid(l0) == null) || (StringUtils.trimNoVoid(l1) == null))
		{
			return 0;
		}
		
		if (l0.endsWith("/")) {
			l0 = l0.substring(0, l0.length()-1);
		}
		if (l1.endsWith("/")) {
				l1 = l1.substring(0, l1.length()-1);
		}
		// compare only the last path segment of each URL
		if (l0.lastIndexOf('/') != -1) {  
			l0 = l0.substring(l0.lastIndexOf('/'));
		}
		if (l1.lastIndexOf('/') != -1) {  
			l1 = l1.substring(l1.lastIndexOf('/'));
		}

		return l0.compareTo(l1);
	}

}
