package com.torralio.mjpeg;

/**
 * How a frame is placed on the view. BEST_FIT keeps the frame's aspect ratio and fits it whole
 * into the view, centred; the rest is filled with the overlay background colour.
 */
public enum DisplayMode {
	BEST_FIT
}
