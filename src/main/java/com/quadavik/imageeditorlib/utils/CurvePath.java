package com.quadavik.imageeditorlib.utils;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores and manages a list of nodes and translates them (for drawing) into a smooth path through
 * them. Each node (as a ControlNode object) has an "id" as well as an (x,y) position. The curve
 * between the nodes is a Bezier spline whose control points are computed lazily.
 */
public class CurvePath {
    // list of all points this class is responsible for.
    List<ControlNode> nodes;

    // List of points that match the shape in the "nodes" List, but just contain control points for
    // the spline curve.
    List<PointF> firstControls;
    /**
     * Both control lists hold one entry per segment, so each keeps the size nodes.size() - 1.
     * Every node insert or removal adds or drops one entry in each list.
     */
    List<PointF> secondControls;

    // boolean for lazy-evaluation of the control points, based on changes in the nodes of this
    // CurvePath object.
    private boolean dirty;

    // Object to assist in calculating the control points of the spline curve.
    private SplineSolver solver;

    /**
     * Class Constructor. Call this to start a new CurvePath object. It requires two nodes (each as
     * a ControlNode object) as it functions as a "bridge" between two points. If bridging between
     * more than two nodes is desired, you can use "setPoint" individually to add another node.
     *
     * @param node1 node on top of which the first node of the path is added (think of it as the "bottom" of the range location-wise.)
     * @param node2 node on top of which the second node of the path is added (think of it as the "top" of the range location-wise.)
     */
    public CurvePath(ControlNode node1, ControlNode node2) throws IllegalArgumentException {
        // dirty starts false, which here means the controls must be recomputed. updateControls
        // sets it true once they are current, and setPoint and removeNode set it back to false.
        nodes = new ArrayList<>();
        nodes.add(node1);
        nodes.add(node2);

        // One control pair for the single segment between the two starting nodes. The values are
        // placeholders until updateControls runs.
        firstControls = new ArrayList<>();
        firstControls.add(new PointF(0, 0));
        secondControls = new ArrayList<>();
        secondControls.add(new PointF(0, 0));
    }

    /**
     * PRIVATE: used to calculate the control points of the spline curve between each node
     */
    private void updateControls() {
        // bail if the control points are already up to date
        if (dirty)
            return;

        // setup the building blocks of the spline curve (<halfway-between-two-nodes points>)
        if (nodes.size() - 1 == 1) {
            // special case for only two points; set each control point equal to the original points
            firstControls.get(0).x = nodes.get(0).position.x;
            firstControls.get(0).y = nodes.get(0).position.y;
            secondControls.get(0).x = nodes.get(1).position.x;
            secondControls.get(0).y = nodes.get(1).position.y;
        } else {
            // Three or more nodes go through the spline solver. It is created once and reused, but
            // it reallocates its arrays on every solve.
            if (solver == null)
                solver = new SplineSolver();
            solver.solve(nodes, firstControls, secondControls);
        }
        // clean now that spline control points are correct
        dirty = true;
    }


    /**
     * Translates and draws all nodes for this CurvePath on the passed Android Path object.
     * The y axis is flipped against the surface height, as the points are held with the origin at
     * the bottom left while the Android origin is placed at the top left.
     *
     * @param path the Android Path object used for drawing.
     * @param surfaceHeight the height of the surface that the Path is being drawn on.
     */
    public void drawTo(Path path, int surfaceHeight) {

        // Expects at least two nodes. Example of the y flip: with surfaceHeight 1000, a node at y
        // = 200 is drawn at y = 800.
        updateControls();
        path.reset();
        path.moveTo(nodes.get(0).position.x, surfaceHeight - nodes.get(0).position.y);

        int count = nodes.size() - 1;
        if (count == 1) {
            path.lineTo(nodes.get(1).position.x, surfaceHeight - nodes.get(1).position.y);
        } else {
            // Segment i runs from node i to node i+1, using firstControls[i] and secondControls[i]
            // as its handles.
            for (int i = 0; i < count; i++)
                path.cubicTo(firstControls.get(i).x, surfaceHeight - firstControls.get(i).y,
                        secondControls.get(i).x, surfaceHeight - secondControls.get(i).y,
                        nodes.get(i + 1).position.x, surfaceHeight - nodes.get(i + 1).position.y);
        }
    }

    /**
     * Returns the IDs for each node of this CurvePath, in a sorted list.
     *
     * @return List<Integer> of node IDs.
     */
    public List<Integer> getIds() {
        // The order follows the node list. It is ascending by id only if the constructor's two
        // nodes were given in id order, since only setPoint inserts by id.
        List<Integer> ids = new ArrayList<>();
        for (ControlNode node : nodes) ids.add(node.pointId);
        return ids;
    }


