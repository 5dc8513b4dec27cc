/*
 * Event object with a single public int supplied to the constructor.
 */
package com.rentalin.app.network.event;

public class RefreshDeviceEvent {

	public int info ;
	public RefreshDeviceEvent(int info) {
		this.info = info;
	}
}
