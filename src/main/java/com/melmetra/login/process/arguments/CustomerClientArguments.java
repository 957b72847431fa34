/*
 * Turns the inherited client settings, plus a session id, a key byte array and a started flag,
 * into an 18-entry argument list, and parses such a list back. The first entry is a plain marker,
 * and each of the other 17 is encrypted separately with ArgCryptographer. areClientArguments
 * checks the marker and the minimum length. createClientArguments then reads entries 1 to 17 in
 * exactly the order toArgumentList writes them, so these two methods must change together.
 */
package com.melmetra.login.process.arguments;

import java.util.ArrayList;
import java.util.List;

public class CustomerClientArguments extends ClientArguments
{
    private static final String CLIENT_ARG_PREFIX = "xclientArgs";

    /**
     * One marker plus 17 encrypted values. Longer arrays still pass the check, and entries after
     * index 17 are ignored.
     */
    private static final int CLIENT_ARG_MIN_COUNT = 18;

    private String sessionId;

    private byte[] encryptorKeyBytes;

    private boolean clsStarted;

    /**
     * Checks only the shape of the array, not its content: null, fewer than 18 entries or a
     * different first entry give false with a debug message. Nothing is decrypted here.
     */
    public static boolean areClientArguments(final String[] args, final LoggerFacade logger)
    {
        if (args == null)
        {
            logger.debug("No client arguments defined!");
            return false;
        }

        if (args.length < CLIENT_ARG_MIN_COUNT)
        {
            logger.debug("client argument size does not match, size: " + args.length);
            return false;
        }
        if (!CLIENT_ARG_PREFIX.equals(args[0]))
        {
            logger.debug("client argument prefix does not match, prefix: " + args[0]);
            return false;
        }
        return true;
    }

    public static CustomerClientArguments createClientArguments(final String[] args, final LoggerFacade logger)
    {
        try
        {
            final CustomerClientArguments clientArgs = new CustomerClientArguments();
            // Starts at 1 to skip the marker. Each i++ consumes one entry, ending with the key at
            // index 17.
            int i = 1;
            clientArgs.setCustomerUrl(ArgCryptographer.decrypt(args[i++]));
            clientArgs.setRealServerUrl(ArgCryptographer.decrypt(args[i++]));
            clientArgs.setUsername(ArgCryptographer.decrypt(args[i++]));
            clientArgs.setLocale(LocaleUtils.toLocale(ArgCryptographer.decrypt(args[i++])));

            // decrypt returns null on failure, and Boolean.parseBoolean(null) gives false, so an
            // unreadable flag entry reads as false. Integer.parseInt on the port entry instead
            // throws NumberFormatException.
            clientArgs.setProxyEnabled(Boolean.parseBoolean(ArgCryptographer.decrypt(args[i++])));
            clientArgs.setProxyServer(ArgCryptographer.decrypt(args[i++]));
            clientArgs.setProxyPort(Integer.parseInt(ArgCryptographer.decrypt(args[i++])));
            clientArgs.setProxyAuthenticationEnabled(Boolean.parseBoolean(ArgCryptographer.decrypt(args[i++])));
            clientArgs.setProxyUsername(ArgCryptographer.decrypt(args[i++]));
            clientArgs.setProxyPassword(ArgCryptographer.decrypt(args[i++]));
            // A failed decrypt yields null, which the path setters hand to Paths.get, which then
            // throws NullPointerException.
            clientArgs.setWebrendererHomeDirString(ArgCryptographer.decrypt(args[i++]));
            clientArgs.setDefaultConfigDirString(ArgCryptographer.decrypt(args[i++]));
            clientArgs.setLockFilePathString(ArgCryptographer.decrypt(args[i++]));
            clientArgs.setInstallationDirPathString(ArgCryptographer.decrypt(args[i++]));
            clientArgs.setClsStarted(Boolean.parseBoolean(ArgCryptographer.decrypt(args[i++])));
            clientArgs.setSessionId(ArgCryptographer.decrypt(args[i++]));
            // Read through decryptRaw, so the key bytes come back as they are, with no charset
            // decoding. They were written by the byte[] overload of encrypt, which adds the SCHEME
            // prefix that decryptRaw strips.
            clientArgs.setEncryptorKeyBytes(ArgCryptographer.decryptRaw(args[i++]));
            return clientArgs;
        }
        catch (final RuntimeException x)
        {
            // Logs and rethrows the same exception, so the caller still sees the parse failure.
            logger.error("Failed to create client arguments!", x);
            throw x;
        }
    }

    @Override
    public List<String> toArgumentList()
    {
        final List<String> args = new ArrayList<String>();

        // Left unencrypted so that areClientArguments can recognize the list by a plain comparison
        // of the first entry.
        args.add(CLIENT_ARG_PREFIX);

        // encrypt calls getBytes on its input, so every String field written here must be
        // non-null, or a NullPointerException ends the call. An encryption failure instead adds a
        // null entry.
        args.add(ArgCryptographer.encrypt(customerUrl));
        args.add(ArgCryptographer.encrypt(realServerUrl));
        args.add(ArgCryptographer.encrypt(username));
        args.add(ArgCryptographer.encrypt(LocaleUtils.toString(locale)));

        args.add(ArgCryptographer.encrypt(Boolean.toString(proxyEnabled)));
        args.add(ArgCryptographer.encrypt(proxyServer));
        args.add(ArgCryptographer.encrypt(Integer.toString(proxyPort)));
        args.add(ArgCryptographer.encrypt(Boolean.toString(proxyAuthenticationEnabled)));
        args.add(ArgCryptographer.encrypt(proxyUsername));
        args.add(ArgCryptographer.encrypt(proxyPassword));
        // Paths are written through the string getters, which turn null into an empty string that
        // createClientArguments maps back to null.
        args.add(ArgCryptographer.encrypt(getWebrendererHomeDirString()));
        args.add(ArgCryptographer.encrypt(getDefaultConfigDirString()));
        args.add(ArgCryptographer.encrypt(getLockFilePathString()));
        args.add(ArgCryptographer.encrypt(getInstallationDirPathString()));
        args.add(ArgCryptographer.encrypt(Boolean.toString(clsStarted)));
        args.add(ArgCryptographer.encrypt(sessionId));
        args.add(ArgCryptographer.encrypt(encryptorKeyBytes));

        return args;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(final String sessionId)
    {
        this.sessionId = sessionId;
    }

    public byte[] getEncryptorKeyBytes()
    {
        return encryptorKeyBytes;
    }

    public void setEncryptorKeyBytes(final byte[] encryptorKeyBytes)
    {
        this.encryptorKeyBytes = encryptorKeyBytes;
    }

    public boolean isClsStarted()
    {
        return clsStarted;
    }

    public void setClsStarted(final boolean clsStarted)
    {
        this.clsStarted = clsStarted;
    }

}
