/*
 * Plays the default ringtone on a loop at full ring, music and system volume until told to stop,
 * then restores the volumes it saved. onHandleIntent runs on the IntentService worker thread and
 * checks the ringing flag once a second. stopRinging, reached through the static instance that
 * onCreate sets and onDestroy clears, ends that loop. startFindMe starts the service only when no
 * instance is registered. setAlarmVolumes(true) must run before setAlarmVolumes(false), because
 * the second call writes back the values the first one saved.
 */
package com.peldeza.clouddevice.findme;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

public class FindMeIntentService extends IntentService {

    /**
     * Volatile so that the worker loop sees a stopRinging write made on another thread.
     */
    private volatile boolean ringing = true;
    private static FindMeIntentService instance = null;
	private MediaPlayer player = null;
	
	/**
	 * These hold the volumes captured by setAlarmVolumes(true) and restored by
	 * setAlarmVolumes(false); they stay zero until the first save.
	 */
	private int savedRingVolume = 0;
	private int savedMusicVolume = 0;
	private int savedSystemVolume = 0;
	
    private int unusedCounterG = 0;
    private int unusedCounterH = 0;
    private int unusedCounterI = 0;
    
    public FindMeIntentService() {
        super("MusicIntentService");
        Log.v("FindMeIntentService", "MusicIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v("FindMeIntentService", "onHandleIntent");
        // Reset at the start of each intent, so a stop left over from an earlier run does not end
        // this one at once.
        ringing = true;
        Context context = getApplicationContext(); 
        setAlarmVolumes(true);
        // Returns null when no default ringtone is set.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        if (player == null && ringtone != null) {
       	 	player = MediaPlayer.create(context, ringtone);
	    }
        // No ringtone set, or one that does not load: nothing rings, and the loop is skipped so the
        // volumes are restored at once.
        if (player == null) {
            ringing = false;
        } else {
	        // Looping keeps the tone playing; the loop below only waits for the stop signal.
	        player.setLooping(true);
	        player.start();
        }
        while (ringing) {
        	Log.v("FindMeIntentService", "playRingTone");
            try {
                // With a one-second poll, a stop takes effect up to about a second after
                // stopRinging.
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }        	
        }
        setAlarmVolumes(false);
        if (player != null) {
            player.stop();
            player.release();
        }
        // Cleared so the next intent builds a new player, since the creation check above runs only
        // when player is null.
        player = null;
    }

    public final void stopRinging() {
        ringing = false;
    }
    
    private void setAlarmVolumes(boolean enable) {
        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxRingVolume, maxMusicVolume, maxSystemVolume;
        int set_vol_ring, set_vol_music, set_vol_system;
        if (enable){
            // Example: with a ring maximum of 7 and a current ring volume of 3, the saved value is
            // 3 and the ring volume is set to 7; the restore call sets it back to 3.
            maxRingVolume = manager.getStreamMaxVolume(AudioManager.STREAM_RING);
            savedRingVolume = manager.getStreamVolume(AudioManager.STREAM_RING);
            set_vol_ring = maxRingVolume;
        	maxMusicVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        	savedMusicVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
            set_vol_music = maxMusicVolume;        	
        	maxSystemVolume = manager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        	savedSystemVolume = manager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            set_vol_system = maxSystemVolume;        	
        }else{
        	set_vol_ring =  savedRingVolume; 
        	set_vol_music =  savedMusicVolume;
        	set_vol_system =  savedSystemVolume;
        }
        // FLAG_ALLOW_RINGER_MODES lets the volume change also change the ringer mode, so a phone
        // in silent or vibrate mode can become audible.
        manager.setStreamVolume(AudioManager.STREAM_RING, set_vol_ring, AudioManager.FLAG_ALLOW_RINGER_MODES);
        manager.setStreamVolume(AudioManager.STREAM_MUSIC, set_vol_music, AudioManager.FLAG_ALLOW_RINGER_MODES);
        manager.setStreamVolume(AudioManager.STREAM_SYSTEM, set_vol_system, AudioManager.FLAG_ALLOW_RINGER_MODES);
    }
	
	public static FindMeIntentService getInstance() {
		return instance;
	}	
	
	public static void startFindMe(final Context context){
		// The service is started only when no instance is registered, so this call does not queue
		// a second ringing run behind one already running.
		if (FindMeIntentService.getInstance() == null) {
			Intent intent = new Intent(context, FindMeIntentService.class);
			context.startService(intent);
		}		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.v("FindMeIntentService", "onCreate");
		// Registered here so that FindMeReceiver can reach stopRinging on the running instance.
		instance = FindMeIntentService.this;
	}	
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("FindMeIntentService", "onDestroy()");
        // Cleared here so that a later startFindMe starts the service again.
        instance = null;
        player = null;
        System.gc();
    }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}	
    
}
