/*
 * Stores and reads the app's user settings in the default SharedPreferences. Setters only stage
 * values in one shared editor, and nothing is written until save() commits them. Getters read the
 * stored value or fall back to a fixed default. Some defaults are looked up at run time: volume
 * uses the music stream's maximum, and the ringtone path uses the system default ringtone URI. The
 * alarm sound is stored as a name from getAlarmSoundNameList and mapped back to its position by
 * getAlarmSoundIndex.
 */
package com.aldalio.stopwatch.adfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * This class loads or saves settings to the preferences
 */
public class AppSettings {

	/**
	 * Used for the AudioManager lookup and for creating Ringtone objects.
	 */
	private Context _context;
	private SharedPreferences _prefs;
	/**
	 * One editor is shared by every setter, so all puts made since the last save() are written
	 * together.
	 */
	private SharedPreferences.Editor _editor;

	private final String DEFAULT_MODE = "defautMode";
	private final String VOICE_PROMPT = "voicePrompt";
	private final String VIBRATION_PROMPT = "vibrationPrompt";
	private final String VOICE_PROMPT_INX = "voicePromptInx";
	private final String VIBRATION_PROMPT_INX = "vibrationPromptInx";
	private final String VOICE_PROMPT_SECS = "voicePromptSecs";
	private final String VIBRATION_PROMPT_SECS = "vibrationPromptSecs";
	private final String VOICE_PROMPT_CUSTOM_SECS = "voicePromptCustomSecs";
	private final String LAP_DESC_ORDER = "lapDescOrder";
	private final String VOLUME = "volume";
	private final String VOLUME_BUTTONS = "volumeButtons";
	private final String VIBRATE_ON = "vibrateOn";
	private final String ADDLAP_ON = "addLapOn";
	private final String STOPWATCH_SHAKE = "stopwatchShake";

	private final String ALARM_TYPE_INX = "alarmTypeIndex";
	private final String ALARM_SOUND_NAME = "alarmSoundName";
	private final String RINGTONE_PATH = "ringtonePath";
	private final String ISVOICEPROMPT_CUSTOM = "isVoicePromptCustom";
	private final String ISVIBRATIONPROMPT_CUSTOM = "isVibrationPromptCustom";
	private final String SHAKE_SENSITIVITY = "shakeSensitivity";

	/**
	 * Null until getMaxVolume first queries the AudioManager; after that the cached value is
	 * returned.
	 */
	private Integer maxVolume;

	public AppSettings(Context context) {
		this._context = context;
		_prefs = PreferenceManager.getDefaultSharedPreferences(this._context);
		_editor = _prefs.edit();
	}

	/**
	 * Asks the AudioManager for the STREAM_MUSIC maximum only on the first call and caches it, so
	 * later getVolume calls skip the system service.
	 */
	public Integer getMaxVolume() {
		if (maxVolume == null) {
			AudioManager audioManager = (AudioManager) _context
					.getSystemService(Context.AUDIO_SERVICE);
			maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			Log.i("maxVolume", "" + maxVolume);
		}
		return maxVolume;
	}

	/**
	 * commit() writes every staged put synchronously; until it runs, the getters still return the
	 * previously saved values or their defaults.
	 */
	public void save() {
		_editor.commit();
	}

	public void setDefaultMode(int defaultIndex) {
		_editor.putInt(DEFAULT_MODE, defaultIndex);
	}

	public int getDefaultMode() {
		return _prefs.getInt(DEFAULT_MODE, 0);
	}

	public void setVoicePrompIndex(int defaultInx) {
		_editor.putInt(VOICE_PROMPT_INX, defaultInx);
	}

	public void setVibrationPrompIndex(int defaultInx) {
		_editor.putInt(VIBRATION_PROMPT_INX, defaultInx);
	}

	public int getVoicePromptIndex() {
		// Index 2 is used when no voice prompt index has been saved.
		return _prefs.getInt(VOICE_PROMPT_INX, 2);
	}

	public int getVibrationPromptIndex() {
		return _prefs.getInt(VIBRATION_PROMPT_INX, 2);
	}
	
	public int getShakeSensitiveIndex() {
		return _prefs.getInt(SHAKE_SENSITIVITY, 0);
	}
	
	public void setShakeSensitiveIndex(int value) {
		_editor.putInt(SHAKE_SENSITIVITY, value);
	}

	public void setVoicePromptSecs(int defaultIndex) {
		_editor.putInt(VOICE_PROMPT_SECS, defaultIndex);
	}

	public void setVibrationPromptSecs(int defaultIndex) {
		_editor.putInt(VIBRATION_PROMPT_SECS, defaultIndex);
	}
	
	/**
	 * Reads the key that setVibrationPromptSecs writes, with 30 seconds as the default.
	 */
	public int getVibrationPointSecs() {		
		return _prefs.getInt(VIBRATION_PROMPT_SECS, 30);
	}

	public int getVoicePromptSecs() {
		return _prefs.getInt(VOICE_PROMPT_SECS, 30);
	}

	public void setIsVoicePromptCustom(boolean isCustom) {
		_editor.putBoolean(ISVOICEPROMPT_CUSTOM, isCustom);
	}

	public void setIsVibrationPromptCustom(boolean isCustom) {
		_editor.putBoolean(ISVIBRATIONPROMPT_CUSTOM, isCustom);
	}

	public boolean isVoicePromptCustom() {
		return _prefs.getBoolean(ISVOICEPROMPT_CUSTOM, false);
	}

