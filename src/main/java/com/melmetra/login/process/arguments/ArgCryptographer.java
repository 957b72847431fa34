package com.melmetra.login.process.arguments;

import com.sun.crypto.provider.SunJCE;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * The Cryptographer class encrypts and decrypts password for later use; it
 * contains several public functions, which turn a clear-text password into an
 * encrypted one, and vice-versa. Values encrypted with an encoding (encrypt
 * uses UTF-8) carry the SCHEME prefix, which also selects UTF-8 when
 * decrypting back to a string; localEncrypt's platform bytes go without it.
 */
public class ArgCryptographer
{
    /**
     * Hex output uses only 0-9 and a-f, so this prefix cannot be confused with the start of a
     * ciphertext.
     */
    public static final String SCHEME = "{1}";

    /**
     * Encrypts the UTF-8 bytes of the given string with PBEWithMD5AndDES and
     * returns them hex encoded, prefixed with SCHEME.
     * 
     * @param src
     *            - string - the password to be encrypted
     * @return String - the encrypted password or null if failed to encrypt
     */
    public static String encrypt(final String src)
    {
        return encrypt(src, "UTF-8");
    }

    /**
     * Uses the platform default charset and omits SCHEME, so decrypt reads the bytes back with the
     * default charset of the decrypting process.
     */
    public static String localEncrypt(final String src)
    {
        return encrypt(src, null);
    }

    /**
     * A null encoding selects the platform charset. Returns null for an unsupported encoding or a
     * cipher failure, and a null src throws.
     */
    public static String encrypt(final String src, final String encoding)
    {
        final byte[] cleartext;
        if (encoding != null)
        {
            try
            {
                cleartext = src.getBytes(encoding);
            }
            catch (UnsupportedEncodingException x)
            {
                x.printStackTrace();
                return null;
            }
        }
        else
        {
            cleartext = src.getBytes();
        }

        String encrypted = encryptRaw(cleartext);

        if (encrypted != null && encoding != null)
        {
            // prepend the encryption scheme prefix; platform bytes go without it, so that decrypt
            // reads them with the platform charset
            encrypted = SCHEME + encrypted;
        }
        return encrypted;
    }

    /**
     * Always prefixed. The result is meant for decryptRaw, since decrypt would turn the bytes into
     * UTF-8 text.
     */
    public static String encrypt(final byte[] src)
    {
        String encrypted = encryptRaw(src);
        if (encrypted != null)
        {
            // prepend the encryption scheme prefix
            encrypted = SCHEME + encrypted;
        }
        return encrypted;
    }

    /**
     * Every failure is printed and yields null, which the public encrypt methods pass on without a
     * prefix.
     */
    private static String encryptRaw(final byte[] cleartext)
    {
        // Security.addProvider returns -1 and changes nothing once a provider of that name is
        // installed, so repeated calls leave one instance.
        Security.addProvider(new SunJCE());
        String encrypted = null;

        // pre-defined salt
        byte salt[] = getSalt();

        // iteration count
        int count = 20;

        // Salt, iteration count and passphrase must be identical in decryptRaw. Changing any of
        // them makes earlier encrypted arguments undecryptable.
        PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, count);

