/*
 * Drawing screen that takes the panel size, a channel-order selector and a map selector from
 * intent extras and passes them to a DoodleView. Clear, undo, gallery image and text entry feed
 * the view. Edits set its sendcount to 5, and a 500 ms runnable then builds the data and sends it
 * through SetDoodle once per tick until the count reaches zero. The current frame is restored from
 * the private file "doodle" at start and saved there on Back.
 */
package com.example.leddpf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class ActivityDoodle extends Activity {
	/**
	 * Replaced by the Width and Height extras, default 16; their product is the length passed to
	 * SetDoodle.
	 */
	int wid = 8, hei = 8;
	DoodleView dv = null;
	ColorPad cpv = null;
	private TextView clear, undo, send, open;
	private EditText text, size, position;
	public native void SetDoodle( byte[] buf, int len);
	/**
	 * Channel order picked by SetRGB and passed to BuildData.
	 */
	byte[] rgb = new byte[3];
	Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_doodle);
		dv = (DoodleView) findViewById(R.id.doodleView1);
		cpv = (ColorPad) findViewById(R.id.colorPad1); 
		clear = (TextView) findViewById(R.id.ClearClr);
		undo =  (TextView) findViewById(R.id.back_next);
		send =  (TextView) findViewById(R.id.Send);
		open =  (TextView) findViewById(R.id.open);
		 
		open.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);  
                getImage.setType("image/*");  
                startActivityForResult(getImage, 1023);
			}
		});
		text = (EditText) findViewById(R.id.editText1);
		text.setText("LED");
		size = (EditText) findViewById(R.id.editText2);
		size.setText("" + 16);
		position = (EditText) findViewById(R.id.editText3);
		position.setText("" + 0);
		cpv.c = dv.c; 
		
		// The visible window frame gives the view 60% of its height and its full width.
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		 		
		Intent intent = getIntent();
		wid = intent.getIntExtra("Width", 16);
		hei = intent.getIntExtra("Height", 16);
		SetRGB(intent.getIntExtra("RGB", 0));
		
		//设置DoodleView可用高度为窗口可见高度的60%
		dv.srcHei=frame.height()*6/10;
		dv.Init(frame.width(), wid, hei);
		dv.MakeMap(intent.getIntExtra("Sculpt", 0));
	 
		clear.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Zeroes only the current slot; setting sendcount to 5 queues five sends.
				Arrays.fill(dv.pix[dv.cur], (byte) 0);
				dv.postInvalidate();
				dv.sendcount = 5;
			}
		});
		
		undo.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Steps back through slots 0–3 and wraps, so 0 becomes 3 and 2 becomes 1.
				if (dv.cur == 0) // 数组循环
					dv.cur = 3;
				else
					dv.cur--;
				dv.postInvalidate();
				dv.sendcount = 5;
			}
		});
		
		send.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				if(text.getText().toString().equals("")){
					Toast.makeText(ActivityDoodle.this, getResources().getString(R.string.pleaseInput),Toast.LENGTH_LONG).show();
				}else if(size.getText().toString().equals("")||position.getText().toString().equals("")){// 没写大小或位置，默认大小10、位置0
					dv.PutText(text.getText().toString(), 10, 0);
				}else{// 制定位置，大小
					try {
						dv.PutText(text.getText().toString(), Integer.parseInt(size.getText().toString()), Integer.parseInt(position.getText().toString()));
					} catch (NumberFormatException e) {
						// not a number: nothing to put
					}
				}
			}
		});
		
		FileInputStream fis = null;
		try {
			fis = openFileInput("doodle");
			// Restores only when the file length equals byteNum, so a file saved for another panel
			// size is ignored.
			if (fis.available() == dv.byteNum) {
				fis.read(dv.pix[dv.cur], 0, dv.byteNum);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		dv.sendcount=5;
		handler.postDelayed(runnable,500);
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
            // Any request code is accepted; only RESULT_OK loads the picked image into the view.
            if(resultCode == RESULT_OK){  
                ContentResolver solver = getContentResolver();   
                try {  
                    Uri uri = data.getData(); //获得图片的uri   
                    Bitmap mBitmap = MediaStore.Images.Media.getBitmap(
                    		solver, uri);   
                    dv.SetPicture(mBitmap);  
                } catch (IOException e) {  
                    Log.e("TAG-->Error",e.toString());  
                }  
            }   
    }
	
	@Override
    public void onBackPressed() {
		FileOutputStream fos = null;
		try {
			// Saves the current slot so that the next onCreate can restore it.
			fos = openFileOutput("doodle", MODE_PRIVATE);
			fos.write(dv.pix[dv.cur], 0, dv.byteNum);
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	 
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	
	/**
	 * Values 0–4 give five different channel orders, and any other value gives {2,1,0}. For
	 * example, 3 gives {1,2,0}.
	 */
	void SetRGB(int sel){
		if(sel==0){
			rgb[0] = 0;
			rgb[1] = 1;
			rgb[2] = 2;
		}else if(sel==1){
			rgb[0] = 0;
			rgb[1] = 2;
			rgb[2] = 1;
		}else if(sel==2){
			rgb[0] = 1;
			rgb[1] = 0;
			rgb[2] = 2;
		}else if(sel==3){
			rgb[0] = 1;
			rgb[1] = 2;
			rgb[2] = 0;
		}else if(sel==4){
			rgb[0] = 2;
			rgb[1] = 0;
			rgb[2] = 1;
		}else{
			rgb[0] = 2;
			rgb[1] = 1;
			rgb[2] = 0;
		}
	}
	
	 /**
	  * Each 500 ms tick sends at most one frame while sendcount is above zero, then reposts itself
	  * until finishing.
	  */
	 Runnable runnable = new Runnable() {

			@Override
			public void run() {
 
				try{
					if(dv.sendcount>0){ 
						dv.sendcount--;
						dv.BuildData(rgb);
			    		SetDoodle(dv.sbuf,wid*hei);
					}
					if(!isFinishing()){
					 	handler.postDelayed(this,500);
					}
				}
				catch(Exception e) {   
			        e.printStackTrace();   
			     } 

			}
			 
		};
}
