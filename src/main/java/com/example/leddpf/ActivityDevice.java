/*
 * Runs a two-panel screen in one activity: a list of devices reported by the native methods, each
 * row with a checkbox, and a settings panel for the one device the user taps. showPanel rebuilds
 * the layout from isDevice, and select carries the tapped row into the settings panel. Checkbox
 * states go back to native code through SetCheck as rows scroll and before the activity finishes.
 * A runnable polls GetDeviceNum every 2 s and rebuilds the list when the count changes. A scan
 * thread posts messages that refresh the Wi-Fi spinner and start another scan.
 */
package com.example.leddpf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

public class ActivityDevice extends Activity {
	public TextView tip=null;
	/**
	 * Row count the adapter reports; onCreate, the polling runnable and the search menu set it, so
	 * the list follows the native count.
	 */
	int deviceNum=0;
	ListView list;
	Context mContext;
	WifiManager wifi;
	/**
	 * True shows the device list and false shows the settings panel; showPanel reads it on every
	 * call.
	 */
	boolean isDevice=true;
	/**
	 * Position of the tapped row, used as the device index for every native getter and setter in
	 * the settings panel.
	 */
	int select=0;
	
	/**
	 * Set from GetAP or from the spinner; the OK handler takes the spinner label only while it is
	 * still null.
	 */
	String  apssid = null;
	String password;
	public EditText _ssid; 
	public EditText _password; 
	public EditText _apPassword;
	public Spinner spin_ap;
	String  appassword;
	
	TextView tvVersion;
	CheckBox	chk_ap;
	CheckBox	chk_ssid;
	CheckBox	chk_upgrade;
	CheckBox	chk_restore;
	private Button okBt;
	
	boolean setap ;
	boolean setssid;
	boolean setUpgrade;
	boolean setRestore;
	String ssid;
	/**
	 * Spinner labels from the last scan, strongest signal first, each with its security type added
	 * in parentheses.
	 */
	String [] sl = null;

