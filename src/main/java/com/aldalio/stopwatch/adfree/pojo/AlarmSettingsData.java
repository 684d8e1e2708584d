/*
 * Holds one alarm's sound, dismiss, snooze and math options as plain fields with a getter and
 * setter each. Nothing here validates values or ties fields together, so a fresh object has every
 * string null and every int 0.
 */
package com.aldalio.stopwatch.adfree.pojo;

/**
 * One row of the alarm settings table, linked to its alarm by alarmId (DBHelper).
 */
public class AlarmSettingsData {

	/**
	 * alarmId is set by the caller; this class never checks that an alarm with that id exists.
	 */
	private int alarmId;
	/**
	 * The sound is given by a name, a path and a music flag that change independently;
	 * alarmSoundType is a fourth, separate int.
	 */
	private String alarmSoundName;
	private String alarmSoundPath;
	private int isAlarmFromMusic;
	/**
	 * alarmVolume is stored as given, with no range check.
	 */
	private int alarmVolume;
	/**
	 * Shake, puzzle and math each have separate snooze and dismiss flags, so any mix of them can
	 * be set on one row.
	 */
	private int isShakeToDismiss;
	private int isPuzzleToDismiss;
	private int isShakeToSnooze;
	private int isPuzzleToSnooze;
	/**
	 * maxSnoozeAmount is kept even when isMaxSnoozeLimit is 0; whatever reads them decides whether
	 * the amount applies.
	 */
	private int isMaxSnoozeLimit;
	private int maxSnoozeAmount;
	private int isShowSnoozePresets;
	/**
	 * HelpUtil.getClosestAlarmDay takes repeat days as comma-separated Calendar numbers such as
	 * "2,4,6", ignoring spaces; a value handed there from this field must use that form.
	 */
	private String repeatDays;
	private int isDisableSnooze;
	/**
	 * gradualLengthTime has no unit stated here and is kept regardless of isGradualIncrease.
	 */
	private int isGradualIncrease;
	private int gradualLengthTime;
	private int isVibrating;
	/**
	 * mathDifficultyLevel is a free string, not an enum, so unknown levels are stored without
	 * complaint.
	 */
	private String mathDifficultyLevel;
	private int isMathToSnooze;
	private int isMathToDismiss;
	/**
	 * noOfCorrectionsMath is a plain count with no lower or upper bound enforced here.
	 */
	private int noOfCorrectionsMath;
	private int isAlarmInSilentMode;
	/**
	 * inCallAlarmBehaviour is a free string; what the alarm does during a call depends on whoever
	 * reads it.
	 */
	private String inCallAlarmBehaviour;
	private int alarmSoundType;

	public int getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(int alarmId) {
		this.alarmId = alarmId;
	}

	public String getAlarmSoundName() {
		return alarmSoundName;
	}

	public void setAlarmSoundName(String alarmSoundName) {
		this.alarmSoundName = alarmSoundName;
	}

	public String getAlarmSoundPath() {
		return alarmSoundPath;
	}

	public void setAlarmSoundPath(String alarmSoundPath) {
		this.alarmSoundPath = alarmSoundPath;
	}

	public int getIsAlarmFromMusic() {
		return isAlarmFromMusic;
	}

	public void setIsAlarmFromMusic(int isAlarmFromMusic) {
		this.isAlarmFromMusic = isAlarmFromMusic;
	}

	public int getAlarmVolume() {
		return alarmVolume;
	}

	public void setAlarmVolume(int alarmVolume) {
		this.alarmVolume = alarmVolume;
	}

	public int getIsShakeToDismiss() {
		return isShakeToDismiss;
	}

	public void setIsShakeToDismiss(int isShakeToDismiss) {
		this.isShakeToDismiss = isShakeToDismiss;
	}

	public int getIsPuzzleToDismiss() {
		return isPuzzleToDismiss;
	}

