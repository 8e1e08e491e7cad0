/*
 * Shows a photo scaled to fit the view and layers a stack of user-made draw items over it: brush
 * and eraser strokes, shapes, arrows, text and image stickers, and mosaic or blur regions. The
 * list drawItems and currentIndex act as a linear history. Items 0..currentIndex are drawn; later
 * items are kept for redo until a new item truncates them. Touches reach handleTouch, which sends
 * down, move and up events to onTouchDown, handleTouchMove and handleTouchUp, with editMode
 * carrying the gesture's intent between them. A background ImageProcessTask builds mosaic and blur
 * bitmaps from a downsampled copy with items baked in, and onDraw and drawItemsForExport mask
 * those bitmaps by the mosaic or blur items. Touch handling and most additions return early until
 * setCallback has supplied a live activity.
 */
package com.quadavik.imageeditorlib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import editor.model.EditorTypes.ShapeTool;

import com.velnonia.nativephotoprocessor.PhotoProcessing;
import com.quadavik.imageeditorlib.EditViewGroup;
import com.quadavik.imageeditorlib.EditorDimens;
import com.quadavik.imageeditorlib.EditorLog;
import com.quadavik.imageeditorlib.EditorSettings;
import com.quadavik.imageeditorlib.ImageEditActivity;
import com.quadavik.imageeditorlib.R;
import com.quadavik.imageeditorlib.drawitems.ArrowPaintItem;
import com.quadavik.imageeditorlib.drawitems.BrushPaintItem;
import com.quadavik.imageeditorlib.drawitems.DrawItem;
import com.quadavik.imageeditorlib.drawitems.ImageStickerItem;
import com.quadavik.imageeditorlib.drawitems.ShapePaintItem;
import com.quadavik.imageeditorlib.drawitems.TextStickerItem;
import com.quadavik.imageeditorlib.utils.GeometryPool;

import compat.ApiLevelUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.concurrent.Executor;

public class CustomEditView extends View implements EditViewGroup.OnTransformListener {
    private static final String KEY_CURRENT_MOVE_INDEX = "current_move_index";
    /**
     * The history list. Only indices 0..currentIndex are visible; entries past it are undone items
     * that redo can bring back.
     */
    ArrayList<DrawItem> drawItems; // 编辑的项
    /**
     * Index of the last visible item; -1 means nothing is visible. Adders keep it equal to
     * drawItems.size() - 1 after truncating redo entries.
     */
    int currentIndex; // 当前编辑的项的索引值
    /**
     * Held softly, so get() can return null at any time; readers check for null before using the
     * activity.
     */
    SoftReference<ImageEditActivity> activityRef; // 用于回调通知菜单更新任务
    protected TextPaint textPaint = new TextPaint(); // 字体画笔
    Paint strokePaint; // 画笔
    Paint maskPaint;
    /**
     * X and y scale of the parent's image matrix, set by onTransformChanged. Brush moves are
     * multiplied by it, so the 5-pixel step threshold in handleTouch is measured in screen pixels.
     */
    protected float[] touchScale = new float[]{1.0f, 1.0f};
    /**
     * srcRect and dstRect are reused on every draw to map a filter bitmap's full size onto the
     * view's full size without allocating.
     */
    Rect srcRect = new Rect();
    Rect dstRect = new Rect();
    Bitmap sourceBitmap = null; // 要编辑的图片.
    /**
     * Built by ImageProcessTask. startProcessing recycles it at once, so onDraw skips mosaic items
     * until a new result arrives.
     */
    private Bitmap mosaicBitmap; // 马赛克图片.
    /**
     * In-place blurred copy from ImageProcessTask. Unlike the mosaic, it stays on screen during
     * reprocessing and is only recycled when onProcessResult replaces it.
     */
    private Bitmap blurBitmap; // 模糊图片.
    DrawItem selectedItem; // 当前选中的项.
    /**
     * Set once a move drag goes past the border width from the down point. handleTouchUp uses it
     * to treat an unmoved text-sticker touch as a click.
     */
    boolean hasMoved; // 是否移动过的项
    /**
     * Quadrant of the creating drag relative to the down point. It is fixed when a shape is
     * created and reused by every later resize move of that gesture.
     */
    private AddDirection addDirection;  // 操作手势的方向
    /**
     * The running mosaic and blur job, kept so a newer startProcessing can cancel it.
     */
    ImageProcessTask processTask; // 马赛克图片处理

    protected Paint outlinePaint = new Paint(); // 边框画笔
    protected Paint eraserForegroundPaint = new Paint();
    protected Paint eraserAllPaint = new Paint();
    /**
     * Gesture state set on ACTION_DOWN and reset to IDLE on ACTION_UP. Arrow and shape creation
     * switch it to SCALE_ADDED_MODE in the middle of a gesture.
     */
    private EditMode editMode = EditMode.IDLE_MODE;
    /**
     * touchX/touchY are the last processed pointer position and give the base for per-move deltas.
     * downX/downY are where the gesture began and give the base for total displacement.
     */
    protected float touchX;
    protected float touchY;
    protected float downX;
    protected float downY;
    /**
     * Edge-handle size, used both as the minimum drag before a shape or arrow is created and as
     * the minimum side a new shape can have.
     */
    int touchSlop;
    /**
     * Bitmap-to-view transform set in onMeasure: identity when the image fits, else a uniform
     * downscale.
     */
    Matrix imageMatrix = new Matrix();
    /**
     * Current tool. It decides between brush handling and shape creation.
     */
    private ShapeTool shapeType = ShapeTool.NONE;
    private EditText textEditor;
    TextStickerListener textStickerListener;

    /**
     * onTextClick fires when a touch on the selected text sticker ends without moving it.
     * onTextDelete fires after its delete handle removed it.
     */
    public interface TextStickerListener {
        void onTextClick();

        void onTextDelete();
    }

    public CustomEditView(Context context) {
        super(context);
        initView(context);
    }

    public CustomEditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * ROTATE_MODE means the touch started on an item's rotate handle; arrows rotate, while other
     * items are scaled by it. ADDING_MODE waits for a shape drag to pass touchSlop.
     * SCALE_ADDED_MODE resizes the item that drag just created.
     */
    public enum EditMode {IDLE_MODE, MOVE_MODE, ROTATE_MODE, ADDING_MODE, SCALE_ADDED_MODE,}

    /**
     * Only in brush mode. The list is walked backwards so a removal never shifts an index still to
     * be visited. Brush items whose path is not valid are dropped, then currentIndex jumps to the
     * list's end, which also shows any items that had been undone.
     */
    public void pruneBrushItems() {
        if (isBrushMode()) {
            for (int i = drawItems.size() - 1; i >= 0; --i) {
                DrawItem item = drawItems.get(i);
                if (item instanceof BrushPaintItem && !((BrushPaintItem) item).getPath().isValid()) {
                    drawItems.remove(i);
                }
            }
            currentIndex = drawItems.size() - 1;
            selectedItem = null;
        }
    }

    /**
     * Eraser tools get the paints carrying their transfer modes; every other tool draws with the
     * shared strokePaint.
     */
    Paint paintFor(ShapeTool type) {
        switch (type) {
            case ERASER_FOREGROUND:
                return eraserForegroundPaint;
            case ERASER_ALL:
                return eraserAllPaint;
            default:
                return strokePaint;
        }
    }

    boolean isBrushMode() {
        return shapeType == ShapeTool.BRUSH ||
                shapeType == ShapeTool.ERASER_FOREGROUND ||
                shapeType == ShapeTool.ERASER_ALL;
    }

