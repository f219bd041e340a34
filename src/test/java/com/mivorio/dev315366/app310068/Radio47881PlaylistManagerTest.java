/*
 * Runs the shared PlaylistManagerHarness tests against Radio47881's playlist manager, using a
 * subclass whose resources go through the harness's arrays method, under the name Radio47881.
 */
package com.mivorio.dev315366.app310068;

import android.content.res.Resources;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio47881PlaylistManagerTest extends PlaylistManagerHarness {
	public static class Manager extends Radio47881_PlaylistManager {
		@Override
		public Resources getResources() {
			return arrays(super.getResources());
		}
	}

	public Radio47881PlaylistManagerTest() {
		super(Manager.class, "Radio47881");
	}
}
