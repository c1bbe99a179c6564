/*
 * Hashes a string with MD5 and returns the digest as 32 uppercase hex characters, or an empty
 * string when MD5 is unavailable.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /**
     * 计算字符串的MD5校验值
     * @param string 原始的字符串
     * @return MD5校验值
     */
    public static String md5( String string)
    {
        byte[] hash;
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes without a charset encodes with the platform default charset.
            md.update(string.getBytes());
            hash = md.digest();

        }
        catch (NoSuchAlgorithmException e)
        {
            System.out.println(e);
            return "";
        }

        StringBuffer hex = new StringBuffer(hash.length * 2);
        for (int i = 0; i < hash.length; i++)
        {
            //按无符号值转十六进制，不足两位补0
            if ((hash[i] & 0xFF) < 0x10)
            {
                hex.append("0");
            }
            // For byte -1, & 0xFF gives 255 and "ff"; byte 10 gives "a", padded to "0a";
            // toUpperCase then yields "FF" and "0A".
            hex.append(Integer.toHexString(hash[i] & 0xFF));
        }
        return hex.toString().toUpperCase();

    }

}
