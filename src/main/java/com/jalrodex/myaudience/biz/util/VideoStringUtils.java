/*
 * Decodes HTML character references in comment text with a single left-to-right scan. Each
 * reference is looked up in a fixed name table or read as a decimal or hex code point. User names
 * are only trimmed.
 */
package com.jalrodex.myaudience.biz.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Text helpers for comment data.
 */
public class VideoStringUtils {

    /**
     * Filled once in the static block and only read after that.
     */
    private static final Map<String, String> ENTITIES = new HashMap<String, String>();

    static {
        ENTITIES.put("amp", "&");
        ENTITIES.put("lt", "<");
        ENTITIES.put("gt", ">");
        ENTITIES.put("quot", "\"");
        ENTITIES.put("apos", "'");
        ENTITIES.put("nbsp", " ");
        ENTITIES.put("copy", "\u00a9");
        ENTITIES.put("reg", "\u00ae");
        ENTITIES.put("hellip", "\u2026");
        ENTITIES.put("mdash", "\u2014");
        ENTITIES.put("ndash", "\u2013");
        ENTITIES.put("middot", "\u00b7");
        ENTITIES.put("ldquo", "\u201c");
        ENTITIES.put("rdquo", "\u201d");
        ENTITIES.put("lsquo", "\u2018");
        ENTITIES.put("rsquo", "\u2019");
    }

    /**
     * Decodes HTML character references (named ones and &#NNN; / &#xHH;). Unknown or broken
     * references are kept as written; null gives "".
     */
    public static String htmlDecoder(String s) {
        if (s == null) {
            return "";
        }
        // Text without '&' is returned as it is, without copying.
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        int len = s.length();
        while (i < len) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i + 1) : -1;
            // References are short; a far-off ';' belongs to other text.
            if (semi > i + 1 && semi - i <= 10) {
                String decoded = decodeEntity(s.substring(i + 1, semi));
                if (decoded != null) {
                    sb.append(decoded);
                    // Jumps past the ';', so decoded text is never scanned again: "&amp;lt;"
                    // becomes "&lt;", not "<".
                    i = semi + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static String decodeEntity(String name) {
        // name is never empty here, because the caller only passes text with at least one
        // character.
        if (name.charAt(0) == '#') {
            try {
                int code;
                if (name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X')) {
                    code = Integer.parseInt(name.substring(2), 16);
                } else {
                    code = Integer.parseInt(name.substring(1));
                }
                // Values outside the Unicode range, and negative ones such as &#-5;, are rejected;
                // "&#65;" and "&#x41;" both give "A".
                if (Character.isValidCodePoint(code)) {
                    return new String(Character.toChars(code));
                }
            } catch (NumberFormatException e) {
                // not a number: kept as written
            }
            return null;
        }
        // Names are case-sensitive: "&AMP;" is not in the table, so it stays as written.
        return ENTITIES.get(name);
    }

    /**
     * The display form of a commenter name: surrounding blanks removed; null gives "".
     */
    public static String getUserName(String s) {
        return s == null ? "" : s.trim();
    }
}
