package com.renvaro.common;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * FileFilter implementation that uses a regular expression match
 * to test whether the supplied file should be included in the
 * result list. The regex pattern is compiled and cached
 * when the filter is instantiated. The filter itself is not
 * case sensitive, so the regex doesnt need to worry about
 * covering all possible upper/lowercase combinations.
 */
public class RegexFileFilter implements FileFilter {


    /**
     * Shared by all instances and guarded by cacheLock. Entries are never removed, so each
     * distinct pattern string stays compiled for the life of the class.
     */
    private static HashMap<String, Pattern> patternCache =
            new HashMap<String, Pattern>();

    private static Object cacheLock = new Object();

    private Pattern pattern;

    /**
     * Instantiates a new instance of the RegexFileFilter, compiling the
     * supplied pattern string. The filter is not case sensitive.
     *
     * @param pattern a pattern string that will be used to
     *                create the text regex pattern.
     */
    public RegexFileFilter(String pattern) {
        super();
        this.pattern = compilePattern(pattern);
    }

    /**
     * Returns true if and only if the filename part of the
     * supplied file pathname matches the pattern specified when
     * the filter instance was created. Matching is case insensitive.
     * @param pathname the file to test
     * @return true if and only if the pattern matches the filename
     * part of the pathname, otherwise false
     */
    @Override
    public boolean accept(File pathname) {
        // Only the last name component is tested, and find() succeeds on a match anywhere in it.
        // The pattern needs ^ and $ to match the whole name.
        return pattern.matcher(pathname.getName()).find();
    }

    /**
     * Compiles the pattern string, returning a cached version
     * if available.
     *
     * @param pattern the pattern string to compile as a regex
     * @return a compiled pattern object ready for matching
     */
    private Pattern compilePattern(String pattern) {
        synchronized (cacheLock) {
            if (!patternCache.containsKey(pattern)) {
                // An invalid pattern throws PatternSyntaxException out of the constructor, and
                // nothing is cached.
                patternCache.put(pattern, Pattern.compile(pattern, Pattern.CASE_INSENSITIVE));
            }
            return patternCache.get(pattern);
        }
    }


}
