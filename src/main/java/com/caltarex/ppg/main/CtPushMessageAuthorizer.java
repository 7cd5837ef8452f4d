/*
 * Authorizes each push recipient with an AuthPrice request to the pricing server found by an ENUM
 * lookup on the recipient number, and writes a CDR line once delivery finishes. auth builds the
 * request and serializes it into a PushMessage attribute. For gateway pushes it stops there;
 * otherwise it sends the request and stores the response and the derived fee attributes.
 * handlePushFinished restores those serialized messages from the same attributes, sends a price
 * confirmation if one was requested, and hands both messages to generateCdr. init must run before
 * auth, and setPushHandler must run so this listener is registered and the gateway address is
 * known. A failed server lookup or a negative result code lets the push through.
 */
package com.caltarex.ppg.main;

import alcatel.tess.hometop.gateways.tracer.Tracer;
import alcatel.tess.hometop.gateways.utils.Traces;

import cn.com.norverio.enumdns.EnumClient;
import cn.com.norverio.enumdns.EnumException;
import cn.com.norverio.enumdns.services.ismp.IsmpIdService;
import cn.com.norverio.ismap.IsmapClient;
import cn.com.norverio.ismap.pdu.AAAMessage;
import cn.com.norverio.ismap.pdu.AAAMessageSerializer;
import cn.com.norverio.ismap.pdu.AuthPriceCnfmReqMessage;
import cn.com.norverio.ismap.pdu.AuthPriceCnfmRespMessage;
import cn.com.norverio.ismap.pdu.AuthPriceReqMessage;
import cn.com.norverio.ismap.pdu.AuthPriceRespMessage;

import com.caltarex.ppg.dtd.Initiator;
import com.caltarex.ppg.dtd.PushMessage;
import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.utils.PhoneNumberFormat;

import java.io.UnsupportedEncodingException;

/**
 * 认证鉴权模块, 接入ismp的PUSH鉴权服务.
 */
public class CtPushMessageAuthorizer extends AbstractPushEventListener implements PushMessageAuthorizer {

    /** SPID 属性名. */
    public static final String ATTR_SP_ID = "SPID";

    /** ServiceID 属性名. */
    public static final String ATTR_SERVICE_ID = "SERVICEID";

    /** ProductID 属性名. */
    public static final String ATTR_PRODUCT_ID = "PRODUCTID";

    /** LinkID 属性名. */
    public static final String ATTR_LINK_ID = "LINKID";

    /** 是否来自网关. */
    public static final String ATTR_IS_FROM_GAETWAY = "IS_FROM_GATEWAY";

    /** 发送的PUSH内容是否需要确认. */
    public static final String ATTR_NEED_CONFIRM = "NEED_CONFIRM";

    /** ISMAP ServerID. */
    public static final String ATTR_ISMP_SERVER_ID = "ISMP_SERVER_ID";

    /** AuthPriceReq */
    public static final String ATTR_AUTH_PRICE_REQ = "AUTH_PRICE_REQ";

    /** AuthPriceResp */
    public static final String ATTR_AUTH_PRICE_RESP = "AUTH_PRICE_RESP";

    /**
     * Copied from the handler in setPushHandler and written into the gateway IP field of every
     * CDR; it stays null until setPushHandler has been called.
     */
    private String ppgAddress;

    public void setPushHandler(PushHandler pushHandler) {
        ppgAddress = pushHandler.ppgAddress;

        // Registering with the handler's event manager is what gets handlePushFinished called;
        // without it no CDR lines are written.
        pushHandler.getEventManager().registerEventListener(this);
    }

    /**
     * The field initializers run before this body, so these settings apply to Traces.connect, the
     * tracer that generateCdr logs to. With them, each CDR line is written bare, without a header,
     * and is not flushed immediately.
     */
    public CtPushMessageAuthorizer() {
        // 不需要每次写完就立即flush.
        tracer.setAutoFlush(false);
        // 不需要写HEADER信息.
        tracer.insertHeader(false);
    }

    /**
     * 初始化EnumClient和IsmapClient, 并从配置中获得ProxyletContext.
     */
    public void init(ProxyletConfig proxyletConfig) throws ProxyletException {
        // 初始化EnumClient
        try {
            // An EnumClient failure is wrapped in ProxyletException so startup fails; an exception
            // from IsmapClient.init further down is passed on unwrapped.
            EnumClient.getInstance().init();
        } catch (Exception e) {
            throw new ProxyletException("Failed to init EnumClient.", e);
        }

        // auth, handlePushFinished and restoreIsmapMessage all log through ctx, so init must
        // complete before any push is handled.
        this.ctx = proxyletConfig.getProxyletContext();
        this.ismapClient = IsmapClient.getInstance();
        this.ismapClient.init();
    }

