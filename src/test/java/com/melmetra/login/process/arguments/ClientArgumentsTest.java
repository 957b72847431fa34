/*
 * Fills a CustomerClientArguments with every field, turns it into a string array, and checks that
 * the array is recognised as customer arguments and not as CLS arguments. It then parses the array
 * back and compares the two. Comparing toArgumentList of both sides covers all fields at once, and
 * the separate assertions check the parsed types.
 */
package com.melmetra.login.process.arguments;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmetra.login.util.LoggerFacadeAdapter;

import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

/**
 * The loader encrypts the client arguments, the client reads them back (createClientArguments).
 * Encryption is deterministic, so a read-back that lost or shifted a value encodes differently.
 */
class ClientArgumentsTest
{
    private static final LoggerFacade LOGGER = new LoggerFacadeAdapter(LoggerFactory.getLogger(ClientArgumentsTest.class));

    @TempDir
    Path dir;

    @Test
    void clientReadsBackCustomerArguments()
    {
        // filled as CustomerLoginHandler.buildClientArguments does
        final CustomerClientArguments sent = new CustomerClientArguments();
        sent.setSessionId("4711-session");
        // The key bytes include 0, 127, -1 and -128, so both ends of the signed byte range go
        // through the round trip.
        sent.setEncryptorKeyBytes(new byte[] { 0, 15, 16, 127, -1, -128, 42 });
        sent.setClsStarted(true);
        sent.setWebrendererHomeDir(dir.resolve("webrenderer"));
        sent.setDefaultConfigDir(dir.resolve("config"));
        sent.setLockFilePath(dir.resolve("client.lock"));
        sent.setInstallationDirPath(dir);
        sent.setProxyEnabled(true);
        sent.setProxyServer("proxy.local");
        sent.setProxyPort(3128);
        sent.setProxyAuthenticationEnabled(true);
        sent.setProxyUsername("proxyuser");
        // The blank and the non-ASCII letters check that the encoding keeps such characters
        // intact.
        sent.setProxyPassword("proxy pässwörd");
        sent.setLocale(Locale.GERMANY);
        sent.setUsername("anna");
        sent.setCustomerUrl("https://host/orgX");
        sent.setRealServerUrl("https://real-host/orgX");

        final String[] args = sent.toArgumentArray();
        // The array is told apart from CLS arguments even though setClsStarted(true) was called.
        assertTrue(CustomerClientArguments.areClientArguments(args, LOGGER));
        assertFalse(ClsClientArguments.areClientArguments(args, LOGGER));

        final CustomerClientArguments read = CustomerClientArguments.createClientArguments(args, LOGGER);
        assertEquals(sent.toArgumentList(), read.toArgumentList());
        assertEquals(Locale.GERMANY, read.getLocale());
        assertEquals(dir.resolve("client.lock"), read.getLockFilePath());
        // assertArrayEquals is needed because arrays compare by identity under equals.
        assertArrayEquals(sent.getEncryptorKeyBytes(), read.getEncryptorKeyBytes());
        assertEquals("4711-session", read.getSessionId());
    }
}
