/*
 * Wraps one TextToSpeech engine, created on init and discarded on shutdown, and speaks only after
 * the engine's ready callback reports success.
 */
package com.aldalio.stopwatch.adfree.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * The text to speech provider that TtsProviderFactory loads by name. It speaks through
 * android.speech.tts.TextToSpeech once the engine has answered that it is ready.
 */
public class TtsProviderImpl extends TtsProviderFactory implements TextToSpeech.OnInitListener {

	private TextToSpeech tts;
	private boolean ready = false;

	/** Starts the engine, unless it is already started. */
	@Override
	public void init(Context context) {
		if (tts == null) {
			tts = new TextToSpeech(context, this);
		}
	}

	@Override
	public void onInit(int status) {
		// Any other status leaves ready false; since init only builds an engine when none exists,
		// say stays silent until shutdown and a new init.
		ready = (status == TextToSpeech.SUCCESS);
	}

	/** Speaks the text, replacing anything still being spoken. Before the engine is ready it is dropped. */
	@Override
	public void say(String text) {
		if (tts != null && ready) {
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
		}
	}

	@Override
	public void shutdown() {
		if (tts != null) {
			tts.shutdown();
			// Clearing the engine lets the next init build a fresh one.
			tts = null;
			ready = false;
		}
	}
}
