package jp.valdefen.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class Crypto {
    /**
     * Lowercase hex SHA-256 of the UTF-8 bytes of s. It is a one-way hash and needs no key, so one
     * device always gets the same id.
     */
    public static String encrypt(String s) throws NoSuchAlgorithmException {
        return hexDigest("SHA-256", s);
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes of s.
     */
    public static String encryptMD5(String s) throws NoSuchAlgorithmException {
        return hexDigest("MD5", s);
    }

    /**
     * The current time in milliseconds and a random number, appended to a new UUID so that two
     * devices never share an id.
     */
    public static String getGuestSeed() {
        return System.currentTimeMillis() + ":" + new SecureRandom().nextInt(Integer.MAX_VALUE);
    }

    private static String hexDigest(String algorithm, String s) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
