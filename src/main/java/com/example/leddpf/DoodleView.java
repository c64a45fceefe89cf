package com.example.leddpf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class DoodleView extends View {
    Paint mPaint = null;
    public byte[] c = null;     // paint colour R, G, B
    int srcWid = 320;
    public int srcHei = 320;
    int dx = 10;
    int sx = 0;
    int wid = 16;
    int hei = 16;
    int byteNum;
    public byte[][] pix;        // a ring of four pictures, cell (x, y) at (y*wid + x)*3
    public int cur = 0;         // the picture shown
    public byte[] sbuf;         // the frame for the panel, LED by LED
    int[] map;                  // the cell of each LED along the chain, -1 for none
    public int sendcount = 0;

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        mPaint = new Paint();
        c = new byte[]{(byte) 255, 0, 0};
    }

    public void Init(int diswid, int w, int h) {
        srcWid = diswid;
        wid = w;
        hei = h;
        byteNum = wid * hei * 3;
        dx = srcWid / wid;
        if (srcHei / hei < dx) dx = srcHei / hei;
        sx = (srcWid - dx * wid) / 2;
        pix = new byte[4][byteNum];
        sbuf = new byte[byteNum];
        cur = 0;
    }

    // sculpt: the settings' wiring list; 0-3 start at the left bottom, 4-7 at the left top, 8 custom
    public void MakeMap(int sculpt) {
        map = new int[wid * hei];
        Arrays.fill(map, -1);
        if (sculpt >= 8) {
            // ActivitySculpt's file: 2-byte point count, then x and y (2 bytes each, little-endian) per point
            FileInputStream fis = null;
            try {
                fis = getContext().openFileInput("sculpt");
                byte[] data = new byte[fis.available()];
                fis.read(data);
                int points = (data[0] & 0xff) + ((data[1] & 0xff) << 8);
                for (int i = 0; i < points && i < map.length && i * 4 + 5 < data.length; i++) {
                    int x = (data[i * 4 + 2] & 0xff) + ((data[i * 4 + 3] & 0xff) << 8);
                    int y = (data[i * 4 + 4] & 0xff) + ((data[i * 4 + 5] & 0xff) << 8);
                    if (x < wid && y < hei)
                        map[i] = y * wid + x;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null)
                        fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        boolean top = sculpt >= 4;
        boolean vertical = (sculpt & 1) == 0;
        boolean snake = (sculpt & 3) < 2;
        int len = vertical ? hei : wid;     // LEDs in one column or row
        for (int i = 0; i < map.length; i++) {
            int a = i / len, b = i % len;
            if (snake && (a & 1) == 1)
                b = len - 1 - b;
            int x = vertical ? a : b;
            int y = vertical ? b : a;
            if (!top)
                y = hei - 1 - y;
            map[i] = y * wid + x;
        }
    }

    // rgb: the picture's channel sent first, second and third (ActivityDoodle.SetRGB)
    public void BuildData(byte[] rgb) {
        for (int i = 0; i < map.length; i++)
            for (int k = 0; k < 3; k++)
                sbuf[i * 3 + k] = map[i] < 0 ? 0 : pix[cur][map[i] * 3 + rgb[k]];
    }

    // a new step: the current picture copied into the next one of the ring
    void NewStep() {
        int next = (cur + 1) % 4;
        System.arraycopy(pix[cur], 0, pix[next], 0, byteNum);
        cur = next;
    }

    void PutPixel(int x, int y, int color) {
        int p = (y * wid + x) * 3;
        pix[cur][p] = (byte) Color.red(color);
        pix[cur][p + 1] = (byte) Color.green(color);
        pix[cur][p + 2] = (byte) Color.blue(color);
    }

    public void PutText(String text, int size, int y) {
        NewStep();
        Bitmap bmp = Bitmap.createBitmap(wid, hei, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setTextSize(size);
        paint.setColor(Color.rgb(c[0] & 0xff, c[1] & 0xff, c[2] & 0xff));
        new Canvas(bmp).drawText(text, 0, y - paint.getFontMetrics().ascent, paint);
        for (int yy = 0; yy < hei; yy++)
            for (int xx = 0; xx < wid; xx++)
                if (Color.alpha(bmp.getPixel(xx, yy)) >= 128)
                    PutPixel(xx, yy, paint.getColor());
        postInvalidate();
        sendcount = 5;
    }

    public void SetPicture(Bitmap bitmap) {
        NewStep();
        Bitmap bmp = Bitmap.createScaledBitmap(bitmap, wid, hei, true);
        for (int yy = 0; yy < hei; yy++)
            for (int xx = 0; xx < wid; xx++)
                PutPixel(xx, yy, bmp.getPixel(xx, yy));
        postInvalidate();
        sendcount = 5;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(srcWid, dx * hei + 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int y = 0; y < hei; y++)
            for (int x = 0; x < wid; x++) {
                int p = (y * wid + x) * 3;
                mPaint.setColor(Color.rgb(pix[cur][p] & 0xff, pix[cur][p + 1] & 0xff, pix[cur][p + 2] & 0xff));
                canvas.drawRect(sx + x * dx, y * dx, sx + x * dx + dx, y * dx + dx, mPaint);
            }
        mPaint.setColor(0x88888888);
        for (int x = 0; x <= wid; x++)
            canvas.drawLine(sx + x * dx, 0, sx + x * dx, hei * dx, mPaint);
        for (int y = 0; y <= hei; y++)
            canvas.drawLine(sx, y * dx, sx + wid * dx, y * dx, mPaint);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX() - sx;
        int y = (int) event.getY();
        if (x < 0 || y < 0 || x >= dx * wid || y >= dx * hei)
            return true;
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            NewStep();
        else if (event.getAction() != MotionEvent.ACTION_MOVE)
            return true;
        PutPixel(x / dx, y / dx, Color.rgb(c[0] & 0xff, c[1] & 0xff, c[2] & 0xff));
        postInvalidate();
        sendcount = 5;
        return true;
    }
}
