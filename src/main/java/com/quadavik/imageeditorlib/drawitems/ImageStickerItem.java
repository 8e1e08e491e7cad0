/*
 * Shows a bitmap sticker on the edit view; the bitmap comes from a drawable resource, a file path
 * or a content URI, and moves, scales and rotates with the user's drags. Each constructor,
 * including the Parcel one, calls loadImage. loadImage decodes the bitmap on a worker thread,
 * stores it in mImage and posts layoutAfterLoad to the main looper, which sizes the help box and
 * invalidates the view. draw rebuilds mHelpBoxRect from layout_x/layout_y, mScale and the bitmap
 * size, then places the delete and rotate handles at its corners. scale and containsPoint read the
 * box left by the most recent draw.
 */
package com.quadavik.imageeditorlib.drawitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.view.View;

import com.quadavik.imageeditorlib.R;
import com.quadavik.imageeditorlib.EditorDimens;
import com.quadavik.imageeditorlib.DrawableCache;
import com.quadavik.imageeditorlib.EditorSettings;
import com.quadavik.imageeditorlib.EditorLog;
import com.quadavik.imageeditorlib.utils.BitmapUtils;
import com.quadavik.imageeditorlib.utils.RectTransformUtils;
import com.quadavik.imageeditorlib.view.CustomEditView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import compat.ApiLevelUtils;

public class ImageStickerItem extends DrawItem {

    /**
     * Pixels added on each side of the bitmap when drawImage builds the help box, before scaling.
     */
    int padding = 2;

    /**
     * Sticker box in view coordinates, rebuilt on every drawImage and scaled by mScale; the
     * rotation is not stored in it but applied when drawing and hit-testing.
     */
    private RectF mHelpBoxRect = new RectF();
    /**
     * Handle bounds are squares of the corner handle size; each draw moves them to the box's
     * top-left and bottom-right corners and rotates them with the sticker.
     */
    private Rect mDeleteDstRect = new Rect();
    private Rect mRotateDstRect = new Rect();

    /**
     * Degrees and factor accumulated by scale(); both are written to the Parcel.
     */
    public float mRotateAngle = 0.0F;
    public float mScale = 1.0F;
    /**
     * -1 means there is no resource, so loadBitmap decodes mUriStr instead.
     */
    private int mResId = -1;

    private String mUriStr;
    private Bitmap mImage;
    // 1: mUriStr is a file path, 0: mUriStr is a content uri (or the sticker comes from a resource)
    int sourceType = 0;
    /**
     * Top-left of the unscaled bitmap; moveBy shifts it and layoutAfterLoad may rewrite it.
     */
    public float layout_x;
    public float layout_y;
    Paint borderPaint;
    /**
     * While false, layoutAfterLoad shrinks a wide image to half the screen. The Parcel constructor
     * leaves the default true, so a restored sticker keeps its saved mScale.
     */
    boolean sized = true;
    // reused when testing whether a touch point hits the sticker
    private Point mPoint = new Point(0, 0);

    /**
     * Builds a sticker from a file path or content URI. mImage stays null until the background
     * load finishes, and draw shows nothing until then.
     */
    public ImageStickerItem(CustomEditView editView, Paint borderPaint, int layoutX, int layoutY, String uriStr, float baseScaleX, float baseScaleY, boolean isFilePath, int toolId) {
        super(baseScaleX, baseScaleY, editView);
        this.toolId = toolId;
        sourceType = isFilePath ? 1 : 0;
        sized = false;
        this.borderPaint = borderPaint;

        mImage = null;
        mResId = -1;
        mUriStr = uriStr;
        layout_x = layoutX;
        layout_y = layoutY;

        int cornerHandleSize = EditorDimens.getInstance().getCornerHandleSize();
        mDeleteDstRect.set(0, 0, cornerHandleSize, cornerHandleSize);
        mRotateDstRect.set(0, 0, cornerHandleSize, cornerHandleSize);

        loadImage();
    }

    /**
     * Builds a sticker from a drawable resource; a non -1 mResId makes loadBitmap take the
     * resource branch.
     */
    public ImageStickerItem(CustomEditView editView, int layoutX, int layoutY, int resId,float baseScaleX, float baseScaleY, int toolId) {
        super(baseScaleX, baseScaleY, editView);
        this.toolId = toolId;
        sized = false;
        mImage = null;
        mResId = resId;
        layout_x = layoutX;
        layout_y = layoutY;
        int cornerHandleSize = EditorDimens.getInstance().getCornerHandleSize();
        mDeleteDstRect.set(0, 0, cornerHandleSize, cornerHandleSize);
        mRotateDstRect.set(0, 0, cornerHandleSize, cornerHandleSize);

        sourceType = 0;
        loadImage();
    }

