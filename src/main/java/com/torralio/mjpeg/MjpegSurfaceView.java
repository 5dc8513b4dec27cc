package com.torralio.mjpeg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an MJPEG stream. setSource starts one reader thread that decodes frame after frame with
 * MjpegInputStreamDefault.readMjpegFrame(). The latest frame is kept for getBitmap() and drawn on
 * the surface whenever the surface exists: fitted whole and centred (BEST_FIT), turned by rotate(),
 * flipped by PhotoMirror() and enlarged by setScalerate(). stopPlayback() stops its reader and
 * closes the stream; the view does so itself when its surface is destroyed or it is detached.
 */
public class MjpegSurfaceView extends SurfaceView implements SurfaceHolder.Callback, MjpegView {

	private static final String TAG = "MjpegSurfaceView";
	private static final float MIN_ZOOM = 1.0f;
	private static final float MAX_ZOOM = 4.0f;

	/** Drawing and surfaceDestroyed hold this, so no thread draws on a surface that is gone. */
	private final Object mSurfaceLock = new Object();
	private boolean mSurfaceReady;
	private final Matrix mMatrix = new Matrix();
	private final Paint mFramePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private ReaderThread mReader;

	/** The latest frame as decoded. */
	private volatile Bitmap mFrame;
	/** The latest frame as shown and handed out: mFrame, flipped while mirroring is on. */
	private volatile Bitmap mBitmap;
	private volatile boolean mMirror;
	private volatile int mOverlayBackgroundColor = Color.BLACK;
	/** Degrees, one of 0, 90, 180, 270. */
	private volatile int mRotation;
	private volatile float mZoom = MIN_ZOOM;

	public MjpegSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	// ---------------------------------------------------------------- MjpegView

	@Override
	public void _setOverlayBackgroundColor(int color) {
		mOverlayBackgroundColor = color;
		drawFrame();
	}

	/** The players keep it off: no frame rate is drawn. */
	@Override
	public void showFps(boolean b) {
	}

	/**
	 * Stops any earlier reader (closing its stream) and starts reading this one. It may come
	 * before the surface exists; frames are then kept and drawn once it does.
	 */
	@Override
	public synchronized void setSource(MjpegInputStreamDefault source) {
		stopPlayback();
		if (source != null) {
			mReader = new ReaderThread(source);
			mReader.start();
		}
	}

	/** BEST_FIT is the only mode. */
	@Override
	public void setDisplayMode(DisplayMode mode) {
	}

	/** The drawing always follows the size of the decoded frames. */
	@Override
	public void setResolution(int width, int height) {
	}

	/**
	 * Multiplies the current zoom by scale, kept between 1x and 4x. The player calls this on every
	 * two-finger move with a rate near 1 (below 1 to shrink, above 1 to enlarge).
	 */
	@Override
	public void setScalerate(float scale) {
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mZoom * scale));
		drawFrame();
	}

	@Override
	public synchronized boolean isStreaming() {
		return mReader != null && mReader.isStreaming();
	}

	@Override
	public synchronized void stopPlayback() {
		if (mReader != null) {
			mReader.finish();
			mReader = null;
		}
	}

	/** Lets go of the kept frames (they are not recycled: others may still use them). */
	@Override
	public void freeCameraMemory() {
		mFrame = null;
		mBitmap = null;
	}

	/** Relative: the picture turns by rotationVal degrees from where it is now. */
	@Override
	public void rotate(int rotationVal) {
		mRotation = ((mRotation + rotationVal) % 360 + 360) % 360;
		drawFrame();
	}

	/**
	 * The latest frame at the stream's own size, or null until the first frame has been decoded.
	 * Safe to call from any thread; the view never recycles it.
	 */
	@Override
	public Bitmap getBitmap() {
		return mBitmap;
	}

	@Override
	public void PhotoMirror(boolean isMirror) {
		mMirror = isMirror;
		Bitmap frame = mFrame;
		if (frame != null) {
			mBitmap = isMirror ? mirrored(frame) : frame;
		}
		drawFrame();
	}

	@Override
	public boolean getMirror() {
		return mMirror;
	}

	// ---------------------------------------------------------------- surface

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (mSurfaceLock) {
			mSurfaceReady = true;
		}
		drawFrame();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		drawFrame();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (mSurfaceLock) {
			mSurfaceReady = false;
		}
		stopPlayback();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopPlayback();
		super.onDetachedFromWindow();
	}

	// ---------------------------------------------------------------- drawing

	private void drawFrame() {
		Bitmap frame = mBitmap;
		if (frame == null) {
			return;
		}
		synchronized (mSurfaceLock) {
			if (!mSurfaceReady) {
				return;
			}
			SurfaceHolder holder = getHolder();
			Canvas canvas = holder.lockCanvas();
			if (canvas == null) {
				return;
			}
			try {
				drawOn(canvas, frame);
			} finally {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/** BEST_FIT (the only mode): the whole frame, aspect kept, centred, the rest background. */
	private void drawOn(Canvas canvas, Bitmap frame) {
		int viewWidth = canvas.getWidth();
		int viewHeight = canvas.getHeight();
		int rotation = mRotation;
		boolean turned = rotation == 90 || rotation == 270;
		float shownWidth = turned ? frame.getHeight() : frame.getWidth();
		float shownHeight = turned ? frame.getWidth() : frame.getHeight();
		float scale = Math.min(viewWidth / shownWidth, viewHeight / shownHeight) * mZoom;

		canvas.drawColor(mOverlayBackgroundColor);
		mMatrix.reset();
		mMatrix.postTranslate(-frame.getWidth() / 2f, -frame.getHeight() / 2f);
		mMatrix.postRotate(rotation);
		mMatrix.postScale(scale, scale);
		mMatrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
		canvas.drawBitmap(frame, mMatrix, mFramePaint);
	}

	private static Bitmap mirrored(Bitmap frame) {
		Matrix flip = new Matrix();
		flip.setScale(-1, 1);
		return Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), flip, false);
	}

	private static void closeQuietly(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
			// the stream is given up either way
		}
	}

	// ---------------------------------------------------------------- reader

	/** Reads frames from one source until the stream ends or finish() is called. */
	private class ReaderThread extends Thread {
		private final MjpegInputStreamDefault mSource;
		private volatile boolean mRunning = true;

		ReaderThread(MjpegInputStreamDefault source) {
			super("MjpegReader");
			mSource = source;
			setDaemon(true);
		}

		boolean isStreaming() {
			return mRunning && isAlive();
		}

		/**
		 * Closing the stream ends a read that waits for data. It is done on a thread of its own,
		 * because some streams hold a lock for as long as a read is blocked.
		 */
		void finish() {
			mRunning = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					closeQuietly(mSource);
				}
			}, "MjpegClose").start();
		}

		@Override
		public void run() {
			try {
				while (mRunning) {
					Bitmap frame = mSource.readMjpegFrame();
					if (!mRunning) {
						break;
					}
					if (frame == null) {
						// not decodable: skip it and read the next
						continue;
					}
					mFrame = frame;
					mBitmap = mMirror ? mirrored(frame) : frame;
					drawFrame();
				}
			} catch (IOException e) {
				if (mRunning) {
					Log.e(TAG, "stream ended", e);
				}
			} finally {
				mRunning = false;
				closeQuietly(mSource);
			}
		}
	}
}
