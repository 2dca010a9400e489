/*
 * Static bitmap helpers for the messenger. They decode images from URIs, files and video frames
 * into mutable bitmaps that fit size bounds, turn them to their EXIF orientation, compress and
 * save them, tint drawables and render views into bitmaps. Scaling, cropping, turning and flipping
 * all go through the private createBitmap, which draws the source through a Matrix into a pooled
 * bitmap from the avatar loader or a new one. When a copy is made, callers hand the old source
 * back to that loader. Every decode takes its options from createDecodeOptions, so decodes on one
 * thread share a single scratch buffer.
 */
package ru.pelraro.util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;
import ru.pelraro.R;
import ru.pelraro.data.access.DatabaseGuard;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.imageloading.AvatarLoader;
import ru.pelraro.instantmessanger.sharing.MessageWithMeta;

/**
 * Stateless utility class; its only state is the two static fields below.
 */
public final class BitmapUtils {

    /**
     * Scratch array handed to each BitmapFactory.Options made on a thread, so repeated decodes on
     * that thread reuse one 16 KB buffer and threads never share one.
     */
    private static final ThreadLocal<byte[]> tempStorage = new ThreadLocal();

    /**
     * Pattern tile for placeholders, decoded on first use and kept for the life of the process; it
     * stays null when decoding fails, so the next call tries again.
     */
    private static volatile Bitmap tileBitmap = null;

