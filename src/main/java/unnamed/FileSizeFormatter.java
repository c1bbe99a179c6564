package unnamed;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * File size text, and the phone / QQ number checks of the login and feedback forms.
 */
public class FileSizeFormatter {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern QQ = Pattern.compile("^[1-9]\\d{4,10}$");

    /**
     * The size with one unit letter at the end, e.g. 1536 gives "1.50K" and 3145728 gives "3.00M".
     */
    public static String format(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1048576) {
            return df.format(size / 1024d) + "K";
        } else if (size < 1073741824) {
            return df.format(size / 1048576d) + "M";
        }
        return df.format(size / 1073741824d) + "G";
    }

    public static String formatSize(long size) {
        return format(size);
    }

    /**
     * An 11-digit mainland mobile number, e.g. "13812345678".
     */
    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    /**
     * A QQ number: 5 to 11 digits, not starting with 0.
     */
    public static boolean isQqNumber(String text) {
        return text != null && QQ.matcher(text).matches();
    }
}
