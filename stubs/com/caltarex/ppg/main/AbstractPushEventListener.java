// Stand-in for the PPG's AbstractPushEventListener: told when a push has been delivered or has failed.
package com.caltarex.ppg.main;

import com.caltarex.ppg.dtd.PushMessage;

public abstract class AbstractPushEventListener {
	public abstract void handlePushFinished(PushMessage pushMessage, int status, String content, int containerStatus, int pushId);
}
