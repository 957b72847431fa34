package com.melmetra.login.auth;

/**
 * enum for the supported server side authentication modes
 *
 */
public enum AuthenticationMode
{
    /**
     * authentication via the online hash code
     */
    HASH(1),

    /**
     * asymmetric key authentication
     */
    ASYMMETRIC(2);

    /**
     * The id is the value exchanged in place of the constant name, so each constant needs a
     * distinct id and renaming a constant does not change it.
     */
    private final int modeId;

    /**
     * constructor
     * @param modeId unique mode id code
     */
    AuthenticationMode(int modeId)
    {
        this.modeId = modeId;
    }
    
    /**
     * returns unique mode id code
     * @return unique mode id code
     */
    public int getModeId()
    {
        return modeId;
    }
    
    /**
     * returns the authentication mode for the given mode id code
     * @param modeId mode id code
     * @return {@link AuthenticationMode} instance or null if mode id code is not supported
     */
    public static AuthenticationMode byId(int modeId)
    {
        // Linear scan over the few constants; an unknown id yields null rather than an exception.
        for (AuthenticationMode mode : AuthenticationMode.values())
        {
            if (mode.modeId == modeId)
                return mode;
        }
        return null;
    }
}
