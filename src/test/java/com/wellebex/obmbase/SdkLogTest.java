package com.wellebex.obmbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;
import android.util.Log;

import com.wellebex.obmbase.log.SdkLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Each SdkLog line goes to logcat at its level and is appended to the day's file, which delFile removes. */
@RunWith(RobolectricTestRunner.class)
public class SdkLogTest {

    @Test
    public void bothCopiesLogAndAppendToTheDatedFile() throws Exception {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        SdkLog.d("obm", "first");
        SdkLog.e("obm", (Object) 42);
        com.wellebex.qualerex.log.SdkLog.i("video", "joined");
        com.wellebex.qualerex.log.SdkLog.w("video", "dropped");

        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("obm").get(0).type);
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("obm").get(1).type);
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("video").get(0).type);
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("video").get(1).type);
        File sd = Environment.getExternalStorageDirectory();
        File own = RuntimeEnvironment.getApplication().getFilesDir();
        List<String> obm = Files.readAllLines(new File(own, "hundsunsdk/log/" + day + "Log.txt").toPath(),
                StandardCharsets.UTF_8);
        // appended: the two last lines, in order
        assertEquals(true, obm.get(obm.size() - 2).endsWith("    d    obm    first"));
        assertEquals(true, obm.get(obm.size() - 1).endsWith("    e    obm    42"));
        // both copies write to the app's private files, not to shared storage
        assertFalse(new File(sd, "hundsunsdk").exists());
        List<String> video = Files.readAllLines(new File(own, "hundsunsdk/cloudroomlog/" + day + "Baidu.txt").toPath(),
                StandardCharsets.UTF_8);
        assertEquals(true, video.get(video.size() - 1).endsWith("    w    video    dropped"));
        // delFile removes the day's file (kept for 0 days) from the log folder
        SdkLog.delFile();
        assertEquals(false, new File(own, "hundsunsdk/log/" + day + "Log.txt").exists());
    }
}
