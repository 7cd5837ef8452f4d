/*
 * CDR variant for failed push requests. It holds 47 fields, all written by setAuthPrice from the
 * request plus two response values, through the ForFail formatters. The other inherited setters
 * are overridden to do nothing, so message, region, address, delay and status data never appear.
 * Construction goes through the protected PushCDRRecord constructor, which skips the header fields
 * the no-arg base constructor writes. The operation type, stream number and timestamp are
 * therefore not part of this record.
 */
package com.caltarex.ppg.main;

import cn.com.norverio.ismap.pdu.AuthPriceReqMessage;
import cn.com.norverio.ismap.pdu.AuthPriceRespMessage;
import cn.com.norverio.wapgw.cdr.FieldFormatter;

import com.caltarex.ppg.dtd.PushMessage;

/**
 * 发送推送消息请求失败
 */
public class FailedPushCDRRecord extends PushCDRRecord {

    /**
     * Must equal the number of set calls in setAuthPrice: count runs from 0 to 46, which is 47
     * fields.
     */
    private static final int NUM_OF_FIELDS = 47;

    public FailedPushCDRRecord() {
        // Calls the protected base constructor, so only the field count is set and no header
        // fields are written.
        super(NUM_OF_FIELDS);
    }

    /**
     * Fields are written in order through the post-incremented count, so inserting or removing a
     * line shifts every later index. Field 0 is the source device type, and the last (46) is the
     * SGSN IP. The response is dereferenced for NeedCnfm and OaMoney, so both arguments must be
     * non-null. Each string field is given its own width, for example 20 for MsgId and 36 for the
     * addresses.
     */
    public void setAuthPrice(AuthPriceReqMessage authPriceReq, AuthPriceRespMessage authPriceResp) {
        int startIndex = 0;
        int count = 0;
        this.set(startIndex + (count++), FieldFormatter.toInteger4FieldForFail(authPriceReq.getSrcDeviceType()));
        this.set(startIndex + (count++), FieldFormatter.toStringFieldForFail(authPriceReq.getSrcDeviceId(), 4));
        this.set(startIndex + (count++), FieldFormatter.toInteger4FieldForFail(authPriceReq.getDestDeviceType()));
        this.set(startIndex + (count++), FieldFormatter.toStringFieldForFail(authPriceReq.getDestDeviceId(), 20));
        this.set(startIndex + (count++), FieldFormatter.toStringFieldForFail(authPriceReq.getMsgId(), 20));
        this.set(startIndex + (count++), FieldFormatter.toInteger4FieldForFail(authPriceReq.getOaType()));
        this.set(startIndex + (count++), FieldFormatter.toStringFieldForFail(authPriceReq.getOaOperatorId(), 10));
        this.set(startIndex + (count++), FieldFormatter.toStringFieldForFail(authPriceReq.getOaAddress(), 36));
        this.set(startIndex + (count++), FieldFormatter.toInteger4FieldForFail(authPriceReq.getDaType()));
        this.set(startIndex + (count++), FieldFormatter.toStringFieldForFail(authPriceReq.getDaOperatorId(), 10));
        this.set(startIndex + (count++), FieldFormatter.toStringFieldForFail(authPriceReq.getDaAddress(), 36));
        this.set(startIndex + (count++), FieldFormatter.toInteger4FieldForFail(authPriceReq.getFaType()));
        this.set(startIndex + (count++), FieldFormatter.toStringFieldForFail(authPriceReq.getFaOperatorId(), 10));
        this.set(startIndex + (count++), FieldFormatter.toStringFieldForFail(authPriceReq.getFaAddress(), 36));
        this.set(startIndex + (count++), FieldFormatter.toInteger4FieldForFail(authPriceReq.getServiceIdType()));
        this.set(startIndex + (count++), FieldFormatter.toStringFieldForFail(authPriceReq.getSpId(), 21));
        this.set(startIndex + (count++), FieldFormatter.toStringFieldForFail(authPriceReq.getFeatureStr(), 21));
        this.set(startIndex + (count++), FieldFormatter.toInteger4FieldForFail(authPriceReq.getServiceType()));
        this.set(startIndex + (count++), FieldFormatter.toStringFieldForFail(authPriceReq.getStartTime(), 14));
        this.set(startIndex + (count++), FieldFormatter.toInteger4FieldForFail(authPriceReq.getDuration()));
        this.set(startIndex + (count++), FieldFormatter.toInteger4FieldForFail(authPriceReq.getVolume()));
        this.set(startIndex + (count++), FieldFormatter.toInteger4FieldForFail(authPriceReq.getTimes()));
        this.set(startIndex + (count++), FieldFormatter.toInteger4FieldForFail(authPriceReq.getOrderNum()));
        this.set(startIndex + (count++), FieldFormatter.toInteger4FieldForFail(authPriceReq.getResentTimes()));
        this.set(startIndex + (count++), FieldFormatter.toStringFieldForFail(authPriceReq.getLinkId(), 20));
        this.set(startIndex + (count++), FieldFormatter.toStringFieldForFail(authPriceReq.getMediaType(), 5));
        this.set(startIndex + (count++), FieldFormatter.toStringFieldForFail(authPriceReq.getClientIP(), 15));
        this.set(startIndex + (count++), FieldFormatter.toInteger4FieldForFail(authPriceReq.getAmount()));
        this.set(startIndex + (count++), FieldFormatter.toInteger4FieldForFail(authPriceReq.getPkTotal()));
        this.set(startIndex + (count++), FieldFormatter.toInteger4FieldForFail(authPriceReq.getPkNumber()));
        this.set(startIndex + (count++), FieldFormatter.toInteger4FieldForFail(authPriceReq.getSmsFormat()));
        this.set(startIndex + (count++), FieldFormatter.toInteger4FieldForFail(authPriceReq.getSmsContentLen()));
        this.set(startIndex + (count++), FieldFormatter.toStringFieldForFail(authPriceReq.getSmsContent(), 10));
        this.set(startIndex + (count++), FieldFormatter.toInteger4FieldForFail(authPriceReq.getSubmitMsgType()));
        this.set(startIndex + (count++), FieldFormatter.toInteger4FieldForFail(authPriceReq.getSPDealResult()));
        this.set(startIndex + (count++), FieldFormatter.toStringFieldForFail(authPriceReq.getFeeType(), 2));
        this.set(startIndex + (count++), FieldFormatter.toStringFieldForFail(authPriceReq.getFeeCode(), 6));
        this.set(startIndex + (count++), FieldFormatter.toStringFieldForFail(authPriceReq.getFixedFee(), 6));
        this.set(startIndex + (count++), FieldFormatter.toStringFieldForFail(authPriceReq.getTransactionId(), 20));
        this.set(startIndex + (count++), FieldFormatter.toInteger4FieldForFail(authPriceReq.getTransEnd()));
        this.set(startIndex + (count++), FieldFormatter.toInteger4FieldForFail(authPriceReq.getServiceCapability()));
        this.set(startIndex + (count++), FieldFormatter.toStringFieldForFail(authPriceReq.getRRID(), 20));
        // Field 42 is the response's NeedCnfm and field 44 its OaMoney; field 45 is an empty
        // string formatted to width 36.
        this.set(startIndex + (count++), FieldFormatter.toInteger4FieldForFail(authPriceResp.getNeedCnfm()));
        this.set(startIndex + (count++), FieldFormatter.toInteger4FieldForFail(authPriceReq.getOaType()));
        this.set(startIndex + (count++), FieldFormatter.toInteger4FieldForFail(authPriceResp.getOaMoney()));
        this.set(startIndex + (count++), FieldFormatter.toStringFieldForFail("", 36));
        this.set(startIndex + (count++), FieldFormatter.toStringFieldForFail(authPriceReq.getSGSNIP(), 15));
    }

    /**
     * These no-op overrides let generateCdr's sequence of setter calls run on this record without
     * adding any of those fields.
     */
    public void setPushMessage(PushMessage pushMessage, int status, int containerStatus, int pushId) {
        // 失败记录不记录此项.
    }

    public void setRegionCode(String regionCode) {
        // 失败记录不记录此项.
    }

    public void setAccessRegion(String accessRegion) {
        // 失败记录不记录此项.
    }

    public void setWapgwIP(String wapgwIP) {
        // 失败记录不记录此项.
    }

    public void setPushDelay(int pushDelay) {
        // 失败记录不记录此项.
    }

    /**
     * The CDR status is dropped as well, so a failure record carries no cdrStatus slot.
     */
    public void setCdrStatus(int cdrStatus) {
        // 失败记录不记录此项.
    }

}
