/*
 * Collects Wi-Fi settings for a device and returns them to the calling activity. onCreate reads
 * the device's SSID, AP SSID, address, version and image slot from the launching intent, wires
 * three linked checkboxes, and starts ScanAPThread, whose messages make the handler refill the AP
 * spinner from the latest scan and start a new scan. The OK button packs the chosen AP and station
 * settings into a result intent with code 2, saves them in the "LEDDPF" preferences and finishes.
 * UpdateBin runs on a worker thread and reaches the user only by setting the shared info field and
 * messaging the handler.
 */
package com.example.leddpf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.List;

public class ConfigActivity extends Activity {

	Context 		mContext;
	WifiManager 	wifi;
	
    /**
     * Text passed from worker threads to the handler; set it before sending message 2 or 3,
     * because the handler reads whatever is stored when the message is handled.
     */
    String info = null;

	/**
	 * AP name without the security suffix; it starts from the intent and is then replaced on each
	 * spinner selection.
	 */
	String apssid = null;
	String appassword = null;
	private List<ScanResult> mWifiList;
	CheckBox chk_ap;
	CheckBox chk_ssid;
	CheckBox chk_upgrade;

	public Spinner ap;
	public EditText _apPassword;
	public EditText _ssid;
	public EditText _password;
	TextView tv_version;
	private Button okBt;
	private Button upgradeBt;
	
	private ArrayAdapter<String> aa;
	
	String ssid;
	String password = null;
	int select = 0;

	/**
	 * Spinner labels, strongest signal first, with "Not set" in the last slot; rebuilt by
	 * ShowScanResults.
	 */
	String[] sl = null;
	boolean setap;
	boolean setssid;
	boolean bUpgrade = false;
	/**
	 * Values last saved to preferences, read on each OK press and compared with the new AP
	 * entries.
	 */
	String orl_apssid;
	String orl_appassword;

	short version;
	byte binStart;
	
	public static final int WIFI_AP_STATE_DISABLING = 0;
    public static final int WIFI_AP_STATE_DISABLED = 1;
    public static final int WIFI_AP_STATE_ENABLING = 2;
    public static final int WIFI_AP_STATE_ENABLED = 3;
    public static final int WIFI_AP_STATE_FAILED = 4;
    
    public static final int WIFI_STATE_DISABLING = 0;
    public static final int WIFI_STATE_DISABLED = 1;
    public static final int WIFI_STATE_ENABLING = 2;
    public static final int WIFI_STATE_ENABLED = 3;
    public static final int WIFI_STATE_FAILED = 4;
   
