/*
 * Gives a minimal SherlockActivity the station screens' two option menus. Item selection goes
 * through ActionBarHelper.handleOptionsItem, and dialog 0 goes through
 * DialogFactory.createAboutDialog. One test checks that settings starts PodcastPreferences and
 * that about shows the about text. The other registers two ACTION_SEND targets, seeds a share
 * history that ranks one of them first, and checks the share submenu's order, the intent started
 * for a choice, the reordering after that choice, and that the history file then records both
 * targets.
 */
package com.mivorio.dev315366.app310068;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SharedScreenPartsTest {

	/** Builds its options menu and dialog 0 the way the station screens do. */
	public static class Screen extends SherlockActivity {
		/**
		 * Assigned only when onCreateOptionsMenu runs, so the tests can reach the share item
		 * afterwards.
		 */
		Menu menu;

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			getSupportMenuInflater().inflate(R.menu.radio_list_options_menu, menu);
			// Both menus inflate into the same menu, so the items from the first come ahead of
			// those from the second.
			getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
			this.menu = menu;
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Items the helper does not handle fall back to the default handling.
			return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}

		@Override
		protected Dialog onCreateDialog(int id) {
			return id == 0 ? DialogFactory.createAboutDialog(this) : super.onCreateDialog(id);
		}
	}

	@Test
	public void settingsOpensPreferencesAndAboutShowsTheAboutDialog() {
		Screen screen = Robolectric.setupActivity(Screen.class);
		// clickMenuItem goes through onOptionsItemSelected, so this exercises ActionBarHelper's
		// settings handling.
		shadowOf(screen).clickMenuItem(R.id.settings);
		assertEquals(PodcastPreferences.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		shadowOf(screen).clickMenuItem(R.id.about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals(screen.getString(R.string.about_text), shadowOf(about).getMessage().toString());
	}

	@Test
	public void shareListsTargetsByHistoryThenStartsAndRecordsTheChoice() throws Exception {
		Screen screen = Robolectric.setupActivity(Screen.class);
		// Both components exist only in the shadow package manager.
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Send");
		ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.Send");
		ShadowPackageManager packages = shadowOf(screen.getPackageManager());
		for (ComponentName target : new ComponentName[] {mail, chat}) {
			packages.addActivityIfNotPresent(target);
			// Each filter matches the share intent used below (ACTION_SEND, text/plain), so both
			// targets resolve for it.
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addDataType("text/plain");
			packages.addIntentFilterForActivity(target, filter);
		}
		// Written before the provider is given the file name, so the first load sees chat with
		// weight 1.0 ranked ahead of mail, which has no record.
		File history = screen.getFileStreamPath("share_history.xml");
		try (FileOutputStream out = new FileOutputStream(history)) {
			out.write(("<historical-records><historical-record activity=\"" + chat.flattenToString()
					+ "\" time=\"1\" weight=\"1.0\"/></historical-records>").getBytes("UTF-8"));
		}

		MenuItem share = screen.menu.findItem(R.id.share);
		ShareActionProvider provider = (ShareActionProvider) share.getActionProvider();
		provider.setShareHistoryFileName("share_history.xml");
		provider.setShareIntent(new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "Listening to Radio"));
		ChooserModel model = ChooserModel.getInstance(screen, "share_history.xml");
		// Loading is not done by this thread. The loop polls up to 100 times, 20 ms apart, idling
		// the main looper each time, until chat is first; if that never happens, the order
		// assertions below fail.
		for (int i = 0; i < 100 && !model.getActivity(0).activityInfo.name.equals(chat.getClassName()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// Performing the share item fills its submenu with the targets in ranked order.
		screen.menu.performIdentifierAction(R.id.share, 0);
		SubMenu targets = share.getSubMenu();
		assertEquals(2, targets.size());
		assertEquals(chat.getClassName(), targets.getItem(0).getTitle().toString());
		assertEquals(mail.getClassName(), targets.getItem(1).getTitle().toString());

		// Choosing the second entry, mail, must start the share intent aimed at mail with its text
		// extra kept.
		targets.performIdentifierAction(targets.getItem(1).getItemId(), 0);
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(mail, started.getComponent());
		assertEquals("Listening to Radio", started.getStringExtra(Intent.EXTRA_TEXT));

		// Reopening the menu must put mail first, because the choice was recorded.
		screen.menu.performIdentifierAction(R.id.share, 0);
		assertEquals(mail.getClassName(), share.getSubMenu().getItem(0).getTitle().toString());
		String saved = "";
		// The history file is rewritten in the background, so its content is polled for up to
		// about 2 s until mail appears, and it must still hold chat.
		for (int i = 0; i < 100 && !saved.contains(mail.flattenToString()); i++) {
			Thread.sleep(20);
			saved = new String(Files.readAllBytes(history.toPath()), "UTF-8");
		}
		assertTrue(saved.contains(chat.flattenToString()) && saved.contains(mail.flattenToString()));
	}
}