    /**
     * Turns any IOException from decodeUri, such as an unsupported scheme or a failed open, into
     * null; an undecodable stream also gives null.
     */
    public static Bitmap loadFromUri(Uri uri) {
        try {
            return decodeUri(uri);
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * Accepts only content and file schemes; a null uri or any other scheme throws. A content
     * stream is closed in finally even if decoding fails, while file URIs go through decodeFile,
     * which returns null for a missing file.
     */
    private static Bitmap decodeUri(Uri uri) throws IOException {
        if (uri != null && "content".equals(uri.getScheme())) {
            InputStream inputStream = App.getInstance().getContentResolver().openInputStream(uri);
            try {
                return decodeStream(inputStream, null);
            } finally {
                AppUtils.closeQuietly(inputStream);
            }
        } else if (uri != null && "file".equals(uri.getScheme())) {
            return decodeFile(new File(uri.getPath()), null);
        }
        throw new IOException("wrong uri: " + uri);
    }

    /**
     * Picks the scale for one fitted axis and writes into shiftDrain[0] how many source pixels to
     * trim from each end of that axis. As callers pass them, size1 and size2 are the upper and
     * lower bounds on the fitted axis and maxSize is the lower bound on the other axis. Example: a
     * 100 wide by 2000 high image with bounds 1000 high and at least 200 wide first scales by
     * 1000/2000 = 0.5, but 100 * 0.5 = 50 is below 200, so the scale becomes 2 and the trim is
     * (2000 - 500) / 2 = 750, leaving 500 rows that become 1000.
     */
    private static float computeFitScale(int size1, int size2, int maxSize, int bitmapSize1,
                                         int bitmapSize2, int[] shiftDrain) {
        float scaleImage;
        if (bitmapSize1 > size2) {
            // Need scale.
            scaleImage = (float) size1 / bitmapSize1;
            if (bitmapSize2 * scaleImage < maxSize) {
                // Need less scale.
                scaleImage = (float) maxSize / bitmapSize2;
                shiftDrain[0] = (int) ((bitmapSize1 - (size1 / scaleImage)) / 2);
            }
        } else {
            // The fitted axis is already within its lower bound, so the other axis is brought to
            // its lower bound, and any overflow on the fitted axis is cropped evenly, measured in
            // source pixels.
            scaleImage = (float) maxSize / bitmapSize2;
            float bitmapScaledSize1 = bitmapSize1 * scaleImage;
            if (bitmapScaledSize1 > size1) {
                // Need crop.
                shiftDrain[0] = (int) ((bitmapScaledSize1 - size1) / (2 * scaleImage));
            }
        }
        return scaleImage;
    }

    /**
     * Chooses the axis to fit and crop, then builds one matrix that both turns and scales the
     * image, so createBitmap copies only the centred region that is kept.
     */
    private static Bitmap scaleAndCrop(Bitmap bitmap,
                                       int maxWidth, int maxHeight, int minWidth, int minHeight,
                                       int outWidth, int outHeight, int orientation) {

        int[] shiftX = new int[1];
        int[] shiftY = new int[1];

        float scaleImage;
        // True when the image is taller relative to its width than the bounds box, so height is
        // fitted and cropped. Example: 200x2000 against 1000x1000 gives 2000*1000 > 1000*200, so
        // the crop is on the y axis.
        boolean crop2x = outHeight * maxWidth > maxHeight * outWidth;
        if (crop2x) {
            // For 90 and 270 degrees the width and height bounds are swapped, because the turn
            // happens in the same matrix and the source's height becomes the output's width.
            if (orientation == 90 || orientation == 270) {
                scaleImage = computeFitScale(maxWidth, minWidth, minHeight, outHeight, outWidth, shiftY);
            } else {
                scaleImage = computeFitScale(maxHeight, minHeight, minWidth, outHeight, outWidth, shiftY);
            }
        } else {
            if (orientation == 90 || orientation == 270) {
                scaleImage = computeFitScale(maxHeight, minHeight, minWidth, outWidth, outHeight, shiftX);
            } else {
                scaleImage = computeFitScale(maxWidth, minWidth, minHeight, outWidth, outHeight, shiftX);
            }
        }
        Matrix matrix = new Matrix();
        // The unknown orientation -1 and 0 both skip the turn. The pivot only adds a translation,
        // which createBitmap removes by moving the mapped rectangle to the origin.
        if (orientation > 0) {
            matrix.preRotate(orientation, maxWidth / 2, maxHeight / 2);
        }
        matrix.postScale(scaleImage, scaleImage);
        // The shift is trimmed from both ends, so the copied span shrinks by twice the shift.
        return createBitmap(bitmap, shiftX[0], shiftY[0], outWidth - shiftX[0] * 2, outHeight - shiftY[0] * 2, matrix, false);
    }

    /**
     * Draws the drawable stretched to width by height onto a new ARGB bitmap, then restores its
     * previous bounds so whoever else shows it is not affected.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect prevBounds = drawable.copyBounds();

        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        drawable.setBounds(prevBounds);
        return bitmap;
    }


    /**
     * Returns null when the file is missing, cannot be read, cannot be decoded or runs out of
     * memory. Only the out-of-memory case is logged, with the file size, and the stream is closed
     * in every case.
     */
    public static Bitmap decodeFile(File file, BitmapFactory.Options options) {
        if (!file.exists()) {
            return null;
        }
        Bitmap result = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            result = decodeStream(inputStream, options);
        } catch (IOException ignored) {

        } catch (OutOfMemoryError e) {
            Logger.log("Load file failed: {}. File size: {}", e.toString(), file.length());
        } finally {
            AppUtils.closeQuietly(inputStream);
        }
        return result;
    }

    /**
     * Fills in default options when none are given and always forces inMutable on the options
     * passed in, so the result can be drawn on or given back to the bitmap pool.
     */
    private static Bitmap decodeStream(InputStream inputStream, BitmapFactory.Options options) {
        if (options == null) {
            options = createDecodeOptions();
        }
        options.inMutable = true;

        return BitmapFactory.decodeStream(inputStream, null, options);
    }

    /**
     * Takes a frame from the video and fits it to the bounds in the same way as decodeSampledFile,
     * with no turn. The retriever is released even when reading fails, and running out of memory
     * anywhere gives null.
     */
    public static Bitmap extractVideoFrame(final String filePath, final int maxWidth,
                                           final int maxHeight, final int minWidth,
                                           final int minHeight) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            Bitmap frame = null;
            try {
                retriever.setDataSource(filePath);
                frame = retriever.getFrameAtTime();
            } catch (RuntimeException e) {
                Logger.logException(e, "Failed to retrieve frame");
            } finally {
                try {
                    retriever.release();
                } catch (RuntimeException | IOException e) {
                    Logger.logException(e, "Failed to release retriever");
                }
            }

            if (frame != null) {
                int height = frame.getHeight();
                int width = frame.getWidth();

                // A frame already within both bounds is returned as is; a missing frame falls
                // through as null.
                if (!(minWidth <= width && width <= maxWidth &&
                        minHeight <= height && height <= maxHeight)) {
                    Bitmap scaledFrame = scaleAndCrop(frame, maxWidth, maxHeight, minWidth,
                            minHeight, width, height, 0);
                    // The original frame goes back to the pool only when a separate scaled copy
                    // was made.
                    if (scaledFrame != frame) {
                        App.getAvatarLoader().releaseBitmap(frame);
                    }

                    return scaledFrame;
                }
            }

            return frame;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Stacks a solid background under the repeating pattern. The pattern is tinted with plateColor
     * in SRC_IN mode, so only the pattern's opaque pixels take the plate colour. Returns null if
     * the pattern cannot be decoded.
     */
    public static Drawable createPlaceholderDrawable(Resources resources, int backgroundColor,
                                                     int plateColor) {
        if (tileBitmap == null) {
            tileBitmap = BitmapFactory.decodeResource(resources, R.drawable.bkg_pattern);
        }
        if (tileBitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(resources, tileBitmap);
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

            Drawable plateDrawable = tintDrawableWithColor(drawable, plateColor);
            DrawableCompat.setTintMode(plateDrawable, PorterDuff.Mode.SRC_IN);
            return new LayerDrawable(new Drawable[]{new ColorDrawable(backgroundColor),
                    plateDrawable});
        } else {
            return null;
        }
    }

    /**
     * Does nothing for a null bitmap. Any existing file is deleted first. With no format given,
     * bitmaps with alpha are saved as PNG and the rest as JPEG, at quality 100.
     */
    public static void saveBitmapToFile(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        if (bitmap != null) {
            if (file.exists()) {
                file.delete();
            }

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                Bitmap.CompressFormat compressFormat = format;
                if (compressFormat == null) {
                    if (bitmap.hasAlpha()) {
                        compressFormat = Bitmap.CompressFormat.PNG;
                    } else {
                        compressFormat = Bitmap.CompressFormat.JPEG;
                    }
                }
                bitmap.compress(compressFormat, 100, out);
                // Forces the written bytes to storage before the stream is closed in finally.
                out.getFD().sync();
            } catch (IOException ie) {
                Logger.log("IOException {} on saving avatar for {}", ie.getMessage(), file.getName());
                // The partly written file is removed after an IOException, so no truncated image
                // is left behind.
                file.delete();
            } finally {
                AppUtils.closeQuietly(out);
            }
        }
    }

