/*
 * Provides an editable tone-curve widget that keeps four CurvePath objects, for RGB, red, green
 * and blue, and shows and edits only the one chosen by curvesMode. Control nodes sit on a
 * 20-column grid: each node's id is its column, and ids 0 and 19 are the fixed end points. Node
 * positions are stored in view pixels with y measured upward from the bottom. draw and the touch
 * code flip between that and screen coordinates. onSizeChanged creates or rescales the curves,
 * onTouchEvent adds, moves and removes interior nodes, and getCurvePoints converts a curve to the
 * 0–255 range. The listener fires after a reset and after each finished touch gesture.
 */
package com.quadavik.imageeditorlib.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quadavik.imageeditorlib.utils.CurvePath;
import com.zomato.photofilters.geometry.Point;

import editor.model.EditorTypes;

import java.util.List;

public class MyCurvesView extends View {

    public interface OnCurvesChangedListener {
        void onCurvesChanged();
    }

    private final String tag = "MyCurvesView";

    /**
     * Number of columns. Node ids therefore run from 0 to 19, and the 18 interior columns are the
     * only ones that can be edited.
     */
    private final int gridSize = 20;
    private final Path curvePath = new Path();
    private final Paint paint = new Paint();
    float borderStrokeWidth;
    float curveStrokeWidth;
    float thinStrokeWidth;

    private CurvePath rgbCurve = null;
    private CurvePath redCurve = null;
    private CurvePath greenCurve = null;
    private CurvePath blueCurve = null;

    /**
     * Set to 30 dp in initDimensions: how close a touch must be to an existing node to grab it.
     */
    float touchRadius;
    /**
     * Screen y of the previous touch event; each move applies only the difference since then.
     */
    private float lastTouchY;
    /**
     * Column of the node being dragged, or -1 when none is.
     */
    private int selectedIndex = -1;
    /**
     * Copy of a node that already existed in the column the drag entered, so it can be put back if
     * the drag moves on.
     */
    private CurvePath.ControlNode selectedPoint = null;
    /**
     * Set to 50 dp in initDimensions: how far beyond the left or right edge a release must land to
     * delete the dragged node.
     */
    int removeThreshold = 0;
    EditorTypes.ColorChannel curvesMode = EditorTypes.ColorChannel.RGB;

    private MyCurvesView.OnCurvesChangedListener listener;

    public MyCurvesView(Context context) {
        this(context, null);
    }

