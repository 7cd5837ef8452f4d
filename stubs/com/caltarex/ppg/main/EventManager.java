// Stand-in for the PPG's EventManager: hands each push-finished event to the registered listeners, in order.
package com.caltarex.ppg.main;

import com.caltarex.ppg.dtd.PushMessage;

import java.util.ArrayList;

public class EventManager {
	private ArrayList listeners = new ArrayList();

	public void registerEventListener(AbstractPushEventListener listener) {
		listeners.add(listener);
	}

	public void firePushFinished(PushMessage pushMessage, int status, String content, int containerStatus, int pushId) {
		for (int i = 0; i < listeners.size(); i++)
			((AbstractPushEventListener) listeners.get(i)).handlePushFinished(pushMessage, status, content, containerStatus, pushId);
	}
}
