package com.dalralia.android.common.adl.ui.activity;

/**
 * Polls web view progress once a second, and every change in progress restarts the timer. Example:
 * with timeoutMillis 30000, progress stuck at 40 for over 30 s stops loading and reports a
 * timeout.
 */
final class ProgressWatchdog implements Runnable
{
	final WebActivity activity;
	private int lastProgress;
	private long lastProgressTime;
	private boolean stopped;

	//
	// Constructor
	//

    public ProgressWatchdog(WebActivity activity)
    {
    	this.activity = activity;
    	this.lastProgress = 0;
        this.lastProgressTime = System.currentTimeMillis();
    }
    
	//
	// Methods
	//

	@Override
	public final void run()
	{
		// Check web view progress unless stopped
        if (this.activity.webView != null && this.activity.webView.getProgress() < 100 && !stopped)
        {
        	// Check for progress
            if (this.lastProgress != this.activity.webView.getProgress())
            {
            	this.lastProgress = this.activity.webView.getProgress();
                this.lastProgressTime = System.currentTimeMillis();
            }

            // Examine time since last progress
            if (System.currentTimeMillis() - this.lastProgressTime > this.activity.timeoutMillis)
            {
            	// No progress in too long, so add the notifier to the UI queue and stop loading
            	this.activity.webView.stopLoading();
            	this.activity.runOnUiThread(new TimeoutNotifier(this));
            }
            else
            {
            	// We're good; just try again in a second
            	this.activity.handler.postDelayed(this, 1000);
            }
        }
	}
	
	/**
	 * Takes effect at the next run. Polling also ends at 100 percent progress, when there is no
	 * web view, or after a timeout.
	 */
	public final void cancel()
	{
		stopped = true;
	}
}