    /**
     * 不做校验, 总是通过.
     */
    public boolean validate(Initiator initiator, PushMessage pushMessage) {
        // Every initiator and message passes here; all filtering is done per recipient in auth.
        return true;
    }

    /**
     * 通过ISMPClient实现AuthPrice.
     */
    public boolean auth(Initiator initiator, PushMessage pushMessage, int nRecipientIndex) {
        // Returns false only when the pricing server answers with a positive result code. Every
        // other outcome returns true: missing SP or service ids, a lookup failure, a gateway
        // initiator, a negative result code, or a result code of 0.
        boolean isFromGateway = initiator.isGateway();
        String recipient = pushMessage.getAddress(nRecipientIndex).getClientAddress();
        if (null != recipient) {
            // The client address is reduced to a raw number before it serves as the ENUM query key
            // and as the DA address; a null address stays null and is passed on unchanged.
            recipient = PhoneNumberFormat.toRawNumber(recipient);
        }
        String spId = pushMessage.getAttribute(ATTR_SP_ID);
        String serviceId = pushMessage.getAttribute(ATTR_SERVICE_ID);
        String productId = pushMessage.getAttribute(ATTR_PRODUCT_ID);

        if (this.ctx.isDebugEnabled()) {
            this.ctx.debug("CtPushMessageAuthorizer.auth - PushId = " + pushMessage.getPushId() + ", recipientIndex = " + nRecipientIndex + ", recipient = " + recipient + ", spId = "
                    + spId + ", serviceId = " + serviceId + ", productId = " + productId + ", isFromGateway = " + isFromGateway);
        }

        // Needs SPID plus SERVICEID or PRODUCTID. For example, SPID with only SERVICEID proceeds,
        // while SPID alone returns true without contacting any server.
        if (null != spId && (null != serviceId || null != productId)) {
            // 在PushMessage中缓存鉴权后续的相关信息.
            pushMessage.setAttribute("SP_ID", spId);
            // 产品包定价优先
            if (null != productId) {
                // PRODUCTID wins over SERVICEID here and again for FeatureStr: with PRODUCTID=P
                // and SERVICEID=S, both the ServiceID attribute and the feature string become P.
                pushMessage.setAttribute("ServiceID", productId);
            } else {
                pushMessage.setAttribute("ServiceID", serviceId);
            }

            String serverId = null;
            try {
                // The server id resolved from the recipient number addresses this request and is
                // kept for the later confirmation.
                serverId = this.enumDNS.query(recipient);
            } catch (EnumException e) {
                this.ctx.warn("CtPushMessageAuthorizer.auth - Failed to query ismpServerId for " + recipient, e);
                // At this point nothing has been stored under AUTH_PRICE_REQ, so
                // handlePushFinished later returns early and no CDR is written for this recipient.
                return true;
            }

            // Apart from DA address, SP id, feature string and link id, every request field below
            // is a constant: the type fields are 1, service type is 2, duration, volume and order
            // number are -1, times is 1 and resent times is 0.
            AuthPriceReqMessage authPriceReq = this.ismapClient.makeAuthPriceReq(serverId);
            authPriceReq.setOaType(1);
            authPriceReq.setOaOperatorId("");
            authPriceReq.setOaAddress("");
            authPriceReq.setDaType(1);
            authPriceReq.setDaAddress(recipient);
            // FaType is equals to DaType
            authPriceReq.setFaType(1);
            authPriceReq.setFaAddress("");
            authPriceReq.setFaOperatorId("");
            authPriceReq.setServiceIdType(1);
            authPriceReq.setSpId(spId);
            if (null != productId) {
                // 支持产品包定价, 优先使用
                authPriceReq.setFeatureStr(productId);
            } else {
                authPriceReq.setFeatureStr(serviceId);
            }
            authPriceReq.setServiceType(2); // default servicetype
            authPriceReq.setDuration(-1);
            authPriceReq.setVolume(-1);
            authPriceReq.setTimes(1);
            authPriceReq.setOrderNum(-1);
            authPriceReq.setResentTimes(0);
            // LinkID is optional; without it the link id keeps whatever value makeAuthPriceReq
            // gave the request.
            String linkId = pushMessage.getAttribute(ATTR_LINK_ID);
            if (null != linkId) {
                authPriceReq.setLinkId(linkId);
                if (this.ctx.isDebugEnabled()) {
                    this.ctx.debug("CtPushMessageAuthorizer.auth - Found LinkId : " + linkId);
                }
            }

            // 首先保存下AuthPrice请求的详细信息, 以后会会用到
            saveIsmapMessage(pushMessage, ATTR_AUTH_PRICE_REQ, authPriceReq);

            // The request is saved before this branch, so gateway pushes also leave AUTH_PRICE_REQ
            // for handlePushFinished. They are never priced here: only the flag is stored, and the
            // later CDR gets status 3 and no response.
            if (isFromGateway) {
                // 在PushMessage的属性中加一条标记, 后续在DONE的事件过程中需要记录下状态
                pushMessage.setAttribute(ATTR_IS_FROM_GAETWAY, Boolean.toString(isFromGateway));

                if (this.ctx.isDebugEnabled()) {
                    this.ctx.debug("CtPushMessageAuthorizer.auth - isFromGateway = " + isFromGateway);
                }
                return true;
            }

            // This call waits for the server's answer before the result code is examined.
            AuthPriceRespMessage authPriceResp = this.ismapClient.authPrice(authPriceReq);

            // No response is saved in this case, so when delivery finishes the CDR is written with
            // cdrStatus 2 and error code 9999.
            if (authPriceResp.getResultCode() < 0) {
                // 鉴权请求失败, 告警后放行.
                this.ctx.warn("Failed to send AuthPrice of " + recipient + " to " + serverId);
                return true;
            }

            // The response is saved before its result code is checked, so the stored copy is
            // available to handlePushFinished whatever the outcome.
            saveIsmapMessage(pushMessage, ATTR_AUTH_PRICE_RESP, authPriceResp);

            // Only result code 0 authorizes the push and triggers extraction of the charging
            // attributes.
            boolean success = (0 == authPriceResp.getResultCode());
            if (success) {
                // 计费属性提取, 保存到PushMessage中
                this.setMessageValues(authPriceResp, pushMessage);

                // NEED_CONFIRM and the server id are both read back in handlePushFinished, which
                // sends the confirmation to the same server that priced the request.
                if (1 == authPriceResp.getNeedCnfm()) {
                    // 发送后需要确认, 在PushMessage中记下相关信息.
                    pushMessage.setAttribute(ATTR_NEED_CONFIRM, "true");
                    pushMessage.setAttribute(ATTR_ISMP_SERVER_ID, serverId);
                    // 在handlePushFinished中处理后续信息
                }
            }

            return success;
        }

        return true;

    }

