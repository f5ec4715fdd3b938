package com.wellebex.base;

import android.content.Context;
import android.os.Build;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.Tool;

/**
 * The host information the trade server's supervision asks of a client: collected from the
 * device, with which of its fields could be read (integrity) and whether any is missing.
 */
public class HsSysInfoUtils {
    private static final HsSysInfoUtils INSTANCE = new HsSysInfoUtils();

    private String sysInfo = "";
    private String sysInfoIntegrity = "";
    private String abnormalType = "";

    public static HsSysInfoUtils getInstance() {
        return INSTANCE;
    }

    /** Reads model, system version, IP, MAC and disk id: sysInfo joins them with "|". */
    public void collect(Context context) {
        String[] fields = {Build.MODEL, "Android " + Build.VERSION.RELEASE, Tool.getLocalIpAddress(), Tool.getMacInfo(),
                HsConfiguration.getInstance().getRuntimeConfig().getDiskSerialId()};
        StringBuilder info = new StringBuilder();
        StringBuilder integrity = new StringBuilder();
        for (String field : fields) {
            if (info.length() > 0) {
                info.append('|');
            }
            info.append(field == null ? "" : field);
            integrity.append(Tool.isEmpty(field) ? '0' : '1');
        }
        sysInfo = info.toString();
        sysInfoIntegrity = integrity.toString();
        abnormalType = sysInfoIntegrity.contains("0") ? "1" : "0";
    }

    public String getSysInfo() {
        return sysInfo;
    }

    public String getSysInfoIntegrity() {
        return sysInfoIntegrity;
    }

    public String getAbnormalType() {
        return abnormalType;
    }
}
