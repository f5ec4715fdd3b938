/*
 * Tracks locally stored mini-program packages: a JSON map from mpKey to an info object is kept in
 * shared preferences and mirrored in a static field, while package files sit under
 * packDir/mpKey/version. getLocalPackPath resolves a directory from the stored entry; when the
 * entry is missing, or its version directory is gone, it drops the entry and scans the mpKey
 * directory for the highest version name. getLMAPackageInfo returns the stored entry, or else
 * builds one from the mpInfo block of manifest.json in the scanned directory. saveLMAPackageInfo
 * and removeLMAPackageInfo reload the preference string before editing it and write the whole map
 * back.
 */
package com.wellebex.update;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonStreamParser;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.JSONUtil;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class LMAPackManager {
    /**
     * Created on the first getInstance call, which is also when the stored map is first loaded
     * into packJson.
     */
    private static LMAPackManager instance;
    private static final String TAG = LMAPackManager.class.getSimpleName();
    private static final String PREF_KEY = "json_lma_packages"; //本地已存在的小程序信息
    private static String packDir = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "stream"; //小程序包管家根目录
    /**
     * Shared by the static save, remove and has methods and the instance lookups, so every caller
     * sees the map last loaded or written.
     */
    private static JSONObject packJson = new JSONObject();

    private LMAPackManager(){
        // Loads the persisted mpKey map once, when the singleton is built; the null check leaves
        // an empty map if nothing usable comes back.
        packJson = parseJsonString(SharedPreferencesManager
                .getStringPreferenceSaveValue(PREF_KEY));
        if (packJson == null) {
            packJson = new JSONObject();
        }
    }

    public static LMAPackManager getInstance(){
        if (instance == null) {
            instance = new LMAPackManager();
        }
        return instance;
    }

    /**
     * 设置小程序包管家根目录，如果外部没有设置，则以默认的路径为准
     * @param packDir 小程序包存放的根目录，其下按 mpKey/version 分级存放
     */
    public void setPackDir(String packDir){
        // An empty or null argument restores the default root, and because packDir is static the
        // change affects every later path lookup.
        if (!TextUtils.isEmpty(packDir)) {
            LMAPackManager.packDir = packDir;
        } else {
            LMAPackManager.packDir = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "stream";
        }
    }

    /**
     * 读取manifest.json文件
     * @return manifest.json内容的JSONObject, 读取失败返回null
     */
    public JSONObject loadManifest(String filename){
        InputStream in = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filename);
            in = new BufferedInputStream(fis);
            JsonStreamParser parser = new JsonStreamParser(new InputStreamReader(fis));
            // Only the first top-level JSON value in the file is read; anything after it is
            // ignored.
            JsonElement obj = parser.next();
            // The Gson element is converted to org.json by printing it and parsing the text again;
            // a missing, empty or malformed file ends in the catch and a null return.
            return new JSONObject(obj.toString());
        } catch (Exception e) {
            LogUtils.w(TAG, "loadManifest " + filename + " failed!");
        } finally {
            // Closing in finally releases the streams on both the success and failure returns;
            // errors while closing are ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {

                }
            }
        }
        return null;
    }

    /**
     * 查询一个本地小程序包的信息
     *      兼容sp中没有存储此小程序的版本号信息,但在管家目录中存有此小程序包的情况
     * @param mpKey 小程序的标识串
     * @return 小程序信息的JSONObject对象, "mpKey","version","showName","icon","introduction"
     *          如果此小程序包没有,则返回值为null
     */
    public JSONObject getLMAPackageInfo(String mpKey){
        JSONObject packInfo = null;

        // A stored entry wins, and the manifest is read only when the preferences have no entry
        // for this mpKey.
        if (hasLMAPackage(mpKey)) {
            packInfo = packJson.optJSONObject(mpKey);

        } else {
            // Because hasLMAPackage was false, this resolves by scanning for the highest version
            // directory; a found path already ends with a separator, so manifest.json is appended
            // directly.
            String packPath  = getLocalPackPath(mpKey);
            File manifestFile = new File(packPath + "manifest.json");
            if (manifestFile.exists()) {
                JSONObject manifestJsonObject = loadManifest(manifestFile.getAbsolutePath());
                if (manifestJsonObject != null && manifestJsonObject.has("mpInfo")) {
                    JSONObject packInfoJsonObject = manifestJsonObject.optJSONObject("mpInfo");
                    // An entry is built only when the mpInfo block yields both mpKey and version;
                    // the other three fields are copied with optString.
                    if (packInfoJsonObject != null && JSONUtil.toString(packInfoJsonObject, "mpKey") != null
                            && JSONUtil.toString(packInfoJsonObject, "version") != null) {
                        JSONObject manifestInfo = new JSONObject();
                        try {
                            manifestInfo.put("mpKey", JSONUtil.optString(packInfoJsonObject, "mpKey"));
                            manifestInfo.put("version", JSONUtil.optString(packInfoJsonObject, "version"));
                            manifestInfo.put("showName", JSONUtil.optString(packInfoJsonObject, "showName"));
                            manifestInfo.put("icon", JSONUtil.optString(packInfoJsonObject, "icon"));
                            manifestInfo.put("introduction", JSONUtil.optString(packInfoJsonObject, "introduction"));
                        } catch (JSONException e) {
                            LogUtils.i(TAG, "getLMAPackageInfo: make jsonObject fail");
                        }
                        // The built info is returned but not saved, so the next call reads the
                        // manifest again.
                        packInfo = manifestInfo;  //包含五项内容, "mpKey","version","showName","icon","introduction"
                    }
                }
            }
        }

        //记录此小程序包信息的获取情况
        LogUtils.i(TAG, "本地小程序信息 mpKey=" + mpKey + "信息:" +
                (packInfo == null ? "null" : packInfo.toString()));
        return packInfo;
    }

    /**
     * 存储小程序包信息
     * @param mpKey 小程序标识
     * @param packJson 小程序包信息
     */
    public static void saveLMAPackageInfo(String mpKey, JSONObject packJson) {
        // Re-reading the preferences first keeps entries written since the last load and refreshes
        // the static cache before the edit.
        LMAPackManager.packJson = parseJsonString(SharedPreferencesManager
                .getStringPreferenceSaveValue(PREF_KEY));
        if (LMAPackManager.packJson == null) {
            LMAPackManager.packJson = new JSONObject();
        }

        try{
            // put replaces any earlier entry for mpKey, and in org.json a null value removes the
            // key instead; the parameter shadows the static field, hence the class-qualified name.
            LMAPackManager.packJson.put(mpKey, packJson);
            String packStr = LMAPackManager.packJson.toString();
            // The whole map is rewritten as one string on every save.
            SharedPreferencesManager.setPreferenceValue(PREF_KEY, packStr);
            LogUtils.i(TAG,"保存小程序信息 mpKey=" + mpKey + "信息:" + packStr);
        } catch (Exception e) {
            LogUtils.e(TAG, "保存小程序信息失败 mpKey=" + mpKey + "信息:" +
                    (packJson == null ? "" : packJson.toString()));
        }
    }

    /**
     * 删除指定小程序信息
     * @param mpKey 小程序标识
     */
    public static void removeLMAPackageInfo(String mpKey) {
        LMAPackManager.packJson = parseJsonString(SharedPreferencesManager
                .getStringPreferenceSaveValue(PREF_KEY));
        if (LMAPackManager.packJson == null) {
            LMAPackManager.packJson = new JSONObject();
        }

        try{
            // Removing a key that is not present changes nothing, but the map is still written
            // back.
            LMAPackManager.packJson.remove(mpKey);
            String packStr = LMAPackManager.packJson.toString();
            SharedPreferencesManager.setPreferenceValue(PREF_KEY, packStr);
            LogUtils.i(TAG,"删除小程序信息 mpKey=" + mpKey + "信息:" + packStr);
        } catch (Exception e) {
            LogUtils.e(TAG, "删除小程序信息失败 mpKey=" + mpKey);
        }
    }

    /**
     * 是否存在mpKey 对应的小程序包信息
     * @param mpKey 小程序标识
     */
    public static boolean hasLMAPackage(String mpKey){
        // Checks only the in-memory map, not the disk, so it can report true for a package whose
        // files were deleted; getLocalPackPath handles that case.
        if(!TextUtils.isEmpty(mpKey)){
            return packJson != null && packJson.has(mpKey);
        } else {
            return false;
        }
    }

    /**
     * 得到本地此mpKey对应小程序包的存放路径
     * @param mpKey 小程序标识
     */
    public String getLocalPackPath(String mpKey){
        // The empty string means no package directory was found and is what every failure path
        // returns.
        String localPackPath = "";
        try {
            if ( TextUtils.isEmpty(mpKey)) {
                return localPackPath;
            }
            if (packJson != null && packJson.has(mpKey)) {
                //1.首先判断是否存在已保存的数据.
                JSONObject packInfo = packJson.optJSONObject(mpKey);
                String savedMpKey = "";
                String version = "";
                if(packInfo != null){
                    savedMpKey = packInfo.optString("mpKey", "");
                    version = packInfo.optString("version", "");
                }
                if(!TextUtils.isEmpty(savedMpKey) && !TextUtils.isEmpty(version)){
                    //2.然后判断该版本的缓存文件是否存在,如果存在，则直接使用该缓存文件
                    File versionDir = new File(packDir + File.separator + savedMpKey + File.separator + version + File.separator);
                    // Example: packDir "/d/stream", stored mpKey "abc" and version "1.2.0" check
                    // "/d/stream/abc/1.2.0/" and, if it exists, return that path.
                    if(versionDir.exists()){
                        localPackPath = packDir + File.separator + mpKey +  File.separator + version + File.separator;
                        LogUtils.i(TAG, "此mpKey=" + mpKey + "version=" + version + " 对应的缓存文件存在，直接使用缓存文件" + "\n" + "  标记:Local, dir=" + localPackPath);
                        return localPackPath;
                    }else{
                        //2.1存在信息，但是缓存文件不存在的情况处理,直接清除信息
                        LogUtils.i(TAG, "此mpKey=" + mpKey + "version=" + version + " 对应的信息存在但缓存文件不存在!" + "\n" +"  标记:Local, dir=" + packDir + File.separator + savedMpKey + File.separator + version + File.separator + ".\n 尝试获取本地最新版本");
                        // The stale entry is dropped from the preferences and the cache before
                        // scanning, so later hasLMAPackage calls report false for it.
                        removeLMAPackageInfo(mpKey);
                        return findLatestLocalPath(mpKey);
                    }
                }
            }else{
                // 2. 如果本地没有存储此缓存文件的信息，则直接遍历管家目录查找最新版本
                return findLatestLocalPath(mpKey);
            }
        } catch (Exception e){
            // Any exception here falls through to return the empty string.
            e.printStackTrace();
        }
        return localPackPath;
    }

    /**
     * 查找本地最新包的路径
     * @param mpKey
     * @return 返回本地最新包的路径
     */
    private String findLatestLocalPath(String mpKey) {
        //1.直接读取该包下面的所有缓存文件,并进行版本求大
        File file = new File(packDir + "/" + mpKey);
        // Proceeds only when the mpKey directory exists and lists at least one entry; otherwise it
        // logs and returns the empty string.
        if(file.exists() && file.isDirectory() && file.listFiles() != null
                && file.listFiles().length > 0){
            // Only subdirectories are kept, and their names are treated as version strings.
            File[] files = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // 只保留版本目录
                    return pathname.isDirectory();
                }
            });
            String maxVersionFile = files[0].getName();
            for(File tempFile : files){
                String tempFileName = tempFile.getName();
                // A name replaces the running maximum only when compareVersion returns 1, so ties
                // keep the earlier name; for example, with dirs "1.0" then "2.0", if
                // compareVersion("2.0", "1.0") is 1, "2.0" is chosen.
                if (BaseTool.compareVersion(tempFileName, maxVersionFile) == 1) {
                    maxVersionFile = tempFileName;
                }
            }
            // The chosen directory is checked again before its path, ending in a separator, is
            // returned.
            if(new File(packDir + File.separator + mpKey +  File.separator + maxVersionFile).exists()){
                String localPackPath = packDir + File.separator + mpKey +  File.separator + maxVersionFile + File.separator;
                LogUtils.i(TAG, "此mpKey="+ mpKey +"本地最新版本version="+ maxVersionFile +" 对应的缓存文件存在，直接使用缓存文件" + "\n" +"  标记:Local, dir=" + localPackPath);
                return localPackPath;
            }
        }
        LogUtils.e(TAG, "获取小程序本地路径: 此mpKey="+ mpKey +"不存在相关小程序包! ");
        return "";
    }

    /**
     * parseJsonString: 将String字符串转换成JsonObject
     *
     * @param strData
     * @return 返回类型 JSONObject
     */
    public static JSONObject parseJsonString(String strData) {
        // Starting with an empty object means a JSONException yields an empty map rather than
        // null.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData = new JSONObject(strData);
        } catch (JSONException e) {
            LogUtils.e(TAG, "transStringToJson failed, origin string:" + strData);
        }
        return jsonData;
    }
}
