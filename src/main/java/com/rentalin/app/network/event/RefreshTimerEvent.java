/*
 * Event object whose only state is an int passed in at construction.
 */
package com.rentalin.app.network.event;

public class RefreshTimerEvent {

	public int info ;
	public RefreshTimerEvent(int info) {
		this.info = info;
	}
}
