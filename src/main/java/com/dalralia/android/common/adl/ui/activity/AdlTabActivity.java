/*
 * TabActivity version of the delegate-backed base, used by CommunityActivity. onCreate builds an
 * ActivityDelegate from getLayoutId, and each lifecycle, dialog, title and task call is forwarded
 * to it after the superclass runs. The field is nulled in onDestroy, so the forwarders only work
 * between onCreate and onDestroy.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;

import com.dalralia.android.common.ui.image.ImageLoader;

public abstract class AdlTabActivity extends TabActivity {
	/**
	 * Set in onCreate and cleared in onDestroy. Subclasses may read it only within that window.
	 */
	protected ActivityDelegate delegate;

	public final ImageLoader getImageLoader() {
		return delegate.getImageLoader();
	}
	
	public final void dispatchAction(BackgroundTask mTask, String message) {
		delegate.startTask(mTask, message);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		return delegate.getRetained();
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		
		// This runs for subclass setTitle calls too, so they must come after super.onCreate has
		// built the delegate.
		delegate.resetApp();
	}
	
	protected abstract int getLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// create delegate
		delegate = new ActivityDelegate(this, getLayoutId(), savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		delegate.resume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		delegate.pause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		delegate.onStart();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		delegate.doNothing();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		delegate.onStop();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		delegate.onNewIntent(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		delegate.clearImages();
		
		// Dropped after its images are cleared, so nothing here keeps the delegate alive.
		delegate = null;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		delegate.saveState(outState);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The delegate has first claim on every id. The platform default is asked only when the
		// delegate returns null.
		Dialog d = delegate.createDialog(id);
		if(d == null)
			d = super.onCreateDialog(id);
		
		return d;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog d) {
		super.onPrepareDialog(id, d);
		
		delegate.prepareDialog(id, d);
	}
}
