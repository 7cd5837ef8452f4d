// Stand-in for the PPG's PushHandler: the PPG's address and its push event manager.
package com.caltarex.ppg.main;

public class PushHandler {
	public String ppgAddress;

	private EventManager eventManager = new EventManager();

	public PushHandler(String ppgAddress) {
		this.ppgAddress = ppgAddress;
	}

	public EventManager getEventManager() {
		return eventManager;
	}
}
