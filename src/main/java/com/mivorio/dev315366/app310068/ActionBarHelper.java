package com.mivorio.dev315366.app310068;

import com.actionbarsherlock.app.ActionBar;

/**
 * Static helpers that set up a screen's action bar the same way on every screen.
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
}
