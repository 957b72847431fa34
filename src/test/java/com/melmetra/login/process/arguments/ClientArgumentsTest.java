package com.melmetra.login.process.arguments;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmetra.login.LoginContext;
import com.melmetra.login.auth.Credential;
import com.melmetra.login.auth.cls.CLSLoginHandler;
import com.melmetra.login.proxy.ProxyConfig;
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
        sent.setProxyPassword("proxy pässwörd");
        sent.setLocale(Locale.GERMANY);
        sent.setUsername("anna");
        sent.setCustomerUrl("https://host/orgX");
        sent.setRealServerUrl("https://real-host/orgX");

        final String[] args = sent.toArgumentArray();
        assertTrue(CustomerClientArguments.areClientArguments(args, LOGGER));
        assertFalse(ClsClientArguments.areClientArguments(args, LOGGER));

        final CustomerClientArguments read = CustomerClientArguments.createClientArguments(args, LOGGER);
        assertEquals(sent.toArgumentList(), read.toArgumentList());
        assertEquals(Locale.GERMANY, read.getLocale());
        assertEquals(dir.resolve("client.lock"), read.getLockFilePath());
        assertArrayEquals(sent.getEncryptorKeyBytes(), read.getEncryptorKeyBytes());
        assertEquals("4711-session", read.getSessionId());
    }

    @Test
    void clientReadsBackClsArgumentsOfClsLogin()
    {
        final LoginContext loginContext = new LoginContext(null, null);
        loginContext.setCredentials(Credential.createPasswordCredential("bob", "gëheim 1"));
        loginContext.setDisplayServerURL("https://host/orgC");
        loginContext.setRealServerURL("https://real-host/orgC");
        loginContext.setLocale(Locale.UK);
        loginContext.setProxyConfig(new ProxyConfig());
        loginContext.getProxyConfig().setProxyServer("");
        loginContext.getProxyConfig().setProxyPort(3128);
        loginContext.getProxyConfig().setProxyUsername("");
        loginContext.getProxyConfig().setProxyPassword("");

        final ClientArguments sent = new CLSLoginHandler(loginContext, null).buildClientArguments(null, dir.resolve("config"),
                dir.resolve("client.lock"), dir);

        final String[] args = sent.toArgumentArray();
        assertTrue(ClsClientArguments.areClientArguments(args, LOGGER));
        assertFalse(CustomerClientArguments.areClientArguments(args, LOGGER));

        final ClsClientArguments read = ClsClientArguments.createClientArguments(args, LOGGER);
        assertEquals(sent.toArgumentList(), read.toArgumentList());
        assertEquals("gëheim 1", read.getPassword());
        assertEquals("bob", read.getUsername());
        assertEquals(Locale.UK, read.getLocale());
        assertEquals(dir.resolve("client.lock"), read.getLockFilePath());
        assertEquals(null, read.getWebrendererHomeDir());
    }
}
