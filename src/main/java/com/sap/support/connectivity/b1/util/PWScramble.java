/*
 * XORs each character with an entry of a 64-entry key table, mixed with a term built from the
 * numeric key and the character's position. The key string is parsed as a decimal integer. Since
 * XOR undoes itself, scrambling non-empty output again with the same key gives back the input. The
 * char array overload changes its argument in place.
 */
package com.sap.support.connectivity.b1.util;

import java.io.UnsupportedEncodingException;

public class PWScramble {
    // Scramble key table, 64 entries
    private static final int[] kt = new int[64];

    private static final int KT_ENTRIES = 64;
    private static final int KT_MASK = KT_ENTRIES - 1;

    public static char[] scramble(final String sData, String iKey) throws UnsupportedEncodingException {
        char[] ipData = sData.toCharArray();
        return scramble(ipData, iKey);
    }

    public static char[] scramble(char[] ipData, String iKey) throws UnsupportedEncodingException {
        return scramble(ipData, ipData.length, Integer.parseInt(iKey));
    }

    private static char[] scramble(char[] ipData, final int iDataLen, final int iKey) {
        // Gives the starting table index, masked to 0..63 below; for example, key 3 gives 3 ^ 0 ^
        // 6 = 5.
        int kti = iKey ^ (iKey >> 5) ^ (iKey << 1);
        kti = kti & KT_MASK;
        for (int i = 0; i < iDataLen; i++) {
            int keyvalue = kt[kti];
            // Only the low byte of the position term is used; for example, key 3 at i = 2 gives
            // 3*4 - 2 = 10.
            keyvalue ^= (iKey * i * i - i) & 0xff;
            ipData[i] ^= keyvalue;

            kti++;
            kti = kti & KT_MASK;
        }
        // Empty input returns a one-character array holding a space, not an empty array.
        if (ipData.length < 1) {
            final char[] c = { ' ' };
            ipData = c;
        }
        return ipData;
    }
}
