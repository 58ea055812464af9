/*
 * Shows a UV-exposure screen that estimates how long skin can stay in the sun and then counts that
 * time down. onCreateView binds the views and loads skin type, UV reading, mode and SPF from two
 * preference files into static fields. onResume reloads the mode and start time, posts handler
 * messages, registers the BLE data receiver and preference listener, and turns on device sync;
 * onPause undoes each of these. updateUI draws either the input steps (mode 0) or the timer (mode
 * 1), and updateTimer recomputes the remaining time through calculateMaxTime and reposts itself
 * every second. onClick checks the SPF and shows an estimate, or leaves timer mode.
 */
package com.peldeza.clouddevice;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldeza.clouddevice.database.DeviceSettings;
import com.peldeza.clouddevice.database.SensorDataRepository;
import com.peldeza.clouddevice.sensortag.BLEService;
import com.peldeza.clouddevice.widget.TimerBG;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FragmentUVDetect extends Fragment implements View.OnClickListener {
	final static Boolean DEBUG_LOG = true;
	/**
	 * Mode 0 shows the skin-type and SPF input steps and mode 1 shows the running timer. The field
	 * is static, so the static helpers and every instance share it, and it is saved under
	 * uvi_mode.
	 */
	static int mUVImode;
	/**
	 * SPF entered by the user; onClick accepts only 1 to 100 before calculateMaxTime uses it as a
	 * multiplier.
	 */
	static int mSPFValue;
	/**
	 * Highest UV reading since the last reset. calculateMaxTime only ever raises it;
	 * resetMaxUVValue and the step-1 button set it back to 0.
	 */
	static int mMaxUVValue;
	/**
	 * Timer start in epoch milliseconds, read from start_time in uvi_settings; updateTimer
	 * subtracts it from System.currentTimeMillis and divides by 1000 to get elapsed seconds.
	 */
	static long mStartTime;
	
	private Context appContext;
	/**
	 * Set in onAttach and needed by onCreateView for the application context and by every dialog
	 * built here, so onCreateView depends on onAttach having run first.
	 */
	Activity mActivity = null;
	
	TextView uvValueText;
	RelativeLayout step1Layout, step2Layout;
	private ImageView questionImage;
	private RelativeLayout skinTypeLayout;
	ImageView skinTypeImage;
	TextView skinTypeText;
	private EditText spfInput;
	TextView exposureTimeText;
	
	LinearLayout timerArea;
	ImageView timerSkinTypeImage;
	TextView timerSpfText;
	TimerBG timerView;
	
	/**
	 * Latest UV reading, loaded from current_device_uv; calculateMaxTime folds it into
	 * mMaxUVValue.
	 */
	static int mUVValue;
	/**
	 * Skin type index 0 to 5 from skin_type; it picks both the images shown and the MED constant
	 * in calculateMaxTime, and any other value matches no branch.
	 */
	static int mSkinValue;
	/**
	 * Holds the current device's values and id and is watched by preferenceListener; uviSettings
	 * below holds the timer mode, start time and SPF.
	 */
	SharedPreferences settings;
	SharedPreferences uviSettings;
	
	private IntentFilter intentFilter;
		
    /**
     * Messages 6001 and 6002 are posted to this handler; onPause removes both so that no queued
     * update runs while the fragment is paused.
     */
    final Handler handler = new UvDetectHandler(this, (byte) 0);

	/* handles the BLE data notifications */
	private final BroadcastReceiver receiver = new UvDataReceiver(this);
	
    /**
     * Registered on settings only between onResume and onPause, so writes such as saveSensorData
     * reach it only while the screen is resumed.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new UvPrefsListener(this);

	private View.OnClickListener skinSelectListener = new UvSkinSelectClickListener(this);

	static void resetMaxUVValue() {
		mMaxUVValue = 0;
	}

    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	if(DEBUG_LOG) Log.v("FragmentUVDetect", "onAttach(): activity=" + activity);
    	mActivity = activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	if(DEBUG_LOG) Log.v("FragmentUVDetect", "onCreateView():");
        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against a container.
        View view = inflater.inflate(R.layout.fragment_uv_detect,null);
        
        appContext = mActivity.getApplicationContext();

		uvValueText  = (TextView)view.findViewById(R.id.uv_value);
		questionImage = (ImageView) view.findViewById(R.id.question_img);
		skinTypeLayout  = (RelativeLayout) view.findViewById(R.id.skin_type);
		skinTypeImage  = (ImageView) view.findViewById(R.id.skin_type_image);
		skinTypeText  = (TextView) view.findViewById(R.id.skin_type_txt);
		spfInput = (EditText) view.findViewById(R.id.spf);
		exposureTimeText  = (TextView) view.findViewById(R.id.count_exposure_time);
		step1Layout = (RelativeLayout) view.findViewById(R.id.step1);
		step2Layout = (RelativeLayout) view.findViewById(R.id.step2);
		
		timerArea = (LinearLayout) view.findViewById(R.id.timer_area);
		timerSkinTypeImage = (ImageView) view.findViewById(R.id.timer_skin_type_img);
		timerSpfText  = (TextView) view.findViewById(R.id.timer_spf);
		timerView = (TimerBG)view.findViewById(R.id.timer);
		
		skinTypeLayout.setOnClickListener(skinSelectListener);
		questionImage.setOnClickListener(this);
		exposureTimeText.setOnClickListener(this);
		
        // Missing keys default to 0, which gives UV 0 and the first skin type.
        settings = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        mUVValue = settings.getInt("current_device_uv", 0);
        mSkinValue = settings.getInt("skin_type", 0);
		
		uviSettings = appContext.getSharedPreferences("uvi_settings", Context.MODE_PRIVATE);
		mUVImode = uviSettings.getInt("uvi_mode", 0);
		if(DEBUG_LOG) Log.v("FragmentUVDetect", "onCreateView(): mUVImode=" + mUVImode);
		// SPF defaults to 1, the smallest value onClick accepts.
		mSPFValue = uviSettings.getInt("spf_value", 1);
		

		return view;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);
    	 if(DEBUG_LOG) Log.v("FragmentUVDetect", "onCreate(): savedInstanceState=" + savedInstanceState);
    	
    	 // Built in onCreate because onResume registers the receiver with this filter on every
    	 // resume.
    	 intentFilter = new IntentFilter();
         intentFilter.addAction("com.peldeza.ble.ACTION_DATA_NOTIFY");
    }
    
    @Override
    public void onResume(){
    	super.onResume();
        // Mode and start time are read again on every resume because they may have changed in
        // uvi_settings while the fragment was paused.
        mUVImode = uviSettings.getInt("uvi_mode", 0);
        mStartTime = uviSettings.getLong("start_time", 0);
        if(DEBUG_LOG) Log.v("FragmentUVDetect", "onResume(), mUVImode=" + mUVImode + " ,mStartTime=" + mStartTime);
        // 6001 is posted on every resume; 6002 is posted only in timer mode, and it is the message
        // updateTimer reposts every second while time remains.
        handler.sendEmptyMessage(6001);
        settings.registerOnSharedPreferenceChangeListener(preferenceListener);
        
        if(mUVImode == 1){
        	handler.sendEmptyMessage(6002);
        }
        
        // Receiver and sensor sync start last, and onPause stops each of them, so every register
        // has a matching unregister.
        getActivity().registerReceiver(receiver, intentFilter);
        setSensorListening(true);
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	if(DEBUG_LOG) Log.v("FragmentUVDetect", "onPause()");
    	// Removing both messages stops the one-second timer loop; without this, a queued 6002
    	// could still run while the fragment is paused.
    	handler.removeMessages(6001);
    	handler.removeMessages(6002);
    	settings.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    	
    	getActivity().unregisterReceiver(receiver);
    	setSensorListening(false);
    }

	/* refresh the views for the current mode: step 1 input or running timer */
	static void updateUI(FragmentUVDetect detect) {
		// Each view is null-checked because this static helper can run before onCreateView has
		// bound them. Mode 0 shows both input steps with the skin image and label for mSkinValue,
		// with gray text for types 0 to 2 and white for 3 to 5. Any other mode hides the steps and
		// shows the timer area with its own skin image and the SPF line.
		if(DEBUG_LOG) Log.v("FragmentUVDetect", "updateUI(): mUVValue=" + mUVValue + " ,mSkinValue=" + mSkinValue + " ,mUVImode=" + mUVImode);
		if(detect.uvValueText != null) {
			detect.uvValueText.setText(detect.getResources().getString(R.string.s3_1_UVI_setting_uv_value) + Integer.toString(mUVValue));
		}
		if(mUVImode == 0) {
			if(detect.step1Layout != null) detect.step1Layout.setVisibility(View.VISIBLE);
			if(detect.step2Layout != null) detect.step2Layout.setVisibility(View.VISIBLE);
			if(detect.timerArea != null) detect.timerArea.setVisibility(View.GONE);
			if(detect.skinTypeImage != null && detect.skinTypeText != null) {
				if(mSkinValue == 0) {
					detect.skinTypeImage.setImageResource(R.drawable.skin_light);
					detect.skinTypeText.setTextColor(Color.parseColor("#727171"));
					detect.skinTypeText.setText(R.string.s0_guide04_2_skin_type1);
				}
				else if(mSkinValue == 1) {
					detect.skinTypeImage.setImageResource(R.drawable.skin_fair);
					detect.skinTypeText.setTextColor(Color.parseColor("#727171"));
					detect.skinTypeText.setText(R.string.s0_guide04_2_skin_type2);
				}
				else if(mSkinValue == 2) {
					detect.skinTypeImage.setImageResource(R.drawable.skin_medium);
					detect.skinTypeText.setTextColor(Color.parseColor("#727171"));
					detect.skinTypeText.setText(R.string.s0_guide04_2_skin_type3);
				}
				else if(mSkinValue == 3) {
					detect.skinTypeImage.setImageResource(R.drawable.skin_olive);
					detect.skinTypeText.setTextColor(Color.parseColor("#FFFFFF"));
					detect.skinTypeText.setText(R.string.s0_guide04_2_skin_type4);
				}
				else if(mSkinValue == 4) {
					detect.skinTypeImage.setImageResource(R.drawable.skin_brown);
					detect.skinTypeText.setTextColor(Color.parseColor("#FFFFFF"));
					detect.skinTypeText.setText(R.string.s0_guide04_2_skin_type5);
				}
				else if(mSkinValue == 5) {
					detect.skinTypeImage.setImageResource(R.drawable.skin_black);
					detect.skinTypeText.setTextColor(Color.parseColor("#FFFFFF"));
					detect.skinTypeText.setText(R.string.s0_guide04_2_skin_type6);
				}
			}
			// The same control reads as the count-time action in mode 0 and as reset in timer
			// mode, matching the two branches of onClick.
			if(detect.exposureTimeText != null) detect.exposureTimeText.setText(R.string.s3_1_UVI_setting_count_time);
		}
		else {
			if(detect.step1Layout != null) detect.step1Layout.setVisibility(View.GONE);
			if(detect.step2Layout != null) detect.step2Layout.setVisibility(View.GONE);
			if(detect.timerArea != null) detect.timerArea.setVisibility(View.VISIBLE);
			if(detect.timerSkinTypeImage != null && detect.timerSpfText != null) {
				if(mSkinValue == 0) {
					detect.timerSkinTypeImage.setImageResource(R.drawable.timer_skin_light);
				}
				else if(mSkinValue == 1) {
					detect.timerSkinTypeImage.setImageResource(R.drawable.timer_skin_fair);
				}
				else if(mSkinValue == 2) {
					detect.timerSkinTypeImage.setImageResource(R.drawable.timer_skin_medium);
				}
				else if(mSkinValue == 3) {
					detect.timerSkinTypeImage.setImageResource(R.drawable.timer_skin_olive);
				}
				else if(mSkinValue == 4) {
					detect.timerSkinTypeImage.setImageResource(R.drawable.timer_skin_brown);
				}
				else if(mSkinValue == 5) {
					detect.timerSkinTypeImage.setImageResource(R.drawable.timer_skin_balck);
				}
				detect.timerSpfText.setText(detect.getString(R.string.s3_3_timer_spf_value) + Integer.toString(mSPFValue));
			}
			if(detect.exposureTimeText != null) detect.exposureTimeText.setText(R.string.s3_3_timer_reset_timer);
		}
	}

	/* update the running timer every second, show the timeout dialog when it runs out */
	static void updateTimer(FragmentUVDetect detect) {
		// Nothing happens outside timer mode, and since no new 6002 is posted there, the loop also
		// ends.
		if(mUVImode == 1) {
			long diffTime = (System.currentTimeMillis() - mStartTime) / 1000L;
			long remainTime = calculateMaxTime(diffTime, mSPFValue);
			if(DEBUG_LOG) Log.v("FragmentUVDetect", "updateTimer(): difftime=" + diffTime + " ,remaing_time=" + remainTime);
			TimerBG.setDiffTime(diffTime);
			if(remainTime > 0L) {
				// Remaining share of the whole window, in degrees: with 1800 s elapsed and 5400 s
				// left, 360*5400/7200 = 270. The product is formed in long before the int cast.
				int angle = (int) (360L * remainTime / (diffTime + remainTime));
				detect.timerView.setRemainTime(angle, remainTime);
				// Reposting after one second is what keeps the countdown ticking.
				detect.handler.sendEmptyMessageDelayed(6002, 1000L);
			}
			else {
				// Time is up: the dial drops to zero, no further 6002 is posted, and a dialog
				// offers close or set again.
				detect.timerView.setRemainTime(0, 0L);
				Dialog dialog = new Dialog(detect.mActivity, R.style.CustomDialogTheme);
				dialog.setContentView(R.layout.timeout_dialog);
				((TextView) dialog.findViewById(R.id.btn_close)).setOnClickListener(new CloseButtonClickListener(detect, dialog));
				((TextView) dialog.findViewById(R.id.btn_set_again)).setOnClickListener(new SetAgainButtonClickListener(detect, dialog));
				dialog.show();
			}
		}
	}
	
	/*
	 * calculate this time max
	 */
	
	static long calculateMaxTime(long dT, int spf ){
    	// Returns the remaining seconds: MED for the skin type times SPF, divided by the peak UV
    	// and by 5 to get minutes, times 60, minus the elapsed dT. For example, skin 1 (100), SPF
    	// 30 and peak 5 give 100*30/5/5 = 120 minutes, which is 7200 s, so after 1800 s it returns
    	// 5400. Every step uses int division, so peak 7 gives 3000/7 = 428, then 85, then 5100 s.
    	// An unmatched skin type leaves MED at 0, and the result is -dT.
    	int aSkinMED = 0;
    	if(mSkinValue == 0 ){
    		aSkinMED = 67;
    	}
    	else if(mSkinValue == 1 ){
    		aSkinMED = 100;
    	}
    	else if(mSkinValue == 2 ){
    		aSkinMED = 200;
    	}
    	else if(mSkinValue == 3 ){
    		aSkinMED = 300;
    	}
    	else if(mSkinValue == 4 ){
    		aSkinMED = 400;
    	}
    	else if(mSkinValue == 5 ){
    		aSkinMED = 500;
    	}
		
		long maxTime = 0;
		
		// Side effect: the peak only rises, so a later reading below the peak does not lengthen
		// the time.
		if(mUVValue > mMaxUVValue){
			mMaxUVValue = mUVValue;
		}

		if(DEBUG_LOG) Log.v("FragmentUVDetect", "calculateMaxTime(): mUVValue=" + mUVValue + " ,mMaxUVValue=" + mMaxUVValue);
		
		// A peak of 0 would divide by zero, so 1 is used until a nonzero reading arrives.
		int peakUv = (mMaxUVValue!=0)? mMaxUVValue : 1;
		maxTime =  ((aSkinMED * spf)/peakUv/5)*60 - dT;
		
		return maxTime;
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.question_img:
				if(DEBUG_LOG) Log.v("FragmentUVDetect", "question_img is clicked");				
				Dialog dialog = new Dialog(mActivity, R.style.CustomDialogTheme);
				dialog.setContentView(R.layout.timer_info_dialog);
	
				TextView okButton = (TextView) dialog.findViewById(R.id.btn_ok);
				okButton.setOnClickListener(new FragmentDismissClickListener(this, dialog));
	
				dialog.show();
				break;
			case R.id.count_exposure_time:
				if(DEBUG_LOG) Log.v("FragmentUVDetect", "count_exposure_time is clicked, mUVImode=" + mUVImode );
				// In input mode the button checks the SPF and shows an estimate; in timer mode it
				// resets to input mode.
				if(mUVImode == 0){
					if(spfInput != null){
						String spf = spfInput.getText().toString();
						// Empty input is refused before any parsing is tried.
						if(spf == null || spf.length() == 0 ){
	        				Toast.makeText(getActivity(), R.string.s3_1_UVI_setting_invalid_spf, Toast.LENGTH_SHORT).show();
	        				return;
	        			}
						// Accepted SPF range is 1 to 100; an empty field was rejected above, and text
						// that is no int (a decimal, too many digits) counts as 0 and is refused below.
						try {
							mSPFValue = Integer.valueOf(spfInput.getText().toString()).intValue();
						} catch (NumberFormatException e) {
							mSPFValue = 0;
						}
						if(DEBUG_LOG) Log.v("FragmentUVDetect", "mSPFValue="  + mSPFValue );
						if(mSPFValue <= 0 ||mSPFValue > 100 ){
	        				Toast.makeText(getActivity(), R.string.s3_1_UVI_setting_invalid_spf, Toast.LENGTH_SHORT).show();
	        				return;
	        			}
						if(DEBUG_LOG) Log.v("FragmentUVDetect", "set mMaxUVValue to zero");
						// A new estimate drops the earlier peak, so calculateMaxTime starts again
						// from the current reading.
						mMaxUVValue = 0;
						
						// A dT of 0 gives the full window in seconds.
						long ttMaxTime = calculateMaxTime(0, mSPFValue);
						
						Dialog mDialog = new Dialog(mActivity, R.style.CustomDialogTheme);
						mDialog.setContentView(R.layout.calculate_uvi_dialog);
			
						TextView mOkButton = (TextView) mDialog.findViewById(R.id.btn_ok);
						TextView minTV = (TextView)mDialog.findViewById( R.id.calculate_minutes);
						String str = "";
						// Split into hours and minutes, so 7200 s gives 120 min, which becomes 2 h
						// and 0 min. The split happens only above 60 minutes, so exactly 60 shows
						// as 60 mins. The singular words are used for an hour count of 1 and for
						// minute counts of 0 or 1.
						long tmpMin = ttMaxTime / 60;
						long tmpHour = 0;
						if(tmpMin > 60){
							tmpHour = tmpMin / 60;
							tmpMin = tmpMin % 60;
						}	
						if(tmpHour > 1){
							str = str + Long.toString(tmpHour) + getString(R.string.s3_2_calculate_hours);
						}
						else if(tmpHour == 1 ){
							str = str + Long.toString(tmpHour) + getString(R.string.s3_2_calculate_hour);
						}	
						if(tmpMin > 1){
							str = str + Long.toString(tmpMin) + getString(R.string.s3_2_calculate_mins);
						}
						else if(tmpMin >= 0 ){
							str = str + Long.toString(tmpMin) + getString(R.string.s3_2_calculate_min);
						}
						minTV.setText(str);
						mOkButton.setOnClickListener(new OkButtonClickListener(this, mDialog));
						TextView mCancelButton = (TextView) mDialog.findViewById(R.id.btn_cancel);
						mCancelButton.setOnClickListener(new CancelButtonClickListener(this, mDialog));
						mDialog.show();
					}
				}
				else{
					// Leaving timer mode saves mode 0, asks for a redraw with 6001 and drops any
					// pending 6002 so the countdown stops.
					SharedPreferences.Editor editor = uviSettings.edit();
					mUVImode = 0;
					editor.putInt("uvi_mode", mUVImode);
					editor.commit();
					handler.sendEmptyMessage(6001);
					handler.removeMessages(6002);
				}
				break;
			default:
				break;
		}
	}
	
	private void setSensorListening(final boolean enable) {
		// Only a nonzero current_device_id is looked up. The device address goes to BLEService
		// with enable, so onResume turns periodic sync on and onPause turns it off. Only
		// IllegalAccessError is caught here.
		int currentID = settings.getInt("current_device_id", 0);
		DeviceSettings device = null;
		if(currentID !=0){ 
			try {
				device = SensorDataRepository.getDeviceItem(currentID);
				BLEService.sendSyncPeriod(this.getActivity(), device.getAddress(),  enable);
			} 
			catch (IllegalAccessError e) { 
				Log.v("FragmentUVDetect", " Can't find device"); 
			}
		}
	}

	/* store the latest sensor values of the current device */
	static void saveSensorData(FragmentUVDetect detect, int temperature, int uv, int humidity, float temperatureFloat) {
		Log.d("FragmentUVDetect", "deviceID:" + detect.settings.getInt("current_device_id", 0));
		// Update time is stamped as yyyy/MM/dd HH:mm:ss in the default locale.
		String updateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
				.format(new Date(System.currentTimeMillis()));
		// Written to settings, the file preferenceListener watches, so the save is seen while the
		// screen is resumed; commit writes synchronously.
		SharedPreferences.Editor editor = detect.settings.edit();
		editor.putInt("current_device_humidity", humidity);
		editor.putInt("current_device_temperature", temperature);
		editor.putInt("current_device_uv", uv);
		editor.putString("current_device_update_time", updateTime);
		editor.putFloat("current_device_temperature_float", temperatureFloat);
		editor.commit();
	}

}
