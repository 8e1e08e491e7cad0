/*
 * A movable, rotatable text sticker for an editor canvas. It holds the text and its styling (bold,
 * underline, italic, alignment, colors, outline, shadow), plus its position, scale and rotation,
 * and saves all of these to a Parcel and reads them back. On each draw, the text is split into
 * lines and drawTextLayout measures and lays them out. It then builds the help box from the text
 * bounds plus padding and paints background, shadow, fill and outline on a canvas scaled and
 * rotated about that box's center. drawControls next places the delete and rotate handles on the
 * rotated box corners. scale and contains read the geometry left by the most recent draw.
 */
package com.quadavik.imageeditorlib.drawitems;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.quadavik.imageeditorlib.DrawableCache;
import com.quadavik.imageeditorlib.EditorDimens;
import com.quadavik.imageeditorlib.EditorSettings;
import com.quadavik.imageeditorlib.R;
import com.quadavik.imageeditorlib.utils.ListUtils;
import com.quadavik.imageeditorlib.utils.RectTransformUtils;
import com.quadavik.imageeditorlib.view.CustomEditView;

import java.util.ArrayList;
import java.util.List;

public class TextStickerItem extends DrawItem {
    public static final Parcelable.Creator<TextStickerItem> CREATOR = new Parcelable.Creator<TextStickerItem>() {
        @Override
        public TextStickerItem createFromParcel(Parcel parcel) {
            return new TextStickerItem(parcel);
        }

        @Override
        public TextStickerItem[] newArray(int size) {
            return new TextStickerItem[size];
        }
    };
    /**
     * When setPaints is given a TextPaint, this is that same object, and drawTextLayout overwrites
     * its size, color, style, skew and mask filter on every draw.
     */
    TextPaint textPaint;
    Paint helpBoxPaint;
    /**
     * Extra space on each side of the text bounds that forms the help box; the main constructor
     * and setTextSize derive it as textSize / 6.
     */
    int padding;
    /**
     * 1 right-aligns each line to the widest one, 2 centers it, and any other value leaves lines
     * flush left.
     */
    int alignment;
    /**
     * Union of all line bounds, rebuilt from zero on every draw, then shifted to the layout
     * origin.
     */
    private Rect mTextRect;
    /**
     * Text bounds plus padding, scaled about its center by mScale; hit testing, handle placement
     * and scale all use it.
     */
    private RectF mHelpBoxRect;
    /**
     * Square of the corner handle size; drawControls moves it with offsetTo, so its size never
     * changes.
     */
    private Rect mDeleteDstRect;
    private Rect mRotateDstRect;
    /**
     * Rotation in degrees, applied about the help box center; scale adds to it.
     */
    public float mRotateAngle;
    public float mScale;
    int textSize;
    /**
     * Gap added below each non-empty line except the last; textSize / 4 by default.
     */
    int lineSpacing;
    /**
     * One entry per text line, pairing the line with its rect; updateTextContents rebuilds the
     * list, and drawTextLayout fills the rects.
     */
    private List<Pair<Rect, String>> mTextContents;
    /**
     * Reused by contains for each hit test.
     */
    private Point mPoint;
    /**
     * 1 when mText holds text set by the caller, 0 when it holds the default placeholder; getText
     * returns null in the second case.
     */
    int hasText;
    int bold;
    int underline;
    int italic;
    /**
     * When 1, drawTextLayout does not apply the bold and underline flags and forces zero skew, and
     * scale caps growth at the maximum size.
     */
    int lockStyle;
    int backgroundColor;
    int textColor;
    /**
     * Outline width is outlineRatio * textSize / 50, truncated; for example, ratio 5 with size 80
     * gives 8 px. The main constructor leaves it at 0, so there is no outline.
     */
    float outlineRatio;
    int outlineColor;
    /**
     * 2 strokes the glyphs, 1 draws an outer blur, and any other value draws an inner blur.
     */
    int outlineStyle;
    /**
     * Layout origin of the text, shifted by moveBy.
     */
    public float layout_x;
    public float layout_y;
    /**
     * Distance of the shadow offset in pixels; 0 turns the shadow off.
     */
    int shadowRadius;
    int shadowAngle;
    int shadowColor;
    private String mText;

