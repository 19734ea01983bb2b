/*
 * Converts between camelCase and upper-case underscore names character by character; userName
 * becomes USER_NAME and back again.
 */
package net.torlevo.idev.ezui.utils;

/**
 * 驼峰命名与下划线命名的互换：userName 与 USER_NAME
 */
public class HdCamelExchange {

    public static String camelCase2Underscore(String camelCase) {
        StringBuilder sb = new StringBuilder();
        for (char c : camelCase.toCharArray()) {
            // Each capital after the first character opens a new word, so "userID" becomes
            // "USER_I_D".
            if (Character.isUpperCase(c) && sb.length() > 0) {
                sb.append('_');
            }
            sb.append(Character.toUpperCase(c));
        }
        return sb.toString();
    }

    public static String underScore2CamelCase(String underScore) {
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char c : underScore.toLowerCase().toCharArray()) {
            if (c == '_') {
                // A leading underscore is dropped without capitalizing, so "_ID" gives "id".
                upper = sb.length() > 0;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }
}
