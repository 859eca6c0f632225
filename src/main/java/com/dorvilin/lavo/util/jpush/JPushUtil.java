/*
 * Checks strings meant as push tags and aliases. isEmpty counts whitespace-only as empty, and
 * isValidTagAndAlias needs one or more allowed characters, so an empty string or one with a space
 * fails.
 */
package com.dorvilin.lavo.util.jpush;

import java.util.regex.Pattern;

/**
 * 极光推送工具
 */
public class JPushUtil {

    // 标签和别名只能由字母、数字、下划线、汉字和@!#$&*+=.|组成
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\\u4E00-\\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isValidTagAndAlias(String s) {
        return s != null && TAG_ALIAS.matcher(s).matches();
    }
}