    /**
     * Fields get their defaults first and are then overwritten from the parcel, so reads must keep
     * exactly the order writeToParcel uses after the superclass data.
     */
    TextStickerItem(Parcel parcel) {
        super(parcel);
        this.mTextRect = new Rect();
        this.mHelpBoxRect = new RectF();
        this.mDeleteDstRect = new Rect();
        this.mRotateDstRect = new Rect();
        this.mRotateAngle = 0.0f;
        this.mScale = 1.0f;
        this.textSize = 80;
        this.lineSpacing = 0;
        this.mTextContents = new ArrayList<>(2);
        this.mPoint = new Point(0, 0);
        this.hasText = 0;
        this.padding = 2;
        this.padding = parcel.readInt();
        this.bold = parcel.readInt();
        this.underline = parcel.readInt();
        this.italic = parcel.readInt();
        this.lockStyle = parcel.readInt();
        this.alignment = parcel.readInt();
        this.backgroundColor = parcel.readInt();
        this.textColor = parcel.readInt();
        this.outlineRatio = parcel.readFloat();
        this.outlineColor = parcel.readInt();
        this.outlineStyle = parcel.readInt();
        this.layout_x = parcel.readFloat();
        this.layout_y = parcel.readFloat();
        this.mRotateAngle = parcel.readFloat();
        this.mScale = parcel.readFloat();
        this.textSize = parcel.readInt();
        this.shadowRadius = parcel.readInt();
        this.shadowAngle = parcel.readInt();
        this.shadowColor = parcel.readInt();
        this.lineSpacing = parcel.readInt();
        this.mText = parcel.readString();
        this.hasText = parcel.readInt();
        // Handle rects are not stored in the parcel; they are rebuilt at the current corner handle
        // size and placed again on the next draw.
        int cornerHandleSize = EditorDimens.getInstance().getCornerHandleSize();
        this.mDeleteDstRect.set(0, 0, cornerHandleSize, cornerHandleSize);
        this.mRotateDstRect.set(0, 0, cornerHandleSize, cornerHandleSize);
    }

    /**
     * x and y become the layout origin, and style values come from EditorSettings. The text starts
     * as the placeholder with hasText 0, so getText returns null until setText supplies real text.
     */
    public TextStickerItem(CustomEditView customEditView, int x, int y, float baseScaleX, float baseScaleY, int toolId) {
        super(baseScaleX, baseScaleY, customEditView);
        this.mTextRect = new Rect();
        this.mHelpBoxRect = new RectF();
        this.mDeleteDstRect = new Rect();
        this.mRotateDstRect = new Rect();
        this.mRotateAngle = 0.0f;
        this.mScale = 1.0f;
        this.textSize = 80;
        this.lineSpacing = 0;
        this.mTextContents = new ArrayList<>(2);
        this.mPoint = new Point(0, 0);
        this.toolId = toolId;
        this.mText = customEditView.getContext().getResources().getString(R.string.text_sticker_default_text);
        this.hasText = 0;
        this.backgroundColor = 0;
        this.textColor = EditorSettings.getTextColor(customEditView.getContext());
        this.outlineColor = EditorSettings.getTextGlowColor(customEditView.getContext());
        this.outlineStyle = EditorSettings.getTextGlowType(customEditView.getContext());
        this.bold = EditorSettings.isStyleBold(customEditView.getContext()) ? 1 : 0;
        this.underline = EditorSettings.isStyleUnderline(customEditView.getContext()) ? 1 : 0;
        this.italic = EditorSettings.isStyleItalic(customEditView.getContext()) ? 1 : 0;
        this.alignment = EditorSettings.getStyleAlign(customEditView.getContext());
        this.layout_x = x;
        this.layout_y = y;
        int cornerHandleSize = EditorDimens.getInstance().getCornerHandleSize();
        int size;
        // Items made with the emoji tool are sized at twice the icon size, and all others use the
        // saved text size. lineSpacing and padding follow by integer division; for example, size
        // 80 gives spacing 20 and padding 13.
        if (toolId == R.id.main_menu_emoji) {
            size = EditorDimens.getInstance().getIconSize() * 2;
        } else {
            size = EditorSettings.getTextSize(customEditView.getContext());
        }
        this.textSize = size;
        this.lineSpacing = this.textSize / 4;
        this.padding = this.textSize / 6;
        this.mDeleteDstRect.set(0, 0, cornerHandleSize, cornerHandleSize);
        this.mRotateDstRect.set(0, 0, cornerHandleSize, cornerHandleSize);
        this.shadowRadius = 0;
        this.shadowAngle = 45;
        this.shadowColor = EditorSettings.getTextShadowColor(customEditView.getContext());
        this.lockStyle = 0;
    }

