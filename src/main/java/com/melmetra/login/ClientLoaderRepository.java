package com.melmetra.login;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Repository locations whose order decides the search priority for working, lib, JRE and
 * webrenderer directories in LoaderContext.
 */
public enum ClientLoaderRepository {
	COMMON_APPDATA("CommonAppData"),
	USER_APPDATA("UserAppData"),
	INSTALLATION_DIR("InstallationDir");

	private final String repositoryName;

	private ClientLoaderRepository(final String repositoryName) {
		this.repositoryName = repositoryName;
	}
	
	/**
	 * Gibt ein {@link ClientLoaderRepository} anhand der RepositoryNames im {@link String}-Format 
	 * zurück.
	 * 
	 * @param {@link String} repositoryName
	 * @return {@link ClientLoaderRepository} oder null, wenn der Name unbekannt ist
	 */
	private static ClientLoaderRepository byRepositoryName(final String repositoryName) {
		for (ClientLoaderRepository clr : values()) {
			// Matching is exact and case-sensitive; a token must equal the name in the
			// constructor, for example "UserAppData".
			if (clr.repositoryName.equals(repositoryName)) {
				return clr;
			}
		}
		return null;
	}

	/**
	 * Parst kommagetrennte RepositoryNames in eine {@link List} von {@link ClientLoaderRepository}en.
	 * 
	 * Unbekannte Namen und Duplikate werden ignoriert.
	 * 
	 * @param {@link String} repositoryNames
	 * @return {@link List} repositoryList
	 */
	public static List<ClientLoaderRepository> toRepositoryList(final String repositoryNames) {
		List<ClientLoaderRepository> repositoryList = new ArrayList<ClientLoaderRepository>();
		if (repositoryNames == null) {
			return repositoryList;
		}

		// Empty tokens between commas are skipped by StringTokenizer; for example " UserAppData,
		// Foo ,UserAppData,CommonAppData" yields [USER_APPDATA, COMMON_APPDATA].
		StringTokenizer tok = new StringTokenizer(repositoryNames.trim(), ",");
		String repositoryName;
		ClientLoaderRepository rep;
		while (tok.hasMoreTokens()) {
			repositoryName = tok.nextToken().trim();
			rep = byRepositoryName(repositoryName);
			if (rep != null) {
				// The first occurrence keeps its position, so order reflects first mention.
				if (!repositoryList.contains(rep)) {
					repositoryList.add(rep);
				}
			}

		}

		return repositoryList;
	}

	/**
	 * Inverse of toRepositoryList for known names; an empty list gives "", and a null list throws
	 * NullPointerException.
	 */
	public static String toString(final List<ClientLoaderRepository> repositoryOrder) {
		StringBuffer sb = new StringBuffer();
		Iterator<ClientLoaderRepository> iter = repositoryOrder.iterator();
		while (iter.hasNext()) {
			ClientLoaderRepository rep = iter.next();
			sb.append(rep.repositoryName);
			if (iter.hasNext()) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

}