    public MyCurvesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCurvesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MyCurvesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDimensions();
    }

    void initDimensions() {
        // Converts dp to pixels with the screen density. At density 2 the border is 10 px, the
        // touch radius 60 px and the remove threshold 100 px.
        borderStrokeWidth = 5 * this.getContext().getResources().getDisplayMetrics().density;
        curveStrokeWidth = 3 * this.getContext().getResources().getDisplayMetrics().density;
        thinStrokeWidth = 1 * this.getContext().getResources().getDisplayMetrics().density;
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setDither(true);

        touchRadius = 30 * this.getContext().getResources().getDisplayMetrics().density;
        removeThreshold = (int) (50 * this.getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Replaces every channel's curve with the straight diagonal from (0,0) to the view's top-right
     * corner and notifies the listener. It uses the current size, so it should run after layout.
     */
    public void resetCurves() {
        int width = getWidth();
        int height = getHeight();

        rgbCurve = new CurvePath(
                new CurvePath.ControlNode(0, new PointF(0, 0)),
                new CurvePath.ControlNode(gridSize - 1, new PointF(width, height))
        );

        redCurve = new CurvePath(
                new CurvePath.ControlNode(0, new PointF(0, 0)),
                new CurvePath.ControlNode(gridSize - 1, new PointF(width, height))
        );

        greenCurve = new CurvePath(
                new CurvePath.ControlNode(0, new PointF(0, 0)),
                new CurvePath.ControlNode(gridSize - 1, new PointF(width, height))
        );

        blueCurve = new CurvePath(
                new CurvePath.ControlNode(0, new PointF(0, 0)),
                new CurvePath.ControlNode(gridSize - 1, new PointF(width, height))
        );

        if (listener != null) {
            listener.onCurvesChanged();
        }

        postInvalidate(); // 刷新画板
    }

    /**
     * Rescales each node proportionally, truncating to whole pixels: (100, 50) in a 200x100 view
     * becomes (200, 150) in a 400x300 view.
     */
    static void scaleCurve(CurvePath curve, int nw, int nh, int ow, int oh) {
        for (Integer id : curve.getIds()) {
            int nx = (int) ((curve.getX(id) * nw) / ow);
            int ny = (int) ((curve.getY(id) * nh) / oh);
            curve.setPoint(id, nx, ny);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);

        // On the first layout each curve starts as the identity diagonal; after that, existing
        // edits are stretched to the new size.
        if (rgbCurve == null) {
            rgbCurve = new CurvePath(
                    new CurvePath.ControlNode(0, new PointF(0, 0)),
                    new CurvePath.ControlNode(gridSize - 1, new PointF(w, h))
            );
        } else {
            scaleCurve(rgbCurve, w, h, ow, oh);
        }

        if (redCurve == null) {
            redCurve = new CurvePath(
                    new CurvePath.ControlNode(0, new PointF(0, 0)),
                    new CurvePath.ControlNode(gridSize - 1, new PointF(w, h))
            );
        } else {
            scaleCurve(redCurve, w, h, ow, oh);
        }

        if (greenCurve == null) {
            greenCurve = new CurvePath(
                    new CurvePath.ControlNode(0, new PointF(0, 0)),
                    new CurvePath.ControlNode(gridSize - 1, new PointF(w, h))
            );
        } else {
            scaleCurve(greenCurve, w, h, ow, oh);
        }

        if (blueCurve == null) {
            blueCurve = new CurvePath(
                    new CurvePath.ControlNode(0, new PointF(0, 0)),
                    new CurvePath.ControlNode(gridSize - 1, new PointF(w, h))
            );
        } else {
            scaleCurve(blueCurve, w, h, ow, oh);
        }

        invalidate();
    }

    /**
     * Puts the selected column's node on the identity diagonal: with width 380 the step is 20, so
     * column 5 goes to (100, stepY*5). It does nothing when the view is under 19 px wide or tall.
     */
    void snapSelectedToGrid() {
        int width = getWidth();
        int height = getHeight();
        int stepX = width / (gridSize - 1);
        if (stepX == 0){
            return;
        }

        int stepY = height / (gridSize - 1);
        if (stepY == 0){
            return;
        }

        getCurve(curvesMode).setPoint(selectedIndex, stepX * selectedIndex, stepY * selectedIndex);
    }

    /**
     * Any channel other than RED, GREEN or BLUE gets the combined RGB curve.
     */
    CurvePath getCurve(EditorTypes.ColorChannel channel) {
        CurvePath curve;
        switch (channel) {
            case RED:
                curve = redCurve;
                break;
            case GREEN:
                curve = greenCurve;
                break;
            case BLUE:
                curve = blueCurve;
                break;
            default:
                curve = rgbCurve;
                break;
        }
        return curve;
    }

    /**
     * Returns nodes in the order getNodes gives them. The end ids are pinned to (0,0) and
     * (255,255) whatever their stored position.
     */
    public Point[] getCurvePoints(EditorTypes.ColorChannel channel) {
        List<CurvePath.ControlNode> nodes = getCurve(channel).getNodes();
        Point[] points = new Point[nodes.size()];

        for (int i = 0; i < nodes.size(); ++i) {
            CurvePath.ControlNode node = nodes.get(i);
            if (node.pointId == 0) {
                // first point must be at (0,0)
                points[i] = new Point(0, 0);
            } else if (node.pointId == gridSize - 1) {
                // last point must be at (255,255)
                points[i] = new Point(255, 255);
            } else {
                // Scales pixels to 0–255 and truncates: x 190 in a 380 px view gives 127.
                int px = (int) ((node.position.x * 255f) / getWidth());
                int py = (int) ((node.position.y * 255f) / getHeight());

                points[i] = new Point(px, py);
            }
        }
        return points;
    }

    /**
     * Rounds to the nearest column. With width 380 and a step of 20, x 29 gives column 1 and x 31
     * gives column 2. It returns -1 when the view is too narrow to have a step.
     */
    int getGridIndex(float x) {
        int width = getWidth();
        int stepX = width / (gridSize - 1);
        if (stepX == 0){
            return -1;
        }

        return (int) (x + stepX / 2.0f) / stepX;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        paint.setColor(0xa0ffffff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderStrokeWidth);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        // 绘制曲线
        paint.setColor(0xa0ffffff);
        paint.setStrokeWidth(curveStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        CurvePath curve = getCurve(curvesMode);
        // Passes the height, since nodes are stored with y upward while the canvas runs downward.
        curve.drawTo(curvePath, getHeight());

        canvas.drawPath(curvePath, paint);

        // 绘制点
        for (Integer id : curve.getIds()) {
            float x = curve.getX(id);
            float y = curve.getY(id);
            int height = getHeight();
            // Flips stored y into screen y so the marker sits on the drawn curve.
            y = height - y;
            // End nodes are fixed, so no handle is drawn for them.
            if (id == 0 || id == gridSize - 1) {
                continue;
            }
            canvas.drawCircle(x, y, 10, paint);
        }

        // 绘制网格
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0x40ffffff);

        int width = getWidth();
        int height = getHeight();
        int stepX = width / (gridSize - 1);
        // Only interior lines are drawn; the border rectangle already covers the outer edges.
        for (int i = 1; i < gridSize -1 ; ++i) {
            float linePoint = stepX * i;
            canvas.drawLine(linePoint, 0, linePoint, height, paint);
        }
        int stepY = height / (gridSize - 1);
        for (int i = 1; i < gridSize -1; ++i) {
            float linePoint = stepY * i;
            canvas.drawLine(0, linePoint, width, linePoint, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touches nearest an end column are ignored. The out-of-range index they leave
                // also makes the following MOVE events do nothing.
                selectedIndex = getGridIndex(event.getX());
                if (selectedIndex <= 0 || selectedIndex >= gridSize - 1) {
                    break;
                }

                // An existing node within touchRadius takes precedence over the column under the
                // finger. y is flipped into curve coordinates for the search.
                int nearestId = getCurve(curvesMode).findNearestId(touchRadius, event.getX(), getHeight() - event.getY());
                if (nearestId != -1) {
                    selectedIndex = nearestId;
                }

                // Touching an empty column creates a node there on the diagonal, so the drag has
                // something to move.
                if (!(getCurve(curvesMode).hasId(selectedIndex))) {
                    snapSelectedToGrid();
                }

                lastTouchY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                if (selectedIndex <= 0 || selectedIndex >= gridSize - 1) {
                    break;
                }

                int nextIndex = getGridIndex(event.getX());
                // When the finger crosses into another interior column, the dragged node leaves
                // the old column: a node saved there earlier is restored, otherwise the node is
                // removed. The node then moves to the new column and keeps its current height.
                if (nextIndex != selectedIndex) {
                    if (nextIndex > 0 && nextIndex < gridSize - 1) {
                        float nowY = getCurve(curvesMode).getY(selectedIndex);

                        if (selectedPoint != null && selectedPoint.pointId == selectedIndex) {
                            getCurve(curvesMode).setPoint(selectedPoint.pointId, selectedPoint.position.x, selectedPoint.position.y);
                        } else {
                            getCurve(curvesMode).removeNode(selectedIndex);
                        }

                        // select next point
                        selectedPoint = null;
                        // Saves any node already in the entered column before setPoint below
                        // overwrites it.
                        if (getCurve(curvesMode).hasId(nextIndex)) {
                            selectedPoint = new CurvePath.ControlNode(
                                    nextIndex,
                                    new PointF(getCurve(curvesMode).getX(nextIndex), getCurve(curvesMode).getY(nextIndex))
                            );
                        }
                        selectedIndex = nextIndex;

                        // The x of 0 is only temporary; the setPoint after the clamp places the
                        // node at the column's x.
                        getCurve(curvesMode).setPoint(selectedIndex, 0, nowY);
                    }
                }

                float nextX = (getWidth() / (gridSize - 1)) * selectedIndex;
                float nextY = getCurve(curvesMode).getY(selectedIndex);
                // Screen y grows downward while stored y grows upward, so the finger's movement is
                // subtracted: stored y 100 with the finger 30 px lower gives 70. The result is
                // clamped to 0 and the height.
                float offsetY = nextY - (event.getY() - lastTouchY);
                if (offsetY < 0) {
                    nextY = 0;
                } else if (offsetY > getHeight()) {
                    nextY = getHeight();
                } else {
                    nextY = offsetY;
                }
                lastTouchY = event.getY();

                getCurve(curvesMode).setPoint(selectedIndex, nextX, nextY);
                postInvalidate();
                break;

            case MotionEvent.ACTION_UP:
                // Releasing more than removeThreshold past either side edge deletes the dragged
                // node.
                if (event.getX() < 0 && Math.abs(event.getX()) > removeThreshold) {
                    getCurve(curvesMode).removeNode(selectedIndex);
                } else if (event.getX() - getWidth() > removeThreshold) {
                    getCurve(curvesMode).removeNode(selectedIndex);
                }
                selectedIndex = -1;
                // The node saved for the old column is replaced for good once the drag ends.
                selectedPoint = null;

                if (listener != null) {
                    listener.onCurvesChanged();
                }

                postInvalidate(); // 刷新
                break;
        }
        // Always claims the event so the view receives the rest of the gesture.
        return true;
    }

    public void setCurvesMode(EditorTypes.ColorChannel channel) {
        curvesMode = channel;
        // Drops any selection so a drag in progress does not carry over to another channel's
        // curve.
        selectedIndex = -1;
        selectedPoint = null;
        postInvalidate();
    }

    public void setListener(MyCurvesView.OnCurvesChangedListener listener) {
        this.listener = listener;
    }
}
