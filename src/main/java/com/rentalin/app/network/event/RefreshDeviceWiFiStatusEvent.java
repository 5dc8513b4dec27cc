/*
 * Event object holding one int given at construction and read directly.
 */
package com.rentalin.app.network.event;

public class RefreshDeviceWiFiStatusEvent {

	public int info ;
	public RefreshDeviceWiFiStatusEvent(int info) {
		this.info = info;
	}
}
