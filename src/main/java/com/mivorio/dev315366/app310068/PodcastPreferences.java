/*
 * Shows a settings screen built from a preference resource and keeps each list preference's
 * summary set to the label of its selected entry. The static getDefaultPlayMode lets other code
 * read the chosen play mode from the default shared preferences without opening this screen. While
 * the activity is resumed it listens for preference changes and refreshes summaries. It stops
 * listening in onPause, and onStop reports the stop to LifecycleTracker.
 */
package com.mivorio.dev315366.app310068;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private ListPreference playModePreference = null;

	/**
	 * Returns STREAM when no value is stored under DEFAULT_PLAY_MODE. Enum valueOf throws
	 * IllegalArgumentException if the stored text is not a StreamType constant name.
	 */
	public static StreamType getDefaultPlayMode(Context context) {
		StreamType retVal = StreamType.STREAM;

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (sharedPrefs != null) {
			retVal = StreamType.valueOf(sharedPrefs.getString(
					"DEFAULT_PLAY_MODE",
					StreamType.STREAM.name()));
		}

		return retVal;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.podcast_prefs);

		ActionBar bar = getSupportActionBar();

		if (bar != null) {
			ActionBarHelper.setHomeOptions(bar, true, false);
			ActionBarHelper.setTitle(bar, getString(R.string.app_name));
			bar.setHomeButtonEnabled(false);
		}

		PreferenceScreen sc = getPreferenceScreen();
		// onResume reads this field. It relies on onCreate having set it first, which the activity
		// lifecycle provides.
		playModePreference = (ListPreference) sc
				.findPreference("DEFAULT_PLAY_MODE");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set summary to be the user-description for the selected value
		playModePreference.setSummary(playModePreference.getEntry()
				.toString());

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (prefs != null) {
			// Paired with the unregister in onPause, so summaries are refreshed only while the
			// screen is visible.
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (prefs != null) {
			prefs.unregisterOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Keys that have no preference on this screen are ignored. Only list preferences get a new
		// summary.
		Preference pref = findPreference(key);
		if (pref != null) {
			if (pref instanceof ListPreference) {
				final ListPreference listPref = (ListPreference) pref;
				pref.setSummary(listPref.getEntry());
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		LifecycleTracker.onActivityStopped(this);
	}
}