    /**
     * 把AuthPriceResp中包含的信息保存到PushMessage中
     * 
     * @param authPriceResp
     * @param pushMessage
     */
    private void setMessageValues(AuthPriceRespMessage authPriceResp, PushMessage pushMessage) {
        // The charge party type selects the fee type and amount: 1 uses OA, 2 DA, 3 the OA fee
        // type with OA and DA money summed, and 4 FA. Any other type leaves both at 0.
        int feeType = 0;
        int money = 0;

        int chargePartyType = authPriceResp.getChargePartyType();
        if (chargePartyType == 1) {
            // OA
            feeType = authPriceResp.getOaFeeType();
            money = authPriceResp.getOaMoney();
        } else if (chargePartyType == 2) {
            // DA
            feeType = authPriceResp.getDaFeeType();
            money = authPriceResp.getDaMoney();
        } else if (chargePartyType == 3) {
            // both
            feeType = authPriceResp.getOaFeeType();
            // Example: OA money 100 and DA money 50 store 150.
            money = authPriceResp.getOaMoney() + authPriceResp.getDaMoney();
        } else if (chargePartyType == 4) {
            // FA
            feeType = authPriceResp.getFaFeeType();
            money = authPriceResp.getFaMoney();
        }
        pushMessage.setAttribute("USER_CHARGE_TYPE", String.valueOf(chargePartyType));
        // Exactly one of MONTH_FEE and INFO_FEE is set per call, depending on whether fee type is
        // 0; an unknown charge party type therefore stores MONTH_FEE "0".
        if (feeType == 0) {
            pushMessage.setAttribute("MONTH_FEE", String.valueOf(money));
        } else {
            pushMessage.setAttribute("INFO_FEE", String.valueOf(money));
        }
    }

