package com.melmetra.login.patch;

/**
 * enum of all supported system architecture types like win32, win64, linux32,..
 * 
 */
public enum SystemArchitectureType
{
    /**
     * The type strings are used for lookup and for toString, so each must be distinct and remain
     * stable.
     */
    WIN_32("win32"),
    WIN_64("win64"),
    LINUX_32("linux32"),
    LINUX_64("linux64"),
    OSX_32("osx32"),
    OSX_64("osx64");

    private final String typeString;

    SystemArchitectureType(String typeString)
    {
        this.typeString = typeString;
    }

    /**
     * first string type, which represents this arch type
     * 
     * @return first string type, which represents this arch type
     */
    public String getTypeString()
    {
        return typeString;
    }

    /**
     *  @return same as {@link #getTypeString()}
     */
    @Override
    public String toString()
    {
        // Overridden so that string concatenation yields the type string, e.g. "win64" instead of
        // WIN_64.
        return typeString;
    }

    /**
     * returns the SystemArchType for the given type string
     *
     * @param typeString type string
     *
     * @return {@link SystemArchitectureType} for the given type string
     * @throws IllegalArgumentException if the type is unknown
     */
    public static SystemArchitectureType getByTypeString(String typeString)
    {
        for (SystemArchitectureType type : SystemArchitectureType.values())
        {
            // The match is exact and case sensitive; a null argument throws
            // IllegalArgumentException, since nothing equals null.
            if (type.typeString.equals(typeString))
            {
                return type;
            }
        }
        throw new IllegalArgumentException("unknown arch type string: " + typeString);
    }
}