    private void onInit() {
    }

    /**
     * If the view reference is gone, nothing is drawn. The content is drawn first so that
     * mHelpBoxRect is current before the handles are placed from it.
     */
    private void drawControls(Canvas canvas, TextPaint textPaint, Paint paint, boolean isInteracting) {
        View view;
        if (this.viewRef != null) {
            view = this.viewRef.get();
        } else {
            view = null;
        }
        if (view != null) {
            Context context = view.getContext();
            drawContent(canvas, textPaint);
            // Half the handle size centers the delete handle on the box's top-left corner and the
            // rotate handle on its bottom-right corner. Both are then turned about the box center
            // so they follow the rotated box.
            int width = this.mDeleteDstRect.width() >> 1;
            this.mDeleteDstRect.offsetTo((int) (this.mHelpBoxRect.left - width), (int) (this.mHelpBoxRect.top - width));
            this.mRotateDstRect.offsetTo((int) (this.mHelpBoxRect.right - width), (int) (this.mHelpBoxRect.bottom - width));
            RectTransformUtils.rotateRect(this.mDeleteDstRect, this.mHelpBoxRect.centerX(), this.mHelpBoxRect.centerY(), this.mRotateAngle);
            RectTransformUtils.rotateRect(this.mRotateDstRect, this.mHelpBoxRect.centerX(), this.mHelpBoxRect.centerY(), this.mRotateAngle);
            // Handle rects are updated even when not interacting, so getDeleteRect, getRotateRect
            // and scale always see the latest positions. The box rect is already scaled, so the
            // canvas only needs rotation here.
            if (isInteracting) {
                canvas.save();
                canvas.rotate(this.mRotateAngle, this.mHelpBoxRect.centerX(), this.mHelpBoxRect.centerY());
                canvas.drawRoundRect(this.mHelpBoxRect, 10.0f, 10.0f, paint);
                canvas.restore();
                Drawable deleteDrawable = DrawableCache.getInstance(context).getDrawable(R.drawable.ic_edit_delete);
                Drawable rotateDrawable = DrawableCache.getInstance(context).getDrawable(R.drawable.edit_rotate);
                deleteDrawable.setBounds(this.mDeleteDstRect);
                deleteDrawable.draw(canvas);
                rotateDrawable.setBounds(this.mRotateDstRect);
                rotateDrawable.draw(canvas);
            }
        }
    }

    private void drawContent(Canvas canvas, TextPaint textPaint) {
        drawTextLayout(canvas, (int) this.layout_x, (int) this.layout_y, this.mScale, this.mRotateAngle, textPaint);
    }

    public int getShadowColor() {
        return this.shadowColor;
    }

    public String getText() {
        if (this.hasText == 1) {
            return this.mText;
        }
        return null;
    }

    public int getTextSize() {
        return this.textSize;
    }

