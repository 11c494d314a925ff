/*
 * Tests a file name against a comma-separated list of wildcard patterns.
 */
package hdi.util;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.lang3.StringUtils;

public class GlobUtils {

    /**
     * @param patterns comma-separated wildcards, e.g. "*.837, data*.txt"; matched ignoring case
     */
    public static boolean matchesOneOfPatterns(String name, String patterns) {
        for (String pattern : StringUtils.splitByWholeSeparator(patterns, ",")) {
            // Spaces around each pattern are stripped. The first match returns true; no match, or
            // an empty pattern list, gives false.
            if (FilenameUtils.wildcardMatch(name, StringUtils.strip(pattern), IOCase.INSENSITIVE)) {
                return true;
            }
        }
        return false;
    }
}
