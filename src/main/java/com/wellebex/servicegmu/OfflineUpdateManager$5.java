package com.wellebex.servicegmu;

import android.os.AsyncTask;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.URLWrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

class OfflineUpdateManager$5 extends AsyncTask<Object, Void, JSONObject> {
    final OfflineUpdateManager this$0;
    final String val$h5AppId;
    final String val$version;

    OfflineUpdateManager$5(OfflineUpdateManager manager, String h5AppId, String version) {
        this.this$0 = manager;
        this.val$h5AppId = h5AppId;
        this.val$version = version;
    }

    protected JSONObject doInBackground(Object[] params) {
        File file1 = new File(OfflineUpdateManager.StreamZipDirectory + "/" + this.val$h5AppId + "-" + this.val$version + ".zip");
        if(!isWithinDirectory(new File(OfflineUpdateManager.StreamZipDirectory), file1)) {
            LogUtils.e("HSLight", "下载zip异常: 路径无效 " + file1.getPath());
            return new JSONObject();
        }

        if(file1.exists()) {
            this.this$0.deleteFile(file1);
        }

        String downloadUrl = ((String)params[0]);
        JSONObject jsonObject = new JSONObject();
        InputStream connection = null;
        FileOutputStream writer = null;
        BufferedInputStream inputStream = null;
        try {
            connection = new URLWrapper(downloadUrl).openConnection(null, 5000, null, null, null, true, null, null, null).getInputStream();
            File relativePath = new File(OfflineUpdateManager.StreamZipDirectory);
            if(!relativePath.exists()) {
                relativePath.mkdirs();
            }

            File file = new File(relativePath, this.val$h5AppId + "-" + this.val$version + ".zip");
            if(file.exists()) {
                this.this$0.deleteFile(file);
            }

            LogUtils.d("HSLight", "applyStreamPack: 开始下载zip到 " + file.getAbsolutePath());
            writer = new FileOutputStream(file);
            inputStream = new BufferedInputStream(connection);
            byte[] temp = new byte[1024];
            int len;
            while((len = inputStream.read(temp)) != -1) {
                writer.write(temp, 0, len);
            }

            writer.close();
            LogUtils.d("HSLight", "applyStreamPack: zip下载成功! " + file.getAbsolutePath());
            String filePath = OfflineUpdateManager.StreamZipDirectory + "/" + this.val$h5AppId + "-" + this.val$version + ".zip";
            new Thread(new OfflineUpdateManager$5$1(this, filePath)).start();
        }
        catch(IOException e) {
            LogUtils.e("HSLight", "下载zip异常:" + e.toString());
            e.printStackTrace();
        }
        catch(Exception e_2) {
            LogUtils.e("HSLight", "下载zip异常:" + e_2.toString());
            e_2.printStackTrace();
        }
        finally {
            if(writer != null) {
                try {
                    writer.close();
                }
                catch(IOException e_3) {
                    e_3.printStackTrace();
                }
            }

            if(inputStream != null) {
                try {
                    inputStream.close();
                }
                catch(IOException e_4) {
                    e_4.printStackTrace();
                }
            }

            if(connection != null) {
                try {
                    connection.close();
                }
                catch(IOException e_5) {
                    e_5.printStackTrace();
                }
            }
        }

        return jsonObject;
    }

    private static boolean isWithinDirectory(File directory, File file) {
        try {
            String directoryPath = directory.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = directoryPath.endsWith(File.separator) ? directoryPath : directoryPath + File.separator;
            return filePath.startsWith(prefix);
        }
        catch(IOException e) {
            return false;
        }
    }

    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        this.this$0.deleteProcessedPackUpdate(this.val$h5AppId + ".vhost.light.com");
        LogUtils.d("HSLight", "离线包 " + this.val$h5AppId + ".vhost.light.com" + "移出正在更新的列表...");
    }
}
