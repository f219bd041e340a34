package com.mivorio.dev315366.app310068;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Static helpers that set up a screen's action bar the same way on every screen. A screen's theme
 * is the string resource of its title: the screen's label in the manifest, else the app name.
 */
public final class ActionBarHelper {

	private ActionBarHelper() {
	}

	/**
	 * Shows the home icon as an up button when homeAsUp is set, and the logo instead of the icon
	 * when useLogo is set.
	 */
	public static void setHomeOptions(ActionBar bar, boolean homeAsUp, boolean useLogo) {
		bar.setDisplayHomeAsUpEnabled(homeAsUp);
		bar.setDisplayUseLogoEnabled(useLogo);
	}

	public static void setTitle(ActionBar bar, String title) {
		bar.setTitle(title);
	}

	public static int getActionBarTheme(Context context) {
		if (context instanceof Activity) {
			try {
				int label = context.getPackageManager()
						.getActivityInfo(((Activity) context).getComponentName(), 0).labelRes;
				if (label != 0) {
					return label;
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return R.string.app_name;
	}

	public static String getThemeTitle(Context context, int theme) {
		return context.getString(theme);
	}

	public static void applyActionBarTheme(ActionBar bar, int theme) {
		bar.setTitle(theme);
	}

	/**
	 * Handles the items of default_options_menu: settings opens PodcastPreferences, about shows
	 * dialog 0, which the screens create with DialogFactory. Returns false for any other item.
	 */
	public static boolean handleOptionsItem(Activity activity, MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.settings) {
			activity.startActivity(new Intent(activity, PodcastPreferences.class));
			return true;
		} else if (id == R.id.about) {
			activity.showDialog(0);
			return true;
		}
		return false;
	}
}
