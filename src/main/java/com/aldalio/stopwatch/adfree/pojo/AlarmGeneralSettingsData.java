/*
 * Holds the general settings as plain fields with one getter and setter each, and nothing more:
 * there are no defaults beyond Java's, so a fresh object has every string null and every int 0,
 * and no setter checks a range.
 */
package com.aldalio.stopwatch.adfree.pojo;

/**
 * The single row of the general settings table (DBHelper, CancelTimerScreen).
 */
public class AlarmGeneralSettingsData {

	/**
	 * backgroundTheme is a free string; nothing here limits it to known theme names.
	 */
	private String backgroundTheme;
	/**
	 * The is... fields are ints, so whatever reads them decides which values count as on; this
	 * class stores any int as given.
	 */
	private int is24hourFormat;
	/**
	 * brightnessLevel and homeBrighnessLevel are two separate values; setting one never changes
	 * the other.
	 */
	private int brightnessLevel;
	private int isButtonSounds;
	/**
	 * The quick nap sound is described by three fields that are set independently: a display name,
	 * a path, and a flag for whether the path points to music. Keeping them consistent is up to
	 * the caller.
	 */
	private String quickNapAlarmSoundName;
	private String quickNapAlarmSoundPath;
	private int isQuickNapAlarmSoundFromMusic;
	/**
	 * The countdown sound follows the same three-field pattern as the quick nap sound, with its
	 * own name, path and music flag.
	 */
	private String countDownAlarmSoundName;
	private String countDownAlarmSoundPath;
	private int isCountDownAlarmSoundFromMusic;
	private int isDoubleTapFlashLignt;
	private int isNightMode;
	private int homeBrighnessLevel;
	private int isVacationModeOn;
	/**
	 * shakeSensitivity is held as a string, not a number, so callers compare or parse it
	 * themselves.
	 */
	private String shakeSensitivity;
	/**
	 * isNightModeScreen is a separate field from isNightMode; each has its own setter.
	 */
	private int isNightModeScreen;

	public String getBackgroundTheme() {
		return backgroundTheme;
	}

	public void setBackgroundTheme(String backgroundTheme) {
		this.backgroundTheme = backgroundTheme;
	}

	public int getIs24hourFormat() {
		return is24hourFormat;
	}

	public void setIs24hourFormat(int is24hourFormat) {
		this.is24hourFormat = is24hourFormat;
	}

	public int getBrightnessLevel() {
		return brightnessLevel;
	}

	public void setBrightnessLevel(int brightnessLevel) {
		this.brightnessLevel = brightnessLevel;
	}

	public int getIsButtonSounds() {
		return isButtonSounds;
	}

	public void setIsButtonSounds(int isButtonSounds) {
		this.isButtonSounds = isButtonSounds;
	}

	public String getQuickNapAlarmSoundName() {
		return quickNapAlarmSoundName;
	}

	public void setQuickNapAlarmSoundName(String quickNapAlarmSoundName) {
		this.quickNapAlarmSoundName = quickNapAlarmSoundName;
	}

	public String getQuickNapAlarmSoundPath() {
		return quickNapAlarmSoundPath;
	}

	public void setQuickNapAlarmSoundPath(String quickNapAlarmSoundPath) {
		this.quickNapAlarmSoundPath = quickNapAlarmSoundPath;
	}

	public int getIsQuickNapAlarmSoundFromMusic() {
		return isQuickNapAlarmSoundFromMusic;
	}

	public void setIsQuickNapAlarmSoundFromMusic(int isQuickNapAlarmSoundFromMusic) {
		this.isQuickNapAlarmSoundFromMusic = isQuickNapAlarmSoundFromMusic;
	}

	public String getCountDownAlarmSoundName() {
		return countDownAlarmSoundName;
	}

	public void setCountDownAlarmSoundName(String countDownAlarmSoundName) {
		this.countDownAlarmSoundName = countDownAlarmSoundName;
	}

	public String getCountDownAlarmSoundPath() {
		return countDownAlarmSoundPath;
	}

	public void setCountDownAlarmSoundPath(String countDownAlarmSoundPath) {
		this.countDownAlarmSoundPath = countDownAlarmSoundPath;
	}

	public int getIsCountDownAlarmSoundFromMusic() {
		return isCountDownAlarmSoundFromMusic;
	}

	public void setIsCountDownAlarmSoundFromMusic(int isCountDownAlarmSoundFromMusic) {
		this.isCountDownAlarmSoundFromMusic = isCountDownAlarmSoundFromMusic;
	}

	public int getIsDoubleTapFlashLignt() {
		return isDoubleTapFlashLignt;
	}

	public void setIsDoubleTapFlashLignt(int isDoubleTapFlashLignt) {
		this.isDoubleTapFlashLignt = isDoubleTapFlashLignt;
	}

	public int getIsNightMode() {
		return isNightMode;
	}

	public void setIsNightMode(int isNightMode) {
		this.isNightMode = isNightMode;
	}

	public int getHomeBrighnessLevel() {
		return homeBrighnessLevel;
	}

	public void setHomeBrighnessLevel(int homeBrighnessLevel) {
		this.homeBrighnessLevel = homeBrighnessLevel;
	}

	public int getIsVacationModeOn() {
		return isVacationModeOn;
	}

	public void setIsVacationModeOn(int isVacationModeOn) {
		this.isVacationModeOn = isVacationModeOn;
	}

	public String getShakeSensitivity() {
		return shakeSensitivity;
	}

	public void setShakeSensitivity(String shakeSensitivity) {
		this.shakeSensitivity = shakeSensitivity;
	}

	public int getIsNightModeScreen() {
		return isNightModeScreen;
	}

	public void setIsNightModeScreen(int isNightModeScreen) {
		this.isNightModeScreen = isNightModeScreen;
	}
}
