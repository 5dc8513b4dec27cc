/*
 * Event object carrying one int, fixed when it is constructed.
 */
package com.rentalin.app.network.event;

public class MediasToDeviceEvent {

	public int info ;
	public MediasToDeviceEvent(int info) {
		this.info = info;
	}
}
