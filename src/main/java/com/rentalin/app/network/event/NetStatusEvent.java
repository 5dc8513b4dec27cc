/*
 * Event object carrying one boolean, fixed when it is constructed.
 */
package com.rentalin.app.network.event;

public class NetStatusEvent {

	public boolean info ;
	public NetStatusEvent(boolean info) {
		this.info = info;
	}
}
