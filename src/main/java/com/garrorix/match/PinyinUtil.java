package com.garrorix.match;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese text to toneless pinyin, the key that bindings and matching compare.
 */
public final class PinyinUtil {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private PinyinUtil() {
    }

    /**
     * Each Chinese character becomes its first reading, joined without separators; every other
     * character is dropped, so text without Chinese (or null) gives "".
     */
    public static String toPinyin(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            try {
                String[] readings = PinyinHelper.toHanyuPinyinStringArray(text.charAt(i), FORMAT);
                if (readings != null && readings.length > 0) sb.append(readings[0]);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // Cannot happen with the fixed format above; the character is dropped.
            }
        }
        return sb.toString();
    }
}
