/*
 * Declares what an MJPEG display must offer: taking a MjpegInputStreamDefault as its source,
 * controlling how frames are scaled, rotated, mirrored and overlaid, stopping playback, and
 * exposing the current frame as a Bitmap for capture.
 */
package com.torralio.mjpeg;

import android.graphics.Bitmap;

public interface MjpegView {

	public abstract void _setOverlayBackgroundColor(int color);
	
	public abstract void showFps(boolean b);
	
	public abstract void setSource(MjpegInputStreamDefault source);
	
	public abstract void setDisplayMode(DisplayMode mode);
	
	public abstract void setResolution(int width, int height);
	
	public abstract void setScalerate(float scale);
	
	public abstract boolean isStreaming();
	
	public abstract void stopPlayback();
	
	public abstract void freeCameraMemory();

	public abstract void rotate(int rotationVal);
	
	public abstract Bitmap getBitmap();
	
	public abstract void PhotoMirror(boolean isMirror);
	
	public abstract boolean getMirror();
}
