package com.melmetra.login.patch;

import java.util.Arrays;

/**
* implementation of a version for a system update
*/
public class Version implements Comparable<Version>
{
    private static final int VERSION_COMPONENTS = 4;
    private final int components[] = new int[VERSION_COMPONENTS];
    private final String version;

    /**
     * constructor to parse the give version string
     * 
     * @param versionStr string representation of a version
     * @throws IllegalArgumentException if the given versionStr string is wrong
     */
    public Version(String versionStr)
    {
        if ((versionStr == null) || (versionStr.trim().length() == 0))
        {
            throw new IllegalArgumentException();
        }
        this.version = versionStr.trim();
        // The -1 fill is always overwritten, because any parse failure aborts the constructor.
        Arrays.fill(components, -1);

        // parse the version string
        final String[] strings = version.split("\\.");
        if (strings.length != VERSION_COMPONENTS)
        {
            throw new IllegalArgumentException("Could not parse version from string '" + this.version + "'");
        }

        try
        {
            for (int i = 0; i < strings.length; i++)
            {
                // Each part may be negative or have leading zeros, e.g. "01" equals "1", but the
                // string kept for toString is not normalized.
                components[i] = Integer.parseInt(strings[i]);
            }
        }
        catch (NumberFormatException x)
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * returns the string represenatation of the version
     *
     * @return string represenatation of the version
     */
    @Override
    public String toString()
    {
        return version;
    }

    /**
     * checks if this version is lower or equal to the given version
     *
     * @param other other version
     *
     * @return if this version is lower or equal to the given version
     */
    public boolean isLowerOrEqualsThan(final Version other)
    {
        return compareTo(other) <= 0;
    }

    /**
     * checks if this version is greater or equal to the given version
     *
     * @param other other version
     *
     * @return if this version is greater or equal to the given version
     */
    public boolean isGreaterOrEqualsThan(final Version other)
    {
        return compareTo(other) >= 0;
    }

    @Override
    public int compareTo(final Version o)
    {
        if (o == null)
        {
            // Null ranks below every version.
            return 1;
        }
        if (o.components.length != this.components.length)
        {
            throw new IllegalArgumentException("Invalid version format");
        }

        int result = 0;
        for (int i = 0; i < this.components.length; i++)
        {
            result = compareInts(this.components[i], o.components[i]);
            if (result != 0)
            {
                break;
            }
        }
        return result;
    }

    private int compareInts(final int i, final int j)
    {
        return i < j ? -1 : i == j ? 0 : 1;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean result = false;

        if (obj instanceof Version)
        {
            result = compareTo((Version) obj) == 0;
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(components);
        return result;
    }

    
}
