/*
 * Opens the Activity subclass named by the "screen" system property, resolved in this class's
 * package, after starting the stub HTTP server and registering the audio cache and audio services
 * for binding, so that the screen's setup meets working services. It then runs 20 rounds that hand
 * each queued start-service intent to a service instance and advance the main looper, so that
 * background work can post its results. The printed title, list rows, status text, dialog and
 * toast, and the 480x800 picture, all come from the state reached after those rounds.
 */
package com.mivorio.dev315366.app310068;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: opens the screen named by -Dscreen under Robolectric, prints what it
 * shows and saves a PNG of its window under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenRunner {

	@Test
	public void show() throws Exception {
		String name = System.getProperty("screen", "PodcastPreferences");
		// A missing class throws ClassNotFoundException, and a class that is not an Activity makes
		// asSubclass throw ClassCastException, before anything is started.
		Class<? extends Activity> type = Class.forName(getClass().getPackage().getName() + "." + name)
				.asSubclass(Activity.class);
		// The folder path is relative to the working directory, and port 8089 is fixed, so a
		// second run at the same time fails to bind that port.
		StubServer server = new StubServer(new File("stubs/www"), StubServer.DEFAULT_PORT).start();
		// Binders must be registered before the activity is set up, because any bindService made
		// during setup is answered only from what is registered at that moment.
		bind(new Intent(RuntimeEnvironment.getApplication(), AudioCacheService.class),
				Robolectric.buildService(AudioCacheService.class).create().get());
		// The same instance both serves binds and receives start commands, so state set through
		// either path is shared.
		AudioService audio = Robolectric.buildService(AudioService.class).create().get();
		bind(new Intent("com.mivorio.dev315366.app310068.audio.action.START", null,
				RuntimeEnvironment.getApplication(), AudioService.class), audio);
		Activity activity = Robolectric.buildActivity(type).setup().get();
		// Hands each intent the screen starts to its service (the playlist manager, AudioService),
		// as the system would, until the screen settles.
		for (int round = 0; round < 20; round++) {
			Intent started;
			while ((started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				if (started.getAction() == null) {
					continue; // a bind, which the binders above already serve
				}
				// The service class comes from the intent's component. AudioService reuses the
				// bound instance; any other service gets a fresh instance built with the intent
				// for each start, and the round number serves as the start id.
				Class<? extends Service> service = Class.forName(started.getComponent().getClassName())
						.asSubclass(Service.class);
				(service == AudioService.class ? audio : Robolectric.buildService(service, started).create().get())
						.onStartCommand(started, 0, round);
			}
			// The real sleep gives background threads time to run, and the looper call then
			// advances the main looper's clock by one second and runs the tasks that fall due.
			// Over 20 rounds this gives about 2 s of wall time and 20 s of looper time.
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		}

		// The Sherlock screens read their title from the support action bar; every other activity
		// falls back to its window title.
		CharSequence title = activity instanceof SherlockListActivity
				? ((SherlockListActivity) activity).getSupportActionBar().getTitle()
				: activity instanceof SherlockPreferenceActivity
						? ((SherlockPreferenceActivity) activity).getSupportActionBar().getTitle()
						: activity.getTitle();
		System.out.println("title: " + title);
		if (activity instanceof ListActivity) {
			ListView list = ((ListActivity) activity).getListView();
			// Only rows that exist as child views are printed, which may be fewer than the
			// adapter's items.
			for (int i = 0; i < list.getChildCount(); i++) {
				System.out.println("row " + i + ": " + texts(list.getChildAt(i)));
			}
		}
		// When no "track_title" view exists, the lookup yields no TextView and no status line is
		// printed.
		View status = activity.findViewById(activity.getResources().getIdentifier("track_title", "id", activity.getPackageName()));
		if (status instanceof TextView) {
			System.out.println("status: " + ((TextView) status).getText());
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may already have been dismissed, so only a dialog that is still
		// showing is printed.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}

		View root = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 480x800 to match the bitmap, because
		// draw paints only what layout has placed. Native graphics mode makes the canvas hold real
		// pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target folder must already exist, or FileOutputStream throws FileNotFoundException.
		File png = new File("target/screen-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
		server.stop();
	}

	/** Lets the screen's bindService reach the real service, as on a device. */
	private static void bind(Intent intent, Service service) {
		// onBind is called once, here; every later bindService matching this intent receives that
		// same binder with the intent's component name.
		Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
	}

	/**
	 * Collects text depth first, each TextView's text followed by a space. Groups descend only
	 * into visible children. The view passed in is never checked for visibility, and other views
	 * add nothing. For example, a row holding visible "A" and hidden "B" gives "A ".
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
					sb.append(texts(group.getChildAt(i)));
				}
			}
		}
		return sb.toString();
	}
}