    /**
     * Runs BitmapBlur.blur on the bitmap. A NullPointerException goes to the caller. An index
     * error is reported together with the bitmap's size, config and mutability and the message's
     * contact, history id and remote URL or content. Any other exception is reported without being
     * thrown.
     */
    public static void validateBitmap(Bitmap bitmap, final IMMessage message) {
        try {
            BitmapBlur.blur(bitmap);
        } catch (NullPointerException e) {
            throw e;//rethrow
        } catch (ArrayIndexOutOfBoundsException e) {
            StringBuilder sb = new StringBuilder()
                    .append("Bitmap: ").append(bitmap.getWidth()).append("x").append(bitmap.getHeight())
                    .append(" config=").append(bitmap.getConfig()).append("; mutable=").append(bitmap.isMutable())
                    .append("; uin=").append(message.getContact().getUin()).append("; historyId=")
                    .append(message.getHistoryId()).append("; remote:");
            if (message instanceof MessageWithMeta) {
                sb.append(((MessageWithMeta) message).getRemoteUrl());
            } else {
                sb.append(message.getContent());
            }
            DebugUtils.reportException(new RuntimeException(sb.toString(), e));
        } catch (Exception e) {
            DebugUtils.reportException(e);
        }
    }

    /**
     * Uses mutate so the MULTIPLY filter does not spread to other drawables that share the same
     * resource state. A null view or drawable is ignored.
     */
    public static void tintImage(ImageView image, int filterColor) {
        if (image != null) {
            Drawable sourceDrawable = image.getDrawable();
            if (sourceDrawable != null) {
                Drawable mutatedDrawable = sourceDrawable.mutate();
                mutatedDrawable.setColorFilter(new PorterDuffColorFilter(filterColor, PorterDuff.Mode.MULTIPLY));
            }
        }
    }

