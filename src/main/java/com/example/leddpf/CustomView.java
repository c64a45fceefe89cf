/*
 * Draws a wid-by-hei cell grid inside a square area srcWid pixels wide, and lets the user pan it
 * by dragging, zoom it in fixed steps, and tap cells to add, delete or line-fill points. The
 * tapped cells are kept in order in pointOrder, and onDraw joins them in that order. Each edit
 * appends the new list size to position, so oneByOneBack can remove the points of the latest edit.
 * Deletes instead save a full snapshot on the deleted stacks. Init must run before any touch edit
 * or copy, because it creates pointOrder and position and sets the grid metrics.
 */
package com.example.leddpf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public class CustomView extends View {
    /**
     * Created only by the two-argument constructor; onDraw resets its color before each kind of
     * stroke.
     */
    Paint mPaint = null;
    /**
     * Side in pixels of the square drawing area; drawing is clipped to 0..srcWid on both axes.
     */
    public int srcWid = 320;
    int gridWid = 320, gridHei = 320;
    /**
     * Cell size in pixels, shared by both axes so cells stay square.
     */
    int dx = 10;
    /**
     * Pixel offset of the grid's top-left corner, which goes negative when a zoomed grid is panned
     * past the view's edge.
     */
    int sx = 0;
    int sy = 0;
    /**
     * Grid size in cells; points use cell indices 0..wid-1 and 0..hei-1.
     */
    int wid = 64;
    int hei = 48;
    int byteNum;
    byte mode = 2;      // modes:0 delete mode;1 add mode;2 add line mode
    /**
     * Cell coordinates in the order they were added; the last entry is the start of the next line
     * in AddLine.
     */
    public ArrayList<Point> pointOrder;
    /**
     * List sizes of pointOrder after each edit; the gap between the last two entries is how many
     * points the latest edit added.
     */
    private ArrayList<Integer> position;
    private ArrayList<ArrayList<Point>> deleted = new ArrayList<ArrayList<Point>>();            // pointOrder before each delete, for undo
    private ArrayList<ArrayList<Integer>> deletedPosition = new ArrayList<ArrayList<Integer>>();  // position before each delete
    /**
     * Fitted cell size from Init, used as the zoom step and the smallest allowed dx.
     */
    int mindx;
    /**
     * prex/prey hold the last drag pixel, and downx/downy the cell under the press; downx becomes
     * -1 once a drag pans, so the release does not count as a tap.
     */
    int prex, prey, downx, downy;

    public CustomView(Context context) {
        super(context);
    }

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        mPaint = new Paint();
        mPaint.setColor(Color.BLUE);
        mPaint.setStrokeWidth(1);
    }

    public void Init(int diswid, short w, short h) {
        srcWid = diswid;
        wid = w;
        hei = h;
        byteNum = wid * hei * 3;
        // The largest square cell that fits both axes, keeping a 10-pixel margin across the width;
        // sx briefly holds the height-based size. With srcWid 320, w 64 and h 48: 310/64=4 and
        // 320/48=6, so dx=4, sx=(320-256)/2=32 and sy=(320-192)/2=64.
        dx = (srcWid - 10) / wid;
        sx = srcWid / hei;
        if (sx < dx) dx = sx;
        mindx = dx;
        sx = (srcWid - dx * wid) / 2;
        sy = (srcWid - dx * hei) / 2;
        gridWid = dx * wid;
        gridHei = dx * hei;
        pointOrder = new ArrayList<Point>();
        position = new ArrayList<Integer>();
    }

    public void Big() {
        // Zoom is capped at one-eighth of the view per cell; with srcWid 320 and mindx 4, dx grows
        // 4, 8 … up to 40. The grid is re-centred on every step, which drops any pan.
        if (dx + mindx <= srcWid / 8) {
            dx += mindx;
            sx = (srcWid - dx * wid) / 2;
            sy = (srcWid - dx * hei) / 2;
            gridWid = dx * wid;
            gridHei = dx * hei;
            postInvalidate();
        }
    }

    public void Small() {
        // Never shrinks below the fitted size from Init.
        if (dx > mindx) {
            dx -= mindx;
            sx = (srcWid - dx * wid) / 2;
            sy = (srcWid - dx * hei) / 2;
            gridWid = dx * wid;
            gridHei = dx * hei;
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs; the extra pixel lets the last grid line at srcWid
        // show, and the height adds a 25-pixel strip below the square.
        setMeasuredDimension(srcWid + 1, srcWid + 25);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int x, y, i;
        int y1, x1;
        boolean first = false, second = false;

        mPaint.setColor(0x88888888);
        // Grid lines are clamped to the visible square, and any line whose own position lies
        // outside it is skipped.
        int sy1 = sy < 0 ? 0 : sy;
        y1 = sy + gridHei > srcWid ? srcWid : sy + gridHei;
        x = sx;
        for (i = 0; i <= wid; i++) {
            if (x >= 0 && x <= srcWid)
                canvas.drawLine(x, sy1, x, y1, mPaint);
            x += dx;
        }

        int sx1 = sx < 0 ? 0 : sx;
        x1 = sx + gridWid > srcWid ? srcWid : sx + gridWid;
        y = sy;
        for (i = 0; i <= hei; i++) {
            if (y >= 0 && y <= srcWid)
                canvas.drawLine(sx1, y, x1, y, mPaint);
            y += dx;
        }

        if (pointOrder == null || pointOrder.size() == 0) {
            super.onDraw(canvas);
            return;
        }

        mPaint.setColor(Color.GREEN);
        // A cell's centre in pixels is index*dx + dx/2 plus the pan offset; for index 3, dx 4 and
        // sx 32 that is 46.
        float t_x_cur = (float) (pointOrder.get(0).x * dx + dx / 2.0 + sx);
        float t_y_cur = (float) (pointOrder.get(0).y * dx + dx / 2.0 + sy);

        float t_x_pre, t_y_pre;
        // Markers are squares of side dx/2 around each centre, despite the name.
        float halfdx = (float) (dx / 4.0);
        if (t_x_cur >= 0 && t_x_cur <= srcWid && t_y_cur >= 0 && t_y_cur <= srcWid) {
            canvas.drawRect(t_x_cur - halfdx, t_y_cur - halfdx, t_x_cur + halfdx, t_y_cur + halfdx, mPaint);
            first = true;
        }

        // Only the last point is drawn red, and every joining segment is red. first and second
        // record whether each end of a segment is visible, so a segment is drawn if either end is
        // on screen.
        for (int k = 1; k < pointOrder.size(); k++) {
            if (k == pointOrder.size() - 1)
                mPaint.setColor(Color.RED);
            else
                mPaint.setColor(Color.GREEN);
            t_x_pre = t_x_cur;
            t_y_pre = t_y_cur;
            t_x_cur = (float) (pointOrder.get(k).x * dx + dx / 2.0 + sx);
            t_y_cur = (float) (pointOrder.get(k).y * dx + dx / 2.0 + sy);
            second = false;
            if (t_x_cur >= 0 && t_x_cur <= srcWid && t_y_cur >= 0 && t_y_cur <= srcWid) {
                canvas.drawRect(t_x_cur - halfdx, t_y_cur - halfdx, t_x_cur + halfdx, t_y_cur + halfdx, mPaint);
                second = true;
            }
            mPaint.setColor(Color.RED);
            if (first || second)
                canvas.drawLine(t_x_pre, t_y_pre, t_x_cur, t_y_cur, mPaint);
            first = second;
        }
        super.onDraw(canvas);
    }

    public void putCopyDown() {
        int t_minus, t;
        int loop_var;
        int maxy, miny;
        // The shown pattern is the whole current list; its row span is tiled downward to the
        // bottom of the grid.
        int pointsNum = pointOrder.size();
        if (pointsNum > 0)
            maxy = miny = pointOrder.get(0).y;
        else
            return;

        for (loop_var = 1; loop_var < pointsNum; loop_var++) {
            t = pointOrder.get(loop_var).y;
            if (t < miny)
                miny = t;
            else if (t > maxy)
                maxy = t;
        }

        // Each copy shifts the original points by a multiple of the span. With rows 2..4 and hei
        // 12: span 3, copies at +3 (bottom row 7) and +6 (row 10); +9 would reach row 13, so it
        // stops.
        t_minus = maxy - miny + 1;
        int dif = t_minus;
        int maxy1 = maxy + dif;
        for (; maxy1 < hei; maxy1 += t_minus) {
            // Reads only the first pointsNum entries, so copies are made from the originals and
            // never from earlier copies; no duplicate check is made.
            for (loop_var = 0; loop_var < pointsNum; loop_var++) {
                Point tempPoint = new Point(pointOrder.get(loop_var).x, pointOrder.get(loop_var).y + dif);
                pointOrder.add(tempPoint);
            }
            dif += t_minus;
        }
        postInvalidate();
        // The whole tiling is recorded as a single undo step.
        if (!position.contains(pointOrder.size()))
            position.add(pointOrder.size());
    }

    /**
     * Mirror of putCopyDown: tiles the row span upward while the copy's top row stays at 0 or
     * above.
     */
    public void putCopyUp() {
        int t_minus, t;
        int loop_var;
        int maxy, miny;
        int pointsNum = pointOrder.size();
        if (pointsNum > 0)
            maxy = miny = pointOrder.get(0).y;
        else
            return;

        for (loop_var = 1; loop_var < pointsNum; loop_var++) {
            t = pointOrder.get(loop_var).y;
            if (t < miny)
                miny = t;
            else if (t > maxy)
                maxy = t;
        }

        t_minus = maxy - miny + 1;
        int dif = t_minus;
        int miny1 = miny - dif;
        for (; miny1 >= 0; miny1 -= t_minus) {
            for (loop_var = 0; loop_var < pointsNum; loop_var++) {
                Point tempPoint = new Point(pointOrder.get(loop_var).x, pointOrder.get(loop_var).y - dif);
                pointOrder.add(tempPoint);
            }
            dif += t_minus;
        }
        postInvalidate();
        if (!position.contains(pointOrder.size()))
            position.add(pointOrder.size());
    }

    /**
     * Mirror of putCopyDown along x: tiles leftward while the copy's left column stays at 0 or
     * above.
     */
    public void putCopyLeft() {
        int t_minus, t;
        int loop_var;
        int maxx, minx;
        int pointsNum = pointOrder.size();
        if (pointsNum > 0)
            maxx = minx = pointOrder.get(0).x;
        else
            return;

        for (loop_var = 1; loop_var < pointsNum; loop_var++) {
            t = pointOrder.get(loop_var).x;
            if (t < minx)
                minx = t;
            else if (t > maxx)
                maxx = t;
        }

        t_minus = maxx - minx + 1;
        int dif = t_minus;
        int minx1 = minx - dif;
        for (; minx1 >= 0; minx1 -= t_minus) {
            for (loop_var = 0; loop_var < pointsNum; loop_var++) {
                Point tempPoint = new Point(pointOrder.get(loop_var).x - dif, pointOrder.get(loop_var).y);
                pointOrder.add(tempPoint);
            }
            dif += t_minus;
        }
        postInvalidate();
        if (!position.contains(pointOrder.size()))
            position.add(pointOrder.size());
    }

    /**
     * Mirror of putCopyDown along x: tiles rightward while the copy's right column stays below
     * wid.
     */
    public void putCopyRight() {
        int t_minus, t;
        int loop_var;
        int maxx, minx;
        int pointsNum = pointOrder.size();
        if (pointsNum > 0)
            maxx = minx = pointOrder.get(0).x;
        else
            return;

        for (loop_var = 1; loop_var < pointsNum; loop_var++) {
            t = pointOrder.get(loop_var).x;
            if (t < minx)
                minx = t;
            else if (t > maxx)
                maxx = t;
        }

        t_minus = maxx - minx + 1;
        int dif = t_minus;
        int maxx1 = maxx + dif;
        for (; maxx1 < wid; maxx1 += t_minus) {
            for (loop_var = 0; loop_var < pointsNum; loop_var++) {
                Point tempPoint = new Point(pointOrder.get(loop_var).x + dif, pointOrder.get(loop_var).y);
                pointOrder.add(tempPoint);
            }
            dif += t_minus;
        }
        postInvalidate();
        if (!position.contains(pointOrder.size()))
            position.add(pointOrder.size());
    }

    public void DeletePoint(int m, int n) {
        Point pointHit = new Point(m, n);
        if (pointOrder.contains(pointHit)) {
            // A copy of the points and the position list itself are pushed together, so undo can
            // restore the state before this delete; position then restarts with the shrunken size
            // as its only entry.
            deleted.add(new ArrayList<Point>(pointOrder));
            deletedPosition.add(position);
            position = new ArrayList<Integer>();
            // Removes only the first matching entry, so a duplicate made by the copy methods
            // stays.
            for (int i = 0; i < pointOrder.size(); i++) {
                if (pointHit.equals(pointOrder.get(i))) {
                    pointOrder.remove(i);
                    break;
                }
            }
            postInvalidate();
            if (!position.contains(pointOrder.size()))
                position.add(pointOrder.size());
        }
    }

    public void AddPoint(int m, int n) {
        Point pointHit = new Point(m, n);
        // A cell already in the list is ignored, and no undo step is added.
        if (!pointOrder.contains(pointHit)) {
            pointOrder.add(pointHit);
            postInvalidate();
            if (!position.contains(pointOrder.size()))
                position.add(pointOrder.size());
        }
    }

    /**
     * This function adds points to the saved pointOrder, depending on the current point and the previous point.
     * If the line between them is vertical, horizontal or diagonal, all the middle points up to the
     * current point are added. For any other slope only the current point is added.
     */
    public void AddLine(int cur_x, int cur_y) {
        // An empty list has no previous point, so the tap just starts the path.
        if (pointOrder == null || pointOrder.size() == 0) {
            AddPoint(cur_x, cur_y);
            return;
        }

        int raw_x, raw_y;       // previous point
        int offx, offy;
        int offx_absolute, offy_absolute;
        raw_x = pointOrder.get(pointOrder.size() - 1).x;
        raw_y = pointOrder.get(pointOrder.size() - 1).y;

        offx = cur_x - raw_x;      // x's offset
        offy = cur_y - raw_y;      // y's offset
        offx_absolute = offx < 0 ? -offx : offx;
        offy_absolute = offy < 0 ? -offy : offy;

        // Each branch walks from the previous point toward the tapped cell, excluding the start
        // and including the end. From (2,2) a tap on (5,5) adds (3,3),(4,4),(5,5); a tap on (4,3)
        // has slopes 2 and 1, so only (4,3) is added.
        if (raw_x == cur_x && raw_y == cur_y) {
            // Do nothing
        } else if (raw_x == cur_x && raw_y != cur_y) {
            // Infinity slope
            Point temproraryPoint;
            ArrayList<Point> addTemproraryPoint = new ArrayList<Point>();
            if (cur_y > raw_y)
                while ((++raw_y) <= cur_y) {
                    temproraryPoint = new Point(raw_x, raw_y);
                    addTemproraryPoint.add(temproraryPoint);

                }
            else
                while ((--raw_y) >= cur_y) {
                    temproraryPoint = new Point(raw_x, raw_y);
                    addTemproraryPoint.add(temproraryPoint);
                }
            // The whole run is dropped if any of its cells already exists.
            addTemproraryPointsToAll(addTemproraryPoint);

        } else if (raw_x != cur_x && raw_y == cur_y) {
            // Zero slope
            Point temproraryPoint;
            ArrayList<Point> addTemproraryPoint = new ArrayList<Point>();
            if (cur_x > raw_x)
                while ((++raw_x) <= cur_x) {
                    temproraryPoint = new Point(raw_x, raw_y);
                    addTemproraryPoint.add(temproraryPoint);
                }
            else
                while ((--raw_x) >= cur_x) {
                    temproraryPoint = new Point(raw_x, raw_y);
                    addTemproraryPoint.add(temproraryPoint);
                }
            addTemproraryPointsToAll(addTemproraryPoint);

        } else if (offx_absolute == offy_absolute) {
            // Absolute slope is 1
            Point temproraryPoint;
            ArrayList<Point> addTemproraryPoint = new ArrayList<Point>();
            if (offx > 0 && offy > 0) {
                while ((++raw_x) <= cur_x) {
                    temproraryPoint = new Point(raw_x, ++raw_y);
                    addTemproraryPoint.add(temproraryPoint);
                }
                addTemproraryPointsToAll(addTemproraryPoint);

            } else if (offx < 0 && offy < 0) {
                while ((--raw_x) >= cur_x) {
                    temproraryPoint = new Point(raw_x, --raw_y);
                    addTemproraryPoint.add(temproraryPoint);
                }
                addTemproraryPointsToAll(addTemproraryPoint);

            } else if (offx > 0 && offy < 0) {
                while ((++raw_x) <= cur_x) {
                    temproraryPoint = new Point(raw_x, --raw_y);
                    addTemproraryPoint.add(temproraryPoint);
                }
                addTemproraryPointsToAll(addTemproraryPoint);

            } else if (offx < 0 && offy > 0) {
                while ((--raw_x) >= cur_x) {
                    temproraryPoint = new Point(raw_x, ++raw_y);
                    addTemproraryPoint.add(temproraryPoint);
                }
                addTemproraryPointsToAll(addTemproraryPoint);

            }
        } else {
            // Other slopes
            AddPoint(cur_x, cur_y);
        }
        // AddPoint may already have recorded this size; the contains check keeps one entry. A
        // discarded run leaves the size unchanged, so no new step is made.
        if (!position.contains(pointOrder.size()))
            position.add(pointOrder.size());
        postInvalidate();
    }

    /**
     * Add the middle points to the saved pointOrder
     *
     * @param PointList list that saves middle points
     */
    private void addTemproraryPointsToAll(ArrayList<Point> PointList) {
        // All-or-nothing: the run is appended only if none of its cells is in the list.
        boolean ifContain = check_weather_repeat(PointList);
        if (!ifContain) {
            pointOrder.addAll(pointOrder.size(), PointList);
        }
    }

    /**
     * Check if any of the middle points already exists in the previous points.
     * If one does, this line will be discarded.
     */
    private boolean check_weather_repeat(ArrayList<Point> PointList) {
        boolean ifContain = false;
        for (Point point : PointList) {
            if (pointOrder.contains(point)) {
                ifContain = true;
                break;
            }
        }
        return ifContain;
    }

    public void clearAll() {
        // Also drops all undo history, so a clear cannot be undone.
        if (pointOrder.size() != 0) {
            Iterator<Point> iterator = pointOrder.iterator();
            while (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
            postInvalidate();
            position.clear();
            deleted.clear();
            deletedPosition.clear();
        }
    }

    public void oneByOneBack() {
        // Removes the points of the latest edit from the end of the list. With position [1,4,7],
        // three points go and position becomes [1,4].
        if (position.size() >= 2) {
            int interval = position.get(position.size() - 1) - position.get(position.size() - 2);
            while ((--interval) >= 0) {
                pointOrder.remove(pointOrder.size() - 1);
            }
            position.remove(position.size() - 1);
        } else if (deleted.size() > 0) {
            pointOrder = deleted.remove(deleted.size() - 1);
            position = deletedPosition.remove(deletedPosition.size() - 1);
        } else {
            // With no history left, everything is emptied.
            pointOrder.clear();
            position.clear();
        }
        postInvalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x, y;
        x = (int) event.getX();
        y = (int) event.getY();
        // Events outside the grid's current pixel rectangle are consumed but do nothing.
        if (x >= sx && x <= sx + gridWid && y >= sy && y <= sy + gridHei) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                prex = x;
                prey = y;
                // Integer division maps a pixel to its cell index.
                downx = (x - sx) / dx;
                downy = (y - sy) / dx;
                // Returning true on press is what makes the view receive the move and release
                // events that follow.
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Moves of one pixel or less are treated as jitter so that a tap stays a tap.
                if (x + 1 < prex || x - 1 > prex || y + 1 < prey || y - 1 > prey) {
                    sx += x - prex;
                    sy += y - prey;

                    // The pan is clamped so the grid always spans the middle of the view; with
                    // srcWid 320, sx stays at most 159 and sx+gridWid at least 160.
                    if (sx >= srcWid / 2) {
                        sx = srcWid / 2 - 1;
                    } else if (sx + gridWid < srcWid / 2) {
                        sx = srcWid / 2 - gridWid;
                    }
                    if (sy >= srcWid / 2) {
                        sy = srcWid / 2 - 1;
                    } else if (sy + gridHei < srcWid / 2) {
                        sy = srcWid / 2 - gridHei;
                    }

                    prex = x;
                    prey = y;
                    downx = -1;

                    postInvalidate();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                x = (x - sx) / dx;
                y = (y - sy) / dx;
                // An edit happens only if press and release fall in the same cell and no pan
                // occurred in between.
                if (downx == x && downy == y) {
                    if (mode == 1) {
                        AddPoint(x, y);
                    } else if (mode == 0) {
                        DeletePoint(x, y);
                    } else {
                        AddLine(x, y);
                    }
                }
            }
            return super.onTouchEvent(event);
        }
        return true;
    }
}
