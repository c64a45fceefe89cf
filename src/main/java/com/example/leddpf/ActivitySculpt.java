/*
 * Lets the user edit a list of grid points through a CustomView and keeps that list in a private
 * file named "sculpt". The grid size comes from the "wid" and "hei" intent extras. onCreate builds
 * the UI and then loads the saved points into the view's pointOrder. The toolbar buttons call the
 * view's copy, clear, undo and zoom methods, or set its edit mode. Pressing back writes pointOrder
 * back to the same file, returns result code 3000 and finishes.
 */
package com.example.leddpf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivitySculpt extends Activity{
	private CustomView view;
	Context mContext;
	private Button model_clear;
	private Button model_back;
	private Button model_delete;
	private Button model_point;
	private Button model_line;
	private Button tv_big;
	private Button tv_small;
	/**
	 * Grid size, 16 by 16 unless the intent says otherwise; loaded points outside it are dropped.
	 */
	private short wid=16;
	private short hei=16;
	private Button bt_copy_down,modularization_mul_line,modularization_single_row,modularization_mul_row;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.model_doodle);
		Intent in=getIntent();
		wid=(short)in.getIntExtra("wid",16);
		hei=(short)in.getIntExtra("hei",16);
		// Must run before the file is loaded, because the load adds to view.pointOrder and view is
		// only looked up inside initUI.
		initUI();
		// Saved file: 2-byte little-endian point count, then 4 bytes (x, y little-endian) per point
		FileInputStream fis=null;
		try{
			fis=openFileInput("sculpt");
			int j=0;
			// If the file does not exist, openFileInput throws FileNotFoundException, which is an
			// IOException, so the grid starts empty.
			int points=fis.read();
			points=points+(fis.read()<<8);
			// available() is the byte count left after the two count bytes. Points load only when
			// this is exactly four bytes per point, so a file of the wrong length loads nothing,
			// and so does a count of zero.
			int len=fis.available();
			if(points>0){
				if((points*4)==len){
					byte[] data=new byte[points*4];
					fis.read(data);
					for(int i=0;i<points;i++,j+=4){
						short x,y;
						// Each coordinate is the unsigned low byte plus the high byte shifted left
						// by 8; for example bytes 0x05, 0x01 give 5 + 256 = 261.
						x=(short)(data[j]&0xff);
						x=(short)(x+(data[j+1]<<8));
						y=(short)(data[j+2]&0xff);
						y=(short)(y+(data[j+3]<<8));
						// With the default 16 by 16 grid, a stored x of 16 fails this test and the
						// point is skipped.
						if(x<wid && y<hei)
							view.pointOrder.add(new Point(x,y));
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(fis!=null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	private void initUI() {
		model_clear = (Button) findViewById(R.id.model_ClearClr);
		model_back = (Button) findViewById(R.id.model_back_back);
		model_delete = (Button) findViewById(R.id.model_delete);
		model_point = (Button) findViewById(R.id.model_point);
		model_line = (Button) findViewById(R.id.model_line);
		// Only the line button starts out highlighted.
		model_line.setTextColor(Color.YELLOW);
		model_point.setTextColor(Color.WHITE);
		model_delete.setTextColor(Color.WHITE);
		bt_copy_down=(Button)findViewById(R.id.copy_down);
		modularization_mul_line=(Button)findViewById(R.id.modularization_mul_line);
		modularization_single_row=(Button)findViewById(R.id.modularization_single_row);
		modularization_mul_row=(Button)findViewById(R.id.modularization_mul_row);
		tv_big=(Button) findViewById(R.id.tv_big);
		tv_small=(Button) findViewById(R.id.tv_small);
		bt_copy_down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view.putCopyDown();
			}
		});
		modularization_single_row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view.putCopyRight();
			}
		});
		modularization_mul_line.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view.putCopyUp();
			}
		});
		modularization_mul_row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view.putCopyLeft();
			}
		});
		model_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view.clearAll();
			}
		});
		model_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view.oneByOneBack();
			}
		});
		model_point.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit modes as set by these three buttons: 1 is point, 2 is line, 0 is delete.
				// The chosen button turns yellow and the other two turn white.
				view.mode = 1;
				model_point.setTextColor(Color.YELLOW);
				model_line.setTextColor(Color.WHITE);
				model_delete.setTextColor(Color.WHITE);
			}
		});
		model_line.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view.mode = 2;
				model_line.setTextColor(Color.YELLOW);
				model_point.setTextColor(Color.WHITE);
				model_delete.setTextColor(Color.WHITE);
			}
		});
		model_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view.mode = 0;
				model_line.setTextColor(Color.WHITE);
				model_point.setTextColor(Color.WHITE);
				model_delete.setTextColor(Color.YELLOW);
			}
		});
		tv_big.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view.Big();
                Log.e("big", ":"+view.dx);
			}
		});
		tv_small.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view.Small();
			}
		});
		// The listeners above read the view field only when clicked, so assigning it after they
		// are registered works.
		view = (CustomView) findViewById(R.id.custom);
		Rect outRect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		// The view gets the width of the visible window frame together with the grid size.
		view.Init(outRect.width(),wid,hei);
	}
	public void onBackPressed() {
		// Writes the format onCreate reads: the count as two little-endian bytes, then x and y as
		// two little-endian bytes each.
		int pointOrder_size=view.pointOrder.size();
		FileOutputStream fos=null;
		try{
			fos=openFileOutput("sculpt",MODE_PRIVATE);
			byte[] data=new byte[4];
			fos.write(pointOrder_size&0xff);
			fos.write((pointOrder_size>>8)&0xff);
			for(int i=0;i<pointOrder_size;i++){
				data[0]=(byte)(view.pointOrder.get(i).x&0xff);
				data[1]=(byte)(view.pointOrder.get(i).x>>8);
				data[2]=(byte)(view.pointOrder.get(i).y&0xff);
				data[3]=(byte)(view.pointOrder.get(i).y>>8);				
				fos.write(data);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(fos!=null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Result code 3000 goes back to the calling activity before this one finishes.
		Intent intent = new Intent();
		setResult(3000, intent);
		finish();
		super.onBackPressed();
	}
}
