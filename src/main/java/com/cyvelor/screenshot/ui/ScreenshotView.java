/*
 * An Android view that shows a bitmap fitted inside its padded area and lets touch edit it in the
 * mode chosen by setMode: 1 drags a crop rectangle, 2 draws brush lines, 3 draws text along a drag
 * line, and 4 paints mosaic cells. onTouchEvent sends each event to the handler for the current
 * mode. The brush, text and mosaic handlers map view coordinates into bitmap coordinates through
 * imageRect and bitmapRect, then draw straight onto the bitmap through canvas, so those edits
 * change the bitmap itself. Crop only moves cropRect in view coordinates, and getCropRectF reports
 * it as fractions of the image. A bitmap must be set before editing, because every handler returns
 * early while canvas is null, and imageRect is filled by layoutBitmap, which onDraw runs whenever
 * laidOut is false.
 */
package com.cyvelor.screenshot.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.DebugLog;

import java.util.HashSet;
import java.util.Set;

public class ScreenshotView extends View
{
	/// <summary>上一次触摸点（view坐标）</summary>
	float touchX, touchY;
	Bitmap bitmap = null; // 可编辑的bitmap，所有涂鸦/文字/马赛克都直接画在它上面
	Canvas canvas = null;
	/**
	 * Shared by the brush, text and mosaic handlers, so each one sets the style and color it needs
	 * before drawing rather than relying on what the last mode left.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// crop area
	Rect imageRect = new Rect();    /// 图片实际在页面中的区域
	Rect paddedRect = new Rect();   /// 包含padding的图片实际手机页面坐标
	Rect cropRect = new Rect();     /// 裁切区域（view坐标）
	Rect scratchRect = new Rect();
	Rect bitmapRect = new Rect();   /// bitmap.getWidth(),getHeight()
	Path cropPath = new Path();
	/**
	 * Set by setMode(1) and cleared by layoutBitmap; onDraw draws the dimmed crop overlay only
	 * while this is true.
	 */
	boolean cropping = false;
	boolean dragging = false;   /// 是否点住了控制点
	private int dragHandle = -1;                //0, 1, 2 or 3 for the top-left, top-right, bottom-left, bottom-right corners
	/**
	 * True means imageRect, bitmapRect and cropRect match the current size. layoutBitmap sets it,
	 * and onSizeChanged and a new bitmap clear it so the next onDraw lays out again.
	 */
	boolean laidOut = false;
	int padding = 0; //外观上四周空余，防止直接贴到边沿
	/**
	 * init sets this to 40 dp.
	 */
	int minCropSize = 0; // Don't let the crop rect go smaller than this
	int handleRadius = 0; // The radius of the drawn corner handle
	private Paint cropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Clears no flags and adds anti-aliasing and bitmap filtering, so the scaled bitmap in onDraw
	 * is drawn smoothly whatever paint is used.
	 */
	PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	int strokeWidth = 5;    /// 涂鸦线宽
	int strokeColor = Color.WHITE;
	/**
	 * init replaces this with 12 dp, or twice that on wide low-density screens.
	 */
	int mosaicSize = 20;
	Rect mosaicRect = new Rect();
	/**
	 * Holds the grid indices (column, row) of mosaic cells already filled in the current bitmap.
	 */
	Set<Point> mosaicPoints = new HashSet<Point>();

	int textColor = Color.WHITE;
	int textSize = 25;
	String text = null;

	/// mode of operation: 1 = crop, 2 = drawing, 3 = text, 4 = mosaic, anything else = none
	int mode;

