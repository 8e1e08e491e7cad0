/*
 * Records a stroke as a list of move and quad actions so it can be parcelled, and replays that
 * list into an Android Path in rebuildPath. A stroke is built by start, then addSegment for each
 * new point, then finish, which sets the closed flag that isValid reports. Only the flag and the
 * action list are parcelled; the Path and the in-progress last point are not.
 */
package com.quadavik.imageeditorlib.drawitems;

import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CustomPath implements Parcelable {

    public static final Creator<CustomPath> CREATOR = new Creator<CustomPath>() {
        public CustomPath createFromParcel(Parcel in) {
            return new CustomPath(in);
        }

        public CustomPath[] newArray(int size) {
            return new CustomPath[size];
        }
    };
    /**
     * Derived from actions; it is empty after construction until rebuildPath runs.
     */
    Path path;
    /**
     * An int rather than a boolean because it is parcelled with writeInt; 0 means unfinished.
     */
    int      closed = 0;
    private ArrayList<PathAction> actions = new ArrayList<>();

    /**
     * Reads the flag and then the action list, in writeToParcel's order.
     */
    protected CustomPath(Parcel in) {
        path = new Path();
        actions = new ArrayList<>();
        closed = in.readInt();
        in.readList(actions, PathAction.class.getClassLoader());
    }

    public CustomPath() {
        path = new Path();
    }

    /**
     * Clears the Path and replays every action. If there was a move but no quad, as with a single
     * tap, it adds a 0.001px line from the last move point so the Path is not empty and a round
     * cap can draw it as a dot.
     */
    public void rebuildPath() {
        float lastX = 0f;
        float lastY = 0f;
        boolean wasQuadTo = false;
        boolean wasMoveTo = false;
        path.reset();
        for(PathAction action : actions) {
            // lastX and lastY track only MOVE_TO points, which is where that dot is placed.
            if(action.getType().equals(PathAction.ActionType.MOVE_TO)) {
                lastX = action.getX();
                lastY = action.getY();
                path.moveTo(lastX, lastY);
                wasMoveTo = true;
            } else if(action.getType().equals(PathAction.ActionType.QUAD_TO)) {
                path.quadTo(action.getX(), action.getY(), action.getX2(), action.getY2());
                wasQuadTo = true;
            }
        }
        if(!wasQuadTo && wasMoveTo) {
            path.lineTo(lastX, lastY + 0.001f);
        }
    }

    /**
     * @return the path
     */
    public Path getPath() {
        return path;
    }

    public boolean isClosed() {
        return closed != 0;
    }

    // Parcelable methods
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @param dx
     * @param dy
     * @see android.graphics.Path#moveTo(float, float)
     */
    public void moveTo(float dx, float dy) {
        // Only records the action; the Path changes on the next rebuildPath.
        actions.add(new PathAction(dx, dy, 0f, 0f, PathAction.ActionType.MOVE_TO));
    }

    /**
     * @param dx1
     * @param dy1
     * @param dx
     * @param dy
     * @see android.graphics.Path#quadTo(float, float, float, float)
     */
    public void quadTo(float dx1, float dy1, float dx, float dy) {
        actions.add(new PathAction(dx1, dy1, dx, dy, PathAction.ActionType.QUAD_TO));
    }

    /**
     * Only sets the flag; the Path is not closed geometrically.
     */
    public void close() {
        this.closed = 1;
    }

    /** Last point the stroke reached; only needed while it is being drawn. */
    private float lastX, lastY;

    /** Starts a stroke at (x, y). */
    public void start(float x, float y) {
        moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * Adds the segment from the last accepted point (x0, y0) toward (x1, y1), smoothed as a quad
     * through (x0, y0) ending at their midpoint.
     */
    public void addSegment(float x0, float y0, float x1, float y1) {
        // The previous point becomes the control point and the midpoint becomes the end, so
        // consecutive segments join smoothly. Example: x0,y0 = (0,0) and x1,y1 = (10,20) give
        // quadTo(0, 0, 5, 10).
        quadTo(x0, y0, (x0 + x1) / 2, (y0 + y1) / 2);
        lastX = x1;
        lastY = y1;
    }

    /** Ends the stroke at its last point and marks it finished. */
    public void finish() {
        // More than one action means at least one segment exists, so a degenerate quad carries the
        // stroke from the last midpoint to the last raw point. A tap with only the move gets no
        // quad and becomes rebuildPath's dot.
        if (actions.size() > 1) {
            quadTo(lastX, lastY, lastX, lastY);
        }
        close();
    }

    /** A stroke is valid once it is finished. */
    public boolean isValid() {
        // True after finish however few points were added.
        return isClosed();
    }

    @Override
    public String toString() {
        String result = "";
        for(PathAction action : actions) {
            result += action.toString();
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(closed);
        dest.writeList(actions);
    }

    /**
     * One recorded path command: MOVE_TO uses only x and y, while QUAD_TO uses x and y as the
     * control point and x2 and y2 as the end point.
     */
    public static class PathAction implements Parcelable {

        public static final Creator<PathAction> CREATOR = new Creator<PathAction>() {
            public PathAction createFromParcel(Parcel in) {
                return new PathAction(in);
            }

            public PathAction[] newArray(int size) {
                return new PathAction[size];
            }
        };
        ActionType type;
        private float x;
        private float y;

        private float x2;
        private float y2;

        /**
         * The type is stored as an ordinal, so it depends on ActionType's declaration order.
         */
        protected PathAction(Parcel in) {
            int ordinal = in.readInt();
            this.type = ActionType.values()[ordinal];
            this.x = in.readFloat();
            this.y = in.readFloat();
            this.x2 = in.readFloat();
            this.y2 = in.readFloat();
        }

        public PathAction(float x, float y, float x2, float y2, ActionType type) {
            this.type = type;
            this.x = x;
            this.y = y;
            this.x2 = x2;
            this.y2 = y2;
        }

        ActionType getType() {
            return type;
        }

        public float getX() {
            return x;
        }

        public float getX2() {
            return x2;
        }

        // Parcelable methods
        @Override
        public int describeContents() {
            return 0;
        }

        public float getY() {
            return y;
        }

        public float getY2() {
            return y2;
        }

        @Override
        public String toString() {
            return "PathAction [x=" + x + ", y=" + y + ", x2=" + x2 + ", y2=" + y2
                    + "]";
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type.ordinal());
            dest.writeFloat(this.x);
            dest.writeFloat(this.y);
            dest.writeFloat(this.x2);
            dest.writeFloat(this.y2);
        }

        /**
         * Parcelled by ordinal; reordering these constants would change the meaning of data
         * already written.
         */
        enum ActionType {
            QUAD_TO, MOVE_TO
        }

    }

}