    /**
     * Empty text leaves the previous lines in place. String.split drops trailing empty strings, so
     * "Hi\n\nYo" gives three lines with an empty middle one, while "Hi\n\n" gives only one line.
     */
    protected void updateTextContents() {
        if (!TextUtils.isEmpty(this.mText)) {
            this.mTextContents.clear();
            for (String line : this.mText.split("\n")) {
                this.mTextContents.add(new Pair<>(new Rect(), line));
            }
        }
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setShadowAngle(int angle) {
        this.shadowAngle = angle;
    }

    public void setShadowRadius(int radius) {
        this.shadowRadius = radius;
    }

    public void setOutlineColor(int color) {
        this.outlineColor = color;
    }

    public void setOutlineRatio(float ratio) {
        this.outlineRatio = ratio;
    }

    public void setOutlineStyle(int style) {
        this.outlineStyle = style;
    }

    public void setShadowColor(int color) {
        this.shadowColor = color;
    }

    /**
     * Null or empty input restores the placeholder and clears hasText. Nothing changes while the
     * view reference is gone.
     */
    public void setText(String text) {
        View view;
        if (this.viewRef != null) {
            view = this.viewRef.get();
        } else {
            view = null;
        }
        if (view != null) {
            Context context = view.getContext();
            if (TextUtils.isEmpty(text)) {
                this.mText = context.getResources().getString(R.string.text_sticker_default_text);
                this.hasText = 0;
                return;
            }
            this.mText = text;
            this.hasText = 1;
        }
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setBold(boolean bold) {
        this.bold = bold ? 1 : 0;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setItalic(boolean italic) {
        this.italic = italic ? 1 : 0;
    }

    /**
     * For example, size 60 gives lineSpacing 15 and padding 10.
     */
    public void setTextSize(int size) {
        this.textSize = size;
        this.lineSpacing = this.textSize / 4;
        this.padding = this.textSize / 6;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline ? 1 : 0;
    }

    /**
     * Lines are rebuilt from mText on every call, so text changes show up on the next frame.
     */
    @Override
    public void draw(Canvas canvas, boolean isInteracting, boolean needShowKeyboard) {
        if (!TextUtils.isEmpty(this.mText)) {
            updateTextContents();
            drawControls(canvas, this.textPaint, this.helpBoxPaint, isInteracting);
        }
    }

    /**
     * Any brush that is not a TextPaint is replaced by a new default TextPaint; the help box paint
     * is kept as given.
     */
    @Override
    public void setPaints(Paint brushPaint, Paint helpBoxPaint) {
        if (brushPaint instanceof TextPaint) {
            this.textPaint = (TextPaint) brushPaint;
        } else {
            this.textPaint = new TextPaint();
        }
        this.helpBoxPaint = helpBoxPaint;
    }

    @Override
    public void moveBy(float x, float y) {
        this.layout_x += x;
        this.layout_y += y;
    }

    /**
     * dx and dy move the rotate handle. The scale ratio is the new handle distance from the box
     * center divided by the old one. For example, a handle at (100, 0) dragged by (0, 100) ends at
     * (100, 100), giving ratio 1.414 and, from the angle between the vectors, +45 degrees.
     */
    @Override
    public void scale(float dx, float dy) {
        float centerX = this.mHelpBoxRect.centerX();
        float centerY = this.mHelpBoxRect.centerY();
        float rotateCenterX = this.mRotateDstRect.centerX();
        float rotateCenterY = this.mRotateDstRect.centerY();
        float startX = rotateCenterX - centerX;
        float startY = rotateCenterY - centerY;
        float endX = (dx + rotateCenterX) - centerX;
        float endY = (dy + rotateCenterY) - centerY;
        float startLength = (float) Math.sqrt((startX * startX) + (startY * startY));
        float endLength = (float) Math.sqrt((endX * endX) + (endY * endY));
        float ratio = endLength / startLength;
        this.mScale *= ratio;
        // Undo the scaling when it would shrink below the minimum or, for locked items, grow past the maximum
        if (EditorDimens.getInstance().getDiagonal(this.mHelpBoxRect) * this.mScale < EditorDimens.getInstance().getEdgeHandleSize() && ratio < 1.0f) {
            this.mScale /= ratio;
            return;
        } else if (this.lockStyle == 1 && EditorDimens.getInstance().getDiagonal(this.mHelpBoxRect) * this.mScale > EditorDimens.getInstance().getMaximumSize() && ratio > 1.0f) {
            this.mScale /= ratio;
        }
        // Rotate by the angle between the old and new handle vectors, signed by their cross product
        double cosAngle = ((startX * endX) + (startY * endY)) / (startLength * endLength);
        // acos only accepts values in [-1, 1], and rounding can push the cosine just outside that
        // range, so such steps skip rotation.
        if (!(cosAngle > 1.0d) && !(cosAngle < -1.0d)) {
            this.mRotateAngle += ((float) (((startX * endY) - (endX * startY)) > 0.0f ? 1 : -1)) * ((float) Math.toDegrees(Math.acos(cosAngle)));
        }
    }

    /**
     * The touch point is rotated back by the sticker angle about the box center, so a plain
     * axis-aligned test against the unrotated box works. Coordinates are truncated to int.
     */
    public boolean contains(float x, float y) {
        this.mPoint.set((int) x, (int) y);
        RectTransformUtils.rotatePoint(this.mPoint, this.mHelpBoxRect.centerX(), this.mHelpBoxRect.centerY(), -this.mRotateAngle);
        return this.mHelpBoxRect.contains(this.mPoint.x, this.mPoint.y);
    }

    /**
     * Each frame this rebuilds the line rects, the text rect and the help box, then paints
     * background, shadow, fill and outline in that order under one save and restore pair.
     */
    public void drawTextLayout(Canvas canvas, int x, int y, float scale, float rotateAngle, TextPaint textPaint) {
        if (!ListUtils.isEmpty(this.mTextContents)) {
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(this.textSize);
            textPaint.setMaskFilter(null);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(this.textColor);
            if (this.lockStyle != 1) {
                textPaint.setFakeBoldText(this.bold == 1);
                textPaint.setUnderlineText(this.underline == 1);
            }
            if (this.lockStyle == 1 || this.italic != 1) {
                textPaint.setTextSkewX(0.0f);
            } else {
                textPaint.setTextSkewX(-0.25f);
            }
            // An empty line has zero-height bounds, so it takes the full font height from top to
            // bottom.
            this.mTextRect.set(0, 0, 0, 0);
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            int emptyLineHeight = Math.abs(fontMetricsInt.top) + Math.abs(fontMetricsInt.bottom);
            int offsetY = 0;
            // Each line rect is measured relative to its baseline, shifted to x = 0, folded into
            // mTextRect, and then moved so its top sits at its own baseline. For example, bounds
            // top -60 and bottom 15 with spacing 20 on a first, non-last line become 60..155. The
            // baseline is at 60, and the next line starts at offsetY 95.
            for (int i = 0; i < this.mTextContents.size(); i++) {
                Pair<Rect, String> pair = this.mTextContents.get(i);
                textPaint.getTextBounds(pair.second, 0, pair.second.length(), pair.first);
                int lineOffset = -pair.first.top * 2;
                pair.first.offset(-pair.first.left, 0);
                if (pair.first.height() <= 0) {
                    pair.first.set(0, 0, 0, emptyLineHeight);
                } else if (i != this.mTextContents.size() - 1) {
                    pair.first.bottom += this.lineSpacing;
                }
                RectTransformUtils.growRect(this.mTextRect, pair.first, 0, 0);
                pair.first.offset(0, lineOffset + offsetY);
                offsetY += pair.first.height();
            }
            // Alignment moves each line within the widest width; for example, a 100-wide line
            // inside a 300-wide text rect moves 200 when right-aligned or 100 when centered.
            if (this.alignment == 1) {
                for (Pair<Rect, String> pair : this.mTextContents) {
                    pair.first.offset(this.mTextRect.right - pair.first.right, 0);
                }
            } else if (this.alignment == 2) {
                for (Pair<Rect, String> pair : this.mTextContents) {
                    pair.first.offset(this.mTextRect.centerX() - pair.first.centerX(), 0);
                }
            }
            this.mTextRect.offset(x, y);
            this.mHelpBoxRect.set(this.mTextRect.left - this.padding, this.mTextRect.top - this.padding, this.mTextRect.right + this.padding, this.mTextRect.bottom + this.padding);
            // The background uses the unscaled box, because the canvas scale applied below
            // enlarges it to match the scaled help box.
            Rect backgroundRect = new Rect((int) this.mHelpBoxRect.left, (int) this.mHelpBoxRect.top, (int) this.mHelpBoxRect.right, (int) this.mHelpBoxRect.bottom);
            RectTransformUtils.scaleRectF(this.mHelpBoxRect, scale);
            canvas.save();
            canvas.scale(scale, scale, this.mHelpBoxRect.centerX(), this.mHelpBoxRect.centerY());
            canvas.rotate(rotateAngle, this.mHelpBoxRect.centerX(), this.mHelpBoxRect.centerY());
            Rect lineRect = new Rect();
            if (this.backgroundColor != 0) {
                textPaint.setColor(this.backgroundColor);
                canvas.drawRect(backgroundRect, textPaint);
                // Each color change is reset to textColor, so later passes draw in the text color.
                textPaint.setColor(this.textColor);
            }
            if (this.shadowRadius != 0) {
                // The shadow blur is textSize / 10, which is 8 px at size 80.
                textPaint.setMaskFilter(new BlurMaskFilter(this.textSize / 10.0f, BlurMaskFilter.Blur.NORMAL));
                textPaint.setColor(this.shadowColor);
                // Shadow offset from the radius and the angle in degrees
                int cos = (int) (((double) this.shadowRadius) * Math.cos(((double) (this.shadowAngle * 2) * Math.PI) / 360.0d));
                int sin = (int) (((double) this.shadowRadius) * Math.sin(((double) (this.shadowAngle * 2) * Math.PI) / 360.0d));
                for (int i = 0; i < this.mTextContents.size(); i++) {
                    String line = this.mTextContents.get(i).second;
                    lineRect.set(this.mTextContents.get(i).first);
                    lineRect.offset(x + cos, y + sin);
                    canvas.drawText(line, lineRect.left, lineRect.top, textPaint);
                }
                textPaint.setMaskFilter(null);
                textPaint.setColor(this.textColor);
            }
            for (int i = 0; i < this.mTextContents.size(); i++) {
                String line = this.mTextContents.get(i).second;
                lineRect.set(this.mTextContents.get(i).first);
                lineRect.offset(x, y);
                canvas.drawText(line, lineRect.left, lineRect.top, textPaint);
            }
            int outlineWidth = (int) ((this.outlineRatio * this.textSize) / 50.0f);
            // A ratio-times-size product under 50 truncates to 0, so no outline is drawn.
            if (outlineWidth > 0) {
                if (this.outlineStyle == 2) {
                    textPaint.setStyle(Paint.Style.STROKE);
                    textPaint.setStrokeWidth(outlineWidth);
                } else if (this.outlineStyle == 1) {
                    textPaint.setMaskFilter(new BlurMaskFilter(outlineWidth, BlurMaskFilter.Blur.OUTER));
                } else {
                    textPaint.setMaskFilter(new BlurMaskFilter(outlineWidth, BlurMaskFilter.Blur.INNER));
                }
                textPaint.setColor(this.outlineColor);
                for (int i = 0; i < this.mTextContents.size(); i++) {
                    String line = this.mTextContents.get(i).second;
                    lineRect.set(this.mTextContents.get(i).first);
                    lineRect.offset(x, y);
                    canvas.drawText(line, lineRect.left, lineRect.top, textPaint);
                }
            }
            canvas.restore();
        }
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public int getShadowAngle() {
        return this.shadowAngle;
    }

    public int getShadowRadius() {
        return this.shadowRadius;
    }

    /**
     * Returns the live rect that drawControls moves on every draw, not a copy.
     */
    public Rect getDeleteRect() {
        return this.mDeleteDstRect;
    }

    /**
     * The order must match the parcel constructor. Paints, line rects and handle positions are not
     * written; after unparceling, textPaint is null until setPaints is called.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.padding);
        parcel.writeInt(this.bold);
        parcel.writeInt(this.underline);
        parcel.writeInt(this.italic);
        parcel.writeInt(this.lockStyle);
        parcel.writeInt(this.alignment);
        parcel.writeInt(this.backgroundColor);
        parcel.writeInt(this.textColor);
        parcel.writeFloat(this.outlineRatio);
        parcel.writeInt(this.outlineColor);
        parcel.writeInt(this.outlineStyle);
        parcel.writeFloat(this.layout_x);
        parcel.writeFloat(this.layout_y);
        parcel.writeFloat(this.mRotateAngle);
        parcel.writeFloat(this.mScale);
        parcel.writeInt(this.textSize);
        parcel.writeInt(this.shadowRadius);
        parcel.writeInt(this.shadowAngle);
        parcel.writeInt(this.shadowColor);
        parcel.writeInt(this.lineSpacing);
        parcel.writeString(this.mText);
        parcel.writeInt(this.hasText);
    }

    public float getOutlineRatio() {
        return this.outlineRatio;
    }

    public int getOutlineStyle() {
        return this.outlineStyle;
    }

    public Rect getRotateRect() {
        return this.mRotateDstRect;
    }
}
