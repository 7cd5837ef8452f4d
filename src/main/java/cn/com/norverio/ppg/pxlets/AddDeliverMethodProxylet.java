/*
 * An HTTP proxylet that adds a default quality-of-service element to PAP push requests that lack
 * one. accept claims requests whose Content-Type names application/xml or multipart/related.
 * doRequest reads the first multipart part, parses it as PAP, adds the QoS bean if absent and
 * writes the re-serialized XML back into the request body. Configuration, read at init and again
 * on each config event, sets only the process-wide local country code used by ClientAddress. The
 * class also holds helpers for multipart checks, HTTP error statuses and PAP bad-message
 * responses.
 */
package cn.com.norverio.ppg.pxlets;

import alcatel.tess.hometop.gateways.GWUtils;
import alcatel.tess.hometop.gateways.utils.Multipart;

import com.caltarex.ppg.dtd.ClientAddress;
import com.caltarex.ppg.dtd.DTDUtils;
import com.caltarex.ppg.dtd.PushMessage;
import com.caltarex.ppg.pap.PAPException;
import com.caltarex.ppg.pap.PAPParser;
import com.caltarex.ppg.pap.beans.PAPBadMsg;
import com.caltarex.ppg.pap.beans.PAPBadMsg20;
import com.caltarex.ppg.pap.beans.PAPBean;
import com.caltarex.ppg.pap.beans.PAPQOSBean;
import com.caltarex.ppg.util.PushConverter;
import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.event.ProxyletConfigEvent;
import com.caltarex.proxylet.event.ProxyletConfigListener;
import com.caltarex.proxylet.http.BufferedHttpRequestProxylet;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpRequestProlog;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.proxylet.http.HttpUtils;
import com.caltarex.proxylet.mgmt.CommandEvent;
import com.caltarex.proxylet.mgmt.Monitor;
import com.caltarex.uaprof.user.UserManager;
import com.caltarex.uaprof.wap.WapProfileManager;

public class AddDeliverMethodProxylet implements BufferedHttpRequestProxylet, ProxyletConfigListener {
    /**
     * The same array is returned by every getCounters call and refilled each time, so callers
     * holding it see later values too.
     */
    int[] counters = new int[2];
    private WapProfileManager wapProfileManager;
    private UserManager userManager;
    private ProxyletContext ctx;
    /**
     * Static, so the counts are shared by all instances of this proxylet.
     */
    static int acceptedRequests = 0;
    static int rejectedRequests = 0;
    private String contentAdaptUrl;
    private String wapTemplate;
    private String notifOption;
    private String distantPPGUrl;
    private Monitor monitor;
    private static PushConverter pushConverter;
    private PAPParser parser;

    public AddDeliverMethodProxylet() {
    }

    public String getProxyletInfo() {
        return "Asb Add Delivery Method Proxylet 1.0";
    }

    public void destroy() {
    }

    /**
     * The parser is created before loadParameters runs. loadParameters reads the context from cfg
     * itself because ctx is assigned only after it returns.
     */
    public void init(ProxyletConfig cfg) throws ProxyletException {
        this.parser = new PAPParser();
        this.loadParameters(cfg);
        this.ctx = cfg.getProxyletContext();
        if (this.ctx.isDebugEnabled()) {
            this.ctx.debug("In PPGProxylet.init");
        }

    }

    /**
     * Returns 3 for PAP-like content types and 0 otherwise, including when Content-Type is absent.
     * The match is by substring, so parameters after the media type do not matter.
     */
    public int accept(HttpRequestProlog prolog, HttpHeaders headers) {
        if (this.ctx.isDebugEnabled()) {
            this.ctx.debug("PPG: accept request? Content-Type : " + headers.getContentType());
        }

        String contentType = headers.getContentType();
        if (contentType != null && (contentType.indexOf("application/xml") != -1 || contentType.indexOf("multipart/related") != -1)) {
            return 3;
        }

        if (!this.ctx.isDebugEnabled()) {
            return 0;
        }

        this.ctx.debug("Ignoring query, not a pap message");
        return 0;
    }

    /**
     * Always returns 10001, whether the body was rewritten or an error was logged. If an exception
     * occurs before setContent, the body stays as received.
     */
    public int doRequest(HttpRequest req) {
        try {
            // Only part 0 is read and later rewritten.
            Multipart multi = new Multipart(req.getHeaders().getHeader("content-type"), req.getBody().getContent());
            Multipart.Part part = multi.getPart(0);
            byte[] pushMsg = part.getData();
            this.ctx.debug("PPG AddDelivery: New message received : " + new String(pushMsg));
            StringBuffer sb = new StringBuffer();
            PAPBean pap = this.parser.parse(pushMsg, 0, pushMsg.length);
            // add a default quality-of-service element when the message has none
            if (null == pap.getBean("quality-of-service")) {
                // The defaults are high priority, unconfirmed delivery, GSM network and CSD
                // bearer, with neither network nor bearer marked as required.
                PAPQOSBean papQosBean = (PAPQOSBean) PAPBean.getInstance("quality-of-service", 2);
                papQosBean.set("priority", "high");
                papQosBean.set("delivery-method", "unconfirmed");
                papQosBean.set("network", "GSM");
                papQosBean.set("network-required", "false");
                papQosBean.set("bearer", "CSD");
                papQosBean.set("bearer-required", "false");
                pap.set("quality-of-service", papQosBean);
            }

            pap.getXML(sb);
            this.ctx.debug("PPG AddDelivery: New message received: " + sb.toString());
            // The re-serialized XML replaces part 0's data, and the whole multipart is written
            // back so the request carries the added element.
            byte[] newPushMsg = (new String(sb)).getBytes();
            multi.getPart(0).setData(newPushMsg, 0, newPushMsg.length, false);
            req.getBody().setContent(multi.getData());
        } catch (PAPException e) {
            // Both handlers log the same warning; the second catches anything else thrown by the
            // multipart or serialization steps.
            this.ctx.warn("PPG Add Delivery: PAP message decode error (" + e.toString() + ")", e);
        } catch (Exception e) {
            this.ctx.warn("PPG Add Delivery: PAP message decode error (" + e.toString() + ")", e);
        }

        return 10001;
    }

