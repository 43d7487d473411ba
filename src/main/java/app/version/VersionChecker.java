/*
 * Turns dotted version strings such as "1.2.3" or "1.2.3-rc4" into their successor and orders
 * them. nextVersion splits on dots, "-rc" and whitespace, adds one to the last number and joins
 * the parts again. compareVersions and compareParts split the same way after appending "-rc" plus
 * Integer.MAX_VALUE, read the first four numbers and compare them from major to build. They return
 * 1 when the second version is newer, -1 when it is older, and 0 when the two are equal or a
 * string is shorter than five characters.
 */
package app.version;

import app.logging.Logger;
import xml.XmlSerializer;

/**
 * Utilities to increment and compare dotted version strings.
 */
public final class VersionChecker {

    public static String nextVersion(String s)
    {
        if(s != null)
        {
            // The release-candidate form is recorded before splitting removes the marker, so that
            // the last part can be rejoined with "-rc" instead of a dot.
            boolean bReleaseCandidate = s.contains("-rc");
            // Each dot, "-rc" or whitespace character is a boundary; whitespace is rejoined as a
            // dot, so "1.2 3" yields "1.2.4".
            String[] parts = s.split("(\\.|-rc|\\s|\\t|\\n|\\r|\\f)");
            String buildString = "";
            for(int i = 0; i < parts.length; i++)
            {
                String sep = "";
                // The first part gets no separator because buildString is still empty.
                if(buildString.length() > 0)
                {
                    if(i == parts.length -1 && bReleaseCandidate)
                    {
                        sep = "-rc";                        
                    }
                    else
                    {
                        sep = ".";
                    }
                }
                if(i == parts.length -1)
                {
                    // Only the last part is parsed and incremented, so "1.2.3-rc4" becomes
                    // "1.2.3-rc5" and "1.2.3" becomes "1.2.4"; a non-numeric last part throws
                    // NumberFormatException.
                    int nn = Integer.parseInt(parts[i]);
                    ++nn;
                    parts[i] = nn+"";
                }
                buildString += sep;
                buildString += parts[i];                
            }
            return buildString;            
        }
        else
        {
            // A null input is rejected because there is no version to increment.
            throw new IllegalArgumentException(s);
        }
    }

    public static int compareVersions(String first, String second)
    {
        // Null or strings under five characters skip all parsing and compare as equal. The first
        // string is parsed before the second is checked, so a first string that cannot be parsed
        // throws even when the second is short.
        if(first != null && first.length() >= 5)
        {
            //Append a maximal release candidate number so that a version without "-rc" still has four parts.
            first = first + "-rc"+Integer.MAX_VALUE;

            // The suffix gives a plain release a fourth number of Integer.MAX_VALUE: "1.2.3"
            // splits into 1, 2, 3, 2147483647, while "1.2.3-rc4" splits into 1, 2, 3, 4,
            // 2147483647, so a release ranks above each of its candidates. A string with fewer
            // than three leading numbers leaves parts[3] missing and throws
            // ArrayIndexOutOfBoundsException.
            String[] parts = first.split("(\\.|-rc|\\s|\\t|\\n|\\r|\\f)");

            int major = Integer.parseInt(parts[0]);
            int minor = Integer.parseInt(parts[1]);
            int patch = Integer.parseInt(parts[2]);
            int build = Integer.parseInt(parts[3]);

            if(second != null && second.length() >= 5)
            {
                //Same suffix for the second version string.
                second = second+"-rc"+Integer.MAX_VALUE;

                String[] parts2 = second.split("(\\.|-rc|\\s|\\t|\\n|\\r|\\f)");

                // A result of 1 means first is older than second: for "1.2.3-rc4" against "1.2.3",
                // the parts tie until build, where 4 < 2147483647 returns 1.
                if(major < Integer.parseInt(parts2[0]))
                {
                    return 1;
                }
                else if(major > Integer.parseInt(parts2[0]))
                {
                    return -1;
                }
                else
                {
                    if(minor < Integer.parseInt(parts2[1]))
                    {
                        return 1;
                    }
                    else if(minor > Integer.parseInt(parts2[1]))
                    {
                        return -1;
                    }
                    else
                    {
                        if(patch < Integer.parseInt(parts2[2]))
                        {
                            return 1;
                        }
                        else if(patch > Integer.parseInt(parts2[2]))
                        {
                            return -1;
                        }
                        else
                        {
                            if(build < Integer.parseInt(parts2[3]))
                            {
                                return 1;
                            }
                            else if(build > Integer.parseInt(parts2[3]))
                            {
                                return -1;
                            }
                            else
                            {
                                //Versions are equal.
                                return 0;
                            }
                        }
                    }
                }
            }
            else
            {
                //The second version string is too short: treat as equal.
                return 0;
            }
        }
        else //The first version string is too short: treat as equal.
        {
            return 0;
        }
    }

    /**
     * Compares the given version parts with a version string. Returns 1 if the
     * string is newer, -1 if it is older and 0 otherwise.
     *
     */
    private static int compareParts(int major, int minor, int patch, int build, String versionString)
    {
        // This follows the same rules as compareVersions, with the first version already given as
        // four integers, so only versionString is split and parsed.
        if(versionString != null && versionString.length() >= 5)
        {
            //Append a maximal release candidate number so that a version without "-rc" still has four parts.
            versionString = versionString + "-rc"+Integer.MAX_VALUE;

            String[] parts = versionString.split("(\\.|-rc|\\s|\\t|\\n|\\r|\\f)");

            if(major < Integer.parseInt(parts[0]))
            {
                return 1;
            }
            else if(major > Integer.parseInt(parts[0]))
            {
                return -1;
            }
            else
            {
                if(minor < Integer.parseInt(parts[1]))
                {
                    return 1;
                }
                else if(minor > Integer.parseInt(parts[1]))
                {
                    return -1;
                }
                else
                {
                    if(patch < Integer.parseInt(parts[2]))
                    {
                        return 1;
                    }
                    else if(patch > Integer.parseInt(parts[2]))
                    {
                        return -1;
                    }
                    else
                    {
                        if(build < Integer.parseInt(parts[3]))
                        {
                            return 1;
                        }
                        else if(build > Integer.parseInt(parts[3]))
                        {
                            return -1;
                        }
                        else
                        {
                            //Versions are equal.
                            return 0;
                        }
                    }
                }
            }			
        }
        else
        {
            //The version string is too short: treat as equal.
            return 0;
        }
    }

    /**
     * Logs a blank line, then the successor of testVector[0] and its comparison with
     * testVector[1], using XmlSerializer's methods of those names rather than this class's;
     * testVector needs at least two entries.
     */
    private static final void printComparison(String[] testVector)
    {
        Logger.getLogger().logInfo("");
        Logger.getLogger().logInfo(XmlSerializer.nextVersion(testVector[0]) +"");
        Logger.getLogger().logInfo(testVector[0] + " == " + testVector[1] + " -> " + XmlSerializer.compareVersions(testVector[0], testVector[1]));		
    }
}
