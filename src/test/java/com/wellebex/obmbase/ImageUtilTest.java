package com.wellebex.obmbase;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.wellebex.obmbase.util.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Random;

/** ImageUtil's pixel bound of getZoomImageBase64All (its KB bound: ObmActivityTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilTest {

    /** A picture of random pixels, which JPEG can hardly compress. */
    static Bitmap noise(int width, int height) {
        int[] pixels = new int[width * height];
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void pixelBoundScalesTheLongerSide() {
        byte[] jpeg = Base64.decode(ImageUtil.getZoomImageBase64All(noise(300, 600), 200), Base64.DEFAULT);
        Bitmap zoomed = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(100, zoomed.getWidth());
        assertEquals(200, zoomed.getHeight());

        jpeg = Base64.decode(ImageUtil.getZoomImageBase64All(noise(150, 120), 200), Base64.DEFAULT);
        assertEquals(150, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }
}