    /**
     * Reads fields after the superclass data, in exactly the order writeToParcel writes them;
     * changing one order without the other corrupts restored stickers.
     */
    public ImageStickerItem(Parcel in) {
        super(in);
        layout_x = in.readFloat();
        layout_y = in.readFloat();
        mRotateAngle = in.readFloat();
        mScale = in.readFloat();
        mResId = in.readInt();
        mUriStr = in.readString();

        sourceType = in.readInt();

        int cornerHandleSize = EditorDimens.getInstance().getCornerHandleSize();
        mDeleteDstRect.set(0, 0, cornerHandleSize, cornerHandleSize);
        mRotateDstRect.set(0, 0, cornerHandleSize, cornerHandleSize);
        loadImage();
    }

    /**
     * Runs on the main thread through the handler that loadBitmap posts to.
     */
    private void onLoadComplete() {
        layoutAfterLoad();
    }

    /**
     * Runs on the executor thread. Resources go through BitmapUtils; other sources are read twice,
     * first a bounds-only decode for outWidth, then a subsampled full decode. Any exception leaves
     * the image null.
     */
    private void loadBitmap(Context context, Handler handler) {

        Bitmap bitmap = null;
        EditorLog.logVerbose( "image sticker load executor  start");
        if (mResId != -1) {
            bitmap = BitmapUtils.drawableToBitmap(context, mResId);
        } else {
            try {
                EditorLog.logVerbose("image sticker load executor 1");
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                Uri uri = null;
                Rect rect = null;
                String customStickDir = EditorSettings.getCustomStickersDir(context);
                // Bounds are read only from an existing, readable file; otherwise outWidth stays
                // 0. The later decode then returns null, getConfig throws, and the catch turns
                // that into a null image.
                if (sourceType == 1) {
                    File file = new File(mUriStr);
                    if (file.exists() && file.canRead()) {
                        BitmapFactory.decodeFile(mUriStr, options);
                    }
                } else {
                    uri = Uri.parse(mUriStr);
                    rect = new Rect();
                    ParcelFileDescriptor fd;
                    EditorLog.logVerbose("image sticker load executor 2");
                    // This first descriptor is used for the bounds and for copying the content to
                    // a file named by the current millis in the custom stickers folder.
                    fd = context.getContentResolver().openFileDescriptor(uri, "r");
                    try {
                        EditorLog.logVerbose("image sticker load executor 22");
                        BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), rect, options);
                        EditorLog.logVerbose("image sticker load executor 23");
                        // keep a copy of the picked image in the custom stickers folder
                        File f = new File(customStickDir + "/" + Long.valueOf(System.currentTimeMillis()).toString());
                        ApiLevelUtils.copyToFile(f, new FileInputStream(fd.getFileDescriptor()));
                    } finally {
                        try {
                            // The descriptor is closed in the finally block even if the decode or
                            // copy throws; close errors are ignored.
                            fd.close();
                        } catch (Throwable t) {
                        }
                    }
                    EditorLog.logVerbose("image sticker load executor 3");
                }
                // Integer math targets two thirds of the screen width. Example: outWidth 3240 on a
                // 1080 screen gives 2*1080/3 = 720, then 3240/720 = 4. Any image narrower than 720
                // gives 0, which becomes a sample size of 1.
                int widthRatio = options.outWidth / (2 * context.getResources().getDisplayMetrics().widthPixels / 3);
                options.inSampleSize = widthRatio > 0 ? widthRatio : 1;
                options.inJustDecodeBounds = false;
                if (sourceType == 1) {
                    bitmap = BitmapFactory.decodeFile(mUriStr, options);
                } else {
                    uri = Uri.parse(mUriStr);
                    rect = new Rect();
                    // The URI is opened again because the first descriptor was closed after the
                    // bounds pass.
                    ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r");
                    InputStream is = new FileInputStream(fd.getFileDescriptor());
                    bitmap = BitmapFactory.decodeStream(is, rect, options);
                    try {
                        fd.close();
                        is.close();
                    } catch (Throwable t) {
                    }
                }
                // Other configs are replaced by a mutable ARGB_8888 copy, and the original is
                // recycled.
                if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                    Bitmap temp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    bitmap.recycle();
                    bitmap = temp;
                }
            } catch (Exception e) {
                EditorLog.logVerbose("image sticker load image failed:" + e);
                bitmap = null;
            }
        }
        // Set on the worker thread; the posted callback then lays out on the main thread.
        mImage = bitmap;
        handler.post(() -> {
            onLoadComplete();
        });
    }

    /**
     * Each call makes its own single-thread executor; shutdown lets the queued task finish, then
     * the thread ends. Nothing loads if the view is no longer reachable through viewRef. The
     * worker receives the application context rather than the view's context.
     */
    public void loadImage() {
        EditorLog.logVerbose( "start image sticker load bitmap");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        CustomEditView editView = null;
        if (viewRef != null) {
            editView = viewRef.get();
        }
        if (editView == null) {
            return;
        }
        Context c = editView.getContext().getApplicationContext();
        executor.execute(() -> {
            loadBitmap(c, handler);
        });
        executor.shutdown();

    }

    /**
     * The handle rects are repositioned even when drawHelpTool is false, so callers using
     * getDeleteDstRect and getRotateDstRect see current positions.
     */
    @Override
    public void draw(Canvas canvas, boolean drawHelpTool, boolean hasFocus) {


        CustomEditView editView = null;
        if (viewRef != null) {
            editView = viewRef.get();
        }
        if (editView == null) {
            return;
        }
        Context context = editView.getContext();

        if (mImage == null) {
            return;
        }

        drawImage(canvas, (int) layout_x, (int) layout_y, mScale, mRotateAngle);

        // Half the handle width centres each handle on its corner. Example: handle 48 and box left
        // 100, top 200 put the delete rect at (76,176).
        int corner = mDeleteDstRect.width() >> 1;
        mDeleteDstRect.offsetTo((int) (mHelpBoxRect.left - corner), (int) (mHelpBoxRect.top - corner));
        mRotateDstRect.offsetTo((int) (mHelpBoxRect.right - corner), (int) (mHelpBoxRect.bottom - corner));
        RectTransformUtils.rotateRect(mDeleteDstRect, mHelpBoxRect.centerX(), mHelpBoxRect.centerY(), mRotateAngle);
        RectTransformUtils.rotateRect(mRotateDstRect, mHelpBoxRect.centerX(), mHelpBoxRect.centerY(), mRotateAngle);

        if (!drawHelpTool)
            return;

        // Only the border uses the rotated canvas. The canvas is restored before the handles are
        // drawn because their rects are already rotated.
        canvas.save();
        canvas.rotate(mRotateAngle, mHelpBoxRect.centerX(), mHelpBoxRect.centerY());

        canvas.drawRoundRect(mHelpBoxRect, 10, 10, borderPaint);
        canvas.restore();
        Drawable deleteDrawable = DrawableCache.getInstance(context).getDrawable(R.drawable.ic_edit_delete);
        Drawable rotateDrawable = DrawableCache.getInstance(context).getDrawable(R.drawable.edit_rotate);
        deleteDrawable.setBounds(mDeleteDstRect);
        deleteDrawable.draw(canvas);
        rotateDrawable.setBounds(mRotateDstRect);
        rotateDrawable.draw(canvas);

    }

    @Override
    public void onRelease() {
        if (mImage != null && !mImage.isRecycled()) {
            mImage.recycle();
        }
        mImage = null;

    }

    @Override
    public void setPaints(Paint textPaint, Paint borderPaint) {
        this.borderPaint = borderPaint;
    }

    @Override
    public void moveBy(float dx, float dy) {
        layout_x += dx;
        layout_y += dy;


    }

    @Override
    public void scale(float dx, float dy) {
        float centerX = mHelpBoxRect.centerX();
        float centerY = mHelpBoxRect.centerY();

        float px = mRotateDstRect.centerX();
        float py = mRotateDstRect.centerY();

        float vx = px - centerX;
        float vy = py - centerY;

        px += dx;
        py += dy;

        float vxNew = px - centerX;
        float vyNew = py - centerY;

        float distance = (float) Math.sqrt(vx * vx + vy * vy);
        float distanceNew = (float) Math.sqrt(vxNew * vxNew + vyNew * vyNew);
        float scale = distanceNew / distance;

        // mHelpBoxRect already carries the scale from the last draw. Shrinking below the edge
        // handle size is refused and ends the call without rotating, while growing is always kept.
        if (EditorDimens.getInstance().getDiagonal(mHelpBoxRect) * scale < EditorDimens.getInstance().getEdgeHandleSize()) {
            if (scale < 1) {
                return;
            }
        }

        mScale *= scale;

        double dot = (vx * vxNew + vy * vyNew) / (distance * distanceNew);

        // Rounding can push dot just outside [-1,1], where acos is undefined; in that case
        // rotation is skipped, but the scale is already applied.
        if (dot > 1.0 || dot < -1.0) {
            return;
        }

        double angle = Math.acos(dot);
        float cross = vx * vyNew - vxNew * vy;

        // The sign of the cross product gives the turning direction in view coordinates.
        int sign = 0.0F < cross ? 1 : -1;

        float result = (float) Math.toDegrees(angle) * sign;
        mRotateAngle += result;
    }

    /**
     * Rotates the touch point by the negative angle around the box centre, then tests it against
     * the unrotated box; coordinates are truncated to ints.
     */
    public boolean containsPoint(float x, float y) {
        mPoint.set((int) x, (int) y);
        RectTransformUtils.rotatePoint(mPoint, mHelpBoxRect.centerX(), mHelpBoxRect.centerY(), -mRotateAngle);
        return mHelpBoxRect.contains(mPoint.x, mPoint.y);
    }

    /**
     * The destination rect is the padded box before scaling, so the bitmap is stretched over width
     * plus twice the padding. Example: 200x100 at (50,60) gives (48,58,252,162). The canvas scale
     * and rotation around the scaled box's centre do the transform.
     */
    public void drawImage(Canvas canvas, int layoutX, int layoutY, float scale, float angle) {

        if (mImage == null) {
            return;
        }
        mHelpBoxRect.set(layoutX - padding, layoutY - padding, layoutX + mImage.getWidth() + padding, layoutY + mImage.getHeight() + padding);
        Rect rect = new Rect((int) mHelpBoxRect.left, (int) mHelpBoxRect.top, (int) mHelpBoxRect.right, (int) mHelpBoxRect.bottom);
        RectTransformUtils.scaleRectF(mHelpBoxRect, scale);


        canvas.save();
        canvas.scale(scale, scale, mHelpBoxRect.centerX(), mHelpBoxRect.centerY());
        canvas.rotate(angle, mHelpBoxRect.centerX(), mHelpBoxRect.centerY());

        Rect src = new Rect();
        src.set(0, 0, mImage.getWidth(), mImage.getHeight());
        canvas.drawBitmap(mImage, src, rect, null);

        canvas.restore();

    }

    /**
     * Both getters return the live rects that draw updates, not copies.
     */
    public Rect getDeleteDstRect() {
        return mDeleteDstRect;
    }

    public int getBoxLeft() {
        return (int) mHelpBoxRect.left;
    }

    public Rect getRotateDstRect() {
        return mRotateDstRect;
    }

    public int getBoxTop() {
        return (int) mHelpBoxRect.top;
    }

    /**
     * The bitmap is not written; restoring reloads it from mResId or mUriStr.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeFloat(layout_x);
        out.writeFloat(layout_y);
        out.writeFloat(mRotateAngle);
        out.writeFloat(mScale);
        out.writeInt(mResId);
        out.writeString(mUriStr);
        out.writeInt(sourceType);
    }

    public static final Parcelable.Creator<ImageStickerItem> CREATOR = new Parcelable.Creator<ImageStickerItem>() {
        public ImageStickerItem createFromParcel(Parcel in) {
            return new ImageStickerItem(in);
        }

        public ImageStickerItem[] newArray(int size) {
            return new ImageStickerItem[size];
        }
    };

    /**
     * If the load failed, all three boxes collapse to zero, so containsPoint and the handles hit
     * nothing. Example: a 1080-wide image on a 1080 screen gets mScale 0.5. The box is scaled, its
     * top-left moved to the layout point, then scaled back; the new top-left becomes the unscaled
     * layout position.
     */
    public void layoutAfterLoad() {
        CustomEditView editView = null;
        if (viewRef != null) {
            editView = viewRef.get();
        }
        if (editView == null) {
            return;
        }
        final Context context = editView.getContext();

        EditorLog.logVerbose("image sticker image loaded");
        if (mImage != null) {
            mHelpBoxRect.set(0, 0, mImage.getWidth(), mImage.getHeight());
        } else {
            mHelpBoxRect.set(0, 0, 0, 0);
            mDeleteDstRect.set(0, 0, 0, 0);
            mRotateDstRect.set(0, 0, 0, 0);
            return;
        }

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (!sized && mImage.getWidth() > screenWidth / 2) {
            mScale = screenWidth / (mImage.getWidth() * 2F);
            RectTransformUtils.scaleRectF(mHelpBoxRect, mScale);
            mHelpBoxRect.offset(layout_x - mHelpBoxRect.left, layout_y - mHelpBoxRect.top);
            RectTransformUtils.scaleRectF(mHelpBoxRect, 1.0F / mScale);
            layout_x = (int) mHelpBoxRect.left;
            layout_y = (int) mHelpBoxRect.top;
        }
        editView.postInvalidate();
    }

}
