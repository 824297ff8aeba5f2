package com.dratania.ofa.imageloader.core.assist;

import android.widget.ImageView;

/**
 * Types of scale for {@link ImageView image views}.
 * <ul>
 * <li>{@link #FIT_INSIDE FIT_INSIDE} - scale the image down so that both dimensions of the image will be equal to or less than
 * the corresponding dimension of the view. The image is displayed in the center of the view</li>
 * <li>{@link #CROP CROP} - scale the image uniformly (maintain the image's aspect ratio) so
 * that both dimensions (width and height) of the image will be equal to or larger than
 * the corresponding dimension of the view (minus padding)</li>
 * </ul>
 *
 */
public enum ViewScaleType {
	/** Scale the image down so that both dimensions of the image will be equal to or less than the corresponding dimension of the view.
	 * The image is displayed in the center of the view */
	FIT_INSIDE,
	/**
	 * Scale the image uniformly (maintain the image's aspect ratio) so that both dimensions
	 * (width and height) of the image will be equal to or larger than the corresponding dimension
	 * of the view (minus padding)
	 * */
	CROP;

	/**
	 * Maps the view's scale type onto the two modes used when sizing a decoded image. FIT_XY
	 * counts as fitting inside because it never needs more pixels than the view shows.
	 */
	public static ViewScaleType fromImageView(ImageView imageView) {
		switch (imageView.getScaleType()) {
			case FIT_CENTER:
			case FIT_XY:
			case FIT_START:
			case FIT_END:
			case CENTER_INSIDE:
				return FIT_INSIDE;
			// MATRIX, CENTER and any scale type not listed fall back to CROP, so an unknown mode
			// gets an image at least as large as the view.
			case MATRIX:
			case CENTER_CROP:
			case CENTER:
			default:
				return CROP;
		}
	}
}