	public boolean isVibrationPromptCustom() {
		return _prefs.getBoolean(ISVIBRATIONPROMPT_CUSTOM, false);
	}

	public void setVoicePromptCustomSecs(int value) {
		_editor.putInt(VOICE_PROMPT_CUSTOM_SECS, value);
	}

	public int getVoicePromptCustomSecs() {
		// Returns 14 if no custom voice prompt seconds have been saved.
		return _prefs.getInt(VOICE_PROMPT_CUSTOM_SECS, 14);
	}

	public void setVoicePrompt(boolean onOff) {
		_editor.putBoolean(VOICE_PROMPT, onOff);
	}
	
	public void setVibrationPrompt(boolean onOff) {
		_editor.putBoolean(VIBRATION_PROMPT, onOff);
	}
	
	public boolean isVibrationPrompt() {
		return _prefs.getBoolean(VIBRATION_PROMPT, true);
	}

	public boolean isVoicePrompt() {
		return _prefs.getBoolean(VOICE_PROMPT, true);
	}

	public void setLapDescOrder(boolean lapOrder) {
		_editor.putBoolean(LAP_DESC_ORDER, lapOrder);

	}

	public boolean isLapDescOrder() {
		return _prefs.getBoolean(LAP_DESC_ORDER, false);
	}

	public void setVolume(int volume) {
		_editor.putInt(VOLUME, volume);
	}

	/**
	 * @return volume, defaulting to the maximum music stream volume
	 */
	public int getVolume() {			
		// The default argument is evaluated on every call, so the first call triggers the max
		// volume lookup even when a volume is stored.
		return _prefs.getInt(VOLUME,getMaxVolume());
	}

	public void setVolumeButtons(boolean volume) {
		_editor.putBoolean(VOLUME_BUTTONS, volume);
	}

	public void setVibrateOn(boolean vibrateOn) {
		_editor.putBoolean(VIBRATE_ON, vibrateOn);
	}

	public void setAddLapOn(boolean lapOn) {
		_editor.putBoolean(ADDLAP_ON, lapOn);
	}

	public boolean isVolumeButtons() {
		return _prefs.getBoolean(VOLUME_BUTTONS, true);
	}

	public boolean isVibrateOn() {
		return _prefs.getBoolean(VIBRATE_ON, true);
	}

	public boolean isAddLapOn() {
		return _prefs.getBoolean(ADDLAP_ON, false);
	}

	public void setAlarmTypeIndex(int alarmType) {
		_editor.putInt(ALARM_TYPE_INX, alarmType);

	}

	/**
	 * 
	 * @return 0 = Alarm, 1 = Ringtone
	 */
	public int getAlarmTypeIndex() {
		// An unset type reads as 1, which is Ringtone.
		return _prefs.getInt(ALARM_TYPE_INX, 1);
	}

	public void setAlarmSoundName(String alarmSoundName) {
		_editor.putString(ALARM_SOUND_NAME, alarmSoundName);
	}

	public String getAlarmSoundName() {		
		// An unset name falls back to the third list entry, "Alarm 1".
		return _prefs.getString(ALARM_SOUND_NAME, getAlarmSoundNameList()[2]
				.toString());
	}

	public boolean isNoAlarmSound() {
		// True only when the type is Alarm (0) and the saved name matches "No Sound", ignoring
		// case; with the Ringtone type it is always false.
		return getAlarmTypeIndex() == 0 ? getAlarmSoundName().equalsIgnoreCase(
				getAlarmSoundNameList()[0].toString()) : false;
	}

	public int getAlarmSoundIndex() {
		int index = 0;
		String alarmName = getAlarmSoundName();
		// Matching is case-sensitive: for example, "Alarm 2" returns 3, while a name that matches
		// no entry returns 5, the list length.
		for (CharSequence alarm : getAlarmSoundNameList()) {
			if (alarmName.equals(alarm.toString()))
				return index;
			index++;
		}
		return index;
	}

	public void setRingtonePath(String path) {
		_editor.putString(RINGTONE_PATH, path);
	}

	public String getRingtonePath() {
		// If no path has been saved, returns the system default ringtone URI as a string.
		return _prefs.getString(RINGTONE_PATH, getActualDefaultRingtoneUri());
	}

	public void setStopwatchShake(int shakeMode) {
		_editor.putInt(STOPWATCH_SHAKE, shakeMode);
	}

	public int getStopwatchShake() {
		return _prefs.getInt(STOPWATCH_SHAKE, 0);
	}
	
	public String getActualDefaultRingtoneUri() {
		return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
				.toString();
	}

	public Ringtone getActualDefaultRingtone() {
		return null;
	}

	/**
	 * Parses the string and delegates to the Uri overload.
	 */
	public Ringtone getActualRingtone(String uriString) {
		Uri uri = Uri.parse(uriString);
		return getActualRingtone(uri);
	}

	public Ringtone getActualRingtone(Uri uri) {
		return RingtoneManager.getRingtone(_context, uri);
	}

	/**
	 * Builds a new array on every call. The array order defines the stored indexes: "No Sound"
	 * must stay at 0 for isNoAlarmSound, and the default name is read from position 2.
	 */
	public final CharSequence[] getAlarmSoundNameList() {
		return new CharSequence[] { "No Sound", "Traditional Alarm Clock",
				"Alarm 1", "Alarm 2", "Alarm 3" };
	}

	public final CharSequence[] getAlarmTypeList() {
		return new CharSequence[] { "Alarm", "Ringtone" };
	}
}
