package com.melmetra.xpro;

/**
 * Stand-in for the real client program's version: Web Start mode checks it against the server's
 * client minimal and maximal version (4 parts). The system property stub.client.version overrides
 * the default, which matches the stand-in server's client.version.
 */
public class VersionProperties
{
    public static String getVersionString()
    {
        return System.getProperty("stub.client.version", "1.0.0.0");
    }
}
