package com.dalralia.android.common.adl.ui.activity;

import android.util.Log;

import com.dalralia.android.common.errors.ErrorMessages;

/**
 * Polls the retained background task every 100 ms and updates the progress indicator until the
 * task finishes.
 */
final class ErrorDialogRunnable implements Runnable
{
	final ActivityDelegate dialog;
	
	ErrorDialogRunnable(ActivityDelegate dialog)
	{
		this.dialog = dialog;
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
	            task = this.dialog.retained.task;
	            if (task != null)
	            {
	                if (task.isFinished())
	                {
	                    // Hide the progress indicator
	                    this.dialog.session.hide();
	                    // The task is cleared before delivery, so a later run cannot deliver the
	                    // same result twice.
	                    this.dialog.retained.task = null;
	                    
	                    // Deliver the task result
	                    task.deliverResult(this.dialog.activity);
	                }
	                else
	                {
	                    // Update the progress indicator
	                    this.dialog.session.updateProgress(task.getProgress(), task.getMax());
	                    
	                    // Wait a bit
	                    this.dialog.handler.postDelayed(this.dialog.pendingRunnable, 100);
	                }
	            }
	        }
	        catch (Exception e)
	        {
	            // Show an error message
	        	this.dialog.showMessage(ErrorMessages.getUserMessage(e));
	        }
		}
	    catch (Exception e)
	    {
	        // The outer catch covers a failure of showMessage itself, which is only logged.
	        Log.w(ActivityDelegate.TAG, "Error displaying non-fatal error dialog", e);
	    }
	}
}