	public native void FindDevice(boolean clear);
	public native boolean GetCheck(int idx);
	public native String GetSSID(int idx);
	public native short GetDeviceNum();
	public native short GetVersion(int idx); //版本号
	public native void SetCheck(int idx,boolean check);
	public native String GetAP(int idx);
	public native void SetSSIDAP(byte [] buf,int idx);
	public native void  SetUpgrade(int idx);
	public native void  SetCommand(byte v);
	/**
	 * Message 1 comes from ScanAPThread: redraw the spinner from the latest scan results, then
	 * request a new scan.
	 */
	private Handler handler = new Handler() {	
		@Override
		public void handleMessage(Message msg) {
			if(msg .what == 1 ){
				ShowScanResults();
				wifi.startScan(); 
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext=this; 
		 
		deviceNum = GetDeviceNum();
    	// The saved passwords fill the settings panel's fields, and the OK handler writes them
    	// back.
    	SharedPreferences set = getSharedPreferences("H806SB", MODE_PRIVATE);
		password = set.getString("Password", "");
		appassword = set.getString("AP_Password", "");

		showPanel();
		
		// Called with false here; the search menu calls it with true and empties the list.
		FindDevice(false);
	    
		if(deviceNum<1){
	    	Toast.makeText(mContext, getText(R.string.notLamp), Toast.LENGTH_SHORT).show();
 
	    }
    	 // Starts the 2 s device-count polling, which onDestroy cancels.
    	 handler.postDelayed(runnable,2000);

	}
	
	/**
	 * getChildAt counts only visible children, so child i is written to adapter position start+i.
	 * For example, start 5 and count 3 write positions 5, 6 and 7. Rows without a holder are
	 * skipped.
	 */
	void getListChange(int start,int count){
		View lv;
        
        for(int i=0;i<count;i++){
        	lv = list.getChildAt(i);
        	if(lv!=null){
            	ViewHolder vHollder=(ViewHolder) lv.getTag();	
            	if(vHollder!=null)
            	SetCheck(i+start, vHollder.chk.isChecked());
        	}
        }
	}
	/**
	 * Every call inflates a fresh layout, so each listener is attached again on every switch
	 * between panels.
	 */
	void showPanel(){
        if(isDevice){
    		setContentView(R.layout.lamps_list); 
    		deviceNum = GetDeviceNum();
    		
    		// wifi is set only in this branch; the settings branch depends on the list having been
    		// shown first, which onCreate does because isDevice starts true.
    		wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);

    		 
    	    
        	list= (ListView) findViewById(R.id.listView1); 
    		adapter=new MyAdapter(this);
    		list.setAdapter(adapter);  
    		 
    		// onScroll copies the visible rows' check states to native code, so ticks are not lost
    		// when their views are recycled.
    		list.setOnScrollListener(new AbsListView.OnScrollListener(){

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					getListChange(firstVisibleItem,visibleItemCount);
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
			 
				}});
    		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) { 
					select=position;
					isDevice=false;
					showPanel();
				}

    		
    		});
        }
        else{
    		setContentView(R.layout.ap_ssid);
    		// Starts a scan so that ShowScanResults has results to list.
    		wifi.startScan(); 
        	okBt=(Button) findViewById(R.id.ok);
    		tvVersion=(TextView) findViewById(R.id.tv_version);
    		tvVersion.setText( getResources().getString(R.string.version )+ GetVersion(select) );
    		
	       	chk_ap =(CheckBox)findViewById(R.id.check_ap);
	       	// Opens with only the AP option ticked.
	       	chk_ap.setChecked(true);
	       	
	       	chk_ssid =(CheckBox)findViewById(R.id.check_ssid);
	       	chk_ssid.setChecked(false);
	       	
	       	chk_upgrade =(CheckBox)findViewById(R.id.check_upgrade);
	       	chk_upgrade.setChecked(false);
	       	
	       	chk_restore =(CheckBox)findViewById(R.id.restore_factory);
	       	chk_restore.setChecked(false);
	       	
	       	// The AP and SSID options may be ticked together, while upgrade and restore each clear
	       	// every other option.
	       	chk_ap.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(chk_ap.isChecked()){
						chk_upgrade.setChecked(false);
						chk_restore.setChecked(false);
					}
					
				}
	       	});
	       	
	       	chk_ssid.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(chk_ssid.isChecked()){
						chk_upgrade.setChecked(false);
						chk_restore.setChecked(false);
					}
					
				}
	       		
	       	});
	       	
	       	chk_upgrade.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(chk_upgrade.isChecked()){
						chk_ap.setChecked(false);
						chk_ssid.setChecked(false);
						chk_restore.setChecked(false);
					}
					
				}
	       	});
	       	
	       	chk_restore.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(chk_restore.isChecked()){
						chk_ap.setChecked(false);
						chk_ssid.setChecked(false);
						chk_upgrade.setChecked(false);
					}
					
				}
	       	});

			spin_ap = (Spinner) findViewById(R.id.spinner1);
			_apPassword = (EditText) findViewById(R.id.appassword);
			_ssid = (EditText) findViewById(R.id.ssid);
			_password = (EditText) findViewById(R.id.password);
			// Fields are prefilled only when select is a valid device index.
			if(select<deviceNum){
				_ssid.setText(GetSSID(select));
				apssid=GetAP(select);
			}
			_password.setText(password); 
			_apPassword.setText(appassword);
			
			// When something is ticked, upgrade wins over restore, and restore wins over the
			// AP/SSID write. Any action then returns to the list; the nothing-ticked toast leaves
			// the panel open.
			okBt.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					setap = chk_ap.isChecked();
					setssid = chk_ssid.isChecked();
					setUpgrade = chk_upgrade.isChecked();
					setRestore = chk_restore.isChecked();
					
					if (setap==false && setssid==false && setUpgrade==false&& setRestore==false) {
						Toast.makeText(mContext, R.string.not_select, 
								Toast.LENGTH_SHORT).show();
						 
					} else {
						
						if (setUpgrade) {// 升级
							SetUpgrade(select); 
						} 
						else if (setRestore) {// 恢复出厂设置
							SetCommand((byte)0xE4);
						} else {
							
							// Buffer layout: bytes 0–31 station SSID, 32–63 its password, 64–95 AP
							// SSID, 96–127 AP password. Each field is cut to 32 bytes and the rest
							// stays zero, so a 40-byte password keeps only its first 32 bytes.
							byte [] tmpbuf=new byte[128];
							Arrays.fill(tmpbuf, (byte)0);
							
							if (setap) {// 设置AP的
								// Strips the security suffix from the last '(' on, so "Home(WPA2)"
								// becomes "Home". Because pos must be greater than 0, a label that
								// starts with '(' is kept whole.
								if(apssid==null){
									long id=spin_ap.getSelectedItemId();
									int pos;
									String slr=sl[(int)id];
									pos=slr.lastIndexOf('(');
									if(pos>0){
										slr=slr.substring(0,pos);
									}
									apssid=slr;
								}
								appassword = _apPassword.getText().toString();
								
								// getBytes uses the platform default charset, so the 32-byte limit
								// counts bytes, not characters.
								System.arraycopy(apssid.getBytes(), 0, tmpbuf, 64, Math.min(apssid.getBytes().length, 32));
								System.arraycopy(appassword.getBytes(), 0, tmpbuf, 96, Math.min(appassword.getBytes().length, 32));
							} 
							if (setssid) {// 设置SSID
								ssid = _ssid.getText().toString(); 
								password = _password.getText().toString();
								
								System.arraycopy(ssid.getBytes(), 0, tmpbuf, 0, Math.min(ssid.getBytes().length, 32));
								System.arraycopy(password.getBytes(), 0, tmpbuf, 32, Math.min(password.getBytes().length, 32));
							}
							SetSSIDAP(tmpbuf, select);
							// Both fields are stored even if only one was edited; the other keeps
							// its loaded or last typed value.
							SharedPreferences set = getSharedPreferences("H806SB", MODE_PRIVATE);
							set.edit()
							.putString("Password", password)
							.putString("AP_Password", appassword)
							.apply();

							}
						isDevice=true;
						showPanel();
						}
					}
				});
			
			// Each spinner selection replaces apssid with the chosen label minus its suffix,
			// overriding the value taken from GetAP.
			spin_ap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					long pos=spin_ap.getSelectedItemId();
					String slr=sl[(int)pos];
					int i;
					
					i=slr.lastIndexOf('(');
					if(i>0){
						slr=slr.substring(0,i);
					}
					apssid=slr;
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				} 
			}); 
			// Runs in the background so that its sleeps do not block the UI thread.
			new Thread(new ScanAPThread()).start();
        }
	}
	/**
	 * Back from the settings panel returns to the list. Back from the list first flushes the
	 * visible rows' check states, then finishes. In both cases the key is consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ok = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			if(!this.isDevice){
				isDevice=true;
				showPanel();
			}
			else{
				getListChange(list.getFirstVisiblePosition(),list.getChildCount());
				this.finish();
			}

			ok = true;
		} else {
			ok = super.onKeyDown(keyCode, event);
		}

		return ok;
	}
	
	
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Menu.FIRST is the item id; onOptionsItemSelected handles any item without checking it.
        MenuItem lable = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE,getText(R.string.searchAgain).toString()); 
        lable.setIcon(android.R.drawable.ic_menu_compass);
        
        return true;
    }
    /**
     * Sets the count to 0 so the list empties at once; the polling runnable fills it again when
     * GetDeviceNum returns a different value. Returns false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	FindDevice(true);
    	deviceNum=0;
    	adapter=new MyAdapter(this);
		list.setAdapter(adapter);  
		 
		list.invalidate();
        return false;}
    
	@Override
	 protected void onStart()
	 {
	         super.onStart(); 
	         
	 }

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	
	/**
	 * Kept as each row view's tag so that recycled rows and getListChange can reach the checkbox
	 * without findViewById.
	 */
	public final class ViewHolder{
		public TextView ap;
		public TextView ssid;
	 	public CheckBox chk;
		
		
	}
    MyAdapter adapter=null;
	/**
	 * Reads every row's text and check state from the native getters at bind time, so no row data
	 * is stored in Java.
	 */
	public class MyAdapter extends BaseAdapter{  
	 
        private LayoutInflater mInflater;  
        public MyAdapter(Context context){  
            this.mInflater = LayoutInflater.from(context);
        }  
          
        public int getCount() {  
            return deviceNum;
        }  
  
        public Object getItem(int position) {  
            return null;  
        }  
  
        public long getItemId(int position) {  
            return position;  
        }  
  
         
        /**
         * Reuses convertView when there is one and inflates only new rows.
         */
        public View getView(int position, View convertView, ViewGroup parent) {  
            ViewHolder holder = null;  
            if (convertView == null) {  
  
                holder=new ViewHolder();    
                convertView = mInflater.inflate(R.layout.lamp_item, null); 
                holder.chk = (CheckBox)convertView.findViewById(R.id.checkBox1);  
                holder.ap = (TextView)convertView.findViewById(R.id.text_ap);
                holder.ssid = (TextView)convertView.findViewById(R.id.text_ssid); 
                convertView.setTag(holder);  
            }else {  
                holder = (ViewHolder)convertView.getTag();  
            }  
            holder.ssid.setText( GetSSID(position));
            holder.ap.setText( GetAP(position));
            holder.chk.setChecked(GetCheck(position));
            
            return convertView;  
        }  
  
    }
    
    /**
     * An insertion sort orders the labels by descending signal level. For levels -70, -50, -60 it
     * gives -50, -60, -70. Equal levels keep scan order because the comparison is strict.
     */
    void ShowScanResults() {

    	 
		List<ScanResult> mWifiList = wifi.getScanResults();
		sl = new String[mWifiList.size()];
		
		ScanResult sr;
		int[] level = new int[mWifiList.size()];
		int k, i;

		for (k = 0; k < mWifiList.size(); k++) {
			sr = mWifiList.get(k);
			for (i = k; i > 0; i--) {
				if (sr.level > level[i - 1]) {
					level[i] = level[i - 1];
					sl[i] = sl[i - 1];
				} else {
					break;
				}
			}
			sl[i] = sr.SSID;
			// WPA2 is tested before WPA because "WPA2" also contains "WPA".
			if (sr.capabilities.indexOf("WPA2") >= 0)
				sl[i] += "(WPA2)";
			else if (sr.capabilities.indexOf("WPA") >= 0)
				sl[i] += "(WPA)";
			else if (sr.capabilities.indexOf("WEP") >= 0)
				sl[i] += "(WEP)";
			else
				sl[i] += "(OPEN)";
			level[i] = sr.level;
		}
		
		// Preselects the first label that contains apssid as a substring, or index 0 otherwise.
		int spin_sel=0;
		if(apssid!=null){
			for(i=0;i<mWifiList.size();i++){
				 if(sl[i].indexOf(apssid)>=0){
					 spin_sel=i;
					 break;
				 }
			}
		}
		
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,sl);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin_ap.setAdapter(aa);
		
		spin_ap.setSelection(spin_sel,true);
	}
		
	/**
	 * i takes the values 1, 11, 21, 31 and 41, so it sleeps 100, 1100, 2100, 3100 and 4100 ms:
	 * five refreshes over about 10.5 s.
	 */
	class ScanAPThread implements Runnable {
		@Override
		public void run() {
			for (int i = 1; i < 50; i += 10) {
				SystemClock.sleep(i * 100);
				handler.sendEmptyMessage(1);
			}
		}
	}
	
	 /**
	  * Reposts itself every 2 s until the activity is finishing. An exception skips the repost, so
	  * polling then stops.
	  */
	 Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try{
					int num=GetDeviceNum();
					if(deviceNum!=num){
						deviceNum=num;
				    	
			    		adapter=new MyAdapter(ActivityDevice.this);
			    		list.setAdapter(adapter);
			    		list.invalidate();
					}
					
					if(!isFinishing()){
					 	handler.postDelayed(this,2000);
					}
				}
				catch(Exception e) {   
			        e.printStackTrace();   
			     } 

			}
			 
		};

 
	
}