    /**
     * 当Push传递结束后触发, 需要时发送确认消息并记录CDR.
     */
    public void handlePushFinished(PushMessage pushMessage, int status, String content, int containerStatus, int pushId) {

        // 先看看提交给ISMAP的认证信息
        AuthPriceReqMessage authPriceReqMessage = (AuthPriceReqMessage) restoreIsmapMessage(pushMessage, ATTR_AUTH_PRICE_REQ);
        // Pushes that skipped authorization in auth, or whose server lookup failed, carry no saved
        // request and end here without a CDR.
        if (null == authPriceReqMessage) {
            // 没有ISMAP信息, 直接跳过
            if (this.ctx.isDebugEnabled()) {
                this.ctx.debug("CtPushMessageAuthorizer.handleDeliverDone - The message is without ISMAP infomation, just skip it. PushId = " + pushMessage.getPushId());
            }
            return;
        }

        // 先尝试获取AuthPriceResp, 没有找到表明该消息是来自网关的
        AuthPriceRespMessage authPriceRespMessage = (AuthPriceRespMessage) restoreIsmapMessage(pushMessage, ATTR_AUTH_PRICE_RESP);

        // A DELAY attribute, if present, must parse as an int or parseInt throws
        // NumberFormatException.
        String delayString = pushMessage.getAttribute("DELAY");
        String isFromGatewayString = pushMessage.getAttribute(ATTR_IS_FROM_GAETWAY);
        String isNeedConfirm = pushMessage.getAttribute(ATTR_NEED_CONFIRM);
        if (this.ctx.isDebugEnabled()) {
            this.ctx.debug("CtPushMessageAuthorizer.handleDeliverDone - delayString = " + delayString + ", isFromGatewayString = " + isFromGatewayString + ", isNeedConfirm = "
                    + isNeedConfirm + ", authPriceReq = " + authPriceReqMessage + ", authPriceResp = " + authPriceRespMessage);
        }
        int delay = 0;
        if (null == delayString) {
            // Without DELAY, the delay is the milliseconds since the message was received,
            // truncated to int; a message received 1500 ms ago gives 1500.
            delay = (int) (System.currentTimeMillis() - pushMessage.getReceivedTime());
        } else {
            delay = Integer.parseInt(delayString);
        }

        // The gateway flag is checked first, so gateway pushes never send a confirmation, and
        // their CDR carries no response.
        if (null != isFromGatewayString && isFromGatewayString.equalsIgnoreCase("true")) {
            // 表明没有做AuthPriceReq请求, 此处简单记录下CDR
            generateCdr(pushMessage, status, containerStatus, pushId, authPriceReqMessage, null, true, delay);
            return;
        }

        if (null != isNeedConfirm && isNeedConfirm.equalsIgnoreCase("true")) {
            // 发送用户确认信息
            String ismpServerId = pushMessage.getAttribute(ATTR_ISMP_SERVER_ID);
            // The confirmation reuses the original request's MsgId. Stat is 0 only when
            // containerStatus is 0; any other container status reports 1.
            AuthPriceCnfmReqMessage authCnfmReqMsg = this.ismapClient.makeAuthPriceCnfmReq(ismpServerId);
            authCnfmReqMsg.setMsgId(authPriceReqMessage.getMsgId());
            authCnfmReqMsg.setStat(containerStatus == 0 ? 0 : 1); // 0表示成功, 1表示失败.
            authCnfmReqMsg.setVolume(-1);
            authCnfmReqMsg.setTimes(1);
            AuthPriceCnfmRespMessage authCnfmRespMsg = this.ismapClient.authPriceCnfm(authCnfmReqMsg);
            // 设置认证结果信息.
            authPriceRespMessage.setResultCode(authCnfmRespMsg.getResultCode());
            authPriceRespMessage.setChargePartyType(authCnfmRespMsg.getChargePartyType());
            authPriceRespMessage.setOaUserType(authCnfmRespMsg.getOaUserType());
            authPriceRespMessage.setOaFeeType(authCnfmRespMsg.getOaFeeType());
            authPriceRespMessage.setOaMoney(authCnfmRespMsg.getOaMoney());
            authPriceRespMessage.setDaUserType(authCnfmRespMsg.getDaUserType());
            authPriceRespMessage.setDaFeeType(authCnfmRespMsg.getDaFeeType());
            authPriceRespMessage.setDaMoney(authCnfmRespMsg.getDaMoney());
            authPriceRespMessage.setFaUserType(authCnfmRespMsg.getFaUserType());
            authPriceRespMessage.setFaFeeType(authCnfmRespMsg.getFaFeeType());
            authPriceRespMessage.setFaMoney(authCnfmRespMsg.getFaMoney());
        }

        // 记录CDR
        generateCdr(pushMessage, status, containerStatus, pushId, authPriceReqMessage, authPriceRespMessage, false, delay);
    }

