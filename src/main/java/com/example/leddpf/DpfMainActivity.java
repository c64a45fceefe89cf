/*
 * Shows a grid of numbered file slots with optional thumbnails and a settings panel, and uploads a
 * chosen .dat file to a device over TCP. The native library supplies the device address and file
 * count, runs a receive thread, and takes the selected slot and the speed, brightness, mode and
 * frame size. The grid and settings views share one content area, switched by showPanel and
 * tracked in panel. An upload runs on a worker thread and reports to the UI thread only through
 * handler message codes. A one-second runnable polls the device file count to detect the link and
 * refresh the grid.
 */
package com.example.leddpf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Both seek bars on the settings panel use this activity as their listener, so onProgressChanged
 * must tell them apart by identity.
 */
public class DpfMainActivity extends Activity implements OnSeekBarChangeListener {
	
    private static final int MENU_MAIN = Menu.NONE;
    private static final int MENU_DOODLE = Menu.FIRST + 0;
    private static final int MENU_SETTING = Menu.FIRST + 1;
    private static final int MENU_CONFIG = Menu.FIRST + 2;
    private static final int MENU_WLAN = Menu.FIRST + 3;
    
	private Button selPicture,btEditSculpt;
	private Spinner spinner_rgb, spin_scu;
	private ArrayAdapter<String> aa_rgb, aa_scu;
	
	/**
	 * Gallery image path chosen in settings; its prefix before the last '_' and its extension name
	 * the per-slot thumbnail files.
	 */
	String iconPath = null;
	String filePath = null;
	Context mContext;
	int rgb_sel = 0;
	int scu_sel = 0;
	long tm1 = 0;
	EditText eWid,eHei;
	int wid,hei;
	private GridView mWorkspace;
    ArrayList<HashMap<String, Object>> lstImageItem;
    SimpleAdapter saImageItems;
    /**
     * Grid position of the highlighted slot, or -1 when none has been chosen yet.
     */
    int m_index = -1;
    /**
     * Number of file slots in the grid; replaced by the device count whenever polling or an upload
     * reports a new value.
     */
    int datNum = 15;
	
	CheckBox  chk;  
    SeekBar   seekbarSpeed;  
    SeekBar   seekbarBright;  
    TextView  textSpeed;  
    TextView  textBright;  
	private ProgressDialog progressDialog;
	
    private int progress = 1;
    TextView tv_title;
    int packCount = 1;
    boolean sendFileResultFlag = true;
    private int isResend = 0;
    private int rePcakNo = 0;
    private int rePackNum = 0;
	FileInputStream instream = null;
	int packNO = 0;
	int reTrayCount = 0;	
	/**
	 * Rolling counter written into every outgoing packet; as a byte it wraps after 255, so replies
	 * are compared with it masked by 0xff.
	 */
	byte trayCount = 0;
	Socket socketTcp = null;
	DataInputStream in = null;
	DataOutputStream out = null;
	boolean runing = true;
	int sendFileCount = 0;  
	byte speed = 25;
	byte bright = 31;
	boolean single = true;
	/**
	 * Bytes per frame, kept equal to wid*hei*3; for example 16 x 16 gives 768.
	 */
	int byteNum = 3072;