	/**
	 * Both constructors call init so density-based sizes are ready before the first layout or
	 * touch.
	 */
	public ScreenshotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScreenshotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/* draw on bitmap! */
	private void applyMosaic(int xs, int ys)
	{
		// Only touches over the displayed image make mosaic cells.
		if (!imageRect.contains(xs, ys)) {
			return;
		}

		paint.setStyle(Paint.Style.FILL);
		/* 转换到bitmap坐标，按mosaicSize对齐到网格 */
		int xd = (xs - imageRect.left) * bitmapRect.width() / imageRect.width();
		int yd = (ys - imageRect.top) * bitmapRect.height() / imageRect.height();
		int r = mosaicSize / 2;
		// Snaps to the cell's top-left corner, e.g. mosaicSize 24 and xd 50 give left 2 and ltx
		// 48, so the cell is sampled at x 60.
		int left = xd % mosaicSize;
		int top = yd % mosaicSize;
		int ltx = xd - left;
		int lty = yd - top;
		// The cell's center pixel must lie in the bitmap, so an edge cell whose center falls
		// outside is skipped entirely, not partly filled.
		if (ltx + r < 0 || ltx + r >= bitmapRect.right || lty + r < 0 || lty + r >= bitmapRect.bottom)
			return;
		// 取格子中心点的颜色填充整个格子
		int c = bitmap.getPixel(ltx + r, lty + r);
		paint.setColor(c);
		// A cell near the right or bottom edge can reach past the bitmap; the canvas clips it to
		// the bitmap.
		mosaicRect.set(ltx, lty, ltx + mosaicSize, lty + mosaicSize);
		// The cell index keys mosaicPoints, so a cell is filled only once while its index is in
		// the set, which a new bitmap empties. Repeated moves over the same cell do not redraw it.
		Point p = new Point(mosaicRect.left / mosaicSize, mosaicRect.top / mosaicSize);
		String info = "";
		DebugLog.log("srcRect=" + bitmapRect.toString());
		DebugLog.log("desRect=" + imageRect.toString());

		if (!mosaicPoints.contains(p)) {
			mosaicPoints.add(p);
			canvas.drawRect(mosaicRect, paint);
			// Requests a redraw so the view shows the new cell.
			postInvalidate();
			info = "New Mosaic Point";
		} else {
			info = "Same Mosaic Point";
		}
		DebugLog.log(info);
	}

	/**
	 * Returns the corner of roi within radius of the point, or -1 when none is. The radius is a
	 * quarter of the larger side, e.g. 400x200 gives 100. Corners are tried in the order top-left,
	 * top-right, bottom-right, bottom-left, so where circles overlap on a small rect the earlier
	 * corner wins.
	 */
	private int getHandleAt(Rect roi, float x, float y) {
		float upLeftX = roi.left, upLeftY = roi.top;
		float bottomRightX = roi.right, bottomRightY = roi.bottom;
		// The integer division happens before the cast, so a 402-pixel-wide rect still gives a
		// radius of 100.
		float r = (float) (roi.width() / 4); if (r < (float) (roi.height() / 4) ) r = (float) (roi.height() / 4);
		if (isWithinRadius(x, y, upLeftX, upLeftY, r)) {
			return 0;
		} else if (isWithinRadius(x, y, bottomRightX, upLeftY, r)) {
			return 1;
		} else if (isWithinRadius(x, y, bottomRightX, bottomRightY, r)) {
			return 3;
		} else if (isWithinRadius(x, y, upLeftX, bottomRightY, r)) {
			return 2;
		}
		return -1;
	}

	/**
	 * A down event starts a drag only when it lands near a corner. Each later move shifts that
	 * corner by the distance moved since the previous event, and up ends the drag. Other actions
	 * return without a redraw.
	 */
	private void handleCropTouch(MotionEvent event)
	{
		final int action = event.getAction();
		float x, y;
		if (canvas == null) {
			return;
		}

		if (action == MotionEvent.ACTION_DOWN) {
			dragging = false;
			x = event.getX();
			y = event.getY();
			dragHandle = getHandleAt(cropRect, x, y);
			if (dragHandle < 0) {
				return;
			}
			dragging = true;
			touchX = x;
			touchY = y;
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (!dragging) {
				return;
			}
			x = event.getX();
			y = event.getY();
			moveCropRect(x - touchX, y - touchY); // 传入相对上一次触摸点的位移
			touchX = x;
			touchY = y;
		} else
		if ( action == MotionEvent.ACTION_UP) {
			// Clearing this makes the next draw show the frame in white again instead of red.
			dragging = false;
		} else {
			return;
		}
		postInvalidate();
	}

