// Stand-in for the PPG's PushConverter: converts a push's content for one handset, or forwards the push.
package com.caltarex.ppg.util;

import alcatel.tess.hometop.gateways.utils.Multipart;

import com.caltarex.ppg.dtd.ClientAddress;
import com.caltarex.ppg.dtd.PushMessage;

public interface PushConverter {
	Multipart.Part convert(String clid, String mdn, Multipart.Part content) throws PushConverterException;

	int forward(PushMessage push, ClientAddress clid) throws Exception;
}