	int deleteFileOrder = 0;
	int checkResultOrder = 0;
	String[] sl_rgb = {"RGB", "RBG", "GRB", "GBR", "BRG", "BGR"};
	/**
	 * Implemented in native-lib, which the static block loads before any of these can be called.
	 */
	public native void CreateReceiveThread();
	public native int GetIP();
	public native void SetFile(int index);
	public native void SetSpeedBright(byte speed,byte bright,boolean single,int byteNum);
    public native int GetDatFileNum();
    public native void DeleteFile(int index);
    public native void SetThreadEnd();
    public native void CheckSendResult();
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Preferences must be loaded first because showPanel(0) sizes the grid from datNum and
        // builds thumbnails from iconPath.
        ReadData();
        // A window feature must be requested before any content view is set, and showPanel sets
        // one, so this order is required.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        showPanel(0);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar_lamps);
        tv_title = (TextView)findViewById(R.id.tv_title);
        setting_btnButton = (ImageButton) findViewById(R.id.setting);
        setting_btnButton.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				DpfMainActivity.this.openOptionsMenu();
			}
		});
        
        Drawable background = getResources().getDrawable(R.drawable.bkcolor);
        getWindow().setBackgroundDrawable(background);

        // Starts the native receive thread before settings are pushed and before polling asks for
        // the file count.
        CreateReceiveThread();
        
        SetSpeedBright(speed,bright,single,byteNum);
        // Begins link polling with a ten-tick budget; the budget counts down only after the device
        // is first seen.
        timerCount = 10;
        handler.postDelayed(runnable, 1000);
    }
    
	private ImageButton setting_btnButton ;
    /**
     * Panel 0 rebuilds the slot grid on every call; panel 2 builds the settings form and does
     * nothing if it is already shown.
     */
    void showPanel(int nPanel){
    	if(nPanel==0){
	    	setContentView(R.layout.activity_main);
	    	mWorkspace = (GridView) findViewById (R.id. workspace );
            String p1 = null,ps = null;
            // Example: "/a/pic_3.png" gives prefix "/a/pic_" and suffix ".png", so slot 0 loads
            // "/a/pic_1.png" and slot 1 loads "/a/pic_2.png".
            if(iconPath!=null){
            	p1 = iconPath.substring(0, iconPath.lastIndexOf('_')+1);
            	ps = iconPath.substring(iconPath.lastIndexOf('.'));
            }
    		lstImageItem = new ArrayList<HashMap<String, Object>>();
    		for ( int i = 0; i < datNum; i++ )  {
                HashMap<String, Object> map = new HashMap<String, Object>();
                Bitmap bmp = null;
                if(p1!=null)
                	bmp = BitmapFactory.decodeFile(p1+(i+1)+ps);
                // A slot whose thumbnail file cannot be decoded falls back to the default
                // drawable.
                if(bmp!=null)
                	map.put("ItemImage", bmp);
                else
                	map.put("ItemImage", R.drawable.i00);
                map.put("ItemText", "NO." + String.valueOf(i+1) );
                lstImageItem.add(map);
            }
            // One extra "DAT" item follows the datNum slots, at position datNum, and opens the
            // add-file dialog.
            HashMap<String, Object> mapLast = new HashMap<String, Object>();
            mapLast.put("ItemImage", R.drawable.add_dat_icom);
            mapLast.put("ItemText", "DAT");
            lstImageItem.add(mapLast);
            saImageItems = new SimpleAdapter(this , 
                    lstImageItem,							 
                    R.layout.app_item,					 
                    new String [] { "ItemImage" , "ItemText" },
                    new int [] { R.id.icon , R.id.app_name });
            saImageItems.setViewBinder(new ViewBinder() {
				
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {
					// Only Bitmaps on ImageViews are handled here; returning false lets the
					// adapter bind drawable ids and text its usual way.
					if ((view instanceof ImageView) & (data instanceof Bitmap)) {
						ImageView iv = (ImageView) view;
						Bitmap bm = (Bitmap) data;
						iv.setImageBitmap(bm);
						return true;
					}
					return false;
				}
			});
            mWorkspace.setAdapter(saImageItems);
            mWorkspace.setOnItemClickListener(new ItemClickListener());
            mWorkspace.setOnItemLongClickListener(new OnItemLongClickListener(){

				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					// Long-press offers deletion only for real slots, not for the trailing "DAT"
					// item.
					if(position<datNum)
						showNormalDialog(position);
					return false;
				}
            });
            mWorkspace.setOnScrollListener(new ScrollListener());
    	}else if(nPanel==2){
     		// panel starts at 5, so the first request for panel 2 always builds the form.
     		if(panel==nPanel)
     			return;
    		setContentView(R.layout.setting);
    		chk = (CheckBox) findViewById(R.id.checkBox1);  
    		chk.setChecked(single);
    		textSpeed = (TextView) findViewById(R.id.Speed);
    		textBright= (TextView) findViewById(R.id.Bright);
    		seekbarSpeed = (SeekBar) findViewById(R.id.seekBar2);
    		seekbarBright= (SeekBar) findViewById(R.id.seekBar3);
    		eWid = (EditText) findViewById(R.id.width);
    		// Each edit recomputes byteNum from the current pair; empty or non-numeric text leaves
    		// wid and byteNum unchanged. The native side gets the new size only on the next
    		// SetSpeedBright call.
    		eWid.addTextChangedListener(new TextWatcher(){

				public void afterTextChanged(Editable s) {
					if(s.length()==0)
						return;
					try {
						wid = Integer.parseInt(eWid.getText().toString()) ;
					} catch (NumberFormatException e) {
						return;
					}
					byteNum = wid*hei*3;
				}
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}});
    		
    		eHei = (EditText)findViewById(R.id.height);
    		eHei.addTextChangedListener(new TextWatcher(){
				public void afterTextChanged(Editable s) {
					if(s.length()==0)
						return;
					try {
						hei = Integer.parseInt(eHei.getText().toString()) ;
					} catch (NumberFormatException e) {
						return;
					}
					byteNum = wid*hei*3;
				}
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}});
				
    		spinner_rgb = (Spinner)findViewById(R.id.spinner1);
    		spin_scu = (Spinner)findViewById(R.id.spinner2);
    		selPicture = (Button)findViewById(R.id.selectPicture);
    		selPicture.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	                intent.setType("image/*");
	                startActivityForResult(intent, 1023);
				}
			});
    		btEditSculpt = (Button)findViewById(R.id.btEditSculpt);
    		btEditSculpt.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
		        	Intent intent = new Intent();
		        	intent.setClass(DpfMainActivity.this, ActivitySculpt.class);
		        	intent.putExtra("wid",wid);
		        	intent.putExtra("hei",hei);
		        	startActivityForResult(intent,3);
				}
			});
    		
    		aa_rgb = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, sl_rgb); 
    		aa_rgb.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
    		spinner_rgb.setAdapter(aa_rgb);  
    		spinner_rgb.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// With an ArrayAdapter the item id equals its position, so rgb_sel indexes
					// sl_rgb (0 to 5).
					rgb_sel = (int)spinner_rgb.getSelectedItemId();
					TextView tv = (TextView) view ;
					tv.setTextColor(Color.BLACK);  
					tv.setTextSize(18.0f);
					tv.setGravity(Gravity.CENTER_HORIZONTAL);						
				}
				public void onNothingSelected(AdapterView<?> parent) {
				}});
    		spinner_rgb.setSelection(rgb_sel, true);
    		spinnerSculpt = new ArrayList<String>();
    		spinnerSculpt.add(this.getText(R.string.leftBottomVerticalSnake).toString());
    		spinnerSculpt.add(this.getText(R.string.leftBottomHorizontalSnake).toString());
    		spinnerSculpt.add(this.getText(R.string.leftBottomVertical).toString());
    		spinnerSculpt.add(this.getText(R.string.leftBottomHorizontal).toString());
    		spinnerSculpt.add(this.getText(R.string.leftTopVerticalSnake).toString());
    		spinnerSculpt.add(this.getText(R.string.leftTopHorizontalSnake).toString());
    		spinnerSculpt.add(this.getText(R.string.leftTopVertical).toString());
    		spinnerSculpt.add(this.getText(R.string.leftTopHorizontal).toString());
    		spinnerSculpt.add(this.getText(R.string.customSculpt).toString());
    		aa_scu = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, spinnerSculpt); 
    		aa_scu.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
    		spin_scu.setAdapter(aa_scu);  
    		spin_scu.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					scu_sel = (int)spin_scu.getSelectedItemId();
					// Indexes 0 to 7 are fixed layouts; index 8, the custom entry, shows the
					// button that opens the layout editor.
					if(scu_sel<8){
						btEditSculpt.setVisibility(View.GONE);
					}else{						
						btEditSculpt.setVisibility(View.VISIBLE);
					}
					TextView tv = (TextView) view ;
					tv.setTextColor(Color.BLACK);  
					tv.setTextSize(18.0f);
					tv.setGravity(Gravity.CENTER_HORIZONTAL);						
				}
				public void onNothingSelected(AdapterView<?> parent) {
				}});  	
    		spin_scu.setSelection(scu_sel, true);
    		
    		chk.setOnCheckedChangeListener(new OnCheckedChangeListener(){
    			public void onCheckedChanged(CompoundButton buttonView,
    					boolean isChecked) {
    				single = isChecked;
    				SetSpeedBright(speed,bright,single,byteNum);
    			}
        	});
    		seekbarSpeed.setOnSeekBarChangeListener(this);
    		seekbarBright.setOnSeekBarChangeListener(this);
    		// Setting the text fires the watchers above, which recompute byteNum from the stored
    		// width and height.
    		eWid.setText(Integer.toString(wid));
    		eHei.setText(Integer.toString(hei));
    		seekbarSpeed.setProgress(speed);
    		seekbarBright.setProgress(bright);
    	}
    	// Recorded only after the layout is built, so the back key and polling can tell which view
    	// is showing.
    	panel = nPanel;
    }
    /**
     * Starts with a value that matches neither panel.
     */
    int panel = 5;
    class ItemClickListener implements OnItemClickListener{
		public void onItemClick(AdapterView<?> parent,
				View view,
				int position,
				long id
				) {
			if(position<datNum){
				// Child views are indexed from the first visible position, so the previous
				// highlight is cleared only if it is still on screen.
				int first = mWorkspace.getFirstVisiblePosition();
				if(m_index>=first ) {
					View v = parent.getChildAt(m_index - first);
					if(v!=null)
						v.setBackgroundColor(Color.TRANSPARENT);
				}
				m_index = position;
				// Tells the native side which slot is selected before highlighting the view.
				SetFile(m_index);
				parent.getChildAt(m_index-first).setBackgroundColor(0xff00007f);
			}else{
				showAddDialog();
			}
		}
    }

    /**
     * On confirmation opens the file chooser filtered to .dat under /mnt/sdcard/; its result comes
     * back with request code 4.
     */
    private void showAddDialog(){
	    AlertDialog.Builder normalDialog =
	                new AlertDialog.Builder(mContext);
	        normalDialog.setIcon(R.drawable.file);				
	        normalDialog.setTitle("");								
	        normalDialog.setMessage(this.getText(R.string.addDatFile).toString());
		    normalDialog.setPositiveButton(this.getText(R.string.ok).toString(),
	            new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	Intent intent = new Intent(DpfMainActivity.this, FileDialog.class);
	            	intent.putExtra("isOpen", 1);
	            	intent.putExtra("Filter", ".dat");
	            	intent.putExtra("dir", "/mnt/sdcard/");
	            	startActivityForResult( intent, 4);
	            }
	        });
		    normalDialog.setNegativeButton(this.getText(R.string.cancel).toString(),
	            new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            }
	        });
		    normalDialog.show();
    }
    
    private void showNormalDialog(final int file){
	    AlertDialog.Builder normalDialog = 
	                new AlertDialog.Builder(mContext);
	        normalDialog.setIcon(R.drawable.file);
	        normalDialog.setTitle(this.getText(R.string.deleteFile).toString());
	        normalDialog.setMessage(this.getText(R.string.deleteDat).toString());
	        normalDialog.setPositiveButton(this.getText(R.string.ok).toString(),
	            new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	// After asking the native side to delete, polling restarts with a progress
	            	// dialog and ten ticks to see the file count change.
	            	DeleteFile(file);
	            	timerCount = 10;
	            	progressDialog=ProgressDialog.show(
 		    				DpfMainActivity.this,
 		    				getResources().getString(R.string.deleteFile), 
 		    				getResources().getString(R.string.deleteFile));
		    		handler.postDelayed(runnable, 1000); 
	            }
	        });
	        normalDialog.setNegativeButton(this.getText(R.string.cancel).toString(),
	            new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            }
	        });
	        normalDialog.show();
    }
    
    /**
     * Loads persisted settings, clamping datNum below 1 to 15, speed below 1 to 1 and rgb_sel of 6
     * or more to 0, then derives byteNum.
     */
    private void ReadData() {
		SharedPreferences set = getSharedPreferences("H806SB", MODE_PRIVATE);
		iconPath = set.getString("IconPath", null);
		datNum = set.getInt("DATNumber", 15);
		if (datNum < 1)
			datNum = 15;
		speed = (byte)set.getInt("Speed", 25);
		if (speed < 1)
	    	speed = 1;
		bright = (byte)set.getInt("Bright", 31);
	    single = set.getBoolean("Single", true);
	    wid = set.getInt("Width", 16);
    	hei = set.getInt("Height", 16);
    	rgb_sel = set.getInt("RGB",0);
    	if(rgb_sel>=6)
    		rgb_sel = 0;
    	scu_sel = set.getInt("ScuSel",0);
    	byteNum = wid * hei * 3;
    }
    /**
     * Saves every setting ReadData restores, under the same preference file and keys.
     */
    private void WriteData() {
	    SharedPreferences set = getSharedPreferences("H806SB", MODE_PRIVATE);
	    set.edit().putString("IconPath", iconPath).putInt("DATNumber", datNum).apply();
	    set.edit().putInt("Speed", speed).putInt("Bright", bright).putBoolean("Single", single).apply();
	    set.edit().putInt("Width", wid).putInt("Height", hei).putInt("RGB", rgb_sel).putInt("ScuSel", scu_sel).apply();
    }
	
    public void showInfo(String text){
		new AlertDialog.Builder(this)   
	    .setTitle("HCX")  
	    .setMessage(text)
	    .setPositiveButton("OK",
            new DialogInterface.OnClickListener() {  
                public void onClick(DialogInterface dialog, int which) {   
                }
            })  
		.show();
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(MENU_MAIN, MENU_DOODLE, MENU_MAIN, R.string.doodle).setIcon(android.R.drawable.ic_menu_edit);
        menu.add(MENU_MAIN, MENU_SETTING, MENU_MAIN, R.string.menu_settings).setIcon(android.R.drawable.ic_menu_manage);
        menu.add(MENU_MAIN, MENU_CONFIG, MENU_MAIN, R.string.menu_device).setIcon(android.R.drawable.ic_dialog_dialer);
        menu.add(MENU_MAIN, MENU_WLAN, MENU_MAIN, R.string.menu_wlan).setIcon(R.drawable.wifi);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case MENU_DOODLE:
    	   	// Pushes the current settings to the native side before the doodle screen opens with
    	   	// the frame size, color order and layout.
    	   	SetSpeedBright(speed,bright,single,byteNum);
        	Intent intent = new Intent(this,ActivityDoodle.class);
        	intent.putExtra("Width", wid);
        	intent.putExtra("Height", hei);
        	intent.putExtra("RGB", rgb_sel);
        	intent.putExtra("Sculpt", scu_sel);

            startActivity(intent);
            break;
        case MENU_SETTING:
        	showPanel(2);
        	break;
        case MENU_CONFIG:
    		Intent mIntent = new Intent(this , ActivityDevice.class);
            startActivity(mIntent);
            break;
        case MENU_WLAN:
        	Intent intent1 = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent1);
            break;
        default:
            result = false;
            break;
        }
        return result;
    }
    
	List<String> spinnerSculpt;
	/**
	 * "zh" selects Simplified Chinese and any other value English, by updating the shared resource
	 * configuration.
	 */
	protected void switchLanguage(String language) {  
	    Resources resources = getResources();  
	    Configuration config = resources.getConfiguration();  
	    DisplayMetrics dm = resources.getDisplayMetrics();  
	    if (language.equals("zh")) {  
	        config.locale = Locale.SIMPLIFIED_CHINESE;  
	        resources.updateConfiguration(config, dm);  
	    } else {  
	        config.locale = Locale.ENGLISH;  
	        resources.updateConfiguration(config, dm);  
	    }  
	}  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 // Back on the settings panel returns to the grid and saves settings instead of
			 // leaving.
			 if(panel!=0){
				showPanel(0);
				WriteData();
				return true;
			}else{
				long tm2 = SystemClock.uptimeMillis();
		 		// A second back press within 1500 ms ends the native thread, saves, waits 500 ms
		 		// and exits the process; otherwise it shows a hint and starts the window.
		 		if(tm2 < tm1+1500 ){
		 			SetThreadEnd();
		 			WriteData();
		 			SystemClock.sleep(500);
		 			System.exit(0);
		 			return super.onKeyDown(keyCode, event);
		 		}else{
		 			Toast.makeText(mContext,getResources().getString(R.string.pressAgainToExit),Toast.LENGTH_SHORT).show();
		 			tm1 = SystemClock.uptimeMillis();
		 			return true;
		 		}
		    }
		}
		return super.onKeyDown(keyCode, event);
    }
    
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			if(requestCode==1023){
        	    Uri uri = data.getData();
                // Resolves the picked image URI to a file path through its DATA column; the new
                // path shows in the grid on the next showPanel(0).
                Cursor cursor = mContext.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA},  
                        null, null, null);  
                if(cursor!=null)
                {
	                if(cursor.moveToFirst())  
	                {
	                	int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);  
	                	if(columnIndex > -1)  
	                	{  
	                		iconPath = cursor.getString(columnIndex);
	                	}  
	                }
	                cursor.close();
                }
        	}else if(requestCode==4){
        		// A non-null path from the file chooser starts an upload on a worker thread, with
        		// a progress dialog the handler later updates and dismisses.
        		filePath = data.getStringExtra("RESULT_PATH");
        		if(filePath!=null){
        			progressDialog=ProgressDialog.show(
     		    				DpfMainActivity.this,
     		    				getResources().getString(R.string.send_dat_file), 
     		    				getResources().getString(R.string.send_dat_file));
        			new Thread(new TCPRW()).start();
        		}
        	}
		}
	}
	
	/**
	 * Upload in three phases: a create request with the file size, 1024-byte data packets each
	 * acknowledged before the next, then an end marker. After the end marker it polls for the new
	 * file count. Each phase failure posts a negative code to handler and stops.
	 */
	class TCPRW implements Runnable{
		public void run() {
			File file = new File(filePath);
			int size = (int) file.length();
			InetAddress ipAddress = null;
			try {
				int ip = GetIP();
				ipAddress = InetAddress.getByName((ip&0xff)+"."+((ip>>8)&0xff)
						+"."+((ip>>16)&0xff)+"."+((ip>>24)&0xff));
				socketTcp = new Socket(ipAddress,4626);
				// Each read waits at most 500 ms, so a silent device raises a timeout that the
				// read loops treat as one failed attempt.
				socketTcp.setSoTimeout(500);
				in = new DataInputStream(socketTcp.getInputStream());
				out = new DataOutputStream(socketTcp.getOutputStream());
				instream = new FileInputStream(filePath);
			}catch (IOException e) {
				handler.sendEmptyMessage(-1);
				e.printStackTrace();
				return;
			}
			
			byte []buf = new byte [10];
			byte []rbuf = new byte [6];
			boolean alowSendFlag = false;
			int i,reiCount;	
			Arrays.fill(rbuf,(byte)0);
			Arrays.fill(buf,(byte)0);
			// Request header: two fixed marker bytes, the counter, a value of 1, then the file
			// size low byte first in bytes 4 to 7; 5000 bytes gives 0x88, 0x13, 0, 0.
			buf[0] = (byte) 251;
			buf[1] = (byte) 199;
			buf[2] = (byte)(++trayCount&0xff);
			buf[3] = (byte) 1;
			buf[7] = (byte)((size>>24)&0xff);
			buf[6] = (byte)((size>>16)&0xff);
			buf[5] = (byte)((size>>8)&0xff);
			buf[4] = (byte)(size&0xff);
			// Up to 1000 send attempts, each followed by up to 10 six-byte reads.
			for(reiCount=0 ;reiCount<1000;reiCount++){
				try {
					out.write(buf);
					out.flush();
				} catch (IOException e) {
					continue;
				}
				for(i=0;i<10;i++){
					try{
						in.read(rbuf);
					}catch(IOException e){
						continue;
					}	
					// Only replies that echo the two request marker bytes are examined; anything
					// else is read past.
					if(((rbuf[0]&0xff)==251)&&((rbuf[1]&0xff)==199)){
						if(((rbuf[2]&0xff)==87)&&((rbuf[3]&0xff)==65)&&((rbuf[4]&0xff)==73)&&((rbuf[5]&0xff)==84)){
							Log.e("创建文件", "等待");
							// device asks to wait: resend the request with a fresh counter and zero size
							buf[2] = (byte) (++trayCount);
							buf[4] = 0;
							buf[5] = 0;
							buf[6] = 0;
							buf[7] = 0;
							break;
						}else if(((rbuf[2]&0xff)==79)&&((rbuf[3]&0xff)==75)){								
							alowSendFlag = true;
							Log.e("创建文件", "成功");
							break;
						}
						Log.e("创建文件", "错误码:"+rbuf[2]);
						break;
					}					
				}
				if(alowSendFlag==true)
					break;
			}
			// If no attempt was accepted, the upload stops with code -2.
			if(alowSendFlag==false){
				handler.sendEmptyMessage(-2);
				return;
			}
			byte []sbuf = new byte [1028];
			// Rounds up to whole packets; 5000 bytes needs (5000+1023)/1024 = 5 packets.
			int countPack = (size+1023)/1024;
			packNO = 0;
			packCount = 0;
			sbuf[0] = (byte) 251;
			sbuf[1] = (byte) 200;
			while(packCount<countPack){
				// Every packet, including each retry of the same data, carries the counter value
				// set here, which the acknowledgement must echo.
				sbuf[2] = (byte) (++trayCount);
				sbuf[3] = (byte) packNO;
				try {
					instream.read(sbuf,4,1024);
				} catch (IOException e1) {
					break;
				}
				alowSendFlag = false;
				// Each packet gets up to 10 sends, each with up to 10 reads; exhausting them ends
				// the loop early.
				for(reiCount=0;reiCount<10;reiCount++){
					try {
						out.write(sbuf);
						out.flush();
					} catch (IOException e) {
						continue;
					}
					for(i=0;i<10;i++){
						try {
							// A valid acknowledgement has at least five bytes, the data marker,
							// the same counter and the two-byte acceptance code.
							if(in.read(rbuf)>=5 && ((rbuf[0]&0xff)==251)&&((rbuf[1]&0xff)==200)){
								if((rbuf[2]&0xff)==(trayCount&0xff) 
										&&(rbuf[3]&0xff)==79 && (rbuf[4]&0xff)==75){	
									// Sequence numbers cycle 0, 1, 2, 3, 4, 5, 0.
									if(packNO<5)
										packNO ++;
									else
										packNO = 0;
									packCount++;
									Log.e("发送包", "packNo:" + packNO + " 剩余包数："+(countPack-packCount));
									alowSendFlag = true;
									// Posts the packets still to send as a non-negative code; the
									// last packet posts 0, which the handler shows as text.
									handler.sendEmptyMessage(countPack-packCount);
									break;
								}
								Log.e("发送 错误码:", ""+(rbuf[3]&0xff));
							}
						} catch (IOException e) {							
							continue;
						}
					}
					if(alowSendFlag)
						break;
				}
				if(alowSendFlag==false)
					break;
			}
			// Any packet left unacknowledged ends the upload with code -4.
			if(packCount != countPack){
				handler.sendEmptyMessage(-4);
				return;
			}
			
			// The three-byte end marker is sent twice, 100 ms apart, and close errors are ignored.
			Arrays.fill(buf,(byte)0);
			buf[0] = (byte) 251;
			buf[1] = (byte) 201;
			buf[2] = (byte) (++trayCount);
			
			try {
				out.write(buf,0,3);
				out.flush();
				SystemClock.sleep(100);
				out.write(buf,0,3);
				out.flush();
				SystemClock.sleep(100);
				
				instream.close();
				in.close();
				out.close();
				socketTcp.close();
			} catch (IOException e) {
			}
			Log.e("发送", "完成");
			
			// Polls the file count up to 30 times at 100 ms; a valid count that differs from
			// datNum posts -11, otherwise -10 follows about three seconds later.
			CheckSendResult();
			int num = 0;
			for(i=0;i<30;i++){
				num = GetDatFileNum();
				if(num>0&&num<=100){
					if(num != datNum){
						datNum = num;
					 	handler.sendEmptyMessage(-11);
					 	return;
					}else{
					 	SystemClock.sleep(100);
					 }
				}else{
					SystemClock.sleep(100);
				}
			}
	    	handler.sendEmptyMessage(-10);
		}
	}


    /**
     * Negative codes end an upload and dismiss the dialog: -1 to -9 show failure, -11 refreshes
     * the grid and shows success, -10 shows the end notice. Other codes are remaining-packet
     * counts.
     */
    private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what<0){
				progressDialog.dismiss();
				if(msg.what>-10){
					Toast.makeText(mContext, DpfMainActivity.this.getText(R.string.sendFail).toString(), Toast.LENGTH_LONG).show();
				}else if(msg.what == -11){					
					if(panel==0)
						showPanel(0);
					Toast.makeText(mContext, DpfMainActivity.this.getText(R.string.sendSuccess).toString(), Toast.LENGTH_LONG).show();
				}else{
					showInfo(DpfMainActivity.this.getText(R.string.sendEnd).toString());
				}
			}else{
				progressDialog.setMessage(""+msg.what);
			}
		}
    };

    int timerCount = 0;
    boolean linked = false;
    /**
     * Before the link, it polls each second until a count of 1 to 100 appears, then marks linked,
     * refreshes if the count differs and stops. Once linked, each restart counts timerCount down,
     * dismissing the dialog at zero or stopping early on a count change.
     */
    Runnable runnable = new Runnable() {  
       public void run(){
    	   try{ 
	    	   int num = GetDatFileNum();
	    	   if(!linked){
	    		   if(num>0&&num<=100){
	    			   tv_title.setTextColor(Color.GREEN);
	    			   linked=true;
	    			   if(num != datNum){
	    				   datNum = num;

		    				if(panel==0)
		    					showPanel(0);
	    			   }
	    			   // Sends current settings once, when the device is first seen.
	    			   SetSpeedBright(speed,bright,single,byteNum);
	    			   return;
	    		   }
	    	   }else{
		    	   progressDialog.setMessage(""+timerCount);
		    	   if(num>0&&num<100&&num!= datNum){
		    			datNum = num;
		    			progressDialog.dismiss();
	    				if(panel==0)
	    					showPanel(0);
		    			return;	    				
		    	   }
	    	   }
	    	   // Rescheduling stops once the activity is finishing; any exception in a tick also
	    	   // ends the chain.
	    	   if(!isFinishing()){
	    		   if(timerCount>0)
	    			   handler.postDelayed(this, 1000);
	    		   else
	    			   progressDialog.dismiss();
	    		   if(linked&&timerCount>0)
	    			   timerCount--;
	    	   }
    	   }catch(Exception e){
    		   e.printStackTrace();
    	   }
      }  
    };  

	/**
	 * Keeps the selected slot's highlight on the right view while scrolling.
	 */
	class ScrollListener implements OnScrollListener {

		public ScrollListener() {
			super();
		}

		public void onScrollStateChanged(AbsListView arg0, int state) {
			if (state == OnScrollListener.SCROLL_STATE_IDLE) {
				int first = mWorkspace.getFirstVisiblePosition();
				// Repaints visible slots only, stopping at the first missing child or at the
				// trailing "DAT" item.
				for (int i = first; i < datNum; i++) {
					View v = mWorkspace.getChildAt(i - first);
					if(v==null)
						return;
					if (i == (m_index))
						v.setBackgroundColor(0xff00007f);
					else
						v.setBackgroundColor(Color.TRANSPARENT);
				}
			} else if (state == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				// The highlight is cleared when a drag starts, because grid views may be reused
				// for other positions while scrolling.
				View v =  mWorkspace.getChildAt(m_index- mWorkspace.getFirstVisiblePosition());
				if(v!=null)
					v.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		}
	}

	/**
	 * Speed is held at 1 or more; every change, from either bar, sends all four settings to the
	 * native side.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		if(seekBar==seekbarSpeed){
			speed=(byte)progress;
			if(speed<1)
				speed = 1;
			textSpeed.setText(Integer.toString(speed));
		}else if(seekBar==seekbarBright){
			textBright.setText(Integer.toString(progress));
			bright= (byte)progress;
		}	
		// Reads the checkbox so the pushed mode matches what is on screen.
		single = chk.isChecked();
		SetSpeedBright(speed,bright,single,byteNum);
	}
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
    protected void onStart() {
        super.onStart();
    }
    protected void onDestroy() {
        // Removes pending polling ticks so none run after the activity is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

	static {
        // Loads the library behind the native methods when the class is first initialized.
        System.loadLibrary("native-lib");
    }
}
