/*
 * Detects punctuation and symbol characters, both ASCII and full-width, from a fixed regex
 * character class. It uses that to compute a weighted length in which such characters count
 * double, and to find where to cut a string so its weighted length stays within a limit.
 */
package unnamed;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 特殊字符工具类
 */
public class SpecialCharUtils {
    /**
     * 如要增加，可以在这个[]中增加
     */
    private static Pattern specialCharPattern = Pattern.compile("[`~!@#$^&*()=|{}':;',\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'。，、？]");
    /**
     * 特殊字符的计数权重
     */
    private static int wideCharWeight = 2;

    public static boolean containsSpecialChar(String str) {
        // find succeeds if any single character anywhere in str is in the class; a null str
        // throws.
        Matcher specialCharMatcher = specialCharPattern.matcher(str);
        return specialCharMatcher.find();
    }

    /**
     * 将所有的特殊字符当做两个字符计算
     *
     * @param string
     * @return
     */
    public static int getTextLength(String string) {
        // Example: "a!b" counts 1 + 2 + 1 = 4, while "ab!" counts 3 because a special last
        // character counts once; null or empty gives 0.
        int length = 0;
        if (!TextUtils.isEmpty(string)) {
            for (int i = 0; i < string.length(); i++) {
                String item = string.substring(i, i + 1);
                if (containsSpecialChar(item)) {
                    //如果是最后一个字符的话，不用加倍
                    if (i == string.length() - 1) {
                        length += 1;
                    } else {
                        length += wideCharWeight;
                    }
                } else {
                    length += 1;
                }
            }
        }
        return length;
    }

    /**
     * 将所有的特殊字符当做两个字符计算
     *
     * @param string
     * @return
     */
    public static int getTruncateIndex(String string, int index) {
        // Returns the position of the first character whose weighted running total passes index,
        // or index itself if the whole string fits; for "a!b" with index 2 the totals run 1 then
        // 3, so the result is 1.
        int showIndex = index;
        /**
         * 当前总字符计算
         */
        int indexLength = 0;
        if (!TextUtils.isEmpty(string)) {
            int length = 0;
            for (int i = 0; i < string.length(); i++) {
                length += 1;
                String item = string.substring(i, i + 1);
                if (containsSpecialChar(item)) {
                    //如果是最后一个字符的话，不用加倍
                    if (i == string.length() - 1) {
                        indexLength += 1;
                    } else {
                        indexLength += wideCharWeight;
                    }
                } else {
                    indexLength += 1;
                }
                //已经超过了最大长度，返回当前的length-1
                if (indexLength > index) {
                    showIndex = length - 1;
                    break;
                }
            }
        }

        return showIndex;
    }
}
