/*
 * Builds a URI either directly from a given URL string or, when that is blank, from the protocol,
 * host and port of a fallback URL combined with a normalised path.
 */
package com.melmetra.login.util;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class URIUtils {
  private static final Logger logger = LoggerFactory.getLogger(URIUtils.class);

  public static URI buildURI(String urlStr, String path, String fallbackUrl) throws MalformedURLException, URISyntaxException {
    if (urlStr == null || urlStr.trim().isEmpty()) {
      try {
        if (path != null) {
          path = path.trim();
          // Normalises path to start and end with a slash, so "app" becomes "/app/"; a null path
          // becomes "/".
          if (!path.startsWith("/")) {
            path = "/" + path;

          }
          if (!path.endsWith("/")) {
            path += "/";
          }
        } else {
          path = "/";
        }
        URL url = new URL(fallbackUrl);
        return new URL(url.getProtocol(), url.getHost(), url.getPort(), path).toURI();
      } catch (MalformedURLException | URISyntaxException x) {
        logger.error(x.getMessage(), x);
        throw x;
      }
    } else {
      return URI.create(urlStr.trim());
    }
  }
}
