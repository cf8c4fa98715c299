/*
 * Polls the background task held in the delegate's retained state. When the task has finished, it
 * hides the progress indicator, clears the retained slot and delivers the result to the activity.
 * Otherwise it updates the progress bar with the task's progress and max, and reposts the
 * delegate's pending runnable after 100 ms to check again. An exception from these steps becomes a
 * user message, and one thrown while showing that message is only logged.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.util.Log;

import com.dalralia.android.common.errors.ErrorMessages;

final class ErrorDialogRunnable implements Runnable
{
	final ActivityDelegate delegate;
	
	ErrorDialogRunnable(ActivityDelegate delegate)
	{
		this.delegate = delegate;
	}
	
	@Override
	public final void run()
	{
	    BackgroundTask task;
	    
		try
		{
	        try
	        {
	            // Check the state of the task
	            task = this.delegate.retained.task;
	            if (task != null)
	            {
	                if (task.isFinished())
	                {
	                    // Hide the progress indicator
	                    this.delegate.progress.hide();
	                    // Clearing the slot before delivery means a later poll finds no task and
	                    // does nothing, so the result is delivered once.
	                    this.delegate.retained.task = null;
	                    
	                    // Deliver the task result
	                    task.deliverResult(this.delegate.activity);
	                }
	                else
	                {
	                    // Update the progress indicator
	                    this.delegate.progress.updateProgress(task.getProgress(), task.getMax());
	                    
	                    // Wait a bit
	                    this.delegate.handler.postDelayed(this.delegate.pendingRunnable, 100);
	                }
	            }
	        }
	        catch (Exception e)
	        {
	            // Show an error message
	        	this.delegate.showMessage(ErrorMessages.getUserMessage(e));
	        }
		}
	    catch (Exception e)
	    {
	        Log.w(ActivityDelegate.TAG, "Error displaying non-fatal error dialog", e);
	    }
	}
}
