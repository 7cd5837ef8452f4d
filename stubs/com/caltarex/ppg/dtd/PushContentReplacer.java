// Stand-in for the PPG's PushContentReplacer: what the CDR reads of a push's content part.
package com.caltarex.ppg.dtd;

import alcatel.tess.hometop.gateways.utils.Multipart;

public class PushContentReplacer {
	private Multipart.Part content;

	public PushContentReplacer(Multipart.Part content) {
		this.content = content;
	}

	public int getContentDataSize() {
		return content.getData().length;
	}

	public String getContentType() {
		return content.getContentType();
	}

	/**
	 * The content's X-Wap-Application-Id header, or "" when none.
	 */
	public String getContentHeader4CDR() {
		String appId = content.getHeader("X-Wap-Application-Id");
		return appId == null ? "" : appId;
	}
}
