/*
 * Runs on the UI thread after the progress watchdog times out, showing a connection failure
 * message through the activity's delegate.
 */
package com.dalralia.android.common.adl.ui.activity;

final class TimeoutNotifier implements Runnable
{
	final ProgressWatchdog watchdog;
	
	TimeoutNotifier(ProgressWatchdog watchdog)
	{
		this.watchdog = watchdog;
	}

	@Override
	public final void run()
	{
    	this.watchdog.activity.delegate.showMessage("Unable to connect to server.");
	}
}
