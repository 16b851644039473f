/*
 * Converts Chinese text to pinyin with the pinyinhelper library, either the whole string with no
 * separator or only its first character.
 */
package com.garsalix.edu.kindergartenv2.util;

import com.github.promeg.pinyinhelper.Pinyin;

public class PinyinUtils {

    /**
     * 得到字符串的拼音,无分隔符
     */
    public static String getPinYin(String str) {
        return Pinyin.toPinyin(str, "");
    }


    public static String getFirstSpell(String s) {
        // An empty string throws StringIndexOutOfBoundsException here.
        char ch = s.charAt(0);
        return Pinyin.toPinyin(ch);
    }
}
