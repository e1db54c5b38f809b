package com.tortetec.util;

public class Util {

    /** True while MainActivity is open; ConnectionActivity starts no handshake then. */
    public static boolean isEnterMain = false;
}
