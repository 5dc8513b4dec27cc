/*
 * Carries the bitmap that VideoClass.GetScreenShot posts on the bus after saving a shot.
 */
package com.rentalin.app.network.event;

import android.graphics.Bitmap;

public class RefreshPicImgEvent {

	public Bitmap info ;
	public RefreshPicImgEvent(Bitmap info) {
		this.info = info;
	}
}
