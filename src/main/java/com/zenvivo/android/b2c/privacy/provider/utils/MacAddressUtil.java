/*
 * Finds the network interface named wlan0, matched without regard to case, and formats its
 * hardware address as lowercase two-digit hex bytes joined by colons. The first match decides the
 * result. A missing interface, a null address or any exception while listing the interfaces all
 * give "".
 */
package com.zenvivo.android.b2c.privacy.provider.utils;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The Wi-Fi interface's hardware address as "aa:bb:cc:dd:ee:ff", or "" when it can't be read.
 */
public class MacAddressUtil {
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] address = ni.getHardwareAddress();
                if (address == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    // A colon goes before every byte but the first, so the bytes {0x0a, 0xff}
                    // become "0a:ff".
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
