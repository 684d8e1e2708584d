/*
 * Builds the app's settings screen: it inflates the settings layout and fills its checkboxes and
 * value labels from a single AppSettings instance. Every row and checkbox reports clicks to the
 * activity's onClick, which tells them apart by object identity. A click either flips a flag or
 * opens a dialog. Each change is written to AppSettings, saved, and then shown again in its label.
 * The ringtone choice goes through the system ringtone picker and comes back through
 * onActivityResult. Leaving the screen, by the header image or the back key, starts the stopwatch
 * or the timer activity, whichever the stored default mode selects.
 */
package com.aldalio.stopwatch.adfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldalio.stopwatch.adfree.utils.IConstants;

/**
 * One instance serves as the click listener for every row and checkbox registered in onCreate, so
 * onClick must compare against each field to find the source view.
 */
public class SettingsActivity extends Activity implements
		View.OnClickListener {

	private ImageView backImage;
	private TextView settingsVolumeValue;
	/**
	 * Clickable container rows. Depending on the row, a click toggles the checkbox inside it,
	 * selects a default mode, or opens a chooser dialog. Rows that show a value keep it in a
	 * matching *Val TextView.
	 */
	private RelativeLayout settingSeeMore, settingShareWithFriends,
			settingVibrateOn, settingVibrationPrompt, addLapTimeRelative,
			settingStopwatch, settingTimer, settingVolume, settingVoicePrompt,settingCustomPrompt,
			settingAlarmType, settingAlarmSound,settingRingtone,shakesensitiveRelative;
	/**
	 * The stopwatch and timer boxes act as a pair where at most one is checked. The four shake
	 * boxes act as a radio group whose position (0 to 3) is stored as the stopwatch shake index.
	 */
	private CheckBox stopwatchCheckBox, timerCheckBox, volumeButtonsCheckBox,vibrateCheckBox,addLapTimeCheckBox,
            shakeStartStopCheckBox, shakeStopResetCheckBox, shakeStopResetStartCheckBox, shakeAddLapTimeCheckBox;
	private TextView settingVibratePromptVal, settingVoicePromptVal,settingCustomPromptVal,settingAlarmTypeVal,
                settingAlarmSoundVal,settingRingtoneVal,settingShakeSensitivityVal;
	/**
	 * Created in onCreate and used for every read and write on this screen. Each setter call here
	 * is followed by save(), so changes are stored as soon as they are made.
	 */
	private AppSettings appSettings;
	/**
	 * Assigned only inside showTryAppsDialog, from views of the dialog it inflates.
	 */
	private RelativeLayout alarmAppRelative, animatedAppRelative,
			clockAppRelative, hornAppRelative, flashlightAppRelative,
            flashlightUltraAppRelative;
	/**
	 * Kept in a field because the button listeners are built before create() returns, and they
	 * need to dismiss the finished dialog later.
	 */
	private AlertDialog volumeDialog;
	private AlertDialog customPromptDialog;

	/**
	 * Shared by the vibration prompt and voice prompt dialogs. The selected position is stored as
	 * the prompt index: 0 turns the prompt off, 1 to 3 pick fixed intervals of 20, 30 and 60
	 * seconds, and 4 uses the custom seconds value.
	 */
	private final CharSequence[] voicePromptList = { "Never", "20 seconds",
			"30 seconds", "1 minute", "Custom" };
    /**
     * The stored shake sensitivity index is used directly as a position in this array, so it must
     * stay between 0 and 2.
     */
    private final CharSequence[] shakesList = { "Least Sensitive", "Normal Sensitive",
            "Very Sensitive" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.settings);

		backImage = (ImageView) findViewById(R.id.backImg);
		backImage.setOnClickListener(this);

        settingShakeSensitivityVal = (TextView) findViewById(R.id.settingShakeSensitivityVal);

        shakesensitiveRelative = (RelativeLayout) findViewById(R.id.settingShakeSensitivity);

		settingVibrateOn = (RelativeLayout) findViewById(R.id.settingVibrateOn);

        vibrateCheckBox = (CheckBox) findViewById(R.id.vibrateOnCheckBox);

        addLapTimeCheckBox = (CheckBox) findViewById(R.id.addLapTimeCheckBox);

        settingVibrationPrompt = (RelativeLayout) findViewById(R.id.settingVibrationPrompt);

        addLapTimeRelative = (RelativeLayout) findViewById(R.id.settingAddLapTime);

        settingVibratePromptVal = (TextView) findViewById(R.id.settingVibratePromptVal);

		stopwatchCheckBox = (CheckBox) findViewById(R.id.stopwatchCheckBox);

        timerCheckBox = (CheckBox) findViewById(R.id.timerCheckBox);

        volumeButtonsCheckBox = (CheckBox) findViewById(R.id.volumeButtonsCheckBox);

        shakeStartStopCheckBox = (CheckBox) findViewById(R.id.shakeStartStopCheckBox);
        shakeStopResetCheckBox = (CheckBox) findViewById(R.id.shakeStopResetCheckBox);
        shakeStopResetStartCheckBox = (CheckBox) findViewById(R.id.shakeStopResetStartCheckBox);
        shakeAddLapTimeCheckBox = (CheckBox) findViewById(R.id.shakeAddLapTimeCheckBox);

        // For a CheckBox, Android toggles the checked state before calling OnClickListener, so the
        // handlers in onClick read the state the user just produced.
        shakesensitiveRelative.setOnClickListener(this);
        addLapTimeRelative.setOnClickListener(this);
        settingVibrationPrompt.setOnClickListener(this);
        settingVibrateOn.setOnClickListener(this);
        stopwatchCheckBox.setOnClickListener(this);
        timerCheckBox.setOnClickListener(this);
        volumeButtonsCheckBox.setOnClickListener(this);
        shakeStartStopCheckBox.setOnClickListener(this);
        shakeStopResetCheckBox.setOnClickListener(this);
        shakeStopResetStartCheckBox.setOnClickListener(this);
        shakeAddLapTimeCheckBox.setOnClickListener(this);
        addLapTimeCheckBox.setOnClickListener(this);

		settingSeeMore = (RelativeLayout) findViewById(R.id.settingSeeMore);
		settingShareWithFriends = (RelativeLayout) findViewById(R.id.settingShareWithFriends);

		settingStopwatch = (RelativeLayout) findViewById(R.id.settingStopwatch);
		settingTimer = (RelativeLayout) findViewById(R.id.settingTimer);
		settingVolume = (RelativeLayout) findViewById(R.id.settingVolume);
		settingVoicePrompt = (RelativeLayout) findViewById(R.id.settingVoicePrompt);
        settingCustomPrompt = (RelativeLayout) findViewById(R.id.settingCustomPrompt);
		settingAlarmType = (RelativeLayout) findViewById(R.id.settingAlarmType);
		settingAlarmSound = (RelativeLayout) findViewById(R.id.settingAlarmSound);
        settingRingtone = (RelativeLayout) findViewById(R.id.settingRingtone);

		settingSeeMore.setOnClickListener(this);
		settingShareWithFriends.setOnClickListener(this);

        settingStopwatch.setOnClickListener(this);
        settingTimer.setOnClickListener(this);
        settingVolume.setOnClickListener(this);
        settingVoicePrompt.setOnClickListener(this);
        settingCustomPrompt.setOnClickListener(this);
        settingAlarmType.setOnClickListener(this);
        settingAlarmSound.setOnClickListener(this);
        settingRingtone.setOnClickListener(this);


		// Uses the application context, so the settings object does not hold a reference to this
		// activity.
		appSettings = new AppSettings(getApplicationContext());
		int defaultMode = appSettings.getDefaultMode();

		// default Mode 0 Stopwatch , 1 Timer
		if (defaultMode == 0) {
			stopwatchCheckBox.setChecked(true);
		} else {
			// Any stored mode other than 0 or 1 leaves both boxes unchecked.
			if (defaultMode == 1) {
				timerCheckBox.setChecked(true);
			}
		}

        // Both branches are needed because each sets the box explicitly and does not rely on the
        // layout's default checked state.
        if (appSettings.isVibrateOn())
            vibrateCheckBox.setChecked(true);
        else
            vibrateCheckBox.setChecked(false);

        if (appSettings.isAddLapOn())
            addLapTimeCheckBox.setChecked(true);
        else
            addLapTimeCheckBox.setChecked(false);

        // The stored index selects the label text directly. An index outside 0 to 4 would throw
        // ArrayIndexOutOfBoundsException while the screen is being created.
        settingVibratePromptVal.setText(voicePromptList[appSettings.getVibrationPromptIndex()]);

        settingShakeSensitivityVal.setText(shakesList[appSettings.getShakeSensitiveIndex()]);

		settingsVolumeValue = (TextView) findViewById(R.id.settingsVolumeValue);
		// Shows the stored volume as a percentage of the stored maximum; see getVolumePercentage.
		settingsVolumeValue.setText(getVolumePercentage());

		settingVoicePromptVal = (TextView) findViewById(R.id.settingVoicePromptVal);
        settingVoicePromptVal.setText(voicePromptList[appSettings.getVoicePromptIndex()]);

        settingCustomPromptVal = (TextView) findViewById(R.id.settingCustomPromptVal);
        // For example, a stored custom value of 45 shows as "Every 45s".
        settingCustomPromptVal.setText("Every " + appSettings.getVoicePromptCustomSecs() + "s");

        settingAlarmTypeVal = (TextView) findViewById(R.id.settingAlarmTypeVal);
        settingAlarmTypeVal.setText(getAlarmType());

        settingAlarmSoundVal = (TextView) findViewById(R.id.settingAlarmSoundVal);
        // Shows the stored sound name as it is, without looking it up in any list.
        settingAlarmSoundVal.setText(appSettings.getAlarmSoundName());

        settingRingtoneVal = (TextView) findViewById(R.id.settingRingtoneVal);
        // Shows an empty label if the stored ringtone cannot be resolved, because getRingtoneTitle
        // returns "" on any failure.
        settingRingtoneVal.setText(getRingtoneTitle());

		// Only ever checks the box; when the flag is false, the box keeps whatever state the
		// layout gives it.
		if (appSettings.isVolumeButtons())
			volumeButtonsCheckBox.setChecked(true);

        // Runs last, once every shake checkbox field has been assigned above.
        setStopwatchShake();

	}

    /**
     * Checks the one shake box that matches the stored index, from 0 (start/stop) to 3 (add lap).
     * Any other value checks none of them. The method never unchecks a box, so it depends on all
     * four starting unchecked.
     */
    private void setStopwatchShake() {
        int stopwatchShakeIndex = appSettings.getStopwatchShake();

        switch (stopwatchShakeIndex) {
            case 0:
                shakeStartStopCheckBox.setChecked(true);
                break;
            case 1:
                shakeStopResetCheckBox.setChecked(true);
                break;
            case 2:
                shakeStopResetStartCheckBox.setChecked(true);
                break;
            case 3:
                shakeAddLapTimeCheckBox.setChecked(true);
                break;
        }
    }

	/**
	 * Converts the stored volume to a whole percentage. The division is integer division, so the
	 * result is cut down before Math.round sees it: a volume of 7 with a maximum of 15 gives 700 /
	 * 15 = 46, shown as "46%". A maximum of 0 would throw ArithmeticException.
	 */
	private String getVolumePercentage() {
		int vol = appSettings.getVolume();
		int maxVol = appSettings.getMaxVolume();
		vol = Math.round((vol * 100) / maxVol);
		return vol + "%";
	}

    /**
     * Uses the stored alarm type index as a position in the list that AppSettings provides, so the
     * index must stay within that list's bounds.
     */
    private String getAlarmType() {
        return appSettings.getAlarmTypeList()[appSettings.getAlarmTypeIndex()].toString();
    }

    /**
     * Resolves the stored ringtone path to a Ringtone through AppSettings and asks it for a
     * display title. Any exception along the way is caught and leaves the result as the empty
     * string, so callers always receive a non-null String.
     */
    private String getRingtoneTitle(){
        String title = "";
        try {
            String path = appSettings.getRingtonePath();
            Log.i("getRingtonePath", path);
            Ringtone ringtone = appSettings.getActualRingtone(path);
            title = ringtone.getTitle(getApplicationContext());
            Log.i("getRingtoneTitle", title);
        }catch (Exception e){
        }
        return title;
    }


	@Override
	public void onClick(View v) {

		// Compares against each field by reference. The first match wins and the rest are skipped,
		// so every registered view must be a distinct field.
		if (v == shakesensitiveRelative) {
            openShakeSensitivityDialog();
		} else if (v == backImage) {
			// Does the same as onBackPressed: it opens the screen for the stored default mode, 0
			// for the stopwatch and anything else for the timer.
			if (appSettings.getDefaultMode() == 0)
				startActivity(new Intent(this, StopwatchActivity.class));
			else
				startActivity(new Intent(this, TimerActivity.class));
		} else if (v == settingVibrationPrompt) {
            showDialogForVibrationPrompt();
        } else if (v == addLapTimeRelative) {
            // A click on the row does not reach the checkbox, so this branch flips the box itself.
            // setChecked does not fire OnClickListener, so the branch for a direct click on the
            // box is not run as well.
            if (addLapTimeCheckBox.isChecked()) {
                addLapTimeCheckBox.setChecked(false);
                appSettings.setAddLapOn(false);
            } else {
                addLapTimeCheckBox.setChecked(true);
                appSettings.setAddLapOn(true);
            }
            appSettings.save();
        } else if (v == addLapTimeCheckBox) {
            // The box has already toggled, so its current state is the value to store.
            if (addLapTimeCheckBox.isChecked())
                appSettings.setAddLapOn(true);
            else
                appSettings.setAddLapOn(false);
            appSettings.save();
        } else if (v == settingVibrateOn) {
            // Works like the add-lap row: it flips vibrateCheckBox and stores the new value. No
            // click listener is registered on vibrateCheckBox itself.
            if (vibrateCheckBox.isChecked()) {
                vibrateCheckBox.setChecked(false);
                appSettings.setVibrateOn(false);
            } else {
                vibrateCheckBox.setChecked(true);
                appSettings.setVibrateOn(true);
            }
            appSettings.save();
        } else if (v == settingSeeMore) {
            showMoreApps();
        } else if (v == settingShareWithFriends) {
            try {
                // Shares plain text made of the app name and a store details URI built from this
                // package's name. Any failure to start the chooser is swallowed.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + ": market://details?id=" + getPackageName());
                startActivity(Intent.createChooser(shareIntent, "Share with your friends!"));
            } catch (Exception e) {

            }
        } else if (v == stopwatchCheckBox) {
			// Checking the stopwatch box unchecks the timer box and stores mode 0. Unchecking it
			// does nothing else, so both boxes can end up unchecked while the stored mode stays 0.
			if (stopwatchCheckBox.isChecked()) {
				if (timerCheckBox.isChecked())
					timerCheckBox.setChecked(false);
				appSettings.setDefaultMode(0);
				appSettings.save();
			}
		} else if (v == timerCheckBox) {
			// Mirrors the stopwatch branch and stores mode 1.
			if (timerCheckBox.isChecked()) {
				if (stopwatchCheckBox.isChecked())
					stopwatchCheckBox.setChecked(false);
				appSettings.setDefaultMode(1);
				appSettings.save();
			}
		} else if (v == volumeButtonsCheckBox) {
			// Stores the new checked state of the box, which has already toggled.
			if (volumeButtonsCheckBox.isChecked()) {
				appSettings.setVolumeButtons(true);
			} else {
				appSettings.setVolumeButtons(false);
			}
			appSettings.save();
		} else if (v == shakeStartStopCheckBox){
            // Acts as a radio button: once this box is checked, index 0 is saved and the other
            // three shake boxes are cleared. Unchecking the selected box leaves none checked and
            // does not change the stored index. The three branches below follow the same pattern
            // for indexes 1, 2 and 3.
            if (shakeStartStopCheckBox.isChecked()) {
                appSettings.setStopwatchShake(0);
                appSettings.save();
                shakeStopResetCheckBox.setChecked(false);
                shakeStopResetStartCheckBox.setChecked(false);
                shakeAddLapTimeCheckBox.setChecked(false);
            }
        } else if (v == shakeStopResetCheckBox){
            if (shakeStopResetCheckBox.isChecked()) {
                appSettings.setStopwatchShake(1);
                appSettings.save();
                shakeStartStopCheckBox.setChecked(false);
                shakeStopResetStartCheckBox.setChecked(false);
                shakeAddLapTimeCheckBox.setChecked(false);
            }
        } else if (v == shakeStopResetStartCheckBox){
            if (shakeStopResetStartCheckBox.isChecked()) {
                appSettings.setStopwatchShake(2);
                appSettings.save();
                shakeStartStopCheckBox.setChecked(false);
                shakeStopResetCheckBox.setChecked(false);
                shakeAddLapTimeCheckBox.setChecked(false);
            }
        }else if(v == shakeAddLapTimeCheckBox){
            if (shakeAddLapTimeCheckBox.isChecked()) {
                appSettings.setStopwatchShake(3);
                appSettings.save();
                shakeStartStopCheckBox.setChecked(false);
                shakeStopResetCheckBox.setChecked(false);
                shakeStopResetStartCheckBox.setChecked(false);
            }
        }else if (v == settingStopwatch) {
            // Clicking the row always selects the stopwatch, even if it is already selected, and
            // saves mode 0.
            timerCheckBox.setChecked(false);
            stopwatchCheckBox.setChecked(true);
            appSettings.setDefaultMode(0);
            appSettings.save();
        } else if (v == settingTimer) {
            // Clicking the row always selects the timer and saves mode 1.
            stopwatchCheckBox.setChecked(false);
            timerCheckBox.setChecked(true);
            appSettings.setDefaultMode(1);
            appSettings.save();
        } else if (v == settingVolume) {
            openVolumeDialog();
        } else if (v == settingVoicePrompt) {
            showDialogForVoicePrompt();
        } else if (v == settingCustomPrompt) {
            showDialogForCustomPrompt();
        } else if (v == settingAlarmType) {
            showDialogForAlarmType();
        } else if(v == settingAlarmSound) {
            showDialogForAlarmSound();
		} else if(v == settingRingtone) {
            // Any exception raised while starting the picker is logged instead of being allowed to
            // close the screen.
            try {
                showDialogForRingtone();
            } catch (Exception e) {
                Log.e("ERROR", "Error on open of Ringtone Picker.", e);
            }
        }
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key does not finish this activity. It starts the
		// stopwatch screen for mode 0 and the timer screen for any other stored mode.
		if (appSettings.getDefaultMode() == 0)
			startActivity(new Intent(this, StopwatchActivity.class));
		else
			startActivity(new Intent(this, TimerActivity.class));
	}

	/**
	 * Opens a store search through ACTION_VIEW. If no installed app handles the market scheme, the
	 * exception is caught and nothing happens.
	 */
	private void showMoreApps() {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:\"Sample Publisher\"")));
		} catch (Exception e) {

		}
	}

	/**
	 * Shows a title-less dialog of six app rows. Each row dismisses the dialog and then opens a
	 * store page through ACTION_VIEW, silently ignoring a failure to start it.
	 */
	private void showTryAppsDialog() {
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.appsmenu, null);
		final Dialog appsDialog = new Dialog(this);
		// The window feature must be requested before setContentView, or Dialog throws.
		appsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		appsDialog.setContentView(view);

		alarmAppRelative = (RelativeLayout) view
				.findViewById(R.id.firstAppRelative);
		animatedAppRelative = (RelativeLayout) view
				.findViewById(R.id.secondAppRelative);
		clockAppRelative = (RelativeLayout) view
				.findViewById(R.id.thirdAppRelative);
		hornAppRelative = (RelativeLayout) view
				.findViewById(R.id.fourthAppRelative);
		flashlightAppRelative = (RelativeLayout) view
				.findViewById(R.id.fifthAppRelative);

        flashlightUltraAppRelative = (RelativeLayout) view
                .findViewById(R.id.sixthAppRelative);

		// Dismisses before starting the activity, so the dialog does not stay attached to the
		// window while the store opens. The five listeners below follow the same pattern.
		alarmAppRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appsDialog.dismiss();
				try {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(IConstants.ALARM_CLOCK_FREE_MARKETURL)));
				} catch (Exception e) {

				}
			}
		});

		animatedAppRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appsDialog.dismiss();
				try {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(IConstants.ANIMATED_APP_MARKETURL)));
				} catch (Exception e) {

				}
			}
		});

		clockAppRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appsDialog.dismiss();
				try {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(IConstants.CLOCK_APP_MARKETURL)));
				} catch (Exception e) {

				}
			}
		});

		hornAppRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appsDialog.dismiss();
				try {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("samsungapps://ProductDetail/com.aldalio.airhorn")));
				} catch (Exception e) {

				}
			}
		});

		flashlightAppRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appsDialog.dismiss();
				try {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(IConstants.FLASHLIGHT_APP_MARKETURL)));
				} catch (Exception e) {

				}
			}
		});

        flashlightUltraAppRelative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                appsDialog.dismiss();
                try {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(IConstants.FALSHLIGHTULTRA_APP_MARKETURL)));
                } catch (Exception e) {

                }
            }
        });


		appsDialog.show();
	}

    /**
     * Single-choice dialog preselected at the stored sensitivity. A tap stores the chosen
     * position, saves it, refreshes the label, shows a toast and closes the dialog.
     */
    private void openShakeSensitivityDialog(){
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setTitle("Set Shake Sensitivity");
        alt_bld.setSingleChoiceItems(shakesList, appSettings.getShakeSensitiveIndex(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Guards against a negative position, in which case nothing is stored and
                        // the dialog only closes.
                        if (item > -1) {
                            appSettings.setShakeSensitiveIndex(item);
                            appSettings.save();
                            // Reads the index back from AppSettings rather than using item, so the
                            // label shows the value that was actually stored.
                            settingShakeSensitivityVal.setText(shakesList[appSettings.getShakeSensitiveIndex()]);
                            Toast.makeText(getApplicationContext(),
                                    "Shake sensitivity is set to : " +
                                            String.valueOf(shakesList[item]), Toast.LENGTH_LONG).show();

                        }
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = alt_bld.create();
        alert.show();
    }

	private void openVolumeDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.dialog_seekbar, null);
		final SeekBar volumeBar = (SeekBar) view.findViewById(R.id.volumeBar);
		// The bar runs from 0 to the stored maximum volume in steps of one, so its progress value
		// can be stored as a volume directly.
		volumeBar.setMax(appSettings.getMaxVolume());
		volumeBar.setKeyProgressIncrement(1);
		volumeBar.setProgress(appSettings.getVolume());
		volumeDialog = new AlertDialog.Builder(this).setTitle("Set Volume")
				.setView(view)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// The stored volume changes only on OK; Cancel leaves it untouched
								// even if the bar was moved.
								appSettings.setVolume(volumeBar.getProgress());
								appSettings.save();
								settingsVolumeValue
										.setText(getVolumePercentage());
								AudioManager am =
						                  (AudioManager)getSystemService(Context.AUDIO_SERVICE);
						        // Also applies the chosen level to the system music stream right
						        // away. Flags of 0 mean Android shows no volume UI and plays no
						        // sound for the change.
						        am.setStreamVolume(AudioManager.STREAM_MUSIC, appSettings.getVolume(), 0);
								volumeDialog.dismiss();
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								volumeDialog.dismiss();
							}
						}).create();

		volumeDialog.show();
	}

    /**
     * Maps the chosen list position onto the stored vibration prompt fields and saves them
     * together, then refreshes the label and shows a toast. The dialog closes after any tap.
     */
    private void showDialogForVibrationPrompt(){
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setTitle("Select Vibration Prompt");
        alt_bld.setSingleChoiceItems(voicePromptList, appSettings.getVibrationPromptIndex(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item > -1) {
                            appSettings.setVibrationPrompIndex(item);
                            // Clears the custom flag first, so only position 4 ends up with it
                            // set.
                            appSettings.setIsVibrationPromptCustom(false);

                            // Position 0 ("Never") turns the vibration prompt off. Every other
                            // position turns it on.
                            if(item == 0)
                                appSettings.setVibrationPrompt(false);
                            else
                                appSettings.setVibrationPrompt(true);
                            
                            // Position to seconds: 1 stores 20, 2 stores 30, 3 stores 60, and 4
                            // copies the current custom value, so with a custom value of 45 the
                            // prompt becomes 45 seconds. Position 0 leaves the stored seconds as
                            // they were.
                            if(item == 1)
                                appSettings.setVibrationPromptSecs(20);
                            else if(item == 2)
                                appSettings.setVibrationPromptSecs(30);
                            else if(item == 3)
                                appSettings.setVibrationPromptSecs(60);
                            else if(item == 4) {
                                // The custom seconds come from the voice prompt's custom value,
                                // which is the one set in showDialogForCustomPrompt.
                                appSettings.setVibrationPromptSecs(appSettings.getVoicePromptCustomSecs());
			       appSettings.setIsVibrationPromptCustom(true);

                            }
			    appSettings.save();
                            settingVibratePromptVal.setText(voicePromptList[appSettings.getVibrationPromptIndex()]);
                            Toast.makeText(getApplicationContext(),
                                    "Vibration prompt is set to : " +
                                            String.valueOf(voicePromptList[item]), Toast.LENGTH_LONG).show();

                        }
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = alt_bld.create();
        alert.show();
    }

	/**
	 * Mirrors showDialogForVibrationPrompt, but for the voice prompt fields, and it logs the
	 * resulting voice prompt state after saving.
	 */
	private void showDialogForVoicePrompt(){
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setTitle("Select Voice Prompt");
        alt_bld.setSingleChoiceItems(voicePromptList, appSettings.getVoicePromptIndex(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item > -1) {
                            appSettings.setVoicePrompIndex(item);
			    appSettings.setIsVoicePromptCustom(false);	
			    if(item == 0)
                                appSettings.setVoicePrompt(false);
                            else
                                appSettings.setVoicePrompt(true);

                            // Uses the same position-to-seconds mapping as the vibration dialog:
                            // 20, 30 and 60 seconds, or the custom value for position 4.
                            if(item == 1)
                                appSettings.setVoicePromptSecs(20);
                            else if(item == 2)
                                appSettings.setVoicePromptSecs(30);
                            else if(item == 3)
                                appSettings.setVoicePromptSecs(60);
                            else if(item == 4) {
                                appSettings.setVoicePromptSecs(appSettings.getVoicePromptCustomSecs());
				appSettings.setIsVoicePromptCustom(true);
                            }
                            appSettings.save();
                            settingVoicePromptVal.setText(voicePromptList[appSettings.getVoicePromptIndex()]);
                            Toast.makeText(getApplicationContext(),
                                    "Voice prompt is set to : " +
                                            String.valueOf(voicePromptList[item]), Toast.LENGTH_LONG).show();
		            logVoicePromptSettings();
                        }
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = alt_bld.create();
        alert.show();
    }

    /**
     * Edits the custom prompt seconds through a text field that starts with the stored value. OK
     * checks the input, stores it, and applies it to the active voice prompt only if "Custom" is
     * the selected voice prompt.
     */
    private void showDialogForCustomPrompt(){
        LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.dialog_custom_prompt, null);

        final EditText viewSecs = (EditText) view.findViewById(R.id.editTextSecond);
        viewSecs.setText(String.valueOf(appSettings.getVoicePromptCustomSecs()));

        customPromptDialog = new AlertDialog.Builder(this).setTitle("Set Custom Prompt Duration")
                .setView(view)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // Blank or whitespace-only input produces a toast and stores
                                // nothing.
                                if(viewSecs.getText().toString().trim().length() == 0){
                                    Toast.makeText(getApplicationContext(),"Seconds are not defined.",Toast.LENGTH_LONG).show();
                                } else {
                                    // Integer.parseInt throws NumberFormatException on text that
                                    // is not a decimal int.
                                    int secs = Integer.parseInt(viewSecs.getText().toString().trim());
                                    // Values below 10 are refused with a toast; for example,
                                    // entering 5 leaves the stored value unchanged.
                                    if(secs < 10){
                                        Toast.makeText(getApplicationContext(),"Seconds can not be less 10.",Toast.LENGTH_LONG).show();
                                    } else {
                                        appSettings.setVoicePromptCustomSecs(secs);
					// Index 4 is the "Custom" entry of voicePromptList. Only in that case does the
					// active voice prompt interval follow the new value.
					if(appSettings.getVoicePromptIndex()==4) 
					    appSettings.setVoicePromptSecs(secs);		
					appSettings.save();

                                        settingCustomPromptVal.setText("Every " + appSettings.getVoicePromptCustomSecs() + "s");
                                        Toast.makeText(getApplicationContext(),
                                                "Custom voice prompt is set to : " + secs + "s", Toast.LENGTH_LONG).show();
                                        customPromptDialog.dismiss();
					logVoicePromptSettings();
                                    }
                                }
                            }
                        })
                .setNegativeButton(R.string.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                customPromptDialog.dismiss();
                            }
                        }).create();

        customPromptDialog.show();
    }

	/**
	 * Single-choice dialog over the alarm type list from AppSettings. A tap stores the index,
	 * saves, refreshes the label through getAlarmType, shows a toast and logs.
	 */
	private void showDialogForAlarmType(){
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setTitle("Select Alarm Type");
        alt_bld.setSingleChoiceItems(appSettings.getAlarmTypeList(), appSettings.getAlarmTypeIndex(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item > -1) {
                            appSettings.setAlarmTypeIndex(item);
                            appSettings.save();
                            settingAlarmTypeVal.setText(getAlarmType());
                            Toast.makeText(getApplicationContext(),
                                            "Alarm Type is set to : " +
                                            getAlarmType(), Toast.LENGTH_LONG).show();
		            logAlarmSettings();
                        }
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = alt_bld.create();
        alert.show();
    }

    /**
     * Stores the chosen entry's name rather than its position. The label is set from that same
     * name, and the list is preselected through getAlarmSoundIndex.
     */
    private void showDialogForAlarmSound(){
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setTitle("Select Alarm Sound");
        alt_bld.setSingleChoiceItems(appSettings.getAlarmSoundNameList(), appSettings.getAlarmSoundIndex(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item > -1) {
                            // The list is fetched again on each tap, so the name is taken from
                            // whatever list AppSettings returns at that moment.
                            String soundName = appSettings.getAlarmSoundNameList()[item].toString();
                            appSettings.setAlarmSoundName(soundName);
                            appSettings.save();
                            settingAlarmSoundVal.setText(soundName);
                            Toast.makeText(getApplicationContext(),
                                    "Alarm Sound is set to : " +
                                            soundName, Toast.LENGTH_LONG).show();
		            logAlarmSettings();
                        }
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = alt_bld.create();
        alert.show();
    }

    /**
     * Starts the system ringtone picker for notification sounds. It offers a "default" entry and
     * hides "silent". The result arrives in onActivityResult under request code 999.
     */
    private void showDialogForRingtone() {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select ringtone");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        startActivityForResult(intent, 999); // request code for the ringtone picker
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // A cancelled picker leaves the stored path unchanged, and super is then not called.
        if(resultCode==RESULT_OK){
            // 999 must match the request code passed in showDialogForRingtone; any other code only
            // produces a toast.
            if(requestCode==999){
                Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // No URI is stored when the picker returns without one.
                if (uri != null) {
                    String ringTonePath = uri.toString();
                    appSettings.setRingtonePath(ringTonePath);
                    appSettings.save();
                    // The title is resolved from the path that was just saved, so the label and
                    // the toast show what the stored setting points to.
                    String ringtoneTitle = getRingtoneTitle();
                    settingRingtoneVal.setText(ringtoneTitle);
                    Toast.makeText(getApplicationContext(),
                            "Ringtone is set to : " +
                                    ringtoneTitle, Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getApplicationContext(), "No Ringtone Path Found!", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Request Code is Bad", Toast.LENGTH_LONG).show();
            }

            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

 /**
  * Writes the stored voice prompt on/off state and interval to the log after a change.
  */
 private void logVoicePromptSettings(){
        	Log.i("isVoicePrompt",""+appSettings.isVoicePrompt());
	        Log.i("VoicePromptSec",""+appSettings.getVoicePromptSecs());
    	}
    	
    	/**
    	 * Writes the stored no-alarm-sound flag to the log after an alarm type or alarm sound
    	 * change.
    	 */
    	private void logAlarmSettings(){
	        Log.i("isNoAlarmSound",""+appSettings.isNoAlarmSound());
	}

}