    /**
     * generate QOS CDR
     * 
     * @param pushMessage
     * @param status
     * @param containerStatus
     * @param pushId
     * @param authPriceReqMessage
     * @param authPriceRespMessage
     * @param isFromGateway
     * @param delay
     */
    private void generateCdr(PushMessage pushMessage, int status, int containerStatus, int pushId, AuthPriceReqMessage authPriceReqMessage, AuthPriceRespMessage authPriceRespMessage,
            boolean isFromGateway, int delay) {
        // cdrStatus is 3 for gateway pushes, 2 when no response was stored, and 1 whenever a
        // response exists, even one with a rejecting result code.
        int cdrStatus = 0;
        if (isFromGateway) {
            cdrStatus = 3;
        } else {
            if (null == authPriceRespMessage) {
                // 鉴权返回为空
                cdrStatus = 2;
            } else {
                // 鉴权有返回码
                cdrStatus = 1;
            }
        }

        // Each setter writes its own fixed field slots, so the call order below does not change
        // the record.
        PushCDRRecord cdrRecord = new PushCDRRecord();
        cdrRecord.setAuthPrice(authPriceReqMessage, authPriceRespMessage);
        cdrRecord.setPushMessage(pushMessage, status, containerStatus, pushId);
        cdrRecord.setWapgwIP(this.ppgAddress);
        cdrRecord.setRegionCode("");
        cdrRecord.setAccessRegion("");

        cdrRecord.setCdrStatus(cdrStatus);
        // 加入延时时间
        cdrRecord.setPushDelay(delay);
        String str = cdrRecord.getRecordString();
        // The last character of the formatted record is repeated after the "PUSH" prefix in the
        // logged line.
        String operationType = str.substring(str.length() - 1); // get last 1 bytes
        this.tracer.logNotice("PUSH" + operationType + str);
    }

    /**
     * 把ISMAP消息序列化到文本并保存到Attribute
     * 
     * @param pushMessage
     * @param attributeName
     * @param ismapMessage
     */
    private void saveIsmapMessage(PushMessage pushMessage, String attributeName, AAAMessage ismapMessage) {
        // ISO8859-1 maps each byte value 0–255 to exactly one char, so the serialized bytes
        // survive being stored as a String attribute; restoreIsmapMessage must decode with the
        // same charset. If the charset is unavailable, the attribute is not set and a later
        // restore returns null.
        byte[] authRequestBytes = AAAMessageSerializer.serialize(ismapMessage, Traces.def);
        try {
            pushMessage.setAttribute(attributeName, new String(authRequestBytes, "ISO8859-1"));
        } catch (UnsupportedEncodingException e) {
            this.ctx.warn("Failed to convert the ISMAP message to string.", e);
        }
    }

    /**
     * 从Attribute属性中读取出来ISMAP消息原始数据结构信息 如果没有找到指定的Attribute, 则返回null.
     * 
     * @param pushMessage
     * @param attributeName
     */
    private AAAMessage restoreIsmapMessage(PushMessage pushMessage, String attributeName) {
        // A missing attribute returns null. Callers use that to detect "no request saved" and "no
        // response saved".
        String ismapMessageString = pushMessage.getAttribute(attributeName);
        this.ctx.debug("CtPushMessageAuthorizer.restoreIsmapMessage - ismapMessageString = " + ismapMessageString);
        if (null == ismapMessageString) {
            return null;
        }

        try {
            // This reverses saveIsmapMessage: the same charset turns the string back into the
            // exact bytes that were serialized.
            final byte[] bytes = ismapMessageString.getBytes("ISO8859-1");
            return AAAMessageSerializer.deSerialize(bytes, 0, bytes.length, Traces.def);
        } catch (UnsupportedEncodingException e) {
            this.ctx.warn("Failed to convert the string to ISMAP message.", e);
            return null;
        }
    }

    //
    // 本地变量
    //

    private ProxyletContext ctx;
    /**
     * Obtained when the object is constructed, before init runs; auth uses it for the
     * per-recipient server lookup.
     */
    private IsmpIdService enumDNS = IsmpIdService.getInstance();
    private IsmapClient ismapClient;
    /**
     * CDR lines are written to this tracer, which the constructor configures.
     */
    private Tracer tracer = Traces.connect;

}