	/**
	 * Down and every move each apply one cell under the current point only; cells lying between
	 * two reported points are not filled.
	 */
	private void handleMosaicTouch(MotionEvent event)
	{
		final int action = event.getAction();
		float x, y;
		if (canvas == null) {
			return;
		}
		if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN) {
			x = event.getX();
			y = event.getY();
			applyMosaic((int) x, (int) y);
			touchX = x;
			touchY = y;
		}
	}

	/**
	 * Down only records the start point. Each move draws one segment from the previous point to
	 * the current one, so a stroke is built as a chain of short lines in bitmap pixels.
	 */
	private void handleBrushTouch(MotionEvent event)
	{
		final int action = event.getAction();
		float x, y;
		if (canvas == null) {
			return;
		}

		if (action == MotionEvent.ACTION_DOWN) {
			x = event.getX();
			y = event.getY();
		} else if (action == MotionEvent.ACTION_MOVE) {
			x = event.getX();
			y = event.getY();
			// The segment is drawn only if both ends are inside the image; the stored point still
			// advances, so drawing resumes with the first segment whose two ends are both back
			// inside.
			if (imageRect.contains((int) touchX, (int) touchY) && imageRect.contains((int) x, (int) y))
			{
				paint.setStrokeWidth(strokeWidth);
				paint.setColor(strokeColor);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setStyle(Paint.Style.STROKE);
				// view坐标转换到bitmap坐标
				float sx = (float) ((touchX - imageRect.left) * bitmapRect.width()) / (float) imageRect.width();
				float sy = (float) ((touchY - imageRect.top) * bitmapRect.height()) / (float) imageRect.height();
				float ex = (float) ((x - imageRect.left) * bitmapRect.width()) / (float) imageRect.width();
				float ey = (float) ((y - imageRect.top) * bitmapRect.height()) / (float) imageRect.height();
				canvas.drawLine(sx, sy, ex, ey, paint); //实际图片修改
				postInvalidate();
			}
		} else {
			// Up and other actions do not update the stored point.
			return;
		}
		touchX = x;
		touchY = y;
	}
	/**
	 * Down records the start point, and up draws text on the straight path from that point to the
	 * release point, both mapped into bitmap pixels. Nothing is drawn while text is null or empty.
	 */
	private void handleTextTouch(MotionEvent event)
	{
		if (canvas == null) {
			return;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			touchX = x;
			touchY = y;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (text != null && text.length() > 0)
			{
				float x = event.getX();
				float y = event.getY();
				// 文字沿按下点到抬起点的直线绘制
				float sx = (float) ((touchX - imageRect.left) * bitmapRect.width()) / (float) imageRect.width();
				float sy = (float) ((touchY - imageRect.top) * bitmapRect.height()) / (float) imageRect.height();
				float ex = (float) ((x - imageRect.left) * bitmapRect.width()) / (float) imageRect.width();
				float ey = (float) ((y - imageRect.top) * bitmapRect.height()) / (float) imageRect.height();
				Path textLine = new Path();
				textLine.moveTo(sx, sy);
				textLine.lineTo(ex, ey);
				paint.setTextAlign(Paint.Align.LEFT);
				// With STROKE style, the glyphs are drawn as outlines 3 bitmap pixels wide, a
				// width not scaled by density.
				paint.setStyle(Paint.Style.STROKE);
				paint.setTextSize(textSize);
				paint.setColor(textColor);
				paint.setStrokeWidth(3);
				canvas.drawTextOnPath(text, textLine, 0, 0, paint); //实际图片修改
				postInvalidate();
			}
		}
	}

	/**
	 * @return True if the distance between the point (x1, y1) and (x2, y2) is not greater than radius
	 */
	private boolean isWithinRadius(float x1, float y1, float x2, float y2, float radius) {
		final float a = x1 - x2;
		final float b = y1 - y2;
		return (float) Math.sqrt(a * a + b * b) <= radius;
	}

	/**
	 * Derives every size from display density: mosaic cells are 12 dp, padding is 7 dp, the
	 * minimum crop side is 40 dp and the corner handles are 5 dp. Mosaic cells double when the
	 * screen is wider than 500 dp and a cell is under 13 pixels, e.g. density 1.0 gives 12 then
	 * 24, while density 2.0 stays at 24.
	 */
	private void init(Context context)
	{
		mosaicSize = (int) (context.getResources().getDisplayMetrics().density * 12);

		try {
		int s = 0;
		if (context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels)
			s = context.getResources().getDisplayMetrics().heightPixels;
		else
			s = context.getResources().getDisplayMetrics().widthPixels;
		// 宽屏（超过500dp）时马赛克格子加倍
		if (context.getResources().getDisplayMetrics().widthPixels/context.getResources().getDisplayMetrics().density > 500 && mosaicSize < 13)
			mosaicSize *= 2;
		} catch (Exception e) { }

		padding = (int) (context.getResources().getDisplayMetrics().density * 7F);

		cropPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		minCropSize = (int) (context.getResources().getDisplayMetrics().density * 40F);//crop边缘粒度
		handleRadius = (int) (context.getResources().getDisplayMetrics().density * 5F);
	}

	/*
	 * Called when the top-left, top-right, bottom-left, or bottom-right handle is moved.
	 * Moves the corresponding corner of the cropping rectangle by (dx, dy), subject to
	 * constraints on the size and position of the cropping rectangle.
	 */
	private void moveCropRect(float dx, float dy) {
		// Any other value, such as -1 when no corner was hit, leaves cropRect unchanged.
		switch(dragHandle) {
		case 0:
			dragTopLeft(dx, dy);
			break;

		case 1:
			dragTopRight(dx, dy);
			break;

		case 2:
			dragBottomLeft(dx, dy);
			break;

		case 3:
			dragBottomRight(dx, dy);
			break;
		}
	}

	/**
	 * Moves the left and bottom edges. On each axis it first pushes the moving edge back to keep
	 * minCropSize, then clamps it to imageRect, so the image bound wins when the two conflict. For
	 * example, with right 300 and minCropSize 80, a left of 250 becomes 220, then 240 if
	 * imageRect.left is 240.
	 */
	private void dragBottomLeft(float dx, float dy) {
		// Keep the opposite corner fixed if possible; if not, fix the X coordinate first,
		// then the Y, if necessary.
		cropRect.left = (int) (cropRect.left + dx);
		cropRect.bottom = (int) (cropRect.bottom + dy);
		if (cropRect.right - cropRect.left < minCropSize) {
			cropRect.left = cropRect.right - minCropSize;
		}
		if (cropRect.left < imageRect.left) {
			cropRect.left = imageRect.left;
		}
		if (cropRect.bottom - cropRect.top < minCropSize) {
			cropRect.bottom = cropRect.top + minCropSize;
		}
		if (cropRect.bottom > imageRect.bottom) {
			cropRect.bottom = imageRect.bottom;
		}
	}

	/**
	 * Same two steps as dragBottomLeft, applied to the left and top edges.
	 */
	private void dragTopLeft(float dx, float dy) {
		// Keep the opposite corner fixed if possible; if not, fix the X coordinate first,
		// then the Y, if necessary.
		cropRect.left = (int) (cropRect.left + dx);
		cropRect.top = (int) (cropRect.top + dy);
		if (cropRect.right - cropRect.left < minCropSize) {
			cropRect.left = cropRect.right - minCropSize;
		}
		if (cropRect.left < imageRect.left) {
			cropRect.left = imageRect.left;
		}
		if (cropRect.bottom - cropRect.top < minCropSize) {
			cropRect.top = cropRect.bottom - minCropSize;
		}
		if (cropRect.top < imageRect.top) {
			cropRect.top = imageRect.top;
		}

	}

	/**
	 * Same two steps, applied to the right and bottom edges, clamped to the image's right and
	 * bottom.
	 */
	private void dragBottomRight(float dx, float dy) {
		// Keep the opposite corner fixed if possible; if not, fix the X coordinate first,
		// then the Y, if necessary.
		cropRect.right = (int) (cropRect.right + dx);
		cropRect.bottom = (int) (cropRect.bottom + dy);
		if (cropRect.right - cropRect.left < minCropSize) {
			cropRect.right = cropRect.left + minCropSize;
		}
		if (cropRect.right > imageRect.right) {
			cropRect.right = imageRect.right;
		}
		if (cropRect.bottom - cropRect.top < minCropSize) {
			cropRect.bottom = cropRect.top + minCropSize;
		}
		if (cropRect.bottom > imageRect.bottom) {
			cropRect.bottom = imageRect.bottom;
		}
	}

	/**
	 * Same two steps, applied to the right and top edges.
	 */
	private void dragTopRight(float dx, float dy) {
		// Keep the opposite corner fixed if possible; if not, fix the X coordinate first,
		// then the Y, if necessary.
		cropRect.right = (int) (cropRect.right + dx);
		cropRect.top = (int) (cropRect.top + dy);
		if (cropRect.right - cropRect.left < minCropSize) {
			cropRect.right = cropRect.left + minCropSize;
		}
		if (cropRect.right > imageRect.right) {
			cropRect.right = imageRect.right;
		}
		if (cropRect.bottom - cropRect.top < minCropSize) {
			cropRect.top = cropRect.bottom - minCropSize;
		}
		if (cropRect.top < imageRect.top) {
			cropRect.top = imageRect.top;
		}
	}


	public boolean isCropping() {
		return cropping;
	}

	/**
	 * Returns the edited bitmap itself, the same object that the drawing modes modify and that
	 * clearBitmap and setBitmap recycle.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/* crop area relative to the image, each side as a fraction 0..1 */
	public RectF getCropRectF()
	{
		// For example, imageRect (20,100,560,400) and cropRect (155,175,425,400) give (135/540,
		// 75/300, 405/540, 300/300) = (0.25, 0.25, 0.75, 1.0).
		RectF bitmapCropRect = new RectF();
		int imageW = imageRect.right - imageRect.left;
		int imageH = imageRect.bottom - imageRect.top;
		bitmapCropRect.set(
				(float) (cropRect.left - imageRect.left) / (float)imageW,
				(float) (cropRect.top - imageRect.top) / (float)imageH,
				(float) (cropRect.right - imageRect.left) / (float)imageW,
				(float) (cropRect.bottom - imageRect.top) / (float)imageH);
		return bitmapCropRect;
	}

	/* fits the bitmap into the view (minus padding), keeping its aspect ratio, and resets the crop area */
	public void layoutBitmap() {
		if (bitmap != null) {

			laidOut = true;

			int canvasWidth = getWidth();
			int canvasHeight = getHeight();

			int viewWidth = getWidth() - padding * 2;
			int viewHeight = getHeight() - padding * 2;
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();

			// For example, a 554x914 view with padding 7 leaves 540x900, and a 1080x1920 bitmap
			// gives 0.6 > 0.5625. Height limits: w = 900*1080/1920 = 506, left = (554-506)/2 = 24,
			// and imageRect = (24,7,530,907).
			if ((float) viewWidth / (float)viewHeight > (float)bitmapWidth / (float)bitmapHeight) {
				// view is relatively wider than the bitmap: height limits, center horizontally
				int h = viewHeight;
				int w = h * bitmapWidth / bitmapHeight;
				int left = (canvasWidth - w) / 2;
				imageRect.set(left, padding, left + w, canvasHeight - padding);
				// imageRect grown by the padding on the centered axis, spanning the whole view on
				// the other axis.
				paddedRect.set(left - padding, 0, left + w + padding, canvasHeight);
			} else {
				int w = viewWidth;
				int h = w * bitmapHeight / bitmapWidth;
				int top = (canvasHeight - h) / 2;
				imageRect.set(padding, top, canvasWidth - padding, top + h);
				paddedRect.set(0, top - padding, canvasWidth, top + h + padding);
			}

			bitmapRect.set(0, 0, bitmapWidth, bitmapHeight);
			// Every layout resets the crop to the whole image and hides the overlay until
			// setMode(1) turns it on again.
			cropRect.set(imageRect);
			cropping = false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if ( (bitmap != null) && (!bitmap.isRecycled()) ) {
			// The first draw after a new bitmap or a size change lays out here.
			if (!laidOut) {
				layoutBitmap();
			}

			int viewWidth = getWidth() - padding * 2;
			int viewHeight = getHeight() - padding * 2;

			// Lays out again if the image is larger than the padded view area; this also resets
			// cropRect.
			if ( (imageRect.right - imageRect.left > viewWidth)
					|| (imageRect.bottom - imageRect.top > viewHeight) ) {
				layoutBitmap();
			}

			canvas.setDrawFilter(drawFilter);
			// Scales the whole bitmap into imageRect.
			canvas.drawBitmap(bitmap, bitmapRect, imageRect, cropPaint);
			if (cropping) {
				/// 1. - darken everything outside the crop rectangle
				cropPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				cropPaint.setColor(0x80000000); /// 阴影区域挖空至cropRect，相当于遮罩蒙版
				// save and restore keep the DIFFERENCE clip from cutting the frame and handles
				// drawn afterwards.
				canvas.save();
				// Excluding cropRect means the half-transparent black fill dims only the image
				// outside the crop.
				canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
				canvas.drawRect(imageRect, cropPaint);
				canvas.restore();
				/// 2. - draw crop rectangle over it
				cropPaint.setColor(dragging ? Color.RED : Color.WHITE);
				cropPaint.setStyle(Paint.Style.STROKE);
				cropPaint.setStrokeWidth(padding / 2);
				cropPath.rewind();
				cropPath.moveTo(cropRect.left, cropRect.top);
				cropPath.lineTo(cropRect.right, cropRect.top);
				cropPath.lineTo(cropRect.right, cropRect.bottom);
				cropPath.lineTo(cropRect.left, cropRect.bottom);
				cropPath.close();
				canvas.drawPath(cropPath, cropPaint);

				/// - draw the 4 corners
				cropPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawCircle(cropRect.left, cropRect.top, handleRadius, cropPaint);
				canvas.drawCircle(cropRect.right, cropRect.top, handleRadius, cropPaint);
				canvas.drawCircle(cropRect.right, cropRect.bottom, handleRadius, cropPaint);
				canvas.drawCircle(cropRect.left, cropRect.bottom, handleRadius, cropPaint);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// 尺寸变化后在下次onDraw时重新布局
		laidOut = false;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Modes 1 to 4 consume every event, which keeps the rest of the gesture coming to this view
	 * after ACTION_DOWN; any other mode uses View's default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (mode) {
		case 1:
			handleCropTouch(event);
			break;

		case 2:
			handleBrushTouch(event);
			break;

		case 3:
			handleTextTouch(event);
			break;

		case 4:
			handleMosaicTouch(event);
			break;

		default:
			return super.onTouchEvent(event);
		}
		return true;
	}

	/**
	 * Dropping canvas makes every touch handler return early, and onDraw draws nothing until a new
	 * bitmap is set.
	 */
	public void clearBitmap() {
		if (bitmap != null)	{
			bitmap.recycle();
			bitmap = null;
			canvas = null;
		}
	}

	/**
	 * Recycles the current bitmap and edits a mutable ARGB_8888 copy, so the caller's bitmap is
	 * never drawn on. It also forces a new layout and forgets the filled mosaic cells. With null,
	 * the old bitmap is recycled and nothing else changes.
	 */
	public void setBitmap(Bitmap bitmap) {
		if (this.bitmap != null) {
			this.bitmap.recycle();
		}
		if (bitmap != null) {
			this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true); //mutable copy
			canvas = new Canvas(this.bitmap);
			laidOut = false;
			mosaicPoints.clear();
		}
	}

	/**
	 * Edits the caller's bitmap directly, so it must be mutable for new Canvas, and later edits
	 * and recycling affect the caller's object.
	 */
	public void setBitmapWithoutCopy(Bitmap bitmap) {
		if (this.bitmap != null) {
			this.bitmap.recycle();
		}
		if (bitmap != null) {
			this.bitmap = bitmap;
			canvas = new Canvas(this.bitmap);
			laidOut = false;
			mosaicPoints.clear();
		}
	}

	/**
	 * Only mode 1 touches cropping; switching to another mode leaves an open crop overlay drawn
	 * until the next layout.
	 */
	public void setMode(int newMode)
	{
		mode = newMode;
		if (newMode == 1) {
			cropping = true;
			postInvalidate();
		}
	}

	public void setText(String text) {
		this.text = text;
	}
	void setStrokeColor(int color) {
		strokeColor = color;
	}
	/**
	 * Accepts levels 1 to 10, with others becoming 4, and sets lv dp with a minimum of 1 pixel,
	 * e.g. level 3 at density 2.75 gives 8.
	 */
	void setStrokeWidth(int lv)
	{
		if (lv <= 0 || lv > 10)
			lv = 4;
		strokeWidth = (int) (lv * getContext().getResources().getDisplayMetrics().density);
		if (strokeWidth <= 0)
			strokeWidth = 1;
	}
	void setTextColor(int color)
	{
		textColor = color;
	}
	/**
	 * Accepts levels 1 to 10, with others becoming 4, and sets (12 + 5*lv) dp, e.g. level 4 at
	 * density 2 gives 64 pixels.
	 */
	void setTextSize(int lv)
	{
		if (lv <= 0 || lv > 10)
			lv = 4;
		textSize = (int) ((12 + lv * 5) * getContext().getResources().getDisplayMetrics().density);
	}

}
