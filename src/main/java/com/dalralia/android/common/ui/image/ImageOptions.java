/*
 * Holds the changes to make to an image after download: rotation, a drop shadow and a recolour to
 * one colour. equals and hashCode compare all four fields, so two separately built instances with
 * the same settings match the same cached bitmap and count as the same request.
 */
package com.dalralia.android.common.ui.image;

/**
 * Bitmap image modification options to be applied after the image has been downloaded.
 */
public final class ImageOptions {

	/**
	 * The cache treats any non-zero value as a 90-degree turn.
	 */
	private int rotation;
	private boolean showShadow;
	private boolean changeColor;
	/**
	 * Only its RGB bits are used, and only while changeColor is set.
	 */
	private int color;
	
	public final int getRotation() {
		return rotation;
	}
	
	public final void setRotation(int rotation) {
		this.rotation = rotation;
	}
	
	public final boolean isShowShadow() {
		return showShadow;
	}
	
	public final void setShowShadow(boolean showShadow) {
		this.showShadow = showShadow;
	}
	
	public final boolean isChangeColor() {
		return changeColor;
	}

	public final void setChangeColor(boolean changeColor) {
		this.changeColor = changeColor;
	}
	
	public final int getColor() {
		return color;
	}
	
	public final void setColor(int color) {
		this.color = color;
	}
	
	@Override
	public final int hashCode() {
		int result = 17;
		result = 31 * result + rotation;
		result = 31 * result + (showShadow ? 1 : 0);
		result = 31 * result + (changeColor ? 1 : 0);
		result = 31 * result + color;
		return result;
	}
	
	@Override
	public final boolean equals(Object obj) {
		if (obj != null && obj instanceof ImageOptions) {
			ImageOptions opt = (ImageOptions) obj;
			return rotation == opt.rotation && showShadow == opt.showShadow && changeColor == opt.changeColor && color == opt.color;
		}
		return false;
	}
	
	@Override
	public final String toString() {
		return "{rotate:" + rotation + ", showShadow:" + (showShadow ? "1" : "0") + ", changeColor:" + (changeColor ? "1" : "0") + ", color:" + color + "}";
	}
}
