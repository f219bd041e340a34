/*
 * Scrolls the view to trackInfoScrollY, which is read when run executes rather than when the task
 * is built.
 */
package com.mivorio.dev315366.app310068;

import android.widget.ScrollView;

final class ScrollPositionRestorer implements Runnable
{
	final Radio47880 radio;
	final ScrollView scrollView;
	
	ScrollPositionRestorer(Radio47880 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	public void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
