/*
 * Encrypts and decrypts strings with AES in CBC or ECB mode with PKCS5 padding, and builds random
 * alphanumeric strings. encryptAes checks the key length and the IV/ECB pairing, builds the
 * Cipher, and returns either Base64 ciphertext or UTF-8 plaintext. encryptAesCbc is its
 * encrypt-only CBC shortcut. randomString(16) gives 16 ASCII characters, which is 16 UTF-8 bytes,
 * the IV length CBC requires.
 */
package app.file;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    /**
     * isEncrypt picks the cipher direction. Encrypting returns Base64 without line breaks;
     * decrypting takes Base64 ciphertext and returns the UTF-8 plaintext.
     */
    public static String encryptAes(String val,
                                    String key, String vi, boolean isEncrypt, boolean ecb) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The length is counted in UTF-8 bytes, not characters. A 16-character ASCII key passes as
        // AES-128, but a key with multi-byte letters is rejected unless its byte total is exactly
        // 16, 24 or 32.
        byte[] dataBytes = key.getBytes("UTF-8");
        if(dataBytes.length!= 16 && dataBytes.length != 24 && dataBytes.length != 32) {
            throw new IllegalArgumentException("Invalid key length. Key length must be 16, 24, or 32 bytes.");
        }
        // Only ECB rejects an IV. CBC does not demand one: with vi null and ecb false, the
        // all-zero 16-byte array below is used as the IV.
        if (ecb && vi!=null){
            throw new IllegalArgumentException("IV should be null in ECB mode.");
        }
        SecretKeySpec keyspec = new SecretKeySpec(dataBytes,"AES");
        byte[] initViBytes;
        if(vi!=null){
            initViBytes = vi.getBytes("UTF-8");
        }else{
            initViBytes = new byte[16]; // ECB模式下不需要IV
        }
        // In ECB the spec stays null and Cipher.init takes no IV. In CBC an IV that is not 16
        // bytes makes init throw InvalidAlgorithmParameterException.
        IvParameterSpec m_ivspec = null;
        if(!ecb) {
            //使用CBC模式，初始化向量
            m_ivspec = new IvParameterSpec(initViBytes);
        }
        String transformation = "AES/" + (ecb ? "ECB" : "CBC") + "/PKCS5Padding";
        Cipher cipher = Cipher.getInstance(transformation);
        if (isEncrypt){
            cipher.init(Cipher.ENCRYPT_MODE,keyspec,m_ivspec);
        }else{
            cipher.init(Cipher.DECRYPT_MODE, keyspec, m_ivspec);
            // Decryption returns here. Base64.DEFAULT accepts wrapped input, and a wrong key or IV
            // surfaces as an exception from doFinal rather than as garbled text.
            return new String(cipher.doFinal(Base64.decode(val, Base64.DEFAULT)), "UTF-8");
        }
        // Only the encrypt path reaches this point. NO_WRAP keeps the Base64 result on a single
        // line.
        byte[] encivData = val.getBytes("UTF-8");
        return Base64.encodeToString(cipher.doFinal(encivData), Base64.NO_WRAP);
    }

    /**
     * Always encrypts in CBC, so iv must be non-null-safe input of exactly 16 UTF-8 bytes or init
     * fails.
     */
    public static String encryptAesCbc(String value, String key, String iv) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return encryptAes(value, key, iv, true, false);
    }


    /**
     * Each character is picked uniformly from the 62 in str, since nextInt(62) returns 0 to 61.
     * Length 0 gives an empty string, and a negative length throws from the StringBuilder
     * constructor.
     */
    public static String randomString(int length) {
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for(int i = 0; i < length; i++) {
            int num = random.nextInt(62);
            char ch = str.charAt(num);
            sb.append(ch);
        }
        return sb.toString();
    }
}
