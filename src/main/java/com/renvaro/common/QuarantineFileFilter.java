package com.renvaro.common;

import java.util.regex.Pattern;

/**
 * FileFilter that accepts the files whose name matches a glob pattern, where
 * '*' matches any run of characters and '?' matches a single character.
 * The whole name must match; matching is not case sensitive.
 */
public class QuarantineFileFilter extends RegexFileFilter {

    /**
     * Creates a filter for the glob pattern, e.g. "*.task"
     *
     * @param globPattern the pattern the file names must match
     */
    public QuarantineFileFilter(String globPattern) {
        super(toRegex(globPattern));
    }

    private static String toRegex(String globPattern) {
        StringBuilder regex = new StringBuilder("^");
        StringBuilder literal = new StringBuilder();
        for (int i = 0; i < globPattern.length(); i++) {
            char c = globPattern.charAt(i);
            if (c == '*' || c == '?') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '*' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        return regex.append('$').toString();
    }
}
