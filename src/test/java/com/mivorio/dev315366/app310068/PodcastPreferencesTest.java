/*
 * Checks that the play-mode preference shows the stored choice's label as its summary, follows a
 * new value, and that getDefaultPlayMode reads the new value.
 */
package com.mivorio.dev315366.app310068;

import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {

	@Test
	public void showsStoredModeAndFollowsTheChoice() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("DEFAULT_PLAY_MODE", "CACHE").commit();
		PodcastPreferences screen = Robolectric.setupActivity(PodcastPreferences.class);
		ListPreference mode = (ListPreference) screen.findPreference("DEFAULT_PLAY_MODE");
		assertEquals("Cached copy", mode.getSummary().toString());

		// Setting the value directly, as a user's choice would, must change both the summary and
		// what getDefaultPlayMode returns.
		mode.setValue("STREAM");
		assertEquals("Stream", mode.getSummary().toString());
		assertEquals(StreamType.STREAM, PodcastPreferences.getDefaultPlayMode(screen));
	}
}
