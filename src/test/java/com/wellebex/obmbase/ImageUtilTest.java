package com.wellebex.obmbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.wellebex.obmbase.util.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Random;

/** ImageUtil's bounds: the KB bound of getZoomImageBase64, the pixel bound of getZoomImageBase64All. */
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
    public void kbBoundShrinksOnlyWhatIsTooLarge() {
        byte[] jpeg = Base64.decode(ImageUtil.getZoomImageBase64(noise(500, 400), 100), Base64.DEFAULT);
        Bitmap zoomed = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertTrue(jpeg.length / 1024 <= 100);
        assertTrue(zoomed.getWidth() < 500);
        assertEquals(zoomed.getWidth() * 4 / 5, zoomed.getHeight(), 1);

        jpeg = Base64.decode(ImageUtil.getZoomImageBase64(noise(40, 30), 100), Base64.DEFAULT);
        assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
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