    private boolean authPi(PushMessage msg, String sipUri) {
        return true;
    }

    /**
     * Re-reads configuration when it changes; as in init, only the country code is applied.
     */
    public void configEvent(ProxyletConfigEvent ev) throws ProxyletException {
        this.loadParameters(ev.getProxyletConfig());
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    /**
     * Copies the static accepted and rejected counts into the shared array and returns that array
     * itself.
     */
    public int[] getCounters() {
        this.counters[0] = acceptedRequests;
        this.counters[1] = rejectedRequests;
        return this.counters;
    }

    public void commandEvent(CommandEvent event) {
    }

    /**
     * The country code defaults to FR when the parameter is missing. It is applied through a
     * static method on ClientAddress, not per instance.
     */
    private void loadParameters(ProxyletConfig cfg) throws ProxyletException {
        String localCC = cfg.getStringParameter("msisdnResolver.localCountryCode", "FR");
        cfg.getProxyletContext().debug("PPG: local country code used=" + localCC);
        ClientAddress.setLocalCountryCode(localCC);
    }

    /**
     * True when the body has at least one part and the first part has either no content type or
     * one starting with application/xml. Any other first part is rejected with a warning.
     */
    private boolean handleMultipart(HttpRequest req) {
        if (this.ctx.isDebugEnabled()) {
            this.ctx.debug("PPG: parsing pap message: " + req.toString());
        }

        Multipart multi = new Multipart(req.getHeaders().getHeader("content-type"), req.getBody().getContent());
        if (multi.getPartsSize() == 0) {
            if (this.ctx.isDebugEnabled()) {
                this.ctx.debug("no parts found in message");
            }

            return false;
        } else {
            Multipart.Part part = multi.getPart(0);
            if (part.getContentType() != null && !part.getContentType().startsWith("application/xml")) {
                this.ctx.warn("Rejected invalid multipart content type: " + part.getContentType());
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Sets status 200 with its standard reason and the given content type. The body is replaced
     * only when htmlContent is not null, and a null response is skipped.
     */
    static void buildHttpResponse(HttpResponse response, int error, String contype, String htmlContent) {
        if (response != null) {
            response.getProlog().setStatus(200);
            response.getProlog().setReason(HttpUtils.getHttpReason(200));
            response.getHeaders().setContentType(contype);
            if (htmlContent != null) {
                response.getBody().setContent(htmlContent);
            }

        }
    }

    private boolean licenseIsOk() {
        return true;
    }

    private int sendError(HttpRequest req, int errorCode) {
        return this.sendError(req, errorCode, null);
    }

    /**
     * Clears the response body and sets the status, with either the given reason or the standard
     * phrase for the code. Returns 1004 for the caller to hand back.
     */
    private int sendError(HttpRequest req, int errorCode, String reason) {
        req.getResponse().getBody().clearContent();
        req.getResponse().getProlog().setStatus(errorCode);
        if (reason == null) {
            req.getResponse().getProlog().setReason(HttpUtils.getHttpReason(errorCode));
        } else {
            req.getResponse().getProlog().setReason(reason);
        }

        return 1004;
    }

    /**
     * True only when the protocol header named by GWUtils is present and equals https, ignoring
     * case.
     */
    private boolean isHttps(HttpRequest request) {
        String protoHeader = GWUtils.getProtocolHeaderName();
        String protoHeaderValue = request.getHeaders().getHeader(protoHeader);
        return protoHeaderValue != null && protoHeaderValue.equalsIgnoreCase("https");
    }

    /**
     * A papVersion of 131072 builds the PAPBadMsg20 form with code, description and fragment. Any
     * other value builds the PAPBadMsg form stamped with version 65536 and only the fragment. The
     * XML is sent as an application/xml body with status 200.
     */
    void badMessageResponse(HttpResponse response, byte[] errMsg, int papVersion, int errorCode, String reason) {
        PAPBean papBadMessage;
        if (papVersion == 131072) {
            PAPBadMsg20 msg = new PAPBadMsg20();
            msg.setVersion(131072);
            msg.set("code", DTDUtils.getErrorString(errorCode));
            msg.set("desc", reason);
            msg.set("bad-message-fragment", xmlCompat(errMsg));
            papBadMessage = msg;
        } else {
            PAPBadMsg msg = new PAPBadMsg();
            msg.setVersion(65536);
            msg.set("bad-message-fragment", xmlCompat(errMsg));
            papBadMessage = msg;
        }

        StringBuffer buf = new StringBuffer();
        papBadMessage.getXML(buf);
        if (this.ctx.isDebugEnabled()) {
            this.ctx.debug("PPG: Sending Bad Message Response to initiator" + buf.toString());
        }

        buildHttpResponse(response, 200, "application/xml", buf.toString());
    }

    /**
     * Swaps double quotes for single quotes in place, so the caller's array is changed, then
     * decodes it with the platform default charset.
     */
    private String xmlCompat(byte[] errMsg) {
        for(int i = 0; i < errMsg.length; ++i) {
            if (errMsg[i] == '"') {
                errMsg[i] = '\'';
            }
        }

        return new String(errMsg);
    }
}