        final char[] passwd = getPasswd();
        PBEKeySpec pbeKeySpec;
        try
        {
            pbeKeySpec = new PBEKeySpec(passwd);
            SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            pbeCipher.init(Cipher.ENCRYPT_MODE, pbeKey, pbeParamSpec);
            byte[] ciphertext = pbeCipher.doFinal(cleartext);
            encrypted = bytesToHexString(ciphertext);
        }
        catch (InvalidKeyException e)
        {
            System.out.println("Error encrypting password, key not valid!");
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            System.out.println("Error encrypting password, Algorithem not provided by security provide!");
            e.printStackTrace();
        }
        catch (Exception e)
        {
            System.out.println("Error encrypting password, could not encrypt password!");
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * Decrypts a value produced by encrypt; values with the SCHEME prefix are
     * decoded as UTF-8, others with the platform charset.
     *
     * @param src
     *            - string - the password to be decrypted
     * @return String - the decrypted password or null if failed to decrypt
     */
    public static String decrypt(final String src)
    {
        final byte ct[] = decryptRaw(src);
        if (ct == null)
        {
            // decryptRaw has reported the failure
            return null;
        }
        String clearString = null;
        if (src.startsWith(SCHEME))
        {
            try
            {
                clearString = new String(ct, "UTF-8");
            }
            catch (UnsupportedEncodingException x)
            {
                x.printStackTrace();
            }
        }
        else
        {
            clearString = new String(ct);
        }
        return clearString;
    }

    /**
     * Returns null on a cipher failure such as a wrong key or bad padding. Hex decoding runs
     * outside the try, so malformed hex throws to the caller.
     */
    public static byte[] decryptRaw(final String src)
    {
        String encrypted = src;
        if (encrypted.startsWith(SCHEME))
        {
            encrypted = encrypted.substring(SCHEME.length());
        }

        byte ct[] = null;
        byte[] ciphertext = hexStringToBytes(encrypted);

        Security.addProvider(new SunJCE());

        // pre-defined salt
        byte salt[] = getSalt();

        // iteration count
        int count = 20;

        PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, count);

        final char[] passwd = getPasswd();
        PBEKeySpec pbeKeySpec;
        SecretKeyFactory keyFac;
        SecretKey pbeKey;
        try
        {
            pbeKeySpec = new PBEKeySpec(passwd);
            keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            pbeKey = keyFac.generateSecret(pbeKeySpec);
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            pbeCipher.init(Cipher.DECRYPT_MODE, pbeKey, pbeParamSpec);
            ct = pbeCipher.doFinal(ciphertext);
        }
        catch (InvalidKeyException e)
        {
            System.out.println("Error decrypting password, key not valid!");
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            System.out.println("Error decrypting password, Algorithem not provided by security provide!");
            e.printStackTrace();
        }
        catch (Exception e)
        {
            System.out.println("Error decrypting password, could not decrypt password!");
            e.printStackTrace();
        }
        return ct;
    }

    /**
     * Gives two lowercase hex digits per byte, e.g. {0x0a, -1} gives 0a80. An empty array gives an
     * empty string.
     */
    private static String bytesToHexString(final byte[] ba)
    {
        String temp = "";
        for (int x = 0; x < ba.length; x++)
        {
            temp += byteToHex(ba[x]);
        }
        return temp;
    }

    /**
     * Reads two characters at a time. An empty string gives an empty array, and an odd length
     * makes the last substring run past the end and throw.
     */
    private static byte[] hexStringToBytes(final String s)
    {
        final List<Byte> alb = new ArrayList<Byte>();
        int first = 0;
        for (int x = 2; x < s.length() + 2; x = x + 2)
        {
            alb.add(hexToByte(s.substring(first, x)));
            first = x;
        }
        final byte[] b = new byte[alb.size()];
        for (int x = 0; x < alb.size(); x++)
        {
            b[x] = alb.get(x).byteValue();
        }
        return b;
    }

    // negative bytes are mapped to 128..255 (127 + |value|), others are zero-padded
    private static String byteToHex(final byte bt)
    {
        // This is not two's complement: -1 becomes 128 (80) and -128 becomes 255 (ff), so every
        // byte yields exactly two digits.
        if (bt < 0)
        {
            final int b = 127 + (bt * -1);
            return Integer.toHexString(b);
        }
        else if (bt < 16)
        {
            return "0" + Integer.toHexString(bt);
        }
        else
        {
            return Integer.toHexString(bt);
        }
    }

    // inverse of byteToHex
    private static byte hexToByte(final String src)
    {
        // This is the inverse mapping, e.g. 80 gives -(128 - 127) = -1 and ff gives -128. Non-hex
        // input throws NumberFormatException.
        if (Integer.parseInt(src, 16) > 127)
        {
            return (byte) ((Integer.parseInt(src, 16) - 127) * -1);
        }
        else
        {
            return (byte) Integer.parseInt(src, 16);
        }
    }

    private static char[] getPasswd()
    {
        return "PBE_PASSPHRASE_PLACEHOLDER".toCharArray();
    }

    private static byte[] getSalt()
    {
        return new byte[] { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 };
    }

}
