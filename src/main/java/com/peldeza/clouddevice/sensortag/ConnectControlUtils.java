/*
 * Packs connection and timing parameters into 8-byte values for writing to the device. Each getter
 * turns four of the mutable static fields into 4-digit hex (the low 16 bits of each) and joins
 * them into 16 hex characters. hexToBytes then parses that string back to front, so the field
 * written last lands first in the array and each field comes out low byte first. Callers set the
 * statics before calling a getter.
 */
package com.peldeza.clouddevice.sensortag;

import android.util.Log;

import java.math.BigInteger;

public final class ConnectControlUtils {

    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };
    public static boolean debugEnabled = true;
    public static boolean verboseEnabled = true;
    public static boolean testMode = false;
    public static int PHYLinkControlValue = 0;
    public static int controlFlags = 0;
    public static int connectMinInterval = 1600;
    public static int connectMaxInterval = 1600;
    public static int connectTimeout = 2400;
    public static int timingMinValue = 10;
    public static int timingMaxValue = 10;
    public static int retryCount = 100;
    public static int scanDurationMs = 900000;
    public static int syncTimeoutMs = 900000;

    /**
     * Keeps only the low 16 bits and fills the digits right to left: 1600 gives "0640", 2400 gives
     * "0960" and -1 gives "ffff".
     */
    private static String intToHex4(int i) {
        StringBuilder strBilder = new StringBuilder(4);
        strBilder.setLength(4);
        for (int pos = 3; pos >= 0; pos--) {
            strBilder.setCharAt(pos, HEX_DIGITS[i & 0xF]);
            i >>= 4;
        }
        return strBilder.toString();
    }

    public static byte[] getIntervalControlValue() {
        // With the defaults the string is "0960000006400640", which becomes bytes 40 06 40 06 00
        // 00 60 09. That is the max interval, min interval, flags, then timeout, each low byte
        // first.
        String connectInterval = intToHex4(connectTimeout) + intToHex4(controlFlags)
                + intToHex4(connectMinInterval) + intToHex4(connectMaxInterval);
        Log.d("Utils", "getUpdateConnectControlValue:" + HexFormatter.toHexString(hexToBytes(connectInterval),
                hexToBytes(connectInterval).length));
        return hexToBytes(connectInterval);
    }

    public static byte[] getTimingControlValue() {
        // Same layout as the interval value: the array holds timingMaxValue, timingMinValue,
        // PHYLinkControlValue, then retryCount, each low byte first.
        String timingControlstring = intToHex4(retryCount) + intToHex4(PHYLinkControlValue) +
                intToHex4(timingMinValue) + intToHex4(timingMaxValue);
        Log.d("Utils", "getUpdateConnectControlValue:" + HexFormatter.toHexString(
                hexToBytes(timingControlstring), hexToBytes(timingControlstring).length));
        return hexToBytes(timingControlstring);
    }

    // Parses a hex string into bytes, storing them in reverse order.
    private static byte[] hexToBytes(String str) {
        if (str.length() % 2 == 0) {
            byte[] bytes = new byte[str.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                int pos = i * 2;

                String section = str.substring(pos, pos + 2);
                // Each pair is a value from 0 to 255, and the byte cast wraps values above 127, so
                // "ff" is stored as -1. Odd-length input returns null instead of an array.
                String tmp = new BigInteger(section, 16).toString(10);

                bytes[bytes.length - 1 - i] = (byte) Integer.parseInt(tmp);
            }
            return bytes;
        } else {
            return null;
        }
    }
}