    /**
     * Returns the ID of the node that is nearest to the (x,y) point passed to this method. Pass
     * another float as a threshold, so that only a node closer than that distance is returned. Else
     * -1 is returned as ID.
     *
     * @param threshold the maximum distance that hit-detection will seek.
     * @param x passed x to search from
     * @param y passed y to search from
     * @return id of matched node, or -1
     */
    public int findNearestId(double threshold, float x, float y) {
        double distance;
        int theId;

        double shortestDistance = Double.MAX_VALUE;
        theId = -1;
        // Only nodes strictly closer than threshold qualify, and on a tie the earlier node in the
        // list wins. A threshold of zero or less always gives -1.
        for (ControlNode node : nodes) {
            distance = Math.sqrt((node.position.x - x) * (node.position.x - x) + (node.position.y - y) * (node.position.y - y));

            if (distance < threshold && distance < shortestDistance) {
                theId = node.pointId;
                shortestDistance = distance;
            }
        }
        return theId;
    }

    /**
     * Return the list of nodes this CurvePath holds.
     *
     * @return list of all nodes within this CurvePath
     */
    public List<ControlNode> getNodes() {
        // Returns the live list. Changing it directly bypasses the dirty flag and leaves the
        // control lists out of step with the nodes.
        return nodes;
    }

    /**
     * Checks if the passed ID is tied to a node within this CurvePath class.
     * @param id id of the node to search for
     * @return boolean value of whether that CurvePath's node with that ID exists.
     */
    public boolean hasId(int id) {
        for (ControlNode node : nodes) {
            if (node.pointId == id) return true;
        }
        return false;
    }

    /**
     * Pass-through method to return the size of the node list within this CurvePath.
     *
     * @return the size of the Curvepath's nodes.
     */
    public int size() {
        return nodes.size();
    }