    /**
     * Re-encodes an image as JPEG at quality 80 after turning it by orientation. Content of 350 KB
     * or more is first read for its bounds and then rewound with reset, so the stream must support
     * mark and reset from its start. Returns false when decoding fails.
     */
    @SneakyThrows
    public static boolean downscaleAndCompress(InputStream inputStream, OutputStream outputStream,
                                               final long contentSize, int orientation) throws IOException {
        BitmapFactory.Options decodeOptions = createDecodeOptions();
        if (contentSize >= 350 * 1024) {
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, decodeOptions);
            inputStream.reset();

            float totalPixels = decodeOptions.outWidth * decodeOptions.outHeight;
            float totalReqPixelsCap = 1280.0f * 1280.0f;

            decodeOptions.inSampleSize = 1;
            // Doubles the sample size until its square covers the pixel ratio. Example: 4000x3000
            // is 12,000,000 pixels, about 7.3 times 1280 squared; the sizes tried are 1, 2 and 4,
            // and 16 >= 7.3 ends the loop, so the image decodes at 1000x750.
            while (decodeOptions.inSampleSize * decodeOptions.inSampleSize < totalPixels / totalReqPixelsCap) {
                decodeOptions.inSampleSize <<= 1; // multiply by 2
            }
            decodeOptions.inJustDecodeBounds = false;
        }
        decodeOptions.inMutable = true;
        Bitmap source = BitmapFactory.decodeStream(inputStream, null, decodeOptions);