    /**
     * An item counts as selected, and gets its handles drawn and hit-tested, only while the
     * activity's current menu id equals the tool id the item carries. Without a live activity
     * nothing is selected.
     */
    boolean isSelected(DrawItem item) {
        ImageEditActivity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            return false;
        }
        return activity.getCurrentMenuId() == item.getToolId();
    }

    @SuppressLint("WrongConstant")
    public void initView(Context context) {
        // 硬件加速加速
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        activityRef = null;

        // 字体参数初始化
        textPaint = new TextPaint();
        textPaint.setColor(EditorSettings.getTextColor(context));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(80);
        textPaint.setAntiAlias(true);
        // The second alignment call overrides the CENTER set above, so text paint ends up
        // left-aligned.
        textPaint.setTextAlign(Paint.Align.LEFT);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // CLEAR turns covered pixels transparent. onDraw draws these strokes straight onto the
        // photo before the item layer, so they erase the photo itself.
        eraserAllPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserAllPaint.setAntiAlias(true);
        eraserAllPaint.setDither(true);
        eraserAllPaint.setStyle(Paint.Style.STROKE);
        eraserAllPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserAllPaint.setStrokeCap(Paint.Cap.ROUND);

        // DST_OUT removes whatever the stroke covers. These strokes are drawn inside the item
        // layer, so they erase earlier items but not the photo.
        eraserForegroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        eraserForegroundPaint.setAntiAlias(true);
        eraserForegroundPaint.setDither(true);
        eraserForegroundPaint.setStyle(Paint.Style.STROKE);
        eraserForegroundPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserForegroundPaint.setStrokeCap(Paint.Cap.ROUND);

        maskPaint = new Paint();
        // SRC_IN keeps a filter bitmap only where the destination already has pixels, which turns
        // a mosaic or blur item's shape into a mask for the filter.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        currentIndex = -1;
        activityRef = null;
        // drawItems starts as a fresh empty list, so the history is empty and nothing is selected
        // until an item is added or restoreState replaces the list.
        drawItems = new ArrayList<>();
        drawItems.clear();
        downX = downY = 0.0f;
        hasMoved = false;

        // 边框画笔
        outlinePaint.setColor(Color.BLACK);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeWidth(4);

        // Reused as the drag threshold and the minimum shape side; see touchSlop.
        touchSlop = EditorDimens.getInstance().getEdgeHandleSize();
    }

    /**
     * Each text-style getter below reports the selected text sticker's value. With no selected
     * sticker it falls back to the stored editor settings, or to a fixed default for shadow angle
     * (45) and distance (0).
     */
    public float getCurrentGlowSize() {
        if (selectedItem != null && selectedItem instanceof TextStickerItem) {
            return ((TextStickerItem) selectedItem).getOutlineRatio();
        }
        return EditorSettings.getTextGlowSize(getContext());
    }

    public int getCurrentShadowAngle() {
        if (selectedItem != null && selectedItem instanceof TextStickerItem) {
            return ((TextStickerItem) selectedItem).getShadowAngle();
        }
        return 45;
    }

    public int getCurrentShadowColor() {
        if (selectedItem != null && selectedItem instanceof TextStickerItem) {
            return ((TextStickerItem) selectedItem).getShadowColor();
        }
        return EditorSettings.getTextShadowColor(getContext());
    }

    public int getCurrentShadowDistance() {
        if (selectedItem != null && selectedItem instanceof TextStickerItem) {
            return ((TextStickerItem) selectedItem).getShadowRadius();
        }
        return 0;
    }

    public int getCurrentTextSize() {
        if (selectedItem != null && selectedItem instanceof TextStickerItem) {
            return ((TextStickerItem) selectedItem).getTextSize();
        }
        return EditorSettings.getTextSize(getContext());
    }

    @Override
    public void onTransformChanged(EditViewGroup mgr) {
        Matrix m = GeometryPool.obtainMatrix();
        mgr.copyImageMatrix(m);
        touchScale = GeometryPool.getScale(m);
        GeometryPool.recycleMatrix(m);
    }

    /**
     * 添加文字贴纸
     *
     * @param text 文字内容
     */
    public void addTextSticker(String text) {
        // 创建一个新的活动的文字
        // 位置依次偏移
        ImageEditActivity activity = getActivity();
        // Without an activity there is no menu id to stamp on the sticker, so nothing is added.
        if (activity == null) {
            return;
        }
        int x, y;
        // Each new sticker cascades one grid padding down-right from the last text sticker in the
        // list; the first one is centred. Example: width 1000, minimum size 200, padding 40, last
        // x 780 gives 820, which is past 800, so the sticker resets to the centre at 400.
        TextStickerItem last = getLastTextStickerItem();
        if (last != null) {
            x = (int) last.layout_x + EditorDimens.getInstance().getGridPadding();
            y = (int) last.layout_y + EditorDimens.getInstance().getGridPadding();
        } else {
            x = (getWidth() - EditorDimens.getInstance().getMinimumSize()) / 2;
            y = (getHeight() - EditorDimens.getInstance().getMinimumSize()) / 2;
        }
        if (x > getWidth() - EditorDimens.getInstance().getMinimumSize() || y > getHeight() - EditorDimens.getInstance().getMinimumSize()) {
            x = (getWidth() - EditorDimens.getInstance().getMinimumSize()) / 2;
            y = (getHeight() - EditorDimens.getInstance().getMinimumSize()) / 2;
        }

        // 移除当前项之后的项
        truncateAfterCurrent();
        TextStickerItem item = new TextStickerItem(this, x, y, getWidth(), getHeight(), activity.getCurrentMenuId());
        item.setPaints(textPaint, outlinePaint);
        drawItems.add(item);
        currentIndex++;
        selectedItem = item;
        item.setText(text);
    }

    ImageEditActivity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    /**
     * Simple undo to last item
     */
    public void undo() {
        // Only moves currentIndex back; the item stays in the list for redo. When the index
        // reaches -1, nothing is selected, so the hidden item takes no touches.
        if (!canUndo()) {
            return;
        }
        currentIndex--;
        // Selection follows the newly top visible item, so style setters now act on it.
        if (drawItems.size() > 0) {
            if (currentIndex >= 0) {
                selectedItem = drawItems.get(currentIndex);
            } else {
                selectedItem = null;
            }
        }
        postInvalidate();
    }

    /**
     * Only shapes and arrows reload stroke width from settings; for other item types the call does
     * nothing.
     */
    public void refreshStrokeWidth() {
        if (selectedItem != null) {
            if (selectedItem instanceof ShapePaintItem || selectedItem instanceof ArrowPaintItem) {
                selectedItem.loadStrokeWidth(getContext());
                postInvalidate();
            }
        }
    }

    /**
     * 刷新选中项的风格，如颜色,
     */
    public void refreshItemStyle() {
        if (selectedItem != null) {
            selectedItem.loadColors(getContext());
            postInvalidate();
        }
    }

    /**
     * 重新加载效果
     */
    public void reloadEffects() {
        // Rebuilds the mosaic and blur bitmaps from the current image and items, for example after
        // their radius settings changed.
        startProcessing();
        postInvalidate();
    }

    /**
     * 重置选中项状态
     */
    public void resetItemState() {
        if (selectedItem != null) {
            selectedItem.layoutBox();
            postInvalidate();
        }
    }

    /**
     * Process the bitmap and all items on it
     *
     * @param input Bitmap to process
     * @return Final image bitmap with items on it
     */
    Bitmap createProcessingBitmap(Bitmap input) {
        // Returns null when there is no usable input; startProcessing then skips the background
        // task.
        if (input == null || input.isRecycled()) {
            return null;
        }
        // Downsample the bitmap before processing.
        final int divider = ApiLevelUtils.isRecentApi() ? 3 : 5;
        int bitmapWidth = input.getWidth() / divider;
        int bitmapHeight = input.getHeight() / divider;
        // Falls back to full size when a division would give zero or fail to shrink, for example a
        // 2-pixel-wide image over 3.
        if (bitmapWidth <= 0 || bitmapHeight <= 0 ||
                input.getWidth() <= bitmapWidth ||
                input.getHeight() <= bitmapHeight) {
            bitmapWidth = input.getWidth();
            bitmapHeight = input.getHeight();
        } else {
            bitmapHeight = input.getHeight() * bitmapWidth / input.getWidth();
            if (bitmapHeight <= 0) {
                bitmapWidth = input.getWidth();
                bitmapHeight = input.getHeight();
            }
        }

        Bitmap copy = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(copy);
        canvas.drawBitmap(input,
                new Rect(0, 0, input.getWidth(), input.getHeight()),
                new Rect(0, 0, bitmapWidth, bitmapHeight),
                null);

        // Items are baked into the copy, so the mosaic and blur filters also pixelate or blur
        // strokes and stickers drawn before them.
        renderItemsToCanvas(canvas);

        return copy;
    }

    /**
     * Maps view coordinates onto the canvas with a centred fit, then draws visible items the same
     * two-pass way onDraw does: CLEAR erasers first, then the rest in one layer.
     */
    private void renderItemsToCanvas(final Canvas canvas) {
        final int cw = canvas.getWidth();
        final int ch = canvas.getHeight();
        canvas.save();
        viewRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        canvasRect.set(0, 0, cw, ch);
        Matrix drawMatrix = GeometryPool.obtainMatrix();
        drawMatrix.setRectToRect(viewRect, canvasRect, Matrix.ScaleToFit.CENTER);
        canvas.concat(drawMatrix);

        // Finds the highest index in the whole list whose tool is mosaic or blur. Baking stops
        // there, so that filter item and everything after it stay out of the source. Example:
        // [text, brush, mosaic, arrow] with currentIndex 3 bakes only text and brush.
        int lastMosaicItem = -1;
        for (int i = drawItems.size() - 1; i >= 0; --i) {
            final DrawItem item = drawItems.get(i);
            if (item.getToolId() == R.id.main_menu_mosaic ||
                    item.getToolId() == R.id.main_menu_blur) {
                lastMosaicItem = i;
                break;
            }
        }
        // 先渲染橡皮擦ALL
        for (int j = 0; j <= currentIndex ; ++j) {
            final DrawItem item = drawItems.get(j);
            canvas.save();
            // 从相对尺寸到绝对尺寸变换
            Matrix transform = GeometryPool.obtainMatrix();
            transform.setScale(item.getScaleX() * getWidth(), item.getScaleY() * getHeight());
            canvas.concat(transform);
            if (item.getTool() == ShapeTool.ERASER_ALL) {
                item.draw(canvas, false, false);
            }

            canvas.restore();
        }
        int count;
        // Layer bounds are in view coordinates because drawMatrix is already concatenated onto the
        // canvas.
        count = canvas.saveLayer(0, 0, getMeasuredWidth(), getMeasuredHeight(), null, Canvas.ALL_SAVE_FLAG);
        // 渲染其他项，ALL 除了
        for (int i = 0; i <= currentIndex ; ++i) {
            if (i >= lastMosaicItem && lastMosaicItem != -1) {
                break;
            }
            final DrawItem item = drawItems.get(i);
            // Mosaic and blur items before the cutoff are skipped too, since their filtered look
            // cannot be drawn before the filter exists.
            if (item.getToolId() != R.id.main_menu_mosaic &&
                    item.getToolId() != R.id.main_menu_blur) {
                canvas.save();
                // 从相对尺寸到绝对尺寸变换
                Matrix transform = GeometryPool.obtainMatrix();
                transform.setScale(item.getScaleX() * getWidth(), item.getScaleY() * getHeight());
                canvas.concat(transform);
                if (item.getTool() != ShapeTool.ERASER_ALL) {
                    item.draw(canvas, false, false);
                }
                GeometryPool.recycleMatrix(transform);

                canvas.restore();
            }
        }
        canvas.restoreToCount(count);

        GeometryPool.recycleMatrix(drawMatrix);
        canvas.restore();
    }

    /**
     * 开始处理图片
     */
    public void startProcessing() {
        // Nothing to process until setImageBitmap has supplied a live bitmap.
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }

        if (mosaicBitmap != null && !mosaicBitmap.isRecycled()) {
            mosaicBitmap.recycle();
        }
        mosaicBitmap = null;

        // The blur bitmap is only forgotten if something already recycled it; otherwise it stays
        // drawable until onProcessResult swaps it.
        if (blurBitmap != null && blurBitmap.isRecycled()) {
            blurBitmap = null;
        }

        int mosaicSize = EditorSettings.getRadiusSize_mosaic(getContext());
        int blurSize = EditorSettings.getRadiusSize_blur(getContext());

        // Cancelling makes the old task hand its results to the recycle branch of onPostExecute
        // rather than to this view.
        if (processTask != null) {
            processTask.cancel(true);
        }

        int processWidth = getWidth();
        int processHeight = getHeight();
        // Before the first layout the view has no size, so display metrics stand in.
        if (processWidth <= 0 || processHeight <= 0) {
            processWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            processHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        }

        Bitmap processSource = createProcessingBitmap(sourceBitmap); // sourceBitmap 图片经过down过样，用于处理。
        if (processSource == null) {
            return;
        }
        processTask = new ImageProcessTask();
        processTask.setParams(processWidth, processHeight, mosaicSize, blurSize, CustomEditView.this);

        // The thread-pool executor lets the job run without queueing behind other serial
        // AsyncTasks.
        Executor exe = AsyncTask.THREAD_POOL_EXECUTOR;
        // Bitmap 的 copy
        processTask.executeOnExecutor(exe, processSource);
    }

    /**
     * Runs on the main thread from onPostExecute. The previous blur is recycled here; the previous
     * mosaic was already recycled by startProcessing.
     */
    public void onProcessResult(Pair<Bitmap, Bitmap> result) {
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
        }
        mosaicBitmap = result.first;
        blurBitmap = result.second;
        postInvalidate();
    }

    /**
     * The item list is read under the caller's key, but the index is read under one fixed key, so
     * one Bundle holds only one view's index. It must pair with saveState called with the same
     * key.
     */
    public void restoreState(Bundle savedInstanceState, String key) {
        drawItems = savedInstanceState.getParcelableArrayList(key);
        currentIndex = savedInstanceState.getInt(KEY_CURRENT_MOVE_INDEX, -1);
        if (drawItems != null) {
            for (DrawItem item : drawItems) {
                // Each restored item is rebound to this view and the shared paints, and image
                // stickers reload their images.
                item.attachView(this);
                if (item instanceof TextStickerItem) {
                    ((TextStickerItem) item).setPaints(textPaint, outlinePaint);
                } else {
                    item.setPaints(strokePaint, outlinePaint);
                    if (item instanceof ImageStickerItem) {
                        ((ImageStickerItem) item).loadImage();
                    }
                }
            }
        }
        // Selection is restored only when the saved index points into the list; otherwise the
        // previous selection is left as is.
        if (currentIndex >= 0 && currentIndex < drawItems.size()) {
            selectedItem = drawItems.get(currentIndex);
        }
    }

    /**
     * 是否包含绘制的项
     *
     * @return boolean
     */
    public boolean hasDrawItems() {
        // True only when at least one item is visible, not merely present for redo.
        return drawItems != null && drawItems.size() != 0 && currentIndex >= 0;
    }

    /**
     * Also requires a laid-out size, since placement and rendering use getWidth and getHeight.
     */
    public boolean hasImage() {
        return sourceBitmap != null &&
                !sourceBitmap.isRecycled() &&
                getWidth() > 0 &&
                getHeight() > 0;
    }

    /**
     * Advances into the redo region and selects the item that just became visible.
     */
    public void redo() {
        if (!canRedo()) {
            return;
        }
        currentIndex++;
        if (drawItems.size() > 0) {
            if (currentIndex >= 0) {
                selectedItem = drawItems.get(currentIndex);
            }
        }
        postInvalidate();
    }

    /**
     * After this onDraw draws nothing, and startProcessing returns early until a new bitmap is
     * set.
     */
    public void recycleBitmaps() {
        // Make sure to recycle the image
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        sourceBitmap = null;

        if (mosaicBitmap != null && !mosaicBitmap.isRecycled()) {
            mosaicBitmap.recycle();
        }
        mosaicBitmap = null;

        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
        }
        blurBitmap = null;
    }

    /**
     * Each item gets onRelease before the list is emptied, and the history resets to nothing
     * visible and nothing selected.
     */
    public void clearItems() {
        for (DrawItem item : drawItems) {
            item.onRelease();
        }
        drawItems.clear();
        currentIndex = -1;
        selectedItem = null;
    }

    /**
     * Pairs with restoreState; the list is written under the given key and the index under a fixed
     * one.
     */
    public void saveState(Bundle outState, String key) {
        outState.putParcelableArrayList(key, drawItems);
        outState.putInt(KEY_CURRENT_MOVE_INDEX, currentIndex);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No image means no items are drawn either.
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        final int cw = canvas.getWidth();
        final int ch = canvas.getHeight();

        // 绘制图片
        canvas.drawBitmap(sourceBitmap, imageMatrix, null);
        // 绘制选择项

        if (currentIndex < 0) return;
        // 优先渲染所有擦除所有
        for (int i = 0; i <= currentIndex && i < drawItems.size(); ++i) {
            final DrawItem item = drawItems.get(i);
            canvas.save();
            // 从相对尺寸到绝对尺寸变换
            Matrix transform = GeometryPool.obtainMatrix();
            transform.setScale(item.getScaleX() * getWidth(), item.getScaleY() * getHeight());
            canvas.concat(transform);
            if (item.getTool() == ShapeTool.ERASER_ALL) {
                item.draw(canvas, isSelected(item) && i == currentIndex, false);
            }
            canvas.restore();
        }
        int count;
        // Everything else is drawn into one offscreen layer, so foreground erasers using DST_OUT
        // remove only earlier item pixels and leave the photo below untouched.
        count = canvas.saveLayer(0, 0, cw, ch, null, Canvas.ALL_SAVE_FLAG);
        // 绘制其他项
        for (int i = 0; i <= currentIndex  && i < drawItems.size(); ++i) {
            final DrawItem item = drawItems.get(i);
            canvas.save();
            // 比例放大倍数
            Matrix transform = GeometryPool.obtainMatrix();
            transform.setScale(item.getScaleX() * getWidth(), item.getScaleY() * getHeight());
            canvas.concat(transform);
            // A mosaic or blur item draws its own shape into a nested layer. The filter bitmap is
            // then drawn over it with SRC_IN, so the filter shows only inside that shape,
            // stretched from filter size to view size.
            if (item.getToolId() == R.id.main_menu_mosaic ||
                    item.getToolId() == R.id.main_menu_blur) {
                Bitmap filterBitmap = item.getToolId() == R.id.main_menu_mosaic ? mosaicBitmap : blurBitmap;
                if (filterBitmap != null && !filterBitmap.isRecycled()) {
                    srcRect.set(0, 0, filterBitmap.getWidth(), filterBitmap.getHeight());
                    dstRect.set(0, 0, getWidth(), getHeight());

                    int c = canvas.saveLayer(0, 0, cw, ch, null, Canvas.ALL_SAVE_FLAG);
                    item.draw(canvas, false, false);
                    canvas.drawBitmap(filterBitmap, srcRect, dstRect, maskPaint);
                    canvas.restoreToCount(c);
                    // 只需要上面的选定项
                    if (isSelected(item) && i == currentIndex) {
                        item.draw(canvas, true, true);
                    }
                }
            } else {
                if (item.getTool() != ShapeTool.ERASER_ALL) {
                    item.draw(canvas, isSelected(item) && i == currentIndex, false);
                }
            }
            GeometryPool.recycleMatrix(transform);
            canvas.restore();
        }
        canvas.restoreToCount(count);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bitmap's size is the desired size. EXACTLY takes the given size, AT_MOST clamps the
        // desired size to it, and UNSPECIFIED takes the bitmap size.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int desiredWidth = sourceBitmap.getWidth();
        int desiredHeight = sourceBitmap.getHeight();

        int measuredWidth;
        int measuredHeight;

        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            measuredWidth = Math.min(desiredWidth, widthSize);
        } else {
            measuredWidth = desiredWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            measuredHeight = Math.min(desiredHeight, heightSize);
        } else {
            measuredHeight = desiredHeight;
        }

        // 需要缩放矩阵比例
        imageMatrix.reset();
        // Only when the view is smaller than the bitmap is one side shrunk to keep the aspect
        // ratio, with a uniform downscale. Example: 4000x3000 into 1080x1920 has ratio 0.5625 <
        // 1.333, so height becomes 810 and the scale is 1080/4000 = 0.27.
        if (measuredWidth > 0 && measuredHeight > 0 &&
                (measuredWidth < sourceBitmap.getWidth() || measuredHeight < sourceBitmap.getHeight())) {
            float desiredScale;
            float widthScale = measuredWidth / (float) measuredHeight;
            float imageScale = sourceBitmap.getWidth() / (float) sourceBitmap.getHeight();

            if (widthScale > imageScale) {
                measuredWidth = (int) (imageScale * measuredHeight);
            } else {
                measuredHeight = (int) (measuredWidth / imageScale);
            }
            desiredScale = measuredWidth / (float) sourceBitmap.getWidth();
            imageMatrix.setScale(desiredScale, desiredScale);
        }
        super.onMeasure(measuredWidth, measuredHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);

        // 尺寸已经改变, 重绘
        startProcessing();
        if (drawItems != null) {
            for (DrawItem item : drawItems) {
                item.setBaseScale(measuredWidth, measuredHeight);
            }
        }
    }

    /**
     * Returns false, leaving the event to the caller, when there is no activity or no menu is
     * active; otherwise it consumes the event.
     */
    public boolean handleTouch(EditViewGroup.TouchState state) {
        final int action = state.getAction() & MotionEvent.ACTION_MASK;
        final float eventX = state.getX();
        final float eventY = state.getY();

        // 是否选中菜单
        ImageEditActivity activity = getActivity();
        if (activity == null || activity.getCurrentMenuId() == R.id.main_menu_none) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touchX = eventX;
                touchY = eventY;
                editMode = onTouchDown(eventX, eventY);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Brush moves below 5 screen pixels on both axes are ignored. touchX/touchY are
                // not updated then, so small moves add up. Example: touchScale 2, a 2-unit move is
                // 4 px and is skipped; a 3-unit move is 6 px and adds a segment.
                if (isBrushMode()) {
                    if (Math.abs(eventX - touchX) * touchScale[0] > 5 ||
                            Math.abs(eventY - touchY) * touchScale[1] > 5) {
                        handleTouchMove(eventX, eventY);
                        touchX = eventX;
                        touchY = eventY;
                        invalidate();
                    }
                } else {
                    // Non-brush handlers update touchX/touchY themselves, so every move event is
                    // passed through.
                    handleTouchMove(eventX, eventY);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                handleTouchUp();
                break;
            }
        }
        return true;
    }

    /**
     * Removes only the item at currentIndex, then points currentIndex at the list's last element,
     * so items that were past it become visible.
     */
    private void removeCurrentItem() {
        // remove item
        drawItems.remove(currentIndex);
        // select next, if any
        if (drawItems.size() > 0) {
            selectedItem = drawItems.get(drawItems.size() - 1);
            currentIndex = drawItems.size() - 1;
        } else {
            currentIndex = -1;
            selectedItem = null;
        }
    }

    /**
     * Removes the current item and everything after it. Example: 5 items and index 2 leaves items
     * 0 and 1, with index 1 selected.
     */
    private void deleteCurrentItem() {
        if (currentIndex >= 0 && currentIndex <= drawItems.size() - 1) {
            // remove item and everything after it
            drawItems.remove(currentIndex);
            while (drawItems.size() > 0 && drawItems.size() > currentIndex) {
                drawItems.remove(drawItems.size() - 1);
            }
            // select last, if any
            if (drawItems.size() > 0) {
                selectedItem = drawItems.get(drawItems.size() - 1);
                currentIndex = drawItems.size() - 1;
            } else {
                currentIndex = -1;
                selectedItem = null;
            }
        }
    }

    /**
     * An arrow is created once the drag passes touchSlop on either axis. Switching to
     * SCALE_ADDED_MODE makes the rest of the gesture adjust this arrow instead of creating more.
     */
    private void addArrowItem(float x, float y) {
        int dx = (int) (Math.abs(x - this.downX));
        int dy = (int) (Math.abs(y - this.downY));
        // 移动距离超过阈值才添加
        if (dx > touchSlop || dy > touchSlop) {
            truncateAfterCurrent();

            selectedItem = new ArrowPaintItem(this, getWidth(), getHeight());
            selectedItem.setPaints(strokePaint, outlinePaint);
            drawItems.add(selectedItem);
            currentIndex++;
            editMode = EditMode.SCALE_ADDED_MODE;
            ((ArrowPaintItem) selectedItem).setPoints(downX, downY, x, y);
            // Later rotateTo deltas are measured from this point, not from the down point.
            touchX = x;
            touchY = y;
            invalidate();
        }
    }

    /**
     * A shape needs the drag past touchSlop on both axes, which rules out zero-width or
     * zero-height shapes.
     */
    private void addShapeItem(float x, float y) {
        ImageEditActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        int dx = (int) (Math.abs(x - downX));
        int dy = (int) (Math.abs(y - downY));
        if (dx > touchSlop && dy > touchSlop) {
            truncateAfterCurrent();

            selectedItem = new ShapePaintItem(this, activity.getCurrentMenuId(), shapeType, getWidth(), getHeight());
            selectedItem.setPaints(strokePaint, outlinePaint);
            drawItems.add(selectedItem);
            currentIndex++;
            editMode = EditMode.SCALE_ADDED_MODE;

            // 考虑手势的方向
            if (x < downX && y < downY) {
                addDirection = AddDirection.AddingLT;
            } else if (x < downX && y > downY) {
                // left bottom
                addDirection = AddDirection.AddingLB;
            } else if (x > downX && y < downY) {
                // right top
                addDirection = AddDirection.AddingRT;
            } else {
                // right bottom
                addDirection = AddDirection.AddingRB;
            }
            computeShapeBounds(addDirection, downX, downY, x, y, ((ShapePaintItem) selectedItem).getShapeRect());
            // A new mosaic or blur shape rebuilds the filter bitmaps.
            if (selectedItem.getToolId() == R.id.main_menu_mosaic || selectedItem.getToolId() == R.id.main_menu_blur) {
                // reprocess mosaic and blur
                startProcessing();
            }
            invalidate();
        }
    }

    /**
     * Builds the shape rectangle between the down point and the finger within the fixed quadrant,
     * and keeps each side at least touchSlop long. Example: right-bottom, slop 48, down (100,100),
     * finger (120,300) gives (100,100,148,300). A finger that crosses back over the down point
     * leaves the minimum-size rectangle in the original quadrant.
     */
    private void computeShapeBounds(AddDirection direction, float downX, float downY, float x, float y, RectF outRect) {
        if (direction == AddDirection.AddingLT) {
            if (downX - x < touchSlop) {
                x = downX - touchSlop;
            }
            if (downY - y < touchSlop) {
                y = downY - touchSlop;
            }
            outRect.left = x;
            outRect.top = y;
            outRect.right = downX;
            outRect.bottom = downY;
        } else if (direction == AddDirection.AddingLB) {
            if (downX - x < touchSlop) {
                x = downX - touchSlop;
            }
            if (y - downY < touchSlop) {
                y = downY + touchSlop;
            }
            outRect.left = x;
            outRect.top = downY;
            outRect.right = downX;
            outRect.bottom = y;
        } else if (direction == AddDirection.AddingRT) {
            // right top
            if (x - downX < touchSlop) {
                x = downX + touchSlop;
            }
            if (downY - y < touchSlop) {
                y = downY - touchSlop;
            }
            outRect.left = downX;
            outRect.top = y;
            outRect.right = x;
            outRect.bottom = downY;
        } else {
            // right bottom
            if (x - downX < touchSlop) {
                x = downX + touchSlop;
            }
            if (y - downY < touchSlop) {
                y = downY + touchSlop;
            }
            outRect.left = downX;
            outRect.top = downY;
            outRect.right = x;
            outRect.bottom = y;
        }
    }

    /**
     * 移除当前项之后的项
     */
    private void truncateAfterCurrent() {
        // remove all items after current
        while (drawItems.size() > 0 && (drawItems.size() - 1 > currentIndex)) {
            drawItems.remove(drawItems.size() - 1);
        }
    }

    void handleTouchMove(float x, float y) {
        // Brush strokes add a segment from the last processed point, which handleTouch updates
        // only after this call.
        if (isBrushMode()) {
            if (selectedItem != null && selectedItem instanceof BrushPaintItem) {
                ((BrushPaintItem) selectedItem).getPath().addSegment(touchX, touchY, x, y);
            }
        } else if (editMode == EditMode.ADDING_MODE) {
            // ARROW goes through addArrowItem because isShapeTool includes it; all other shape
            // tools go through addShapeItem.
            if (shapeType == ShapeTool.ARROW) {
                addArrowItem(x, y);
            } else {
                addShapeItem(x, y);
            }
        } else if (editMode == EditMode.SCALE_ADDED_MODE && selectedItem != null) {
            // The casts rely on the item created this gesture matching shapeType, which
            // addArrowItem and addShapeItem ensure.
            if (shapeType == ShapeTool.ARROW) {
                ((ArrowPaintItem) selectedItem).rotateTo(x - touchX, y - touchY, touchX, touchY);
                touchX = x;
                touchY = y;
            } else {
                computeShapeBounds(addDirection, downX, downY, x, y, ((ShapePaintItem) selectedItem).getShapeRect());
            }
            invalidate();
        } else if (selectedItem != null) {
            // Shape, text and image stickers share dragItem; arrows need dragArrow because their
            // handle rotates instead of scaling.
            if (selectedItem instanceof ShapePaintItem) {
                dragItem(selectedItem, x, y);
            } else if (selectedItem instanceof ArrowPaintItem) {
                dragArrow((ArrowPaintItem) selectedItem, x, y);
            } else if (selectedItem instanceof TextStickerItem) {
                dragItem(selectedItem, x, y);
            } else if (selectedItem instanceof ImageStickerItem) {
                dragItem(selectedItem, x, y);
            }
        }
    }

    /**
     * MOVE_MODE moves by the step since the last event and flags hasMoved once the total offset
     * from the down point passes the border width. ROTATE_MODE rotates from the last point, which
     * starts at the handle centre.
     */
    private void dragArrow(ArrowPaintItem paintItem, float x, float y) {
        if (editMode == EditMode.MOVE_MODE) {
            // 移动
            paintItem.moveBy(x - touchX, y - touchY);
            invalidate();
            touchX = x;
            touchY = y;
            // 是否移动
            if (Math.abs((int) (x - downX)) > EditorDimens.getInstance().getBorderWidth() || Math.abs((int) (y - downY)) > EditorDimens.getInstance().getBorderWidth()) {
                hasMoved = true;
            }
        } else if (editMode == EditMode.ROTATE_MODE) {
            paintItem.rotateTo(x - touchX, y - touchY, touchX, touchY);
            invalidate();
            touchX = x;
            touchY = y;
        }
    }

    /**
     * Same as dragArrow, except that the rotate handle drives scale(dx, dy) rather than rotation.
     */
    private void dragItem(DrawItem item, float x, float y) {
        if (editMode == EditMode.MOVE_MODE) {
            // 移动
            item.moveBy(x - touchX, y - touchY);
            invalidate();
            touchX = x;
            touchY = y;
            // is it moved?
            if (Math.abs((int) (x - downX)) > EditorDimens.getInstance().getBorderWidth() || Math.abs((int) (y - downY)) > EditorDimens.getInstance().getBorderWidth()) {
                hasMoved = true;
            }
        } else if (editMode == EditMode.ROTATE_MODE) {
            item.scale(x - touchX, y - touchY);
            invalidate();
            touchX = x;
            touchY = y;
        }
    }

    /**
     * Closes any open sub panel before deciding what this touch does.
     */
    EditMode onTouchDown(float x, float y) {
        // turn off active toolbar
        ImageEditActivity activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            activity.onSubPanelClosed();
        }
        downX = x;
        downY = y;

        // 如果是画笔模式
        if (isBrushMode()) {
            BrushPaintItem brushItem = new BrushPaintItem(this, activity.getCurrentMenuId(), shapeType, getWidth(), getHeight());
            brushItem.setPaints(paintFor(shapeType), null);
            brushItem.getPath().start(x, y);
            selectedItem = brushItem;
            truncateAfterCurrent();
            drawItems.add(selectedItem);
            currentIndex = drawItems.size() - 1;
            return EditMode.IDLE_MODE;
        }

        EditMode mode = EditMode.IDLE_MODE;
        // Only the current selection, and only while its menu is active, is hit-tested. Handles
        // are checked before the body: delete, then rotate, then move.
        if (selectedItem != null) {
            if (isSelected(selectedItem)) {
                if (selectedItem instanceof ShapePaintItem) {
                    mode = resolveShapeTouch((ShapePaintItem) selectedItem, x, y);
                } else if (selectedItem instanceof ArrowPaintItem) {
                    mode = resolveArrowTouch((ArrowPaintItem) selectedItem, x, y);
                } else if (selectedItem instanceof TextStickerItem) {
                    mode = resolveTextTouch((TextStickerItem) selectedItem, x, y);
                } else if (selectedItem instanceof ImageStickerItem) {
                    mode = resolveImageTouch((ImageStickerItem) selectedItem, x, y);
                }
            }
        }
        if (mode != EditMode.IDLE_MODE) {
            return mode;
        }

        // A touch that hits nothing starts a new shape when a shape tool is active.
        if (isShapeTool()) {
            mode = EditMode.ADDING_MODE;
        }
        return mode;
    }

    EditMode resolveImageTouch(ImageStickerItem imageItem, float x, float y) {
        if (imageItem != null) {
            // Points are truncated to ints for the Rect hit tests. Delete uses removeCurrentItem,
            // which keeps later items, and assumes the selected sticker sits at currentIndex.
            if (imageItem.getDeleteDstRect().contains((int) x, (int) y)) {
                // 移除指定项
                removeCurrentItem();
                invalidate();
                // 设置为空闲
                return EditMode.IDLE_MODE;
            } else if (imageItem.getRotateDstRect().contains((int) x, (int) y)) {
                // Starting from the handle centre makes the first rotate delta relative to the
                // handle, not to the finger's exact landing point.
                touchX = imageItem.getRotateDstRect().centerX();
                touchY = imageItem.getRotateDstRect().centerY();
                return EditMode.ROTATE_MODE;
            } else if (imageItem.containsPoint(x, y)) {
                touchX = x;
                touchY = y;
                downX = x;
                downY = y;
                return EditMode.MOVE_MODE;
            }
        }
        return EditMode.IDLE_MODE;
    }

    EditMode resolveTextTouch(TextStickerItem textItem, float x, float y) {
        if (textItem != null) {
            if (textItem.getDeleteRect().contains((int) x, (int) y)) {
                removeCurrentItem();
                if (textStickerListener != null) {
                    textStickerListener.onTextDelete();
                }
                invalidate();
                return EditMode.IDLE_MODE;
            } else if (textItem.getRotateRect().contains((int) x, (int) y)) {
                touchX = textItem.getRotateRect().centerX();
                touchY = textItem.getRotateRect().centerY();
                return EditMode.ROTATE_MODE;
            } else if (textItem.contains(x, y)) {
                touchX = x;
                touchY = y;
                downX = x;
                downY = y;
                // Cleared so a touch that never moves counts as a click in handleTouchUp.
                hasMoved = false;
                return EditMode.MOVE_MODE;
            }
        }
        return EditMode.IDLE_MODE;
    }

    EditMode resolveShapeTouch(ShapePaintItem shapeItem, float x, float y) {
        // Unlike stickers, shapes and arrows delete through deleteCurrentItem, which also drops
        // every later item.
        if (shapeItem.getDeleteRect().contains((int) x, (int) y)) {
            // 删除当前项
            deleteCurrentItem();
            invalidate();
            return EditMode.IDLE_MODE;
        } else if (shapeItem.getRotateRect().contains((int) x, (int) y)) {
            touchX = shapeItem.getRotateRect().centerX();
            touchY = shapeItem.getRotateRect().centerY();
            return EditMode.ROTATE_MODE;
        } else if (shapeItem.hitTest(x, y)) {
            touchX = x;
            touchY = y;
            hasMoved = false;
            return EditMode.MOVE_MODE;
        }

        // A touch that misses the selected shape starts a new one.
        if (isShapeTool()) {
            return EditMode.ADDING_MODE;
        }

        return EditMode.IDLE_MODE;
    }

    EditMode resolveArrowTouch(ArrowPaintItem arrowItem, float x, float y) {
        if (arrowItem.getDeleteRect().contains((int) x, (int) y)) {
            // 删除当前项
            deleteCurrentItem();
            invalidate();
            return EditMode.IDLE_MODE;
        } else if (arrowItem.getRotateRect().contains((int) x, (int) y)) {
            touchX = arrowItem.getRotateRect().centerX();
            touchY = arrowItem.getRotateRect().centerY();
            return EditMode.ROTATE_MODE;
        } else if (arrowItem.hitTest(x, y)) {
            touchX = x;
            touchY = y;
            hasMoved = false;
            return EditMode.MOVE_MODE;
        }
        if (isShapeTool()) {
            return EditMode.ADDING_MODE;
        }
        return EditMode.IDLE_MODE;
    }

    boolean isShapeTool() {
        // 是否用其他方式绘制图形，如矩形，心形，星形, 箭头
        return shapeType == ShapeTool.RECTANGLE ||
                shapeType == ShapeTool.CIRCLE ||
                shapeType == ShapeTool.POLYGON ||
                shapeType == ShapeTool.STAR ||
                shapeType == ShapeTool.HEART ||
                shapeType == ShapeTool.ARROW;
    }

    /**
     * In brush mode the stroke is finished and deselected, so later style changes do not target
     * it.
     */
    void handleTouchUp() {
        if (isBrushMode()) {
            if (selectedItem != null) {
                if (selectedItem instanceof BrushPaintItem) {
                    ((BrushPaintItem) selectedItem).getPath().finish();
                }
            }
            selectedItem = null;
            invalidate();
        } else {

            // A text sticker grabbed by its body and released without passing the move threshold
            // is reported as a click.
            if (selectedItem != null && selectedItem instanceof TextStickerItem &&
                    editMode == EditMode.MOVE_MODE && !hasMoved) {
                if (textStickerListener != null) {
                    textStickerListener.onTextClick();
                }
            }
            if (editMode == EditMode.MOVE_MODE || editMode == EditMode.ROTATE_MODE) {
                invalidate();
            }
            editMode = EditMode.IDLE_MODE;
        }
        // The activity is told after every gesture end, whatever the mode.
        ImageEditActivity activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            activity.onEditStateChanged();
        }
    }

    public void setCallback(ImageEditActivity activity) {
        // Soft reference, so the activity can be cleared under memory pressure and touch handling
        // then returns false.
        activityRef = new SoftReference<ImageEditActivity>(activity);
    }

    public void setTextStickerListener(TextStickerListener listener) {
        textStickerListener = listener;
    }

    /**
     * Text adds a blank sticker at once. Blur, paint and mosaic all draw as brush strokes; onDraw
     * tells the filter strokes apart by their tool id. Every other menu clears the tool.
     */
    public void setMenuId(int menuId) {
        editMode = EditMode.IDLE_MODE;
        if (menuId == R.id.main_menu_text) {
            shapeType = ShapeTool.NONE;
            addBlankTextSticker();
        } else if (menuId == R.id.main_menu_blur || menuId == R.id.main_menu_paint || menuId == R.id.main_menu_mosaic) {
            shapeType = ShapeTool.BRUSH;
        } else {
            shapeType = ShapeTool.NONE;
        }
        postInvalidate();
    }

    public void addImageStickerById(int resId) {
        ImageEditActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // 计算放置图片的位置
        int x, y;
        // New image stickers cascade one grid padding from the selected image sticker, or start at
        // the padding corner.
        if (selectedItem != null && selectedItem instanceof ImageStickerItem) {
            int lastX = ((ImageStickerItem) selectedItem).getBoxLeft();
            int lastY = ((ImageStickerItem) selectedItem).getBoxTop();
            x = lastX + EditorDimens.getInstance().getGridPadding();
            y = lastY + EditorDimens.getInstance().getGridPadding();
        } else {
            x = EditorDimens.getInstance().getGridPadding();
            y = EditorDimens.getInstance().getGridPadding();
        }
        // Resets to the corner when the cascade passes half the width or nears the bottom.
        // Example: width 1000, padding 40, previous left 480 gives 520, which is past 500, so the
        // sticker resets to (40,40).
        if (x > getWidth() / 2 || y > getHeight() - EditorDimens.getInstance().getGridPadding()) {
            x = EditorDimens.getInstance().getGridPadding();
            y = EditorDimens.getInstance().getGridPadding();
        }

        truncateAfterCurrent();
        // Create a new Image sticker
        ImageStickerItem item = new ImageStickerItem(this, x, y, resId, getWidth(), getHeight(), activity.getCurrentMenuId());
        // Set paints
        item.setPaints(strokePaint, outlinePaint);
        item.attachView(this);
        drawItems.add(item);
        currentIndex++;
        selectedItem = item;
        postInvalidate();
    }

    public void addImageStickerFromPath(String path, boolean isFilePath) {
        EditorLog.logVerbose("add one image sticker started");
        ImageEditActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // 计算放置图片的位置
        int x, y;
        if (selectedItem != null && selectedItem instanceof ImageStickerItem) {
            int lastX = ((ImageStickerItem) selectedItem).getBoxLeft();
            int lastY = ((ImageStickerItem) selectedItem).getBoxTop();
            x = lastX + EditorDimens.getInstance().getGridPadding();
            y = lastY + EditorDimens.getInstance().getGridPadding();
        } else {
            x = EditorDimens.getInstance().getGridPadding();
            y = EditorDimens.getInstance().getGridPadding();
        }
        if (x > getWidth() / 2 || y > getHeight() - EditorDimens.getInstance().getGridPadding()) {
            x = EditorDimens.getInstance().getGridPadding();
            y = EditorDimens.getInstance().getGridPadding();
        }

        // Remove items after the current one
        truncateAfterCurrent();

        EditorLog.logVerbose("new image sticker");
        // 创建一个印贴
        ImageStickerItem item = new ImageStickerItem(this, outlinePaint, x, y, path,
                getWidth(), getHeight(), isFilePath, activity.getCurrentMenuId());
        item.attachView(this);
        drawItems.add(item);
        currentIndex++;
        selectedItem = item;
        postInvalidate();
    }

    public boolean canRedo() {
        // True when undone items sit past currentIndex.
        return drawItems.size() > 0 && drawItems.size() > currentIndex + 1;
    }

    public boolean canUndo() {
        // True whenever at least one item is visible.
        return currentIndex >= 0 && drawItems.size() > 0;
    }

    /**
     * This and the other text setters below change only a selected text sticker but invalidate
     * either way.
     */
    public void setTextColor(int fontColor) {
        if (selectedItem != null && selectedItem instanceof TextStickerItem) {
            ((TextStickerItem) selectedItem).setTextColor(fontColor);
        }
        invalidate();
    }

    /**
     * 设置字体大小
     *
     * @param size 要设置的文字大小
     */
    public void setTextSize(int size) {
        if (selectedItem != null && selectedItem instanceof TextStickerItem) {
            ((TextStickerItem) selectedItem).setTextSize(size);
        }
        invalidate();
    }

    public Bitmap getBitmap() {
        return sourceBitmap;
    }

    public void setText(String inputText) {
        if (selectedItem != null &&
                selectedItem instanceof TextStickerItem) {
            ((TextStickerItem) selectedItem).setText(inputText);
            invalidate();
        }
    }

    public void addBlankTextSticker() {
        ImageEditActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // 加上文字空白
        if (selectedItem != null &&
                selectedItem instanceof TextStickerItem) {
            // If the selected sticker is still blank, no second blank sticker is stacked on it.
            TextStickerItem text = (TextStickerItem) selectedItem;
            if (text.getText() == null) {
                // 未设置文本,无需处理
                return;
            }
        }
        int x, y;
        // The cascade starts from the last text sticker anywhere in the list, including undone
        // ones. The first sticker sits at the left padding, halfway down.
        TextStickerItem last = getLastTextStickerItem();
        if (last != null) {
            x = (int) last.layout_x + EditorDimens.getInstance().getGridPadding();
            y = (int) last.layout_y + EditorDimens.getInstance().getGridPadding();
        } else {
            x = EditorDimens.getInstance().getGridPadding();
            y = getHeight() / 2;
        }
        if (x > getWidth() / 2 || y > getHeight() - EditorDimens.getInstance().getGridPadding()) {
            x = EditorDimens.getInstance().getGridPadding();
            y = getHeight() / 2;
        }

        // 移除当前项之后的项
        truncateAfterCurrent();
        TextStickerItem item = new TextStickerItem(this, x, y, getWidth(), getHeight(), activity.getCurrentMenuId());
        item.setPaints(textPaint, outlinePaint);
        // Save this item
        drawItems.add(item);
        // Increase the item count
        currentIndex++;
        selectedItem = item;
        postInvalidate();
    }

    public void addOrEditText(String inputText) {
        ImageEditActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // 如果选中的项为文字，直接设置文字即可，否则需要增加一项
        if (selectedItem != null &&
                selectedItem instanceof TextStickerItem) {
            // A selected blank sticker is filled in place instead of adding another.
            TextStickerItem text = (TextStickerItem) selectedItem;
            if (text.getText() == null) {
                text.setText(inputText);
                return;
            }
        }
        int x, y;
        TextStickerItem last = getLastTextStickerItem();
        if (last != null) {
            x = (int) last.layout_x + EditorDimens.getInstance().getGridPadding();
            y = (int) last.layout_y + EditorDimens.getInstance().getGridPadding();
        } else {
            x = EditorDimens.getInstance().getGridPadding();
            y = getHeight() / 2;
        }
        if (x > getWidth() / 2 || y > getHeight() - EditorDimens.getInstance().getGridPadding()) {
            x = EditorDimens.getInstance().getGridPadding();
            y = getHeight() / 2;
        }

        // 移除当前项之后的项
        truncateAfterCurrent();
        TextStickerItem item = new TextStickerItem(this, x, y, getWidth(), getHeight(), activity.getCurrentMenuId());
        // The text is set before the paints; addTextSticker sets it after them.
        item.setText(inputText);
        item.setPaints(textPaint, outlinePaint);

        // Save this item
        drawItems.add(item);
        // 增加次数
        currentIndex++;
        selectedItem = item;
        postInvalidate();
    }

    public void setTextAlign(int align) {
        if (selectedItem != null && selectedItem instanceof TextStickerItem) {
            ((TextStickerItem) selectedItem).setAlignment(align);
        }
        invalidate();
    }

    public void setTextBold(boolean bold) {
        if (selectedItem != null && selectedItem instanceof TextStickerItem) {
            ((TextStickerItem) selectedItem).setBold(bold);
        }
        invalidate();
    }

    public void setTextItalic(boolean italic) {
        if (selectedItem != null && selectedItem instanceof TextStickerItem) {
            ((TextStickerItem) selectedItem).setItalic(italic);
        }
        invalidate();
    }

    public void setTextUnderline(boolean underline) {
        if (selectedItem != null && selectedItem instanceof TextStickerItem) {
            ((TextStickerItem) selectedItem).setUnderline(underline);
        }
        invalidate();
    }

    /**
     * Entering a brush tool drops the selection, so shape handles disappear and style changes
     * cannot hit the old item.
     */
    public void setShapeType(ShapeTool shapeType) {
        this.shapeType = shapeType;
        if (isBrushMode() && selectedItem != null) {
            selectedItem = null;
        }
    }

    public void setTextGlowColor(int color) {
        if (selectedItem != null && selectedItem instanceof TextStickerItem) {
            ((TextStickerItem) selectedItem).setOutlineColor(color);
        }
        // The glow colour is also saved as the default for new text; setTextGlowSize below is not
        // saved.
        EditorSettings.setTextGlowColor(getContext(), color);
        invalidate();
    }

    public int getTextCurrentBackgroundColor() {
        if (selectedItem != null && selectedItem instanceof TextStickerItem) {
            return ((TextStickerItem) selectedItem).getBackgroundColor();
        }
        return EditorSettings.getTextBackgroundColor(getContext());
    }

    public void setTextStickerBackgroundColor(int backgroundColor) {
        if (selectedItem != null && selectedItem instanceof TextStickerItem) {
            ((TextStickerItem) selectedItem).setBackgroundColor(backgroundColor);
        }
        EditorSettings.setTextBackgroundColor(getContext(), backgroundColor);
        invalidate();
    }

    public void setTextGlowSize(float ratio) {
        if (selectedItem != null && selectedItem instanceof TextStickerItem) {
            ((TextStickerItem) selectedItem).setOutlineRatio(ratio);
        }
        invalidate();
    }

    public int getGlowType() {
        if (selectedItem != null && selectedItem instanceof TextStickerItem) {
            return ((TextStickerItem) selectedItem).getOutlineStyle();
        }
        return EditorSettings.getTextGlowType(getContext());
    }

    public void setGlowType(int type) {
        // Only a selected sticker triggers a redraw, but the type is always saved as the new
        // default.
        if (selectedItem != null && selectedItem instanceof TextStickerItem) {
            ((TextStickerItem) selectedItem).setOutlineStyle(type);
            invalidate();
        }
        EditorSettings.setTextGlowType(getContext(), type);
    }

    /**
     * Set edit text, required for editing text
     *
     * @param textEditor EditText used to add/edit text
     */
    public void setEditText(EditText textEditor) {
        // The editor is kept, and it is pre-filled when a text sticker with text is selected.
        this.textEditor = textEditor;
        if (selectedItem != null && textEditor != null && selectedItem instanceof TextStickerItem) {
            if (((TextStickerItem) selectedItem).getText() != null) {
                this.textEditor.setText(((TextStickerItem) selectedItem).getText());
            }
        }
    }

    public void setCurrentShadowAngle(int angle) {
        if (selectedItem != null && selectedItem instanceof TextStickerItem) {
            ((TextStickerItem) selectedItem).setShadowAngle(angle);
            invalidate();
        }
    }

    /**
     * 获取最后一个文字印贴
     *
     * @return TextStickerItem
     */
    TextStickerItem getLastTextStickerItem() {
        // Scans the whole list, undone items included, from the end.
        for (int i = drawItems.size() - 1; i >= 0; --i) {
            DrawItem item = drawItems.get(i);
            if (item instanceof TextStickerItem) {
                return (TextStickerItem) item;
            }
        }
        return null;
    }

    public void setCurrentShadowColor(int color) {
        if (selectedItem != null && selectedItem instanceof TextStickerItem) {
            ((TextStickerItem) selectedItem).setShadowColor(color);
            invalidate();
        }
    }

    public void setCurrentShadowDistance(int distance) {
        if (selectedItem != null && selectedItem instanceof TextStickerItem) {
            ((TextStickerItem) selectedItem).setShadowRadius(distance);
            invalidate();
        }
    }

    /**
     * Cleans up a blank text sticker that was never filled, for example one added by setMenuId for
     * the text menu. The selection is cleared first, then the sticker is removed if it sits at
     * currentIndex.
     */
    public void removeEmptyText() {
        if (selectedItem != null &&
                selectedItem instanceof TextStickerItem) {
            TextStickerItem text = (TextStickerItem) selectedItem;
            if (text.getText() == null) {
                selectedItem = null;
            }
        }
        // Remove the current item if it is a text item without text
        if (drawItems.size() > 0 && currentIndex >= 0 && currentIndex < drawItems.size()) {
            DrawItem currItem = drawItems.get(currentIndex);
            if (currItem != null &&
                    currItem instanceof TextStickerItem) {
                TextStickerItem text = (TextStickerItem) currItem;
                if (text.getText() == null) {
                    // Decrementing keeps currentIndex on the new last visible item.
                    drawItems.remove(currentIndex);
                    currentIndex--;
                }
            }
        }
    }

    public interface BitmapCallback {
        // Function that will be called when bitmap creation completed
        void onBitmapReady(@Nullable Bitmap bitmap);
    }

    /**
     * Quadrant of a shape drag relative to its down point: left-top, left-bottom, right-top,
     * right-bottom.
     */
    enum AddDirection {
        AddingLT,
        AddingLB,
        AddingRT,
        AddingRB
    }

    /**
     * Runs off the main thread. It takes the downsampled, item-baked bitmap from
     * createProcessingBitmap and returns a mosaic and a blur pair for onProcessResult.
     */
    static class ImageProcessTask extends AsyncTask<Bitmap, Void, Pair<Bitmap, Bitmap>> {
        int targetWidth, targetHeight;
        int mosaicSize;
        int blurRadius;

        CustomEditView view;

        @Override
        protected Pair<Bitmap, Bitmap> doInBackground(Bitmap... bitmaps) {
            // bitmaps: param为大小调整后的bitmap
            Bitmap sourceBitmap = bitmaps[0];
            if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                return null;
            }
            // The mosaic is a separate bitmap, while the blur is applied in place to the input.
            // The input therefore becomes the blur result, and the view later owns and recycles
            // it.
            Bitmap mosaicBitmap = PhotoProcessing.createMosaic(sourceBitmap, mosaicSize);
            Bitmap blurBitmap = sourceBitmap;
            PhotoProcessing.applyBlur(blurBitmap, blurRadius);
            return new Pair<>(mosaicBitmap, blurBitmap);
        }

        @Override
        protected void onPostExecute(Pair<Bitmap, Bitmap> results) {
            super.onPostExecute(results);
            // Results of a cancelled task are recycled here so superseded bitmaps are not kept.
            if (isCancelled()) {
                if (results.first != null && !results.first.isRecycled()) {
                    results.first.recycle();
                }

                if (results.second != null && !results.second.isRecycled()) {
                    results.second.recycle();
                }
            } else {
                view.onProcessResult(results);
            }
        }

        /**
         * A cancelled task gets this call instead of onPostExecute; its results are passed on there
         * to be recycled. A task cancelled before it ran has none.
         */
        @Override
        protected void onCancelled(Pair<Bitmap, Bitmap> results) {
            if (results != null) {
                onPostExecute(results);
            }
        }

        /**
         * Stores the sizes, radii and target view the task needs; it must be called before
         * executeOnExecutor.
         */
        public void setParams(int processWidth, int processHeight, int mosaicSize, int blurSize, CustomEditView view) {
            this.view = view;
            this.targetWidth = processWidth;
            this.targetHeight = processHeight;
            this.mosaicSize = mosaicSize;
            this.blurRadius = blurSize;
        }
    }

    /**
     * Reused by renderItemsToCanvas and drawItemsForExport for the view-to-canvas fit.
     */
    RectF viewRect = new RectF();
    RectF canvasRect = new RectF();

    /**
     * Draws the visible items onto a canvas of any size, such as a full-resolution export, using
     * the same passes as onDraw but without selection handles. Example: view 1080x810 onto
     * 4000x3000 scales both axes by about 3.70 with no offset.
     */
    public void drawItemsForExport(Canvas canvas){
        final int cw = canvas.getWidth();
        final int ch = canvas.getHeight();

        canvas.save();
        viewRect.set(0, 0, getWidth(), getHeight());
        canvasRect.set(0, 0, cw, ch);
        Matrix drawMatrix = GeometryPool.obtainMatrix();
        drawMatrix.setRectToRect(viewRect, canvasRect, Matrix.ScaleToFit.CENTER);
        canvas.concat(drawMatrix);

        int count;
        // Go through all items and draw them.
        // First do eraser.
        for (int i = 0; i <= currentIndex ; ++i) {
            final DrawItem item = drawItems.get(i);
            canvas.save();
            // 绝对尺寸转换
            Matrix transform = GeometryPool.obtainMatrix();
            transform.setScale(item.getScaleX() * getWidth(), item.getScaleY() * getHeight());
            canvas.concat(transform);
            if (item.getTool() == ShapeTool.ERASER_ALL) {
                item.draw(canvas, false, false);
            }

            canvas.restore();
        }
        // Layer bounds are in view coordinates because drawMatrix has already been applied.
        count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        // Now draw non-erased items.
        for (int i = 0; i <= currentIndex ; ++i) {
            DrawItem item = drawItems.get(i);
            canvas.save();
            Matrix transform = GeometryPool.obtainMatrix();
            transform.setScale(item.getScaleX() * getWidth(), item.getScaleY() * getHeight());
            canvas.concat(transform);
            if (item.getToolId() == R.id.main_menu_mosaic ||
                    item.getToolId() == R.id.main_menu_blur) {
                Bitmap filterBitmap = item.getToolId() == R.id.main_menu_mosaic ? mosaicBitmap : blurBitmap;
                if (filterBitmap != null && !filterBitmap.isRecycled()) {
                    srcRect.set(0, 0, filterBitmap.getWidth(), filterBitmap.getHeight());
                    dstRect.set(0, 0, getWidth(), getHeight());
                    int c = canvas.saveLayer(0, 0, cw, ch, null, Canvas.ALL_SAVE_FLAG);
                    item.draw(canvas, false, false);
                    canvas.drawBitmap(filterBitmap, srcRect, dstRect, maskPaint);
                    canvas.restoreToCount(c);
                }
            } else {
                if (item.getTool() != ShapeTool.ERASER_ALL) {
                    item.draw(canvas, false, false);
                }
            }
            GeometryPool.recycleMatrix(transform);
            canvas.restore();
        }
        canvas.restoreToCount(count);
        GeometryPool.recycleMatrix(drawMatrix);
        canvas.restore();

    }

    public void setImageBitmap(Bitmap bitmap) {
        // Setting the same bitmap again does nothing, which keeps it from being recycled while
        // still in use.
        if (sourceBitmap == bitmap) {
            return;
        }
        // The previous bitmap is recycled, so callers must not keep using it.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        sourceBitmap = bitmap;
        // Flags the view so its next layout pass re-measures, and onMeasure then rebuilds
        // imageMatrix and restarts processing.
        forceLayout();
    }
}
