/*
 * Event object carrying one int, set once by its constructor.
 */
package com.rentalin.app.network.event;

public class RefreshDeviceDataEvent {

	public int info ;
	public RefreshDeviceDataEvent(int info) {
		this.info = info;
	}
}
