/*
 * Checks two model classes: the MixerCotent factories set the content type and fill a private data
 * map, which is read here by reflection, while RecordFileShow sorts by start time and takes
 * equality from the file name.
 */
package com.qualerex.cloudroomvideosdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** MixerCotent and RecordFileShow. */
@RunWith(RobolectricTestRunner.class)
public class VideoModelTest {

    /**
     * Reads the private data map so the tests can check the keys each factory writes.
     */
    static Map<?, ?> data(MixerCotent content) throws Exception {
        Field data = MixerCotent.class.getDeclaredField("data");
        data.setAccessible(true);
        return (Map<?, ?>) data.get(content);
    }

    static RecordFileShow record(String name, String startTime) {
        RecordFileShow record = new RecordFileShow();
        record.fileName = name;
        record.startTime = startTime;
        return record;
    }

    @Test
    public void mixerContentFactoriesFillTypeAndData() throws Exception {
        Rect rect = new Rect(0, 0, 864, 480);
        MixerCotent video = MixerCotent.createVideoContent("u1", (short) 2, rect);
        assertEquals(MIXER_VCONTENT_TYPE.MIXVTP_VIDEO, video.type);
        // The camera key joins the user ID and the video ID with a dot.
        assertEquals("u1.2", data(video).get("camid"));
        assertEquals("statement", data(MixerCotent.createPicContent("statement", rect)).get("resourceid"));
        // Screen content carries no data entries at all.
        assertTrue(data(MixerCotent.createScreenContent(rect)).isEmpty());
    }

    @Test
    public void recordFilesSortByStartTimeAndEqualByName() {
        ArrayList<RecordFileShow> files = new ArrayList<RecordFileShow>(Arrays.asList(
                record("b.mp4", "2026-12-17 10:00:00"), record("a.mp4", "2026-12-16 09:00:00")));
        Collections.sort(files, RecordFileShow.BY_START_TIME);
        assertEquals("a.mp4", files.get(0).fileName);
        // Equal despite a different start time, so equality looks only at the file name.
        assertTrue(record("a.mp4", "x").equals(files.get(0)));
        // A RecordFileShow also equals a plain String holding its file name.
        assertTrue(files.get(0).equals("a.mp4"));
        assertFalse(files.get(0).equals(files.get(1)));
    }
}
