package com.example.leddpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivitySculptTest {
    static ActivitySculpt open() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ActivitySculpt.class).putExtra("wid", 16).putExtra("hei", 16);
        return Robolectric.buildActivity(ActivitySculpt.class, in).setup().get();
    }

    static void touch(CustomView v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    static void tap(CustomView v, int x, int y) {
        float px = v.sx + x * v.dx + v.dx / 2f, py = v.sy + y * v.dx + v.dx / 2f;
        touch(v, MotionEvent.ACTION_DOWN, px, py);
        touch(v, MotionEvent.ACTION_UP, px, py);
    }

    static ArrayList<Point> points(int... xy) {
        ArrayList<Point> p = new ArrayList<Point>();
        for (int i = 0; i < xy.length; i += 2)
            p.add(new Point(xy[i], xy[i + 1]));
        return p;
    }

    // the wiring editor, driven through its grid and buttons; back saves it for the next start
    @Test
    public void editWiringAndKeepIt() {
        ActivitySculpt a = open();
        CustomView v = a.findViewById(R.id.custom);
        tap(v, 0, 0);                                   // line mode at first
        tap(v, 0, 2);
        assertEquals(points(0, 0, 0, 1, 0, 2), v.pointOrder);
        a.findViewById(R.id.model_point).performClick();
        tap(v, 5, 5);
        a.findViewById(R.id.model_delete).performClick();
        tap(v, 0, 1);
        assertEquals(points(0, 0, 0, 2, 5, 5), v.pointOrder);
        a.findViewById(R.id.model_back_back).performClick();    // undo puts the deleted point back
        assertEquals(points(0, 0, 0, 1, 0, 2, 5, 5), v.pointOrder);
        a.findViewById(R.id.model_back_back).performClick();
        assertEquals(points(0, 0, 0, 1, 0, 2), v.pointOrder);
        a.findViewById(R.id.model_ClearClr).performClick();
        assertEquals(0, v.pointOrder.size());

        a.findViewById(R.id.model_line).performClick();
        tap(v, 0, 0);
        tap(v, 1, 0);
        a.findViewById(R.id.copy_down).performClick();
        assertEquals(32, v.pointOrder.size());
        a.findViewById(R.id.modularization_single_row).performClick();
        assertEquals(256, v.pointOrder.size());
        a.findViewById(R.id.model_back_back).performClick();
        assertEquals(32, v.pointOrder.size());

        int dx = v.dx;
        a.findViewById(R.id.tv_big).performClick();
        assertEquals(2 * dx, v.dx);
        a.findViewById(R.id.tv_small).performClick();
        assertEquals(dx, v.dx);
        int sx = v.sx;
        touch(v, MotionEvent.ACTION_DOWN, 100, 100);    // a drag pans and adds nothing
        touch(v, MotionEvent.ACTION_MOVE, 80, 100);
        touch(v, MotionEvent.ACTION_UP, 80, 100);
        assertEquals(sx - 20, v.sx);
        assertEquals(32, v.pointOrder.size());

        ArrayList<Point> saved = new ArrayList<Point>(v.pointOrder);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(saved, ((CustomView) open().findViewById(R.id.custom)).pointOrder);
    }

    static CustomView grid() {
        CustomView v = new CustomView(RuntimeEnvironment.getApplication(), null);
        v.Init(320, (short) 16, (short) 16);
        return v;
    }

    @Test
    public void addLineFillsStraightLinesOnly() {
        CustomView v = grid();
        v.AddLine(2, 2);
        v.AddLine(2, 4);                                // down
        v.AddLine(4, 4);                                // right
        v.AddLine(6, 6);                                // diagonal down-right
        v.AddLine(8, 4);                                // diagonal up-right
        v.AddLine(6, 2);                                // diagonal up-left
        v.AddLine(5, 3);                                // diagonal down-left
        v.AddLine(9, 9);                                // another slope: the end point only
        assertEquals(points(2, 2, 2, 3, 2, 4, 3, 4, 4, 4, 5, 5, 6, 6, 7, 5, 8, 4, 7, 3, 6, 2, 5, 3, 9, 9), v.pointOrder);
    }

    @Test
    public void addLineRefusesALineThroughAPoint() {
        CustomView v = grid();
        v.AddLine(0, 1);
        v.AddLine(2, 1);
        v.AddLine(1, 0);
        v.AddLine(1, 3);                                // crosses (1, 1): refused
        assertEquals(points(0, 1, 1, 1, 2, 1, 1, 0), v.pointOrder);
        v.AddLine(1, 0);                                // the same point: nothing
        assertEquals(4, v.pointOrder.size());
    }

    @Test
    public void copiesRepeatTheShapeToTheEdge() {
        CustomView v = grid();
        v.AddPoint(7, 7);
        v.AddPoint(8, 7);
        v.putCopyLeft();                                // x 5-6, 3-4, 1-2
        assertEquals(8, v.pointOrder.size());
        assertEquals(new Point(1, 7), v.pointOrder.get(6));
        v.putCopyUp();                                  // one row high: rows 6 to 0
        assertEquals(64, v.pointOrder.size());
        assertEquals(new Point(1, 0), v.pointOrder.get(62));
        v.clearAll();
        v.AddPoint(13, 14);
        v.putCopyRight();
        v.putCopyDown();
        assertEquals(Arrays.asList(new Point(13, 14), new Point(14, 14), new Point(15, 14),
                new Point(13, 15), new Point(14, 15), new Point(15, 15)), v.pointOrder);
    }

    @Test
    public void undoStepsBackOneChangeAtATime() {
        CustomView v = grid();
        v.AddLine(0, 0);
        v.AddLine(0, 3);
        v.AddPoint(5, 5);
        v.putCopyRight();
        assertEquals(10, v.pointOrder.size());
        v.oneByOneBack();
        assertEquals(points(0, 0, 0, 1, 0, 2, 0, 3, 5, 5), v.pointOrder);
        v.oneByOneBack();
        v.oneByOneBack();
        assertEquals(points(0, 0), v.pointOrder);
        v.oneByOneBack();
        assertEquals(0, v.pointOrder.size());
    }
}
