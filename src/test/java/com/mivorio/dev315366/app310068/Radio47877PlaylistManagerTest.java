/*
 * Runs the shared playlist manager tests against Radio47877's manager through a subclass whose
 * resources are the harness's station arrays.
 */
package com.mivorio.dev315366.app310068;

import android.content.res.Resources;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio47877PlaylistManagerTest extends PlaylistManagerHarness {
	public static class Manager extends Radio47877_PlaylistManager {
		@Override
		public Resources getResources() {
			return arrays(super.getResources());
		}
	}

	public Radio47877PlaylistManagerTest() {
		super(Manager.class, "Radio47877");
	}
}
