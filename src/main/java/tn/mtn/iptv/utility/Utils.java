/*
 * Gathers the device identifiers that the login sends and builds its check hash. The MAC comes
 * from the first eth or wlan interface that has a six-byte address, and falls back to the fixed
 * value Android reports when the address is hidden. The serial falls back to ANDROID_ID, and the
 * device name avoids repeating the maker. It also formats unix seconds as a local date and time.
 */
package tn.mtn.iptv.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
    /** What Android answers when the hardware address can't be read. */
    private static final String NO_MAC = "02:00:00:00:00:00";

    /** The hardware address of the wired or Wi-Fi interface, as AA:BB:CC:DD:EE:FF. */
    public static String getMacAddr() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] bytes = nif.getHardwareAddress();
                // Only interfaces named like eth0 or wlan1 count. Others, such as lo, and any
                // without a six-byte hardware address are skipped.
                if (bytes == null || bytes.length != 6 || !nif.getName().matches("(eth|wlan)\\d+"))
                    continue;
                StringBuilder mac = new StringBuilder();
                for (byte b : bytes)
                    mac.append(String.format("%02X:", b));
                // Each byte prints as two uppercase hex digits plus a colon, e.g. 0x0A gives
                // "0A:", and the final colon is cut off.
                return mac.substring(0, mac.length() - 1);
            }
        } catch (Exception e) {
            // Any failure, including a null interface enumeration reaching Collections.list, ends
            // in NO_MAC.
            e.printStackTrace();
        }
        return NO_MAC;
    }

    /**
     * Gives the same result as the no-argument overload.
     */
    public static String getMacAddr(Context context) {
        return getMacAddr();
    }

    @SuppressLint("HardwareIds")
    public static String getSerialNumber(Context context) {
        String serial = Build.SERIAL;
        if (serial == null || serial.equals(Build.UNKNOWN))
            serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return serial;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check ignores case, e.g. maker "abc" with model "ABC X1" gives "ABC X1", not
        // "abc ABC X1".
        if (model.toLowerCase(Locale.ROOT).startsWith(manufacturer.toLowerCase(Locale.ROOT)))
            return model;
        return manufacturer + " " + model;
    }

    /** The MD5 digest, in hex, of the four values that the login request sends. */
    public static String GetHash(String mac, String sn, String model, String code) {
        try {
            // The values are joined without separators in the order mac, sn, model, code and
            // encoded as UTF-8. %02x then gives two lowercase hex digits per byte, 32 characters
            // for MD5's 16 bytes.
            byte[] digest = MessageDigest.getInstance("MD5").digest((mac + sn + model + code).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The date and time of a unix time (in seconds), in the device's time zone. */
    public static String getDateCurrentTimeZone(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        format.setTimeZone(TimeZone.getDefault());
        // Seconds are multiplied by 1000 for Date's milliseconds; e.g. 60 is one minute past the
        // epoch in UTC, shown in the device zone.
        return format.format(new Date(timestamp * 1000));
    }
}
