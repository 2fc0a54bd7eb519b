/*
 * Encrypts and decrypts strings with the JDK RSA cipher in PKCS#1 v1.5 mode, and turns a Base64
 * X.509 key string into a PublicKey. The public string helpers convert text to bytes with the
 * platform default charset. They hand those bytes to encrypt or decrypt and render the result as
 * Base64 through Base64Util or as hex through DateParser.toHex. Both encrypt and decrypt obtain a
 * fresh Cipher per call from the shared transformation string, so no cipher state carries over
 * between calls.
 */
package cn.com.chinatelecom.account.crypto;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtil {
    /**
     * Shared by encrypt and decrypt so that both directions use the same mode and padding.
     */
    private static String transformation = "RSA/ECB/PKCS1Padding";

    /**
     * Expects the Base64 form of a DER X.509 SubjectPublicKeyInfo; KeyFactory throws
     * InvalidKeySpecException if the decoded bytes are not such a key.
     */
    public static PublicKey parsePublicKey(String publicKey) throws Exception {
        byte[] buffer = Base64Util.decode(publicKey);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
        return KeyFactory.getInstance("RSA").generatePublic(keySpec);
    }

    /**
     * The whole text goes into one RSA block, so with PKCS#1 padding it may be at most the key
     * size in bytes minus 11, e.g. 245 bytes for a 2048-bit key; longer input surfaces as the
     * plaintext-length exception from encrypt.
     */
    public static String encryptToBase64(String plain, RSAPublicKey publicKey) throws Exception {
        return Base64Util.encode(encrypt(publicKey, plain.getBytes()));
    }

    /**
     * Produces the same ciphertext bytes as encryptToBase64, encoded as hex instead of Base64.
     */
    public static String encryptToHex(String plain, RSAPublicKey publicKey) throws Exception {
        return DateParser.toHex(encrypt(publicKey, plain.getBytes()));
    }

    /**
     * 解密
     *
     * @param publicKey 解密用的密钥
     * @param data      密文
     * @return 解密后的明文
     * @throws Exception 解密过程中的异常信息
     */
    private static byte[] decrypt(RSAPublicKey publicKey, byte[] data) throws Exception {
        // Fails before any Cipher is created, with a plain Exception rather than a JCE type.
        if (publicKey == null) {
            throw new Exception("解密私钥为空, 请设置");
        }
        byte[] deBytes = null;
        try {
            // Each JCE failure below is rethrown as the same exception type with a Chinese
            // message; the original exception is not attached as a cause.
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            // doFinal treats the input as a single block, so it must be exactly one key-length
            // ciphertext.
            deBytes = cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            throw new NoSuchAlgorithmException("无此解密算法");
        } catch (NoSuchPaddingException e) {
            throw new NoSuchPaddingException("解密出错！不支持该填充机制");
        } catch (InvalidKeyException e) {
            throw new InvalidKeyException("解密私钥非法,请检查");
        } catch (IllegalBlockSizeException e) {
            throw new IllegalBlockSizeException("密文长度非法");
        } catch (BadPaddingException e) {
            throw new BadPaddingException("密文数据已损坏");
        }
        return deBytes;
    }

    /**
     * 加密
     *
     * @param pubKey 加密的公钥
     * @param data   将被加密的明文
     * @return 加密后的密文
     * @throws Exception 加密过程中的异常信息
     */
    public static byte[] encrypt(RSAPublicKey pubKey, byte[] data) throws Exception {
        // A null key is rejected up front with a plain Exception.
        if (pubKey == null) {
            throw new Exception("加密公钥为空, 请设置");
        }
        Cipher cipher = null;
        byte[] bytes = null;
        try {
            // The algorithm, key, length and padding-data failures below are rethrown as plain
            // Exception with a Chinese message in place of the JCE type.
            cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            bytes = cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此加密算法");
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            throw new Exception("加密公钥非法,请检查");
        } catch (IllegalBlockSizeException e) {
            throw new Exception("明文长度非法");
        } catch (BadPaddingException e) {
            throw new Exception("明文数据已损坏");
        }

        return bytes;
    }

    /**
     * Reverses encryptToBase64: Base64-decodes, decrypts, and builds the string with the platform
     * default charset.
     */
    public static String decryptFromBase64(String cipher, RSAPublicKey publicKey) throws Exception {
        byte[] bytes = decrypt(publicKey, Base64Util.decode(cipher));
        return new String(bytes);
    }
}