        if (source != null) {
            Bitmap rotatedSource = rotateBitmap(source, orientation);
            // The unturned source goes back to the pool only when rotateBitmap returned a separate
            // copy.
            if (source != rotatedSource) {
                App.getAvatarLoader().releaseBitmap(source);
            }
            rotatedSource.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            return true;
        }
        return false;
    }

    /**
     * Each call returns fresh options, but on the same thread they all share one temp buffer,
     * which is created lazily on first use.
     */
    public static BitmapFactory.Options createDecodeOptions() {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        if (tempStorage.get() == null) {
            tempStorage.set(new byte[16 * 1024]);
        }
        decodeOptions.inTempStorage = tempStorage.get();
        return decodeOptions;
    }

    /**
     * Angles of zero or less, including the -1 that readExifRotation returns for unknown
     * orientation, return the source unchanged. Otherwise a filtered copy is made whose size comes
     * from the turned rectangle, so 90 and 270 degrees swap width and height.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        if (angle > 0) {
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.postRotate(angle);
            return createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        return source;
    }

    @SneakyThrows
    public static Bitmap decodeSampledFile(String fileName, int maxWidth, int maxHeight,
                                           int minWidth, int minHeight) throws IOException {
        try {
            // The turn is read before decoding, because it decides which bound divides which side
            // when choosing the sample size.
            int orientation = readExifRotation(fileName);

            BitmapFactory.Options options = createDecodeOptions();
            options.inJustDecodeBounds = true;
            // This bounds-only pass fills outWidth and outHeight without allocating pixels.
            // maxWidth and maxHeight must not be zero, as they are divisors in the next step.
            BitmapFactory.decodeFile(fileName, options);

            if (orientation == 90 || orientation == 270) {
                options.inSampleSize = Math.min(options.outWidth / maxHeight,
                        options.outHeight / maxWidth);
            } else {
                options.inSampleSize = Math.min(options.outHeight / maxHeight,
                        options.outWidth / maxWidth);
            }
            // The sample size floors source over bounds on the tighter axis, so the decoded image
            // stays at least as large as the bounds there; for 90 and 270 degrees the bounds are
            // swapped, as the image is turned after decoding. Example: 4000x3000 against
            // 1000x1000 gives 3. Values below 1 mean no subsampling.
            options.inJustDecodeBounds = false;
            options.inMutable = true;
            Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);

            int bmHeight = bitmap.getHeight();
            int bmWidth = bitmap.getWidth();

            // A decoded image outside the bounds is scaled, cropped and turned in one copy; one
            // inside the bounds is only turned. In both cases the replaced bitmap goes back to the
            // pool.
            if (!(minWidth <= bmWidth && bmWidth <= maxWidth &&
                    minHeight <= bmHeight && bmHeight <= maxHeight)) {
                Bitmap scaledBitmap = scaleAndCrop(bitmap, maxWidth, maxHeight, minWidth, minHeight,
                        bmWidth, bmHeight, orientation);
                if (scaledBitmap != bitmap) {
                    App.getAvatarLoader().releaseBitmap(bitmap);
                    bitmap = scaledBitmap;
                }
            } else {
                Bitmap rotatedBitmap = rotateBitmap(bitmap, orientation);
                if (bitmap != rotatedBitmap) {
                    App.getAvatarLoader().releaseBitmap(bitmap);
                    bitmap = rotatedBitmap;
                }
            }

            return bitmap;
        } catch (NullPointerException ignored) {

        } catch (OutOfMemoryError e) {
            throw new IOException(e);
        }

        return null;
    }

    /**
     * Wraps the drawable so tint lists work through DrawableCompat, and mutates it so the tint
     * stays on this instance. The original bounds are copied onto the wrapper, which may be a
     * different object. A null drawable gives null.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colorStateList) {
        if (drawable == null) return null;
        Rect rect = drawable.copyBounds();
        Drawable tintDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(tintDrawable.mutate(), colorStateList);
        tintDrawable.setBounds(rect);
        return tintDrawable;
    }

    public static void saveBitmap(Bitmap image, File destination) {
        saveBitmapToFile(image, destination, null);
    }

    public static Drawable loadTintedDrawable(int resourceId, int color) {
        // Resource id 0 is treated as no drawable and gives null without touching the resources.
        if (resourceId == 0) return null;
        Drawable drawable = App.getInstance().getResources().getDrawable(resourceId);
        return tintDrawableWithColor(drawable, color);
    }

    /**
     * Encodes the whole bitmap into an in-memory JPEG; quality is passed straight to compress.
     */
    public static byte[] toJpegBytes(Bitmap source, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        return stream.toByteArray();
    }

    /**
     * Draws the view at its current measured size, so it must already be measured. A zero size
     * makes bitmap creation throw, which is swallowed and gives null; if drawing fails, the partly
     * drawn bitmap is still returned.
     */
    public static Bitmap captureView(View v) {
        DatabaseGuard.check();

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            v.draw(c);
        } catch (Exception ignored) {
        }
        return bitmap;
    }

    //region Replacement of Bitmap#createBitmap

    private static Bitmap createBitmap(Bitmap src, int x, int y, int width, int height,
                                       Matrix m, boolean filter) {
        // Copies the x, y, width, height region of src through matrix m. Only the right and bottom
        // edges of the region are checked against the source size.
        if (x + width > src.getWidth()) {
            throw new IllegalArgumentException("x + width must be <= bitmap.width()");
        }
        if (y + height > src.getHeight()) {
            throw new IllegalArgumentException("y + height must be <= bitmap.height()");
        }

        // check if we can just return our argument unchanged
        if (!src.isMutable() && x == 0 && y == 0 && width == src.getWidth()
                && height == src.getHeight() && m.isIdentity()) {
            // Only an immutable source with the full region and an identity matrix comes back as
            // is. Mutable sources, such as every bitmap from decodeStream, are always copied, so
            // callers that compare the result with the source then release the source.
            return src;
        }

        // now we know we've got to do some work.

        // we need a canvas, which we will appy the matrix to
        Canvas canvas = new Canvas();

        // now we allocate the dst bitmap
        Bitmap bitmap;
        Paint paint = null;
        Rect srcR = new Rect(x, y, x + width, y + height);
        RectF dstR = new RectF(0, 0, width, height);
        // RGB_565 and ALPHA_8 are kept, while any other config, or a null one, becomes ARGB_8888.
        Bitmap.Config newConfig = Bitmap.Config.ARGB_8888;
        Bitmap.Config config = src.getConfig();
        // A null config is treated as ARGB_8888
        if (config != null) {
            switch (config) {
                case RGB_565:
                    newConfig = Bitmap.Config.RGB_565;
                    break;
                case ALPHA_8:
                    newConfig = Bitmap.Config.ALPHA_8;
                    break;
                default:
                    newConfig = Bitmap.Config.ARGB_8888;
                    break;
            }
        }

        if (m.isIdentity()) {
            // Reuse a pooled bitmap when one is available
            Bitmap bitmapFromCache = App.getAvatarLoader().getReusableBitmap(width, height, newConfig);
            bitmap = bitmapFromCache != null ? bitmapFromCache : Bitmap.createBitmap(width, height, newConfig);
        } else {
            Config transformedConfig;
            // rectStaysRect is false for skews and turns that are not right angles. Such output
            // needs ARGB_8888 and anti-aliasing so the uncovered corners stay transparent.
            boolean transformed = !m.rectStaysRect();
            if (transformed) {
                transformedConfig = Bitmap.Config.ARGB_8888;
            } else {
                transformedConfig = newConfig;
            }

            RectF deviceR = new RectF();
            m.mapRect(deviceR, dstR);

            // The output size is the rounded mapped rectangle. Example: a 100x50 region turned 90
            // degrees maps to a 50x100 rectangle.
            int neww = Math.round(deviceR.width());
            int newh = Math.round(deviceR.height());

            AvatarLoader avatarLoader = App.getAvatarLoader();
            Bitmap bitmapFromCache = avatarLoader.getReusableBitmap(neww, newh, transformedConfig);
            bitmap = bitmapFromCache != null ? bitmapFromCache
                    : Bitmap.createBitmap(neww, newh, transformed ? Bitmap.Config.ARGB_8888 : newConfig);

            // Shifting by the mapped rectangle's top-left corner puts the transformed image at the
            // origin, cancelling any translation in m, such as a negative scale or a pivot.
            canvas.translate(-deviceR.left, -deviceR.top);
            canvas.concat(m);

            paint = new Paint();
            paint.setFilterBitmap(filter);
            if (transformed) {
                paint.setAntiAlias(true);
            }
        }

        // The new bitmap was created from a known bitmap source so assume that
        // they use the same density
        bitmap.setDensity(src.getDensity());
        bitmap.setHasAlpha(true);
        // setBitmap resets the matrix from Android O on, so the transform is carried over.
        Matrix transform = canvas.getMatrix();
        canvas.setBitmap(bitmap);
        canvas.setMatrix(transform);
        // Draws the chosen source region into the destination rectangle through the canvas matrix;
        // with identity the paint is null and no filtering applies.
        canvas.drawBitmap(src, srcR, dstR, paint);
        // Detaches the canvas so it no longer points at the returned bitmap.
        canvas.setBitmap(null);
        return bitmap;
    }

    //endregion Replacement of Bitmap#createBitmap

    //region Replacement of Bitmap#createScaledBitmap

    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter) {
        Matrix m;
        int width = src.getWidth();
        int height = src.getHeight();
        // The scale is set separately for each axis, so the aspect ratio is not kept. Example:
        // 200x100 to 100x100 gives sx 0.5 and sy 1.
        float sx = dstWidth / (float) width;
        float sy = dstHeight / (float) height;
        m = new Matrix();
        m.setScale(sx, sy);
        return BitmapUtils.createBitmap(src, 0, 0, width, height, m, filter);
    }


    //endregion Replacement of Bitmap#createScaledBitmap

    public static Drawable tintDrawableWithColor(Drawable drawable, int color) {
        // Tints with a single colour for every state.
        return tintDrawable(drawable, ColorStateList.valueOf(color));
    }

    /**
     * Forces the view to exactly width by height through layout params, an exact measure and a
     * layout at the origin, then draws it. A failure while creating the bitmap or drawing is
     * swallowed, as in captureView.
     */
    public static Bitmap measureViewToBitmap(View v, int width, int height) {
        DatabaseGuard.check();

        v.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            v.draw(c);
        } catch (Exception ignored) {
        }

        return bitmap;
    }

    /**
     * Maps the EXIF orientation read by Glide's ImageHeaderParser to degrees. An empty name, a
     * read failure or any other value, such as a flipped orientation, gives -1, which every caller
     * here treats as no turn.
     */
    public static int readExifRotation(String fileName) {
        if (TextUtils.isEmpty(fileName)) return -1;

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(fileName);
            ImageHeaderParser parser = new ImageHeaderParser(inputStream);
            int orientation = parser.getOrientation();
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                case ExifInterface.ORIENTATION_NORMAL:
                    return 0;
            }
        } catch (IOException ignored) {
        } finally {
            AppUtils.closeQuietly(inputStream);
        }
        return -1;
    }

    /**
     * Always makes a new ARGB bitmap, not a pooled one. SRC_IN keeps the source's alpha and
     * replaces every colour with the black resource colour, which leaves a silhouette.
     */
    public static Bitmap tintBitmapWithResourceColor(Bitmap source) {
        int filterColor = App.getInstance().getResources().getColor(R.color.black);

        Bitmap bitmapResult = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapResult);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(filterColor, PorterDuff.Mode.SRC_IN));
        canvasResult.drawBitmap(source, new Matrix(), paint);
        return bitmapResult;
    }

    public static Bitmap flipHorizontal(Bitmap source) {
        Matrix matrix = new Matrix();
        // Mirrors x into negative space. Example: a width of 100 maps to the range -100 to 0, and
        // createBitmap's translation by the mapped rectangle moves it back to 0 to 100.
        matrix.preScale(-1.0f, 1.0f);
        return BitmapUtils.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
    }
}
