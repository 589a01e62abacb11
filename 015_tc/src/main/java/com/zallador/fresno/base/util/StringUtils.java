package com.zallador.fresno.base.util;

import java.util.StringTokenizer;

/**
 * String helpers for resource texts: lists, mnemonic markers and suffixes.
 */
public class StringUtils {
    private StringUtils() {
    }

    /** Splits <code>s</code> at white space. */
    public static String[] split(String s) {
        StringTokenizer st = new StringTokenizer(s);
        String[] parts = new String[st.countTokens()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = st.nextToken();
        }
        return parts;
    }

    /** Splits <code>s</code> at each <code>separator</code>, trimming the parts. */
    public static String[] split(String s, char separator) {
        String[] parts = s.split(java.util.regex.Pattern.quote(String.valueOf(separator)), -1);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /** <code>s</code> without any <code>c</code>. */
    public static String remove(String s, char c) {
        return s.replace(String.valueOf(c), "");
    }

    /** The character after the first <code>metaChar</code> in <code>s</code>, or '\0' if none. */
    public static char getCharAfterMetaChar(String s, char metaChar) {
        int i = s.indexOf(metaChar);
        return (i < 0 || i + 1 >= s.length()) ? '\0' : s.charAt(i + 1);
    }

    /** <code>s</code> without <code>suffix</code> at its end, if it ends so. */
    public static String stripSuffix(String s, String suffix) {
        return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
    }
}
