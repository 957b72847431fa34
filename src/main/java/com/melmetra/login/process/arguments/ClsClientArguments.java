/*
 * Turns the settings of a client start into a flat argument list and back. toArgumentList writes
 * the prefix and then fifteen values, each passed through ArgCryptographer.encrypt, and
 * createClientArguments reads them back in the same order through ArgCryptographer.decrypt.
 * createClientArguments does no length check of its own, so an array should first pass
 * areClientArguments. Any added value must go in at the same position in both methods and raise
 * the minimum count.
 */
package com.melmetra.login.process.arguments;

import java.util.ArrayList;
import java.util.List;

/**
 * Arguments of a client started after a CLS login: the client logs in itself with the password,
 * instead of taking over a session as with CustomerClientArguments.
 */
public class ClsClientArguments extends ClientArguments
{
    private static final String CLIENT_ARG_PREFIX = "clsclientArgs";

    /**
     * The prefix plus fifteen values; longer arrays pass the check, and their extra entries are
     * never read.
     */
    private static final int CLIENT_ARG_MIN_COUNT = 16;

    private String password;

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
        // A null first entry also fails here, since equals on the constant returns false for null.
        if (!CLIENT_ARG_PREFIX.equals(args[0]))
        {
            logger.debug("client argument prefix does not match, prefix: " + args[0]);
            return false;
        }
        return true;
    }

    public static ClsClientArguments createClientArguments(final String[] args, final LoggerFacade logger)
    {
        try
        {
            final ClsClientArguments clientArgs = new ClsClientArguments();
            // Index 0 holds the prefix, so reading starts at 1 and ends with the password at index
            // 15.
            int i = 1;
            clientArgs.setCustomerUrl(ArgCryptographer.decrypt(args[i++]));
            clientArgs.setRealServerUrl(ArgCryptographer.decrypt(args[i++]));
            clientArgs.setUsername(ArgCryptographer.decrypt(args[i++]));
            // An empty locale string comes back as a null locale through LocaleUtils.
            clientArgs.setLocale(LocaleUtils.toLocale(ArgCryptographer.decrypt(args[i++])));

            clientArgs.setProxyEnabled(Boolean.parseBoolean(ArgCryptographer.decrypt(args[i++])));
            clientArgs.setProxyServer(ArgCryptographer.decrypt(args[i++]));
            // A value that is not a decimal integer throws NumberFormatException, which the catch
            // below logs and rethrows.
            clientArgs.setProxyPort(Integer.parseInt(ArgCryptographer.decrypt(args[i++])));
            clientArgs.setProxyAuthenticationEnabled(Boolean.parseBoolean(ArgCryptographer.decrypt(args[i++])));
            clientArgs.setProxyUsername(ArgCryptographer.decrypt(args[i++]));
            clientArgs.setProxyPassword(ArgCryptographer.decrypt(args[i++]));
            clientArgs.setWebrendererHomeDirString(ArgCryptographer.decrypt(args[i++]));
            clientArgs.setDefaultConfigDirString(ArgCryptographer.decrypt(args[i++]));
            clientArgs.setLockFilePathString(ArgCryptographer.decrypt(args[i++]));
            clientArgs.setInstallationDirPathString(ArgCryptographer.decrypt(args[i++]));
            clientArgs.setPassword(ArgCryptographer.decrypt(args[i++]));
            return clientArgs;
        }
        catch (final RuntimeException x)
        {
            // Logged before rethrowing, so a bad array leaves a trace even if the caller does not
            // log it, e.g. a short one that raises ArrayIndexOutOfBoundsException.
            logger.error("Failed to create client arguments!", x);
            throw x;
        }
    }

    @Override
    public List<String> toArgumentList()
    {
        final List<String> args = new ArrayList<String>();

        args.add(CLIENT_ARG_PREFIX);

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
        args.add(ArgCryptographer.encrypt(getWebrendererHomeDirString()));
        args.add(ArgCryptographer.encrypt(getDefaultConfigDirString()));
        args.add(ArgCryptographer.encrypt(getLockFilePathString()));
        args.add(ArgCryptographer.encrypt(getInstallationDirPathString()));
        args.add(ArgCryptographer.encrypt(password));

        return args;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(final String password)
    {
        this.password = password;
    }

}
