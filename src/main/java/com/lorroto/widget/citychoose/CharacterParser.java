package com.lorroto.widget.citychoose;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Turns Chinese text into toneless lower-case pinyin (pinyin4j), other characters kept as they are. */
public class CharacterParser {
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public CharacterParser(Context context) {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // With WITH_V, ü is written as "v".
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** Pinyin of the text, reading polyphones by the words pinyin4j knows (重庆 is chongqing). */
    public String getSellingWithPolyphone(String text, Context context) {
        try {
            // The empty separator joins syllables with nothing. true keeps characters that have no
            // pinyin.
            return PinyinHelper.toHanYuPinyinString(text, format, "", true);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // Falls back to the text unchanged.
            return text;
        }
    }
}
