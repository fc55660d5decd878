/*
 * Runs a full-screen, title-less screen that hosts a SurfView, shows a banner ad and feeds the
 * view sensor changes. Korean or English text is picked once from the device locale and shared
 * with the view. Between onResume and onPause a listener gets orientation and magnetic readings.
 * Each reading becomes the summed absolute change from the previous reading of the same sensor,
 * and then becomes the new previous reading. The magnetic change is scaled by the view's
 * sensitivity, limited to 1..100 and sent through setEMP, while the orientation change goes to
 * setrotate.
 */
package rhpa.SEMP;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class SEMPActivity extends Activity  {
	Handler mHandler;
	SurfView m_myview;
	public RelativeLayout layout; 
	public RelativeLayout main;
	boolean fboot=true;
	float value,mvalue;
	float value1,value2,value3;
	float mvalue1,mvalue2,mvalue3;
	int language = 1;
	 private AdView adView;
	 private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	
    /** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);		
        m_myview = new SurfView(this);
        // Gives the view a reference back to this activity.
        m_myview.m_SEMPActivity=this;
        Locale locale = getResources().getConfiguration().locale;
        String lancode=locale.getLanguage();
        setContentView(R.layout.main);
        // Every language other than Korean falls back to English (2).
        if(lancode.equals("ko"))
    		language=1;
    	else
    		language=2;
        m_myview.language = language;
        // Kept for onResume and onPause, which only run after onCreate has set it.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(language==1)
          	Toast.makeText(this, "검색이 시작됩니다.", Toast.LENGTH_SHORT).show();
        else
	        Toast.makeText(this, "Start Detector.", Toast.LENGTH_SHORT).show();
        main=(RelativeLayout)findViewById(R.id.main);
	    // The drawing view goes into the main layout while the ad gets its own container.
	    main.addView(m_myview);
	    adView = new AdView(this);
	    adView.setAdSize(AdSize.BANNER);
	    adView.setAdUnitId(MY_AD_UNIT_ID);
	    layout = (RelativeLayout)findViewById(R.id.benner);
	    layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder()
		.build();
	    adView.loadAd(adRequest);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(language==1)
			menu.add(0,1,0,"정보").setIcon(android.R.drawable.ic_menu_help);
		else
			menu.add(0,1,0,"Infomation").setIcon(android.R.drawable.ic_menu_help);
		super.onCreateOptionsMenu(menu);
		return true;
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean retValue = true;
    	switch (item.getItemId())
    	{
    		// Matches the item id 1 added in onCreateOptionsMenu.
    		case 1:
    		{
    			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    			if(language == 1)
    			{
    				dialog.setTitle("사용방법");
    				dialog.setMessage("1. 움직이지 않는 곳에 단말기를 위치합니다.\n" +
    						"2. 안정적이라는 표기가 나오는 데까지 감도를 높힙니다.\n" +
    						"  (Samsung is normal, SKY is low, SONY is high)\n"+
    						"3. 전자파의 발생이 의심되느 곳에 단말기를 위치합니다.\n" +
    						"4. 전자렌지, 전자기기 어뎁터 등에서 전자파의 발생을 확인합니다.");
    			}
    			else
    			{
    				dialog.setTitle("How to use");
    				dialog.setMessage("1. Do not move to the location where the device.\n" +    
    						"2. Far as to set the sensitivity shown to be 'stable'.\n" +
    						"  (Samsung is normal, SKY is low, SONY is high)\n"+
    						"3. Suspicious areas are located in the terminal.\n" +
    						"4. The EMP to determine.(test microwave oven or electronic device adapter)");
    			}
    			dialog.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
    			dialog.show();
    			break;
    		}   
    		default:
    		{
    			// Reports any other item as not handled.
    			retValue = false;
    			break;
    		}
    	}
    	return retValue;
    }
    @Override 
    public void onDestroy() {
      if (adView != null) {
        adView.destroy();
      }
      super.onDestroy();
    }


    private SensorManager mSensorManager;
	@Override
	protected void onResume() {
		super.onResume();
		// This registration is undone in onPause, so readings arrive only while the activity is in
		// the foreground.
		mSensorManager.registerListener(mListener,
				SensorManager.SENSOR_ORIENTATION | SensorManager.SENSOR_MAGNETIC_FIELD,
	                SensorManager.SENSOR_DELAY_GAME);
	}
	@Override
	public void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(mListener);
	}
	private final SensorListener mListener = new SensorListener() {

        public void onSensorChanged(int sensor, float[] values) {
        	
        	if (sensor == SensorManager.SENSOR_ORIENTATION) {
        			// The previous angles start at zero, so the first callback reports the sum of
        			// the absolute raw values.
        			mvalue=Math.abs(mvalue1-values[0])+Math.abs(mvalue2-values[1])+Math.abs(mvalue3-values[2]);
		        	if(value>100)
		        		value=100;
		        	if(value==0)
		        		value=1;
	        		m_myview.setrotate(mvalue);
	        		mvalue1=values[0];
	        		mvalue2=values[1];
	        		mvalue3=values[2];
        	}
        	if (sensor == SensorManager.SENSOR_MAGNETIC_FIELD) {
	        		value=Math.abs(value1-values[0])+Math.abs(value2-values[1])+Math.abs(value3-values[2]);
	        		// The scale factor is 17 minus five times the sensitivity: sensitivity 1 gives
	        		// 12, so a summed change of 3 becomes 36 and a change of 10 becomes 120, which
	        		// is capped to 100 below.
	        		value=value*(10-m_myview.sensitivity*5+7);
	        		if(value>100)
	        			value=100;
		        	// An unchanged reading is reported as 1 rather than 0.
		        	if(value==0)
		        		value=1;
		        	m_myview.setEMP(value); 
	        		// Saving this reading makes the next callback measure the change since now.
	        		value1=values[0];
	        		value2=values[1];
	        		value3=values[2];
        	} 
        }

        public void onAccuracyChanged(int sensor, int accuracy) {
        }
	};

}
