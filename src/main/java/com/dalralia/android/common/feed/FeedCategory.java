package com.dalralia.android.common.feed;

/**
 * One category of a feed item. term is its value. scheme is the Atom scheme or RSS domain
 * attribute that came with it, and may be null.
 */
public final class FeedCategory {

	private String scheme;
	private String term;

	/**
	 * @return the scheme
	 */
	public final String getScheme() {
		return scheme;
	}

	/**
	 * @param scheme the scheme to set
	 */
	public final void setScheme(final String scheme) {
		this.scheme = scheme;
	}

	/**
	 * @return the term
	 */
	public final String getTerm() {
		return term;
	}

	/**
	 * @param term the term to set
	 */
	public final void setTerm(final String term) {
		this.term = term;
	}

}
