/*
 * Blurs an Android Bitmap in place with a stack blur of radius 2, done in two passes. The
 * horizontal pass writes each row's blurred red, green and blue into separate channel arrays. The
 * vertical pass then reads those arrays column by column and writes the result back into the pixel
 * array, keeping each pixel's alpha. blur borrows its working buffers through obtainInstance and
 * returns them through releaseInstance in a finally block, so one cached buffer set is reused
 * while concurrent calls each get their own.
 */
package ru.pelraro.util;

import android.graphics.Bitmap;

/**
 * Stack blur with a radius of 2. The buffers of the last released instance are kept for reuse.
 */
public final class BitmapBlur {
    /**
     * Pre-sized for a 128x128 bitmap. obtainInstance sets this to null while the instance is lent
     * out, so two blur calls never share buffers.
     */
    private static BitmapBlur cachedInstance = new BitmapBlur(128, 128);
    private final int[] blueChannel;
    /**
     * Holds clamped source offsets: column indexes in the horizontal pass, then row start offsets
     * in the vertical pass. It therefore needs max(width, height) entries, which width*height
     * covers when both are at least 1.
     */
    private final int[] columnIndex;
    /**
     * 2304 entries cover every weighted sum, because the largest is 255 * 9 = 2295.
     */
    private final int[] divTable;
    private final int[] greenChannel;
    private final int pixelCount;
    private final int[] pixels;
    private final int radius;
    private final int[] redChannel;
    private final int[][] stackBuffer;

    private BitmapBlur(int width, int height) {
        this.pixelCount = width * height;
        this.radius = 2;
        this.pixels = new int[this.pixelCount];
        this.redChannel = new int[this.pixelCount];
        this.greenChannel = new int[this.pixelCount];
        this.blueChannel = new int[this.pixelCount];
        this.columnIndex = new int[this.pixelCount];
        this.divTable = new int[2304];
        this.stackBuffer = new int[5][3];
    }

    private static void releaseInstance(BitmapBlur instance) {
        synchronized (BitmapBlur.class) {
            // Keeps the returned instance only if the cache is empty or the returned buffers are
            // at least as large, so a small bitmap does not evict a larger buffer set.
            if (cachedInstance == null || (cachedInstance.pixelCount <= instance.pixelCount && cachedInstance.radius <= instance.radius)) {
                cachedInstance = instance;
            }
        }
    }

    private static BitmapBlur obtainInstance(int width, int height) {
        BitmapBlur bitmapBlur;
        synchronized (BitmapBlur.class) {
            // Builds a new instance when the cache is empty, lent out or too small; otherwise
            // takes the cached one and clears the slot until release.
            if (cachedInstance == null || cachedInstance.pixelCount < width * height || cachedInstance.radius < 2) {
                bitmapBlur = new BitmapBlur(width, height);
            } else {
                bitmapBlur = cachedInstance;
                cachedInstance = null;
            }
        }
        return bitmapBlur;
    }

