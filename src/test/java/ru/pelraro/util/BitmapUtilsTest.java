/*
 * Checks the image helpers with real pixel work. Native graphics mode makes compress, decode and
 * getPixel run on actual data. The tests cover decoding files, rotating by an angle, mirroring,
 * sampled decoding of a JPEG whose EXIF says it is turned, drawing a drawable into a bitmap, JPEG
 * and PNG encoding, and validateBitmap rewriting pixels in place. Every input image is built in
 * memory or written to a temp file first, so no fixture files are needed.
 */
package ru.pelraro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import ru.pelraro.instantmessanger.App;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = App.class)
public class BitmapUtilsTest {
    @Test
    public void decodesRotatesAndFlips() throws Exception {
        // Width and height differ on purpose, so a quarter turn shows up as swapped dimensions.
        File png = File.createTempFile("img", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap decoded = BitmapUtils.decodeFile(png, null);
        assertEquals(40, decoded.getWidth());
        // A 90-degree turn swaps the sides: 40x20 becomes 20x40.
        Bitmap rotated = BitmapUtils.rotateBitmap(decoded, 90);
        assertEquals(20, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
        // A PNG carries no EXIF orientation, and readExifRotation must report -1 for it, which
        // keeps it distinct from a real 0.
        assertEquals(-1, BitmapUtils.readExifRotation(png.getPath()));
        // A missing file must give null, not an exception.
        assertEquals(null, BitmapUtils.decodeFile(new File(png.getPath() + ".missing"), null));

        // A one-row image, red then blue; mirroring on x must reverse the pair.
        Bitmap pair = Bitmap.createBitmap(new int[]{Color.RED, Color.BLUE}, 2, 1, Bitmap.Config.ARGB_8888);
        Bitmap flipped = BitmapUtils.flipHorizontal(pair);
        assertEquals(Color.BLUE, flipped.getPixel(0, 0));
        assertEquals(Color.RED, flipped.getPixel(1, 0));
    }

    @Test
    public void aPhotoTurnedAQuarterIsSampledForItsTurnedSize() throws Exception {
        // The JPEG is encoded in memory so an EXIF block can be spliced in after its first two
        // bytes, the start marker, before the file is written.
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, image);
        byte[] bytes = image.toByteArray();
        // An EXIF block right after the start marker: orientation 6, turned 90 degrees.
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        File jpeg = File.createTempFile("turned", ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            out.write(bytes, 0, 2);
            out.write(exif);
            out.write(bytes, 2, bytes.length - 2);
        }
        // The spliced orientation must read back as a 90-degree rotation.
        assertEquals(90, BitmapUtils.readExifRotation(jpeg.getPath()));
        // Turned, the 800x400 image is 400x800. Fitting that into 200x100 takes a factor of 8 on
        // the height (800/100), so the decode is 100x50, which turns to the expected 50x100.
        // Sampling by the unturned size would have chosen 4 and ended at 100x200.
        Bitmap decoded = BitmapUtils.decodeSampledFile(jpeg.getPath(), 200, 100, 1, 1);
        assertEquals(50, decoded.getWidth());
        assertEquals(100, decoded.getHeight());
    }

    @Test
    public void drawsSavesAndBlurs() throws Exception {
        // A ColorDrawable drawn into 4x4 fills every pixel, so the corner is red.
        assertEquals(Color.RED, BitmapUtils.drawableToBitmap(new ColorDrawable(Color.RED), 4, 4).getPixel(0, 0));
        byte[] jpeg = BitmapUtils.toJpegBytes(Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565), 80);
        // JPEG output must start with the FF D8 start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        File file = File.createTempFile("save", ".img");
        Bitmap transparent = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A transparent ARGB bitmap must be saved as PNG, whose signature starts with 0x89; the
        // .img suffix gives no hint of the format.
        BitmapUtils.saveBitmap(transparent, file);
        assertEquals((byte) 0x89, Files.readAllBytes(file.toPath())[0]);

        // A white dot on black: after validateBitmap the centre is dark grey and the corner is no
        // longer pure black. The change happens in place and spreads the white into its
        // neighbours.
        Bitmap dot = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        dot.eraseColor(Color.BLACK);
        dot.setPixel(1, 1, Color.WHITE);
        BitmapUtils.validateBitmap(dot, null);
        assertEquals(0xFF1C1C1C, dot.getPixel(1, 1));
        assertTrue(dot.getPixel(0, 0) != Color.BLACK);
    }
}
