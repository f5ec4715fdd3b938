/*
 * Small helpers: the app's private files directory as a path, recursive deletion of a file tree,
 * and the JSON error record that error pages read.
 */
package com.wellebex.gmubase.utils;

import com.wellebex.gmubase.manager.HybridCore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * GMU 通用工具：沙箱目录、文件删除、错误信息
 */
public class GmuUtils {
    /** 应用沙箱目录（应用私有文件目录），结尾不带斜杠 */
    public static String getSandBoxPathNoSlash() {
        return HybridCore.getInstance().getContext().getFilesDir().getAbsolutePath();
    }

    /** Deletes a file, or a directory with everything under it. */
    public static boolean deleteFile(File file) {
        // Children go first because File.delete fails on a non-empty directory; listFiles is null
        // for a plain file, which ends the recursion, and only the top entry's result is returned.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /** 错误页通过 getErrorInfo 取得的错误信息 */
    public static JSONObject getErrorInfoJSON(String gmuErrorCode, String sysErrorCode, String sysErrorMsg) {
        JSONObject json = new JSONObject();
        try {
            json.put("gmuErrorCode", gmuErrorCode);
            json.put("sysErrorCode", sysErrorCode);
            json.put("sysErrorMsg", sysErrorMsg);
        } catch (JSONException e) {
            LogUtils.e("GmuUtils", e.getMessage());
        }
        return json;
    }
}
