/*
 * Implements XXTEA encryption over byte arrays and hex strings. encrypt packs bytes into
 * little-endian 32-bit words, appends the byte length as an extra word, runs encipher in place on
 * that fresh array and unpacks every word. decrypt packs the ciphertext without adding a word,
 * runs decipher, then uses the last word to cut the output back to the original length. The string
 * helpers hex-decode the key, and for decryption the data, through DateParser, and return
 * ciphertext as hex. Keys shorter than 16 bytes are zero-padded, and bytes beyond 16 are never
 * read.
 */
package cn.com.chinatelecom.account.crypto;

/**
 * XXTEA加密解密算法
 *
 */
public class XxteaUtil {

    public static String decryptToString(String data, String charsetName, String key) throws Exception {
        if (data != null && charsetName != null && key != null) {
            // A null result means the recovered length word was out of range, as happens with a
            // wrong key or damaged data.
            byte[] plain = decrypt(DateParser.fromHex(data), DateParser.fromHex(key));
            if (plain == null) {
                throw new IllegalArgumentException("data does not decrypt with this key");
            }
            return new String(plain, charsetName);
        }
        // Any null argument gives null rather than an exception.
        return null;
    }

    public static String encryptToString(String data, String charsetName, String key) throws Exception {
        if (data != null && charsetName != null && key != null) {
            return DateParser.toHex(encrypt(data.getBytes(charsetName), DateParser.fromHex(key)));
        }
        return null;
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        // Null or empty data gives null. Otherwise a 5-byte input becomes 2 data words plus 1
        // length word, so the ciphertext is 12 bytes.
        if (data != null && data.length != 0 && key != null) {
            return toByteArray(encipher(toIntArray(data, true), toIntArray(key, false)), false);
        }
        return null;
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        if (data != null && data.length != 0 && key != null) {
            // No length word is added here, because the one written by encrypt is already inside
            // the ciphertext words; ciphertext that is not a multiple of 4 bytes gets zero-filled
            // in its last word.
            return toByteArray(decipher(toIntArray(data, false), toIntArray(key, false)), true);
        }
        return null;
    }

    private static int[] encipher(int[] data, int[] key) {
        int n = data.length - 1;
        // With fewer than two words there is no neighbour to mix with, so the data is returned
        // unchanged.
        if (n < 1) {
            return data;
        }
        // pad the key to 128 bits
        if (key.length < 4) {
            // Only indexes 0 to 3 are read below, since (p & 3) ^ e is always in that range.
            int[] fullKey = new int[4];
            System.arraycopy(key, 0, fullKey, 0, key.length);
            key = fullKey;
        }
        int z = data[n];
        // The round count shrinks as the data grows: 2 words give 6 + 26 = 32 rounds, and 3 words
        // give 6 + 17 = 23.
        int rounds = 52 / (n + 1) + 6;
        int sum = 0;
        while (rounds-- > 0) {
            // sum += 0x9E3779B9
            sum -= 1640531527;
            // Bits 2 and 3 of sum choose how the key words are rotated in this round.
            int e = sum >>> 2 & 3;
            int p;
            for (p = 0; p < n; p++) {
                int y = data[p + 1];
                z = ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (y ^ sum) + (z ^ key[p & 3 ^ e])) + data[p];
                data[p] = z;
            }
            int y = data[0];
            // The last word takes data[0] as its right neighbour, so the words form a ring and
            // every word affects every other.
            z = ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (y ^ sum) + (key[p & 3 ^ e] ^ z)) + data[n];
            data[n] = z;
        }
        return data;
    }

    private static int[] decipher(int[] data, int[] key) {
        int n = data.length - 1;
        if (n < 1) {
            return data;
        }
        // pad the key to 128 bits
        if (key.length < 4) {
            int[] fullKey = new int[4];
            System.arraycopy(key, 0, fullKey, 0, key.length);
            key = fullKey;
        }
        int y = data[0];
        // sum starts at rounds * 0x9E3779B9 and goes down by 0x9E3779B9 each round
        for (int sum = (52 / (n + 1) + 6) * -1640531527; sum != 0; sum -= -1640531527) {
            int e = sum >>> 2 & 3;
            int p;
            // Words are undone from last to first, reversing encipher. Each word p uses key index
            // (p & 3) ^ e, as it did when enciphered, and the loop leaves p at 0 for data[0].
            for (p = n; p > 0; p--) {
                int z = data[p - 1];
                y = data[p] - ((y ^ sum) + (z ^ key[p & 3 ^ e]) ^ (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4));
                data[p] = y;
            }
            int z = data[n];
            y = data[0] - ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (y ^ sum) + (key[p & 3 ^ e] ^ z));
            data[0] = y;
        }
        return data;
    }

    private static int[] toIntArray(byte[] data, boolean includeLength) {
        int count;
        // This is the byte count divided by 4, rounded up: 5 bytes need 2 words.
        if ((data.length & 3) == 0) {
            count = data.length >>> 2;
        } else {
            count = (data.length >>> 2) + 1;
        }

        int[] result;
        if (includeLength) {
            result = new int[count + 1];
            result[count] = data.length;
        } else {
            result = new int[count];
        }

        int length = data.length;
        for (int i = 0; i < length; i++) {
            // Byte i goes into word i / 4 at bit offset (i % 4) * 8. The & 255 stops a negative
            // byte from sign-extending over the higher bytes.
            result[i >>> 2] |= (data[i] & 255) << ((i & 3) << 3);
        }

        return result;
    }

    private static byte[] toByteArray(int[] data, boolean includeLength) {
        int length = data.length << 2;
        int size;
        if (includeLength) {
            size = data[data.length - 1];
            // A stored length of zero, a negative one, or one larger than the words can hold is
            // rejected with null.
            if (size > length || size <= 0) {
                return null;
            }
        } else {
            size = length;
        }

        byte[] result = new byte[size];
        for (int i = 0; i < size; i++) {
            // This is the inverse of the packing in toIntArray. When includeLength is set, the
            // length word and any padding bytes past size are dropped.
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3) & 255);
        }

        return result;
    }
}