    /**
     * Removes the node with the given id, if there is one.
     * @param id id of the node to remove
     */
    public void removeNode(int id) {
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).pointId == id) {
                // The next updateControls rewrites every control value, so dropping the first
                // entry only has to keep the list sizes in step.
                nodes.remove(i);
                firstControls.remove(0);
                secondControls.remove(0);
                dirty = false;
                break;
            }
        }
    }

    public int getControlCount() {
        return secondControls.size();
    }

    /**
     * Sets the X and Y position of a node. If the node by that id doesn't already exist, a new one
     * is inserted before the first node with a greater id, or at the end.
     *
     * @param id id of the node to be updated
     * @param x new x position of the node
     * @param y new y position of the node
     */
    public void setPoint(int id, float x, float y) {
        // if we already have a node by that id, just update its position.
        boolean match = false;
        for (ControlNode node : nodes) {
            if (node.pointId == id) {
                node.position.set(x, y);
                match = true;
                break;
            }
        }

        if (!match) {
            // Since no match, add a new node, keeping the nodes ordered by id.
            int i = 0;
            // Example: with ids 1, 3, 7, setPoint(5, ...) stops at index 2, giving 1, 3, 5, 7. An
            // id larger than all others is appended.
            for (; i < nodes.size(); i++) {
                if (nodes.get(i).pointId > id) {
                    break;
                }
            }
            nodes.add(i, new ControlNode(id, new PointF(x, y)));
            // New control entries go at the end. Their position does not matter because every
            // entry is overwritten before drawing.
            firstControls.add(new PointF(0, 0));
            secondControls.add(new PointF(0, 0));
        }
        // Set on both update and insert, so the next drawTo recomputes the controls.
        dirty = false;
    }

    /**
     * Gets the X value of a node by specific ID, or 0 if no match is found.
     *
     * @param id ID to search for
     * @return x position of the given node, or 0 if the node couldn't be located
     */
    public float getX(int id) {
        for (ControlNode node : nodes) {
            if (node.pointId == id) {
                return node.position.x;
            }
        }
        // 0 is also a valid coordinate, so use hasId to tell a missing node from one at 0.
        return 0;
    }

    /**
     * Gets the Y value of a node by specific ID, or 0 if no match is found.
     *
     * @param id ID to search for
     * @return y position of the given node, or 0 if the node couldn't be located
     */
    public float getY(int id) {
        for (ControlNode node : nodes) {
            if (node.pointId == id) {
                return node.position.y;
            }
        }
        return 0;
    }

    // local (private) objects below:

    /**
     * Primary element object. Node of the list of nodes that make the path.
     * Each instance holds:
     *
     * 1. the id of that node, for lookup.
     * 2. the position as a PointF object of that node.
     */
    public static class ControlNode {
        public int pointId;
        public PointF position;

        /**
         * ControlNode constructor.
         *
         * @param pointId id of the control node
         * @param position position of the control node
         */
        public ControlNode(int pointId, PointF position) {
            this.pointId = pointId;
            this.position = position;
        }
    }

    /**
     * Class to assist in solving the needed control points for the shape of the path.
     */
    private static class SplineSolver {
        private float[] upperX, upperY;
        private float[] lowerX, lowerY;
        private float[] diagX, diagY;
        private float[] rhsX, rhsY;

        SplineSolver() {
        }

        /**
         * Solves the tridiagonal system for the control points of the spline curve.
         *
         * @param nodes nodes of the path
         * @param firstControls receives the first control point of each segment
         * @param secondControls receives the second control point of each segment
         */
        void solve(List<ControlNode> nodes,
                   List<PointF> firstControls,
                   List<PointF> secondControls) {
            // n is the segment count and must be at least 2. The system solves for each segment's
            // first control P1 so that neighbouring Bezier segments meet with matching first and
            // second derivatives. With node positions K, the rows are: 2·P1[0] + P1[1] = K0 +
            // 2·K1; P1[i-1] + 4·P1[i] + P1[i+1] = 4·Ki + 2·Ki+1; and 2·P1[n-2] + 7·P1[n-1] =
            // 8·Kn-1 + Kn. Example: nodes at x = 0, 3, 6 give P1 = 1 and 4 and second controls 2
            // and 5, so the handles sit at thirds of an evenly spaced straight line.
            int n = nodes.size() - 1;
            int n1 = n - 1;

            // Sized to the current segment count on every call. x and y share the same
            // coefficients and are solved independently.
            upperX = new float[n];
            upperY = new float[n];
            lowerX = new float[n];
            lowerY = new float[n];
            diagX = new float[n];
            diagY = new float[n];
            rhsX = new float[n];
            rhsY = new float[n];

            //region TriDiagonal Matrix Solver:
            // Set up boundary conditions:
            lowerX[0] = 0f;
            lowerY[0] = 0f;
            diagX[0] = 2f;
            diagY[0] = 2f;
            upperX[0] = 1f;
            upperY[0] = 1f;
            rhsX[0] = nodes.get(0).position.x + 2f * nodes.get(1).position.x;
            rhsY[0] = nodes.get(0).position.y + 2f * nodes.get(1).position.y;
            for (int i = 1; i < n1; i++) {
                lowerX[i] = 1f;
                lowerY[i] = 1f;
                diagX[i] = 4f;
                diagY[i] = 4f;
                upperX[i] = 1f;
                upperY[i] = 1f;
                rhsX[i] = 4f * nodes.get(i).position.x + 2f * nodes.get(i + 1).position.x;
                rhsY[i] = 4f * nodes.get(i).position.y + 2f * nodes.get(i + 1).position.y;
            }
            lowerX[n1] = 2f;
            diagX[n1] = 7f;
            upperX[n1] = 0f;
            rhsX[n1] = 8f * nodes.get(n - 1).position.x + nodes.get(n).position.x;
            lowerY[n1] = 2f;
            diagY[n1] = 7f;
            upperY[n1] = 0f;
            rhsY[n1] = 8f * nodes.get(n - 1).position.y + nodes.get(n).position.y;
            // Forward elimination (Thomas algorithm) removes the sub-diagonal row by row, updating
            // the diagonal and right-hand side in place.
            for (int i = 1; i < n; i++) {
                float temp = lowerX[i] / diagX[i - 1];
                diagX[i] = diagX[i] - (upperX[i - 1] * temp);
                rhsX[i] = rhsX[i] - (rhsX[i - 1] * temp);

                float temp2 = lowerY[i] / diagY[i - 1];
                diagY[i] = diagY[i] - (upperY[i - 1] * temp2);
                rhsY[i] = rhsY[i] - (rhsY[i - 1] * temp2);
            }

            // Back substitution from the last row upward yields P1 for every segment.
            firstControls.get(n - 1).x = rhsX[n - 1] / diagX[n - 1];
            firstControls.get(n - 1).y = rhsY[n - 1] / diagY[n - 1];
            for (int i = n - 2; i >= 0; --i) {
                firstControls.get(i).x = (rhsX[i] - (upperX[i] * firstControls.get(i + 1).x)) / diagX[i];
                firstControls.get(i).y = (rhsY[i] - (upperY[i] * firstControls.get(i + 1).y)) / diagY[i];
            }

            // The second control of segment i mirrors the next segment's first control about node
            // i+1, which keeps the tangent continuous there.
            for (int i = 0; i < n - 1; i++) {
                secondControls.get(i).x = 2f * nodes.get(i + 1).position.x - firstControls.get(i + 1).x;
                secondControls.get(i).y = 2f * nodes.get(i + 1).position.y - firstControls.get(i + 1).y;
            }

            // The last segment has no successor, so its second control sits halfway between the
            // end node and its first control.
            secondControls.get(n - 1).x = (nodes.get(n).position.x + firstControls.get(n - 1).x) / 2f;
            secondControls.get(n - 1).y = (nodes.get(n).position.y + firstControls.get(n - 1).y) / 2f;
            //endregion
        }
    }
}