	// 1: refresh scan list, 2: toast info, 3: show progress on upgrade button
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (msg.what == 1) {
        		ShowScanResults();
        		// Starting a new scan here lets the next refresh show newer results.
        		wifi.startScan();
          	}
        	else if (msg.what == 2) {
        		Toast.makeText(
        				mContext,
        				info,
        				Toast.LENGTH_SHORT).show();
        	}
        	else if (msg.what == 3) {
					upgradeBt.setText(info);
        	}
        }
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ap_ssid);
	
		mContext = this;
	
		wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifi.startScan();
		
		Intent intent = getIntent();
		ssid = intent.getStringExtra("SSID");
		apssid = intent.getStringExtra("APSSID");
		sIP = intent.getStringExtra("sIP");
		version = intent.getShortExtra("VERSION", (short) 0);
		binStart = intent.getByteExtra("BINSTART", (byte) 0);
		
	    chk_ap = (CheckBox) findViewById(R.id.check_ap);
 		// AP setup is preselected; checking AP or SSID clears upgrade, and checking upgrade clears
 		// both others.
 		chk_ap.setChecked(true);
	    chk_ssid = (CheckBox) findViewById(R.id.check_ssid);
 		chk_ssid.setChecked(false);
	    chk_upgrade = (CheckBox) findViewById(R.id.check_upgrade);
 		chk_upgrade.setChecked(false);
		chk_ap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked)
					chk_upgrade.setChecked(false);
			}
		});
		chk_ssid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked)
					chk_upgrade.setChecked(false);
			}
		});
		chk_upgrade.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					chk_ap.setChecked(false);
					chk_ssid.setChecked(false);
				}
			}
		});

		tv_version = (TextView) findViewById(R.id.tv_version);
		if (version > 0) {
			String strver = ""+version;
			// Turns the numeric version into dotted digits, e.g. 215 shows as "2.1.5".
			strver = formatting(strver);
			tv_version.setText(getResources().getString(R.string.version)+strver);
		}	
		else {
			tv_version.setVisibility(View.GONE);
		}
	
		okBt = (Button)findViewById(R.id.ok);
		// Created in code and appended to the same parent as the OK button.
		upgradeBt = new Button(this);	// no layout holds one
		upgradeBt.setText(R.string.updateFirmware);
		((ViewGroup) okBt.getParent()).addView(upgradeBt);
		ap = (Spinner)findViewById(R.id.spinner1);
		_apPassword = (EditText) findViewById(R.id.appassword);
		_ssid = (EditText) findViewById(R.id.ssid);
		_password = (EditText) findViewById(R.id.password);
		if (ssid != null)
			_ssid.setText(ssid);		
		
        Drawable drawable = getResources().getDrawable(R.drawable.bkcolor);
        getWindow().setBackgroundDrawable(drawable);
        
		// Drives the periodic spinner refreshes through handler message 1.
		new Thread(new ScanAPThread()).start();

       	okBt.setOnClickListener(new View.OnClickListener() {
          	@Override
    		public void onClick(View v) {
          		setap = chk_ap.isChecked();
          		setssid = chk_ssid.isChecked();
          		bUpgrade = chk_upgrade.isChecked();
           		// The saved pair is reloaded on every press, so it reflects the last finished OK.
           		SharedPreferences orl_set = getSharedPreferences("LEDDPF", Context.MODE_PRIVATE);
           		orl_apssid = orl_set.getString("APSSID", "hcx112");
         		orl_appassword = orl_set.getString("APPASSWORD", "");
            	
          		// Upgrade excludes the other two modes, even if the checkbox listeners let both be
          		// checked.
          		if (bUpgrade) {
          			setap = false;
          			setssid = false;
          		}
          		// The do/while(false) lets the break below skip building the result when nothing
          		// is selected.
          		do {
          			if (!setap && !setssid && !bUpgrade) {
          				Toast.makeText(
        					mContext, 
          					R.string.not_select,
          					Toast.LENGTH_SHORT).show();
      					break;
          			}
          			if (setssid) {
              			ssid = _ssid.getText().toString();
              			password = _password.getText().toString();
          			} else {
              			ssid = "";
              			password = "";
          			}
          			if (setap) {
          				// When no AP has been chosen yet, the spinner's current label is parsed;
          				// ArrayAdapter item ids equal positions, so the id indexes sl.
          				if (apssid == null) {
                  			select = (int) ap.getSelectedItemId();
      						String ap = sl[select];
      						// The suffix starts at the last '('; an empty SSID gives position 0,
      						// so the whole label is kept.
      						int pos = ap.lastIndexOf('(');
      						if (pos > 0) {
      							apssid = ap.substring(0, pos);
      						} else {
      							apssid = ap;
      						}
          				}
                  		appassword = _apPassword.getText().toString();   
						// Applies only from version 200 upward, since the check uses integer
						// division: 215/100 = 2 passes, 199/100 = 1 does not.
						if (version/100 > 1) {
							// An unchanged AP name is swapped for the saved value without its
							// first and last characters, e.g. "abcde" becomes "bcd"; values
							// shorter than two characters are left alone.
							if (apssid.equals(orl_apssid)) {
								int del = apssid.length()-1;
								if (del>0)
									apssid = (String) orl_apssid.subSequence(1, del);
							}
							if (appassword.equals(orl_appassword)) {
								int del_p = orl_appassword.length()-1; 
								if (del_p>0)
									appassword = (String) orl_appassword.subSequence(1, del_p);
							}
						}								
          			}
          			else {
              			appassword = "";     
          			}

          			Intent intent = new Intent();
          			// The "Not set" spinner entry is sent as an empty AP SSID.
          			if (apssid == "Not set") {
          				apssid = "";
          			}
					intent.putExtra("UPGRADE", bUpgrade);
          			intent.putExtra("SETAP", setap);
          			intent.putExtra("SETSSID", setssid);
					intent.putExtra("APSSID", apssid);
					intent.putExtra("SSID", ssid);
					intent.putExtra("PASSWORD", password);
					intent.putExtra("APPASSWORD", appassword);
						
					// The caller gets code 2 with these extras; the back key instead yields
					// RESULT_CANCELED.
					setResult(2, intent);
               		// The values sent are saved too, so the next OK press compares against them.
               		SharedPreferences set = getSharedPreferences("LEDDPF", Context.MODE_PRIVATE);
               		set.edit().putString("APSSID", apssid)
               			.putString("APPASSWORD", appassword)
               			.putString("SSID", ssid)
                 		.putString("PASSWORD", password)
               			.commit();
               		finish();
    			}while (false);
    		}
    	});
       	
       	upgradeBt.setOnClickListener(new View.OnClickListener() {
          	@Override
    		public void onClick(View v) {
          		showInfo("Do not upgrade");
    		}
    	});

		ap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	
            	select = (int) ap.getSelectedItemId();
				String ap = sl[select];
				int pos = ap.lastIndexOf('(');
				if (pos > 0) {
					apssid = ap.substring(0, pos);
				} else {
					apssid = ap;
				}
				
                TextView tv =  (TextView)view;
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(18);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

	}

    /**
     * Inserts a dot after the first character and then after the next one, e.g. "215" -> "2.15" ->
     * "2.1.5".
     */
    private  String formatting(String input){
        StringBuffer buffer = new StringBuffer(input);
        buffer.insert(1, ".");
        buffer.insert(3, ".");
        return buffer.toString(); 
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Marks the result as canceled before the default back handling closes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(RESULT_CANCELED, null);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override  
    public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);

		menu.add(0, Menu.FIRST, 0, R.string.menu_wifiinfo)
			.setIcon(android.R.drawable.ic_menu_today);		
		menu.add(0, Menu.FIRST+1, 0, R.string.menu_wlan)
			.setIcon(android.R.drawable.stat_sys_speakerphone);
	   
		return true;  
	}      
       
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {      
		boolean bRet = true;  
		switch (item.getItemId()) 
		{  
			// Shows the AP name currently held, which may still be the label picked from the
			// spinner.
			case Menu.FIRST:
				showInfo(apssid);  
				break;  
			case Menu.FIRST+1:
		        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
		        break;
			default:  
				// Returning false lets other handlers process items not added here.
				bRet = false;  
			    break;  
		}  
		return bRet;  
	}  
     
	public void showInfo(String info) {      
	       new AlertDialog.Builder(this).setTitle("LEDDPF")
	               .setMessage(info)  
	               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                   @Override  
	                   public void onClick(DialogInterface dialog, int which) {
	                   }  
	               })  
	               .show();  
	    }  

	// Fills the AP spinner with scan results sorted by signal level, plus a "Not set" entry
	void ShowScanResults()
	{
		// Builds a descending insertion sort in place: each new result moves weaker entries up one
		// slot. E.g. levels -70 then -50 end as [-50, -70].
		mWifiList = wifi.getScanResults();
		sl = new String[mWifiList.size() + 1];
		int[] dbm = new int[mWifiList.size()];
		int k = 0;
		for (k=0; k<mWifiList.size(); k++) {
			ScanResult sr = mWifiList.get(k);
			int i;
			for (i=k; i>0; i--) {	    			
				if (sr.level > dbm[i-1]) {
					dbm[i] = dbm[i-1];
					sl[i] = sl[i-1];
	    		}
				else
					break;
			}
			sl[i] = sr.SSID;
			// WPA2 is tested before WPA because "WPA2" also contains "WPA".
			if (sr.capabilities.indexOf("WPA2") >= 0) {
				sl[i] += "(WPA2)";
			}
			else if (sr.capabilities.indexOf("WPA") >= 0) {
				sl[i] += "(WPA)";
			}
			else if (sr.capabilities.indexOf("WEP") >= 0) {
				sl[i] += "(WEP)";
			}
			else {
				sl[i] += "(OPEN)";
			}
    		dbm[i] = sr.level; 	
		}
		// After the loop k equals the result count, which is the extra last slot.
		sl[k] = "Not set";
		if (apssid != null) {
			// Selects the first label containing the known AP name as a substring; if none
			// matches, the previous selection index is kept.
			for (k=0; k<=mWifiList.size(); k++) {
				if (sl[k].indexOf(apssid)>=0) {    			
					select = k;   				   				
					break;
				}
			}
		}					
		aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sl);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ap.setAdapter(aa);
		// Selecting triggers onItemSelected, which resets apssid from the chosen label.
		ap.setSelection(select, true);
	}
	
	String sIP;

	// Sends the firmware image to the device over UDP in 1024-byte blocks,
	// each acknowledged with the running byte sum
	class UpdateBin implements Runnable {
		/**
		 * Runs a three-stage UDP exchange with the device on port 4626: a start packet announcing
		 * the image size, 1024-byte data blocks each confirmed by an ack carrying the running byte
		 * sum, then a closing packet. Each outcome is shown as a toast through the handler.
		 */
		public void run() {
	    	int len;
	        InputStream in = null;
	        MulticastSocket socket = null;
	        DatagramPacket sPacket = null;
	        DatagramPacket rPacket = null;
	    	InetAddress ipAddress = null;
	    	
        	info = "Please wait for the upgrade is complete!";
			handler.sendEmptyMessage(2);

    		try {
    	   		ipAddress = InetAddress.getByName(sIP);
    			// Binds local port 4882; the 600 ms timeout makes each receive throw an
    			// IOException when no reply arrives.
    			socket = new MulticastSocket(4882);
    			socket.setBroadcast(true);
    			socket.setSoTimeout(600);
   		    } catch (IOException e) {
	    		e.printStackTrace();
	        	info = "Upgrade fail!";
    			handler.sendEmptyMessage(2);
    			bUpgrade = false;
    			if (socket != null)
    				socket.close();
    			return;
   		    }
    		AssetManager a = getResources().getAssets();
    		try {
    			// binStart picks the image: values above 1 send user2.bin, any other value sends
    			// user1.bin.
    			if (binStart > 1)
    	        	in = a.open("user2.bin");
    			else
    	        	in = a.open("user1.bin");
    			len = in.available();
    		} catch (IOException e) {
    			e.printStackTrace();
	        	info = "Open upgrade file fail!";
    			handler.sendEmptyMessage(2);
    			bUpgrade = false;
				socket.close();
				return;
    		}
    		int i = 0;
    		// Number of 4096-byte sections rounded up, e.g. 300000 bytes -> 304095/4096 = 74.
    		short endSec = (short) ((len+4095)/4096);
    		byte[] buf = new byte[6];
    		byte[] rbuf = new byte[70];
    		buf[0] = (byte) 0xc1;
    		buf[1] = (byte) 0xea;
    		buf[2] = 0;
    		buf[3] = 0;
    		// The section count goes out little-endian in bytes 4 and 5, after the two-byte header
    		// and two zero bytes.
    		buf[4] = (byte) (endSec&0xff);
    		buf[5] = (byte) ((endSec>>8)&0xff);
    		sPacket = new DatagramPacket(buf, buf.length, ipAddress, 4626);
    		rPacket = new DatagramPacket(rbuf, rbuf.length, ipAddress, 4626);
    		try {
    	   		socket.send(sPacket);
    	   		// Waits for a reply of at least 3 bytes starting 0xc1 0xeb, up to 20 times; a
    	   		// single receive timeout ends the wait, because the catch sits outside the loop.
    	   		for (i=0; i<20; i++) {
    	   			SystemClock.sleep(200);
    	   			socket.receive(rPacket);
    	   			if (rPacket.getLength() >= 3) {
    	   				if (((rbuf[0]&0xff) == 0xc1) && ((rbuf[1]&0xff) == 0xeb)) {
    	   					break;
    	   				}	   				
    	   			}
    	   		}
 		    } catch (IOException e) {
    			e.printStackTrace();
    			// Forcing i to 20 sends the exchange to the branch that only closes the socket.
    			i = 20;
   		    }
   			if (i < 20) {
    			int addr = 0;
    			int sum = 0;
    			int Total = len;
				// Each block has an 8-byte header (0x13 0xda, 4-byte little-endian offset, 2-byte
				// length) followed by 1024 payload bytes.
				byte[] wbuf = new byte[1032];
				sPacket = new DatagramPacket(wbuf, wbuf.length, ipAddress, 4626);
				wbuf[0] = 0x13;
				wbuf[1] = (byte) 0xda;
	    		while (len > 0) {
		    		wbuf[2] = (byte) (addr&0xff);
		    		wbuf[3] = (byte) ((addr>>8)&0xff);
		    		wbuf[4] = (byte) ((addr>>16)&0xff);
		    		wbuf[5] = (byte) ((addr>>24)&0xff);
		   			try {
		   				in.read(wbuf, 8, 1024);
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
    	    		int ret = 0;
    	    		// The block length comes from the remaining count, not from the read result; a
    	    		// final short block of e.g. 300 bytes sends length 300.
    	    		if (len > 1024) {
    	    			ret = 1024;
    	    			len -= 1024;
    	    		}
    	    		else {
    	    			ret = len;
    	    			len = 0;
    	    		}
		    		wbuf[6] = (byte) (ret&0xff);
		    		wbuf[7] = (byte) ((ret>>8)&0xff);
    	    		addr += ret;
    	    		
    	    		// Progress is the share of bytes sent, e.g. 2048 of 4096 shows "50%" on the
    	    		// upgrade button.
    	    		info = (addr*100)/Total+"%";
    	   			handler.sendEmptyMessage(3);
    	    		
   					// The sum adds all 1024 payload bytes in the buffer, so a short last block
   					// also counts bytes left over from the block before it.
   					for (i=8; i<wbuf.length; i++) {
   						sum += wbuf[i]&0xff;
   					}
   					// Sends the block up to 100 times; each send waits up to 50 polls 100 ms
   					// apart, and a receive timeout is caught inside the loop, so it just leads to
   					// a resend.
   					for (i=0; i< 100; i++) {
   						try {		   	   				
   	  						socket.send(sPacket);
   	  						int j;
   	  		 	   			for (j=0; j<50; j++) {
   	  		 	   				SystemClock.sleep(100);
   	  		 	   				socket.receive(rPacket);
   	  		 	   				if (rPacket.getLength() >= 7) {
   	  		 	   					if (((rbuf[0]&0xff)==0x13) && ((rbuf[1]&0xff)==0xdc)) {
   	  		 	   						// ack carries the low 4 bytes of the running sum
   	  		 	   						int k = 3;
   	  		 	   						// Compares ack bytes 3 to 6 with the sum, low byte first;
   	  		 	   						// e.g. sum 0x0001F3A2 must arrive as A2 F3 01 00, and k
   	  		 	   						// reaches 7 only when all four match.
   	  		 	   						for (int sum1=sum; k<7; k++) {
   	  		 	   							if ((rbuf[k]&0xff) != (sum1&0xff))
   	  		 	   								break;
   	  		 	   							sum1 = sum1>>8;
   	  		 	   						}
   	  		 	   						if (k >= 7) {
   	  		 	   							break;
   	  		 	   						}
   	  		 	   					}	   				
   	  		 	   				}
   	  		 	   			}
   	  		 	   			if (j < 50) {
   	  		 	   				break;
   	  		 	   			}
   							} catch (IOException e) {
   								e.printStackTrace();
   							}   	   				
   						}
   						// i reaches 100 only when no send got a matching ack, which ends the whole
   						// transfer.
   						if (i >= 100)
   		    				break;
    			}
    			try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    			// len is still positive when a read failed before the count was reduced.
    			if (len > 0 || i >= 100) {
		        	info = "Upgrade fail!";
        			handler.sendEmptyMessage(2);
   					socket.close();
    				return;
    			}
   				SystemClock.sleep(500);
                // Closing packet, sent after a 500 ms pause and followed by another before the
                // socket closes.
                buf = new byte[] {0x13, (byte) 0xdb};
    			sPacket = new DatagramPacket(buf, buf.length, ipAddress, 4626);
    		    try {
	        		socket.send(sPacket);
           		  	SystemClock.sleep(500);
    				socket.close();
   				} catch (IOException e) {
   		    		e.printStackTrace();
   		    		socket.close();
		        	info = "Upgrade fail!";
        			handler.sendEmptyMessage(2);
    				return;
   				}
            	info = "Upgrade success!";
    			handler.sendEmptyMessage(2);	
    		}
   			else {
   					socket.close();
   			}
		}
	}
	
	/**
	 * Posts five refreshes with growing gaps, 100, 1100, 2100, 3100 and 4100 ms, as i steps 1, 11,
	 * 21, 31, 41; it stops early once bUpgrade is true.
	 */
	class ScanAPThread implements Runnable {
		public void run() {
			int i = 1;
			while ((i<50) && (bUpgrade != true)) {
				SystemClock.sleep(i*100);
				handler.sendEmptyMessage(1);
				i += 10;
			}
		}
	}
	
}
