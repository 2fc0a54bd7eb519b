/*
 * Undoes a byte-wise XOR by folding every byte of a fixed key into each input byte, then reads the
 * bytes as text.
 */
package cn.com.chinatelecom.account.crypto;

import java.nio.charset.Charset;

/**
 * 异或加解密
 */
public class XorUtil {
    private static final Charset charset = Charset.forName("UTF-8");
    private static byte[] key = "D@^12S".getBytes(charset);

    /* 异或解码
       data:被解码的字节数组
    */
    public static String decodeXor(byte[] data) {
        try {
            int len = data.length;
            byte[] encodeText = new byte[len];
            for (int i = 0; i < len; i++) {
                encodeText[i] = data[i];
                // XOR-ing with each key byte in turn equals XOR-ing with one combined mask, so
                // every byte gets the same mask and applying it twice restores the input.
                for (byte aKey : key) {
                    encodeText[i] = (byte) (aKey ^ encodeText[i]);
                }
            }

            return new String(encodeText);
        } catch (Throwable t) {
            t.printStackTrace();
            return "";
        }
    }
}
