// Stand-in for the PPG's PushMessageAuthorizer: the plug-in that checks and authorizes each push.
package com.caltarex.ppg.main;

import com.caltarex.ppg.dtd.Initiator;
import com.caltarex.ppg.dtd.PushMessage;
import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletException;

public interface PushMessageAuthorizer {
	void init(ProxyletConfig config) throws ProxyletException;

	boolean validate(Initiator initiator, PushMessage pushMessage);

	boolean auth(Initiator initiator, PushMessage pushMessage, int recipientIndex);

	void setPushHandler(PushHandler pushHandler);
}
