package com.wellebex.common.utils;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.widget.toast.HsToast;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Small helpers of the app.
 */
public final class Tool {
    private Tool() {
    }

    /** Density-independent pixels to pixels of this display. */
    public static int dpToPx(float dp) {
        return (int) (dp * HsConfiguration.getInstance().getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void showToast(String msg) {
        HsToast.makeText(HsConfiguration.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmptyString(String text) {
        return isEmpty(text);
    }

    public static boolean isZero(double value) {
        return Math.abs(value) < 1e-7;
    }

    /** Whether two URLs share scheme, host and port (a web page's origin); false when either is null. */
    public static boolean isSameOrigin(String url, String other) {
        if (url == null || other == null) {
            return false;
        }
        Uri a = Uri.parse(url), b = Uri.parse(other);
        return String.valueOf(a.getScheme()).equalsIgnoreCase(String.valueOf(b.getScheme()))
                && String.valueOf(a.getHost()).equalsIgnoreCase(String.valueOf(b.getHost())) && a.getPort() == b.getPort();
    }

    /** Rates of the screen's width and height, in pixels: [width * widthRate, height * heightRate]. */
    public static List<Integer> getScreenSize(Context context, double widthRate, double heightRate) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        List<Integer> size = new ArrayList<Integer>();
        size.add((int) (dm.widthPixels * widthRate));
        size.add((int) (dm.heightPixels * heightRate));
        return size;
    }

    /**
     * Compares dotted versions part by part as numbers ("6.1.10" is above "6.1.9"); a missing or
     * non-numeric part counts as 0. Negative when version is below other.
     */
    public static int compareVersion(String version, String other) {
        return BaseTool.compareVersion(version, other);
    }

    /** Deletes a file or a directory with all it holds. */
    public static void deleteFile(File file) {
        GmuUtils.deleteFile(file);
    }

    /** Drops the cookies the web pages stored. */
    public static void clearCookies() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** Whether the code info names no security (a blank code). */
    public static boolean isBlankCode(CodeInfo codeInfo) {
        return codeInfo.getCode().trim().isEmpty();
    }

    /** A contract code as the trade and quote views compare it: the first word, upper case. */
    public static String normalizeCode(String code) {
        String trimmed = code == null ? "" : code.trim();
        int space = trimmed.indexOf(' ');
        return (space < 0 ? trimmed : trimmed.substring(0, space)).toUpperCase();
    }

    /** The first host:port of a trade server list, without blanks. */
    public static String formatTradeServer(String tradeServer) {
        return tradeServer.split("[,;]")[0].replace(" ", "");
    }

    public static String getMacAddress() {
        WifiManager wifi = (WifiManager) HsConfiguration.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    /** The MAC address as the server's station info takes it: hex digits, no separators. */
    public static String getMacInfo() {
        return getMacAddress().replace(":", "").toUpperCase();
    }

    /** The device's first IPv4 address that is not the loopback. */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            HsLog.debug("Tool", "no network address: " + e.getMessage());
        }
        return "127.0.0.1";
    }
}
