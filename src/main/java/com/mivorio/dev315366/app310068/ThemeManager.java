package com.mivorio.dev315366.app310068;

import android.content.Context;
import android.content.res.Resources;

/**
 * Reads the theme's named on/off options. Each option is the bool resource of that name (the
 * "list" option, in res/values/bools.xml, says whether list screens show the logo); an option
 * without a resource is off.
 */
public final class ThemeManager {

	public boolean getThemeStyle(Context context, String name) {
		Resources res = context.getResources();
		int id = res.getIdentifier(name, "bool", context.getPackageName());
		return id != 0 && res.getBoolean(id);
	}
}