	public void setIsPuzzleToDismiss(int isPuzzleToDismiss) {
		this.isPuzzleToDismiss = isPuzzleToDismiss;
	}

	public int getIsShakeToSnooze() {
		return isShakeToSnooze;
	}

	public void setIsShakeToSnooze(int isShakeToSnooze) {
		this.isShakeToSnooze = isShakeToSnooze;
	}

	public int getIsPuzzleToSnooze() {
		return isPuzzleToSnooze;
	}

	public void setIsPuzzleToSnooze(int isPuzzleToSnooze) {
		this.isPuzzleToSnooze = isPuzzleToSnooze;
	}

	public int getIsMaxSnoozeLimit() {
		return isMaxSnoozeLimit;
	}

	public void setIsMaxSnoozeLimit(int isMaxSnoozeLimit) {
		this.isMaxSnoozeLimit = isMaxSnoozeLimit;
	}

	public int getMaxSnoozeAmount() {
		return maxSnoozeAmount;
	}

	public void setMaxSnoozeAmount(int maxSnoozeAmount) {
		this.maxSnoozeAmount = maxSnoozeAmount;
	}

	public int getIsShowSnoozePresets() {
		return isShowSnoozePresets;
	}

	public void setIsShowSnoozePresets(int isShowSnoozePresets) {
		this.isShowSnoozePresets = isShowSnoozePresets;
	}

	public String getRepeatDays() {
		return repeatDays;
	}

	public void setRepeatDays(String repeatDays) {
		this.repeatDays = repeatDays;
	}

	public int getIsDisableSnooze() {
		return isDisableSnooze;
	}

	public void setIsDisableSnooze(int isDisableSnooze) {
		this.isDisableSnooze = isDisableSnooze;
	}

	public int getIsGradualIncrease() {
		return isGradualIncrease;
	}

	public void setIsGradualIncrease(int isGradualIncrease) {
		this.isGradualIncrease = isGradualIncrease;
	}

	public int getGradualLengthTime() {
		return gradualLengthTime;
	}

	public void setGradualLengthTime(int gradualLengthTime) {
		this.gradualLengthTime = gradualLengthTime;
	}

	public int getIsVibrating() {
		return isVibrating;
	}

	public void setIsVibrating(int isVibrating) {
		this.isVibrating = isVibrating;
	}

	public String getMathDifficultyLevel() {
		return mathDifficultyLevel;
	}

	public void setMathDifficultyLevel(String mathDifficultyLevel) {
		this.mathDifficultyLevel = mathDifficultyLevel;
	}

	public int getIsMathToSnooze() {
		return isMathToSnooze;
	}

	public void setIsMathToSnooze(int isMathToSnooze) {
		this.isMathToSnooze = isMathToSnooze;
	}

	public int getIsMathToDismiss() {
		return isMathToDismiss;
	}

	public void setIsMathToDismiss(int isMathToDismiss) {
		this.isMathToDismiss = isMathToDismiss;
	}

	public int getNoOfCorrectionsMath() {
		return noOfCorrectionsMath;
	}

	public void setNoOfCorrectionsMath(int noOfCorrectionsMath) {
		this.noOfCorrectionsMath = noOfCorrectionsMath;
	}

	public int getIsAlarmInSilentMode() {
		return isAlarmInSilentMode;
	}

	public void setIsAlarmInSilentMode(int isAlarmInSilentMode) {
		this.isAlarmInSilentMode = isAlarmInSilentMode;
	}

	public String getInCallAlarmBehaviour() {
		return inCallAlarmBehaviour;
	}

	public void setInCallAlarmBehaviour(String inCallAlarmBehaviour) {
		this.inCallAlarmBehaviour = inCallAlarmBehaviour;
	}

	public int getAlarmSoundType() {
		return alarmSoundType;
	}

	public void setAlarmSoundType(int alarmSoundType) {
		this.alarmSoundType = alarmSoundType;
	}
}
