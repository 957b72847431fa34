package com.melmetra.login.patch;

/**
 * enum of all patch check codes
 */
public enum PatchCheckCode
{
    /**
     * no patch available
     */
    NO_PATCH(0),

    /**
     * current installed version is older than actual version and a patch is mandatory
     */
    PATCH_MANDATORY(1),

    /**
     * current installed version is in allowed version range and newer than the minimum version
     */
    PATCH_POSSIBLE(2),

    /**
     * current version is too old to get a patch
     */
    TOO_OLD_FOR_PATCH(-1),

    /**
     * installed version is newer than the server version 
     */
    TOO_NEW_TO_CONNECT(-2),
    
    /**
     * patch for the current installed version not available (but required)
     */
    MANDATORY_PATCH_NOT_AVAILABLE(-3),
    /**
     * A trailing semicolon after the last constant lets new constants be added without editing
     * this line.
     */
    ;
    
    /**
     * Codes below zero mark outcomes where no patch can be applied; zero and above are normal
     * outcomes.
     */
    private final int code;

    PatchCheckCode(int code)
    {
        this.code = code;
    }
    
    /**
     * returns the system wide unique patch check code
     * @return the system wide unique patch check code
     */
    public int getCode()
    {
        return code;
    }
    
    /**
     * returns the {@link PatchCheckCode} instance by the given patch check code
     * @param code patch check code instance
     * @return {@link PatchCheckCode} instance by the given patch check code
     */
    public static PatchCheckCode byCode(int code)
    {
        // Unlike AuthenticationMode.byId, an unknown code throws rather than returning null.
        for (PatchCheckCode checkCode : PatchCheckCode.values())
        {
            if (checkCode.code == code)
            {
                return checkCode;
            }
        }
        throw new IllegalArgumentException("unknown patch check code: " + code);
    }
}
