/*
 * Plays short bundled sound cues for voice recording and notifications, and switches audio routing
 * through the speakerphone. Each play method creates its own MediaPlayer, sets both channels from
 * the current music-stream volume, starts it and releases it in its completion listener, so the
 * class keeps no player between calls. setMediaMode records the speakerphone choice in CacheUtil
 * as well as on the AudioManager, keeping the two in step.
 */
package com.velnevik.icolleague2.cmp.message.service.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.CacheUtil;

public class MediaPlayerUtil {

	public static void playStartRecordVoice(Context context) {
		try {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			MediaPlayer mp = MediaPlayer.create(context, R.raw.ptt_startrecord);
			// Left and right volume both take the current music-stream volume level read from
			// AudioManager.
			mp.setVolume(am.getStreamVolume(AudioManager.STREAM_MUSIC),
					am.getStreamVolume(AudioManager.STREAM_MUSIC));
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer player) {
					// Releasing in the completion callback frees the player once the sound ends,
					// since no other reference to it is kept.
					player.release();

				}

			});
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void playSendOverRecordVoice(Context context) {
		try {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			MediaPlayer mp = MediaPlayer.create(context, R.raw.ptt_sendover);
			mp.setVolume(am.getStreamVolume(AudioManager.STREAM_MUSIC),
					am.getStreamVolume(AudioManager.STREAM_MUSIC));
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();

				}

			});
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void playPlayFinishRecordVoice(Context context) {
		try {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			MediaPlayer mp = MediaPlayer.create(context, R.raw.ptt_playfinish);
			mp.setVolume(am.getStreamVolume(AudioManager.STREAM_MUSIC),
					am.getStreamVolume(AudioManager.STREAM_MUSIC));
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();

				}

			});
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void playNotifyVoice(Context context) {
		try {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			MediaPlayer mp = MediaPlayer.create(context, R.raw.qav_gaudio_join);
			mp.setVolume(am.getStreamVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();

				}

			});
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void setMediaMode(Context context, int mode) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// MODE_NORMAL turns the speakerphone on; any other mode, such as MODE_IN_COMMUNICATION,
		// turns it off, and the cached flag is updated to match.
		if(mode==AudioManager.MODE_NORMAL){
			CacheUtil.getInstance().setSpeakerPhoneOn(true);
			am.setSpeakerphoneOn(true);
		}else{
			CacheUtil.getInstance().setSpeakerPhoneOn(false);
			am.setSpeakerphoneOn(false);
		}
		// Applies the requested mode to the device audio system; getMediaMode reads it back.
		am.setMode(mode );
	}

	public static int getMediaMode(Context context) {

		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				// Returns the current AudioManager mode, whichever code last set it.
				return am.getMode();
	}
}
