/*
 * Wraps javax.crypto and MessageDigest in three static helpers: symmetric encryption, the matching
 * decryption and a hex digest. The password's UTF-8 bytes serve directly as the raw key for the
 * named algorithm, so decryption only recovers the plaintext when it gets the same password and
 * method. Each caught checked exception is reported and turns into a null result. Unchecked
 * exceptions, such as the one raised by a null argument, are not caught.
 */
package net.torlevo.idev.ezui.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class HdCipher {

    public static byte[] encrypt(String content, String password, String method) {
        try {
            // The key length must suit the algorithm, for example 16, 24 or 32 bytes for AES.
            // Otherwise init throws InvalidKeyException and the method returns null.
            byte[] keyData = password.getBytes("utf-8");
            Key k = new SecretKeySpec(keyData, method);
            // The same method string serves as both the key algorithm name and the Cipher
            // transformation. A bare name such as AES therefore leaves the mode and padding to the
            // provider's defaults.
            Cipher cipher = Cipher.getInstance(method);
            cipher.init(Cipher.ENCRYPT_MODE, k);
            // The plaintext is encoded with the platform default charset, while the key uses
            // UTF-8. decrypt returns raw bytes, so the caller must decode them with that same
            // default charset.
            return cipher.doFinal(content.getBytes());
        } catch (IllegalBlockSizeException ex) {
            Logger.getLogger(HdCipher.class.getName()).log(Level.SEVERE, null, ex);
        } catch (BadPaddingException ex) {
            Logger.getLogger(HdCipher.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvalidKeyException ex) {
            Logger.getLogger(HdCipher.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(HdCipher.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchPaddingException ex) {
            Logger.getLogger(HdCipher.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(HdCipher.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Reached only after one of the caught exceptions above has been logged.
        return null;
    }

    public static byte[] decrypt(byte[] ctext, String password, String method) {
        try {
            byte[] keyData = password.getBytes("utf-8");
            Key k = new SecretKeySpec(keyData, method);
            Cipher cipher = Cipher.getInstance(method);
            // An invalid key is printed and gives null, as the other failures do.
            try {
                cipher.init(Cipher.DECRYPT_MODE, k);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                return null;
            }
            // A wrong key or corrupted data usually surfaces here as BadPaddingException in padded
            // modes. A length that is not a multiple of the block size gives
            // IllegalBlockSizeException. Both end in null.
            return cipher.doFinal(ctext);
        } catch (IllegalBlockSizeException ex) {
            Logger.getLogger(HdCipher.class.getName()).log(Level.SEVERE, null, ex);
        } catch (BadPaddingException ex) {
            Logger.getLogger(HdCipher.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(HdCipher.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchPaddingException ex) {
            Logger.getLogger(HdCipher.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(HdCipher.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    public static String getMD(String origin, String method) {
        try {

            // An unknown algorithm name throws NoSuchAlgorithmException, which is logged, and the
            // method returns null.
            MessageDigest digest = MessageDigest.getInstance(method);
            byte[] bytes = digest.digest(origin.getBytes("utf-8"));

            // 摘要转换为大写十六进制字符串
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF turns the signed byte into 0 to 255, so byte -1 gives ff
                // rather than ffffffff. A one-digit result, such as a for 10, is padded to 0a.
                String part = Integer.toHexString(0xFF & bytes[i]);
                if (part.length() == 1) {
                    part = "0" + part;
                }
                sb.append(part);

            }
            // Each byte yields exactly two characters, so a 16-byte MD5 digest gives 32 characters
            // and SHA-256 gives 64.
            return sb.toString().toUpperCase();
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(HdCipher.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(HdCipher.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

}
