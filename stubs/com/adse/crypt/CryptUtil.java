package com.adse.crypt;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Stand-in for the camera maker's crypt library, which can't be had here. It makes real random
 * challenges but holds no key, so its device check refuses every reply.
 */
public class CryptUtil {

    private static final SecureRandom random = new SecureRandom();

    /** A fresh random challenge. */
    public static String random() {
        return new BigInteger(64, random).toString(16);
    }

    /** The maker's device check: without the maker's key no reply passes. */
    public static boolean check(String challenge, String reply) {
        return false;
    }
}
