package com.dalralia.android.common.ui.image;

/**
 * State of an {@link ImageRequest} instance.
 */
enum RequestState {
	
	/**
	 * PENDING becomes LOADING through takeNext or a cache hit, then LOADED or FAILED. reset
	 * returns LOADING and LOADED to PENDING.
	 */
	ACTION_PENDING,
	ACTION_LOADING,
	ACTION_LOADED,
	ACTION_FAILED
}