    public static void blur(Bitmap bitmap) {
        BitmapBlur instance = obtainInstance(bitmap.getWidth(), bitmap.getHeight());
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = instance.pixels;
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            int widthMax = width - 1;
            int heightMax = height - 1;
            int[] red = instance.redChannel;
            int[] green = instance.greenChannel;
            int[] blue = instance.blueChannel;
            int[] offsets = instance.columnIndex;
            int[] div = instance.divTable;
            // Weighted sums are divided by 9, the total of the weights 1, 2, 3, 2, 1
            for (int i = 0; i < 2304; i++) {
                div[i] = i / 9;
            }
            int[][] stack = instance.stackBuffer;

            // Horizontal pass: blurs every row into the channel arrays
            int rowStart = 0;
            int index = 0;
            for (int y = 0; y < height; y++) {
                int rSum = 0;
                int gSum = 0;
                int bSum = 0;
                int rInSum = 0;
                int gInSum = 0;
                int bInSum = 0;
                int rOutSum = 0;
                int gOutSum = 0;
                int bOutSum = 0;
                // Primes the window for the row's first pixel. Offsets -2..2 are clamped to
                // 0..widthMax, so the first pixel also fills the two slots to its left, and 3 -
                // |i| gives weights 1, 2, 3, 2, 1. The center and left entries go into the out
                // sums, the right two into the in sums. For a constant row of value v, sum is 9v,
                // out 3v and in 2v, so the output is v.
                for (int i = -2; i <= 2; i++) {
                    int pixel = pixels[Math.min(widthMax, Math.max(i, 0)) + index];
                    int[] entry = stack[i + 2];
                    entry[0] = (0xff0000 & pixel) >> 16;
                    entry[1] = (0xff00 & pixel) >> 8;
                    entry[2] = pixel & 0xff;
                    int weight = 3 - Math.abs(i);
                    rSum += entry[0] * weight;
                    gSum += entry[1] * weight;
                    bSum += weight * entry[2];
                    if (i > 0) {
                        rInSum += entry[0];
                        gInSum += entry[1];
                        bInSum += entry[2];
                    } else {
                        rOutSum += entry[0];
                        gOutSum += entry[1];
                        bOutSum += entry[2];
                    }
                }
                int stackPointer = 2;
                for (int x = 0; x < width; x++) {
                    red[index] = div[rSum];
                    green[index] = div[gSum];
                    blue[index] = div[bSum];
                    // The entry two places behind the center leaves the window, and its slot is
                    // reused for the pixel three places ahead of x.
                    int[] entry = stack[(stackPointer - 2 + 5) % 5];
                    int rOld = entry[0];
                    int gOld = entry[1];
                    int bOld = entry[2];
                    // The clamped incoming column indexes are the same for every row, so they are
                    // computed on the first row and reused.
                    if (y == 0) {
                        offsets[x] = Math.min(x + 2 + 1, widthMax);
                    }
                    int pixel = pixels[offsets[x] + rowStart];
                    entry[0] = (0xff0000 & pixel) >> 16;
                    entry[1] = (0xff00 & pixel) >> 8;
                    entry[2] = pixel & 0xff;
                    rInSum += entry[0];
                    gInSum += entry[1];
                    bInSum += entry[2];
                    // Adding the in sums, which already hold the new pixel, and dropping the out
                    // sums shifts weights 1,2,3,2,1 from x to x + 1.
                    rSum = rSum - rOutSum + rInSum;
                    gSum = gSum - gOutSum + gInSum;
                    bSum = bSum - bOutSum + bInSum;
                    // After advancing, the new center moves from the in sums to the out sums, and
                    // the leaving value is taken out of the out sums.
                    stackPointer = (stackPointer + 1) % 5;
                    int[] next = stack[stackPointer % 5];
                    rOutSum = rOutSum - rOld + next[0];
                    gOutSum = gOutSum - gOld + next[1];
                    bOutSum = bOutSum - bOld + next[2];
                    rInSum -= next[0];
                    gInSum -= next[1];
                    bInSum -= next[2];
                    index++;
                }
                rowStart += width;
            }

            // Vertical pass: blurs every column back into the pixels, keeping alpha
            for (int x = 0; x < width; x++) {
                int rSum = 0;
                int gSum = 0;
                int bSum = 0;
                int rInSum = 0;
                int gInSum = 0;
                int bInSum = 0;
                int rOutSum = 0;
                int gOutSum = 0;
                int bOutSum = 0;
                // Starts two rows above the column top; max(0, offset) clamps those rows to row 0.
                int offset = width * -2;
                for (int i = -2; i <= 2; i++) {
                    int source = Math.max(0, offset) + x;
                    int[] entry = stack[i + 2];
                    entry[0] = red[source];
                    entry[1] = green[source];
                    entry[2] = blue[source];
                    int weight = 3 - Math.abs(i);
                    rSum += red[source] * weight;
                    gSum += green[source] * weight;
                    bSum += blue[source] * weight;
                    if (i > 0) {
                        rInSum += entry[0];
                        gInSum += entry[1];
                        bInSum += entry[2];
                    } else {
                        rOutSum += entry[0];
                        gOutSum += entry[1];
                        bOutSum += entry[2];
                    }
                    // Stops advancing at the last row, so short columns repeat their bottom pixel:
                    // with height 2 the window reads rows 0, 0, 0, 1, 1.
                    if (i < heightMax) {
                        offset += width;
                    }
                }
                int target = x;
                int stackPointer = 2;
                for (int y = 0; y < height; y++) {
                    // pixels still holds the original ARGB values, because the horizontal pass
                    // wrote only to the channel arrays. The mask keeps that alpha byte and
                    // replaces red, green and blue.
                    pixels[target] = ~0xffffff & pixels[target] | div[rSum] << 16 | div[gSum] << 8 | div[bSum];
                    int[] entry = stack[(stackPointer - 2 + 5) % 5];
                    int rOld = entry[0];
                    int gOld = entry[1];
                    int bOld = entry[2];
                    // Row offsets three rows below y, clamped to the last row, are computed on the
                    // first column and reused. They overwrite the horizontal column indexes, which
                    // are no longer needed.
                    if (x == 0) {
                        offsets[y] = Math.min(y + 3, heightMax) * width;
                    }
                    int source = offsets[y] + x;
                    entry[0] = red[source];
                    entry[1] = green[source];
                    entry[2] = blue[source];
                    rInSum += entry[0];
                    gInSum += entry[1];
                    bInSum += entry[2];
                    rSum = rSum - rOutSum + rInSum;
                    gSum = gSum - gOutSum + gInSum;
                    bSum = bSum - bOutSum + bInSum;
                    stackPointer = (stackPointer + 1) % 5;
                    int[] next = stack[stackPointer];
                    rOutSum = rOutSum - rOld + next[0];
                    gOutSum = gOutSum - gOld + next[1];
                    bOutSum = bOutSum - bOld + next[2];
                    rInSum -= next[0];
                    gInSum -= next[1];
                    bInSum -= next[2];
                    target += width;
                }
            }
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } finally {
            // Runs even when reading or writing the bitmap throws, so the buffers return to the
            // cache.
            releaseInstance(instance);
        }
    }
}
