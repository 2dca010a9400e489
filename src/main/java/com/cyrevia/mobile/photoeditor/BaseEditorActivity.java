/*
 * The photo editor screen. onCreate registers the activity as a view-change listener, so once the
 * subclass sets the layout, onViewChanged finds the photo view and the layers frame and loads the
 * photo from previewExtras.path. It then stacks, in code, a painting layer, a sticker layer and a
 * hidden caption box over the photo, and wires the draw, text and sticker buttons. setPainting
 * hands touches either to the painting layer or to the sticker layer, never to both.
 */
package com.cyrevia.mobile.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyrevia.mobile.camera.preview.PreviewExtras;
import com.cyrevia.mobile.client.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The photo editor: the photo, a finger painting layer, a sticker layer and a caption box. The
 * layers are built in code and put over the photo when editor_activity is set.
 */
public class BaseEditorActivity extends Activity implements OnViewChangedListener {

    /**
     * Read only in onViewChanged; when it or its path is null the photo is not loaded and the view
     * stays as the layout left it.
     */
    PreviewExtras previewExtras;
    String recipientId;

    ImageView photoView;
    FingerPaintingView paintingView;
    DragContainer stickerLayer;
    EditorView captionView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PhotoEditorActivity_ has its notifier current here, so the layout it sets binds the views.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        photoView = (ImageView) hasViews.findViewById(R.id.editor_image);
        FrameLayout layers = (FrameLayout) hasViews.findViewById(R.id.editor_layers);
        if (previewExtras != null && previewExtras.path != null) {
            // try-with-resources closes the stream whether decoding succeeds or the open or read
            // throws.
            try (InputStream in = new FileInputStream(previewExtras.path)) {
                // decodeStream returns null for data it cannot decode, which leaves the view with
                // no image.
                photoView.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                // An IO failure clears the photo rather than leaving the screen half set up.
                photoView.setImageDrawable(null);
            }
        }
        // The layers are made here, not in the layout, and added in this order, so the caption is
        // drawn over the stickers and the stickers over the painting.
        paintingView = new FingerPaintingView(this);
        stickerLayer = new DragContainer(this);
        captionView = new EditorView(this);
        captionView.setTextColor(Color.WHITE);
        // Gone until the text button is pressed, so it takes no touches and no room at first.
        captionView.setVisibility(View.GONE);
        layers.addView(paintingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layers.addView(stickerLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The caption spans the full width, is only as tall as its text, and is centred vertically
        // over the photo.
        layers.addView(captionView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        captionView.setOnBackPressedListener(new EditorView.BackPressedListener() {
            @Override
            public void onBackPressed() {
                // Back while in the caption only takes focus from the box.
                captionView.clearFocus();
            }
        });
        hasViews.findViewById(R.id.editor_draw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's activated state follows painting mode: an inactive button turns
                // painting on and becomes active, and the next press turns painting off and makes
                // it inactive again.
                setPainting(!v.isActivated());
                v.setActivated(!v.isActivated());
            }
        });
        hasViews.findViewById(R.id.editor_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caption is shown and focused, and the box keeps its earlier text, so
                // pressing again returns to the same caption.
                captionView.setVisibility(View.VISIBLE);
                captionView.requestFocus();
            }
        });
        hasViews.findViewById(R.id.editor_sticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press decodes a new bitmap, so every sticker added has its own copy.
                Bitmap sticker = BitmapFactory.decodeResource(getResources(), R.drawable.editor_sticker);
                // The sticker is centred in the layer: a layer 1080 px wide with a 200 px sticker
                // gives left = (1080 - 200) / 2 = 440, and the same is done for top.
                stickerLayer.addSticker(sticker, (stickerLayer.getWidth() - sticker.getWidth()) / 2,
                        (stickerLayer.getHeight() - sticker.getHeight()) / 2, "editor_sticker", null);
            }
        });
    }

    /** While painting, touches draw strokes; otherwise they move stickers. */
    void setPainting(boolean painting) {
        // Exactly one layer handles touches at any time, so a stroke never drags a sticker as
        // well.
        paintingView.setHandleTouches(painting);
        stickerLayer.setHandleTouches(!painting);
    }
}
