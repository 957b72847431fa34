/*
 * Keeps one ADFS SSO cookie across runs. store asks the cookie handler which Cookie header it
 * would send to the ADFS URI, extracts the pair named by ADFS_SSO_COOKIE_NAME, encrypts it with
 * PrefsCryptographer, saves it under a single preferences key and flushes; if the cookie is
 * absent, it removes the key instead. restore decrypts the saved value and hands it back to the
 * handler as a Set-Cookie header for the same URI. Private helpers wrap IOException and
 * BackingStoreException in RuntimeException, and both public methods catch every Exception and
 * only log a warning.
 */
package com.melmetra.login.frame;

import com.melmetra.login.util.PrefsCryptographer;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a cookie store for adfs sso (single sign on) sessions.
 * This {@link PersistentADFSSessionCookieStore} persists the encrypted auth cookie in the preferences and restores it
 * into a cookie handler.
 */
class PersistentADFSSessionCookieStore {

  private static final Logger logger = LoggerFactory.getLogger(PersistentADFSSessionCookieStore.class);

  private static final String PREFS_SSO_COOKIE_NAME = "sso.employee.cookie";

  private static final String ADFS_SSO_COOKIE_NAME = "MSISAuth";
  private static final String COOKIE_HEADER_NAME = "Cookie";
  private static final String SET_COOKIE_HEADER_NAME = "Set-Cookie";

  /**
   * The same URI is used for reading and for replaying, so the restored cookie is keyed to the
   * host it was read from.
   */
  private final URI adfsURI;
  private final Preferences preferences;

  PersistentADFSSessionCookieStore(URI adfsUri, Preferences preferences) {
    this.adfsURI = adfsUri;
    this.preferences = preferences;
  }

  /**
   * Restores a sso cookie from preferences.
   *
   * @param handler the underlying cookie handler
   */
  public void restore(CookieHandler handler) {
    try {
      Optional<String> ssoCookie = readFromPreferences();
      // When nothing is saved, the handler is left untouched.
      ssoCookie.ifPresent((cookie) -> setCookie(handler, cookie));
    } catch (Exception x) {
      logger.warn("error while restore sso cookie from preferences! ", x);
    }
  }

  /**
   * Store the sso cookie in preferences.
   *
   * @param handler the underlying cookie handler
   */
  public void store(CookieHandler handler) {
    try {
      Optional<String> ssoCookie = getCookie(handler, ADFS_SSO_COOKIE_NAME);
      // If the handler no longer holds the cookie, the saved copy is removed rather than kept.
      storeInPreferences(ssoCookie.orElse(null));
    } catch (Exception x) {
      logger.warn("error while store sso cookie in preferences! ", x);
    }
  }

  private Optional<String> readFromPreferences() {
    Optional<String> encryptedCookie = Optional.ofNullable(preferences.get(PREFS_SSO_COOKIE_NAME, null));
    // Decryption runs only when a value is present.
    return encryptedCookie.map(PrefsCryptographer::decrypt);
  }

  private void setCookie(CookieHandler handler, String cookie) {
    Map<String, List<String>> headers = new HashMap<>();
    // The saved "name=value" pair is replayed as a Set-Cookie header, so the handler parses and
    // stores it as if it came from the ADFS server.
    headers.put(SET_COOKIE_HEADER_NAME, Collections.singletonList(cookie));

    try {
      handler.put(adfsURI, headers);
    } catch (IOException x) {
      throw new RuntimeException("can't set cookies in underlying! ", x);
    }
  }

  private Optional<String> getCookie(CookieHandler handler, String cookieName) {
    Map<String, List<String>> httpHeaders;
    try {
      // With empty request headers, the handler returns the headers it would add to a request for
      // adfsURI, typically one Cookie entry.
      httpHeaders = handler.get(adfsURI, new LinkedHashMap<>());
    } catch (IOException x) {
      throw new RuntimeException("can't read cookies from underlying store! ", x);
    }

    List<String> cookies = httpHeaders.getOrDefault(COOKIE_HEADER_NAME, Collections.emptyList());
    if (cookies.isEmpty()) {
      return Optional.empty();
    }

    /* only one Cookie header is allowed, so we get the first entry */
    String cookiesString = cookies.get(0);
    return findCookie(cookiesString, cookieName);
  }

  private Optional<String> findCookie(String cookies, String cookieName) {
    // Example: "a=1; MSISAuth=xyz; b=2" splits into three items that are trimmed; "MSISAuth=xyz"
    // matches, and the whole pair is returned, not just the value. The first match wins.
    String[] cookieItems = cookies.split(";");
    return Arrays.stream(cookieItems)
        .map(String::trim)
        .filter(cookie -> getCookieName(cookie).equals(cookieName))
        .findFirst();
  }

  private String getCookieName(String cookie) {
    // Only the part before the first "=" is compared; an item without "=" is compared as a whole,
    // and "=" inside the value is irrelevant.
    return cookie.split("=")[0];
  }

  private void storeInPreferences(String cookie) {
    if (cookie != null) {
      preferences.put(PREFS_SSO_COOKIE_NAME, PrefsCryptographer.encrypt(cookie));
    } else {
      preferences.remove(PREFS_SSO_COOKIE_NAME);
    }

    try {
      // flush forces the change into the backing store immediately rather than at some later
      // point.
      preferences.flush();
    } catch (BackingStoreException x) {
      throw new RuntimeException("error while persist preferences! ", x);
    }
  }
}
