/*
 * Builds the 45-field push CDR from an AuthPrice request/response pair and the delivered
 * PushMessage. The no-arg constructor writes fields 0–2: a fixed operation type of 25, the next
 * stream number, and a timestamp. setAuthPrice writes fields 3–28, 31, 37 and 42. The remaining
 * setters count back from the end: gateway IP at 29, message data between 30 and 41, region at 34,
 * access region at 35, delay at 43 and status at 44. Every index belongs to exactly one setter, so
 * the calls can run in any order without overwriting one another.
 */
package com.caltarex.ppg.main;

import cn.com.norverio.ismap.pdu.AuthPriceReqMessage;
import cn.com.norverio.ismap.pdu.AuthPriceRespMessage;
import cn.com.norverio.wapgw.cdr.CDRRecord;
import cn.com.norverio.wapgw.cdr.FieldFormatter;
import cn.com.norverio.wapgw.cdr.RecordStreamNo;

import com.caltarex.ppg.dtd.PushMessage;

/**
 * 基于ISMP的CDR记录格式, 为OABM的PUSH业务实现的PUSH业务CDR记录数据格式. 其中的N个字段说明:<br>
 * 1. ServiceType对应于BusinessType字段<br>
 * 2. AccessRegion对应于BelongAea字段<br>
 */
public class PushCDRRecord extends CDRRecord {

    /**
     * The end-relative setters compute their slots from this constant, not from the count a
     * subclass passes to the protected constructor.
     */
    private static final int NUM_OF_FIELDS = 45;

    /**
     * For subclasses: sets only the field count and writes none of the header fields.
     */
    protected PushCDRRecord(int numOfFields) {
        super(numOfFields);
    }

    public PushCDRRecord() {
        super(NUM_OF_FIELDS);

        final int startIndex = 0;
        // The stream number comes from the shared RecordStreamNo counter, so each new record takes
        // the next value.
        this.set(startIndex, FieldFormatter.toInteger4Field(25)); // OPERATION_TYPE：对应于WAPGW日志字段中的RecordType.<br>
        // 流水号，每个网关维护一个流水号，通过调用RecordStreamNo.nextStreamNo()得到
        this.set(startIndex + 1, FieldFormatter.toInteger4Field(RecordStreamNo.nextStreamNo()));
        // 时间戳，年月格式为yymmddhhmm.
        this.set(startIndex + 2, FieldFormatter.toStringField(FieldFormatter.toTimeStamp(System.currentTimeMillis()), 10));
    }

    /**
     * The request must be non-null; the response may be null. With a null response the error code
     * is 9999, the charge type is 0 with all fee fields zero, and the ERROR field is 1.
     */
    public void setAuthPrice(AuthPriceReqMessage authPriceReqMessage, AuthPriceRespMessage authPriceRespMessage) {
        // 从第4个字段开始顺序记录.
        final int startIndex = 3;
        // TRANSACTIONID：请求事务号，此处采用MsgId进行记录
        this.set(startIndex, FieldFormatter.toStringField(authPriceReqMessage.getMsgId(), 20));
        // ERRORCODE：鉴权结果码。
        this.set(startIndex + 1, FieldFormatter.toInteger4Field(null == authPriceRespMessage ? 9999 : authPriceRespMessage.getResultCode()));
        // SRCDEVICETYPE：源设备编号，对应于WAPGW日志字段中的Type字段
        this.set(startIndex + 2, FieldFormatter.toInteger4Field(authPriceReqMessage.getSrcDeviceType()));
        // SRCDEVICEID：源设备ID，对应于WAPGW日志字段中的UserID字段
        this.set(startIndex + 3, FieldFormatter.toStringField(authPriceReqMessage.getSrcDeviceId(), 4));
        // DESTDEVICETYPE：目的设备编号,对应于WAPGW日志字段中的Type字段.
        this.set(startIndex + 4, FieldFormatter.toInteger4Field(authPriceReqMessage.getDestDeviceType()));
        // DESTDEVICEID：目的设备ID，对应于WAPGW日志字段中的UserID字段.
        this.set(startIndex + 5, FieldFormatter.toStringField(authPriceReqMessage.getDestDeviceId(), 20));
        // REALSRCTYPE：短信的实际业务类型。在MO165中有业务类型字段BusinessID，需要增加到BM协议报文和SA协议报文中。
        // 短信平台不使用该字段，所以针对短信业务固定为1，而彩信平台和WAP PUSH平台则需要解析MMS/WAPPUSH消息得到该字段.
        this.set(startIndex + 6, FieldFormatter.toInteger4Field(-1));
        // FROMDEVICEID：放款设备，MM类型表示从终端发起；SA类型表示从SA设备发起。对于上行从终端发欧的请求，在鉴权时需要从数据结构中复制到该头域中。
        this.set(startIndex + 7, FieldFormatter.toStringField(authPriceReqMessage.getOaAddress(), 36));
        // OATYPE：OA号码类型
        this.set(startIndex + 8, FieldFormatter.toInteger4Field(authPriceReqMessage.getOaType()));
        // FROMOPERID：从该号码所在运营商的ID。
        this.set(startIndex + 9, FieldFormatter.toStringField(authPriceReqMessage.getOaOperatorId(), 10));
        // DSTDEVICEID：接受设备，MT类型表示发送到终端；RT类型表示提交给SA设备。对于下行MT请求，在鉴权时需要从数据结构中复制到该头域中。
        this.set(startIndex + 10, FieldFormatter.toStringField(authPriceReqMessage.getDaAddress(), 36));
        // DATYPE：目标类型，提交给SA设备时为1，发送到终端时为0.
        this.set(startIndex + 11, FieldFormatter.toInteger4Field(authPriceReqMessage.getDaType()));
        // TOOPERID：送到该号码所在运营商的ID。
        this.set(startIndex + 12, FieldFormatter.toStringField(authPriceReqMessage.getDaOperatorId(), 10));
        // FORWARDINGADDRESS：转发设备
        this.set(startIndex + 13, FieldFormatter.toStringField(authPriceReqMessage.getFaAddress(), 36));
        // FATYPE：转发类型
        this.set(startIndex + 14, FieldFormatter.toInteger4Field(authPriceReqMessage.getFaType()));
        // FAOPERID：该转发地址所在运营商的ID
        this.set(startIndex + 15, FieldFormatter.toStringField(authPriceReqMessage.getFaOperatorId(), 10));
        // SERVICETYPE：业务类型即SMS/MMS，MT表示MT类型/MO表示MO类型/COS表示代收代发类型/RT表示路由类型.对于SMS取值如下：1：内部二代短信3：普通短信，4：闪信5：双向消息6：新媒体，7：语音短信
        this.set(startIndex + 16, FieldFormatter.toInteger4Field(authPriceReqMessage.getServiceType()));
        // CHARGETYPE：收费关系。0=在途；1=MO；2=MT；3=MT+MO；4=CallingParty；5=由于号码为黑白名单不收费
        int chargePartyType = (null == authPriceRespMessage ? 0 : authPriceRespMessage.getChargePartyType());
        // Field 20 holds the charge party type, which also selects the fee fields and
        // TRANSFERFEETYPE below.
        this.set(startIndex + 17, FieldFormatter.toInteger4Field(chargePartyType));
        // FROMADDRESS：释放设备地址，即从哪个号码发出
        // MM：ISISG；MA：MMSC；WP：WAPPUSHGW；SMS-C：SMSC；SMG：挂接的短信网关L:本地G:二类网关S:三类网关
        this.set(startIndex + 18, FieldFormatter.toStringField(authPriceReqMessage.getOaAddress(), 36));
        // SPID：SPID为SP进行MT消息鉴权时的用户名
        this.set(startIndex + 19, FieldFormatter.toStringField(authPriceReqMessage.getSpId(), 21));
        // SERVICEID：本字段包含ServiceId和FeatureStr两个字段，进行鉴权时，int(ServiceId)应该与FeatureStr绑定。如果FeatureStr字段都是数字则同意为ServiceId
        this.set(startIndex + 20, FieldFormatter.toStringField(authPriceReqMessage.getFeatureStr(), 21));
        // SERVICEID_TYPE：SP插入前固定为0，经过计费网关后变为实际值。见业务类型说明表
        this.set(startIndex + 21, FieldFormatter.toInteger4Field(0));
        // The cases fill the fee type, charge, charge class and fee type again at fields 25, 26,
        // 27 and 31. Types 0 and 5 write zeros, 1 uses OA values, 2 and 3 use DA values, and 4
        // uses FA values. Any other type leaves those four fields unset.
        switch (chargePartyType) {
        case 0:
        case 5:
            // FEETYPE：扣费号码的收费类型，0=包月，1=信息费
            this.set(startIndex + 22, FieldFormatter.toInteger4Field(0));
            // CHARGE：费用
            this.set(startIndex + 23, FieldFormatter.toInteger4Field(0));
            // CHARGECLASS：计费身份
            this.set(startIndex + 24, FieldFormatter.toInteger4Field(0));
            // CHARGETYPE1：信息费
            this.set(startIndex + 28, FieldFormatter.toInteger4Field(0));
            break;
        case 1:
            // MO
            // FEETYPE
            this.set(startIndex + 22, FieldFormatter.toInteger4Field(authPriceRespMessage.getOaFeeType()));
            // CHARGE
            this.set(startIndex + 23, FieldFormatter.toInteger4Field(authPriceRespMessage.getOaMoney()));
            // CHARGECLASS
            this.set(startIndex + 24, FieldFormatter.toInteger4Field(authPriceRespMessage.getOaUserType()));
            // CHARGETYPE1
            this.set(startIndex + 28, FieldFormatter.toInteger4Field(authPriceRespMessage.getOaFeeType()));
            break;
        case 2:
            // MT
            // FEETYPE
            this.set(startIndex + 22, FieldFormatter.toInteger4Field(authPriceRespMessage.getDaFeeType()));
            // CHARGE
            this.set(startIndex + 23, FieldFormatter.toInteger4Field(authPriceRespMessage.getDaMoney()));
            // CHARGECLASS
            this.set(startIndex + 24, FieldFormatter.toInteger4Field(authPriceRespMessage.getDaUserType()));
            // CHARGETYPE1
            this.set(startIndex + 28, FieldFormatter.toInteger4Field(authPriceRespMessage.getDaFeeType()));
            break;
        case 3:
            // both
            // FEETYPE
            this.set(startIndex + 22, FieldFormatter.toInteger4Field(authPriceRespMessage.getDaFeeType()));
            // CHARGE
            this.set(startIndex + 23, FieldFormatter.toInteger4Field(authPriceRespMessage.getDaMoney()));
            // CHARGECLASS
            this.set(startIndex + 24, FieldFormatter.toInteger4Field(authPriceRespMessage.getDaUserType()));
            // CHARGETYPE1
            this.set(startIndex + 28, FieldFormatter.toInteger4Field(authPriceRespMessage.getDaFeeType()));
            break;
        case 4:
            // FA / CallingParty
            // FEETYPE
            this.set(startIndex + 22, FieldFormatter.toInteger4Field(authPriceRespMessage.getFaFeeType()));
            // CHARGE
            this.set(startIndex + 23, FieldFormatter.toInteger4Field(authPriceRespMessage.getFaMoney()));
            // CHARGECLASS
            this.set(startIndex + 24, FieldFormatter.toInteger4Field(authPriceRespMessage.getFaUserType()));
            // CHARGETYPE1
            this.set(startIndex + 28, FieldFormatter.toInteger4Field(authPriceRespMessage.getFaFeeType()));
            break;
        default:
            break;
        }
        // CHECKSUM：校验和，本字段代表了上一节点的SA设备号码
        this.set(startIndex + 25, FieldFormatter.toStringField(authPriceReqMessage.getSrcDeviceId(), 6));
        // ERROR：平台处理结果，“0”：处理成功“1”：成功，已发送“9”：处理失败，待回退
        if (null == authPriceRespMessage) {
            // The ERROR field at 37 is 1 with no response, 0 for result code 0, and 9 for any
            // other code, for example 3. TRANSFERFEETYPE at 42 is 1 only when the charge party
            // type is 3.
            this.set(startIndex + 34, FieldFormatter.toInteger4Field(1));
        } else if (0 == authPriceRespMessage.getResultCode()) {
            this.set(startIndex + 34, FieldFormatter.toInteger4Field(0));
        } else {
            this.set(startIndex + 34, FieldFormatter.toInteger4Field(9));
        }
        // TRANSFERFEETYPE：中间计费状态,1标识是中间，0表示非中间状态，本字段含义与CHARGETYPE字段的“3”计费状态相对应
        this.set(startIndex + 39, FieldFormatter.toInteger4Field((3 == chargePartyType ? 1 : 0)));
    }

    /**
     * Slots start at 30. The ENCODING field maps bearer 2 to 1, bearer 6 to 0, and any other
     * bearer to 2. The PushMessage must supply a non-null content replacer and content type,
     * because both are dereferenced.
     */
    public void setPushMessage(PushMessage pushMesssage, int status, int containerStatus, int pushId) {
        // 在基类记录字段从后顺序记录.
        final int startIndex = NUM_OF_FIELDS - 15;
        // ENCODING：信息编码格式。BIG5如UCS2/UTF16为1、GB2312/GBW为2几KSC5601 为3、Big5 为4
        switch (pushMesssage.getBearer()) {
        case 2:
            this.set(startIndex, FieldFormatter.toInteger2Field(1));
            break;
        case 6:
            this.set(startIndex, FieldFormatter.toInteger2Field(0));
            break;
        default:
            this.set(startIndex, FieldFormatter.toInteger2Field(2));
            break;
        }
        // CONTENTLENGTH：内容长度。单位字节
        this.set(startIndex + 2, FieldFormatter.toInteger4Field(pushMesssage.getPushContentReplacer().getContentDataSize()));
        // TONUM：接收方数目
        this.set(startIndex + 3, FieldFormatter.toInteger4Field(pushMesssage.getNumAddresses()));
        // SRCADDRESS：源地址
        this.set(startIndex + 6, FieldFormatter.toStringField(pushMesssage.getInitiatorAddress(), 16));
        // CONTENTTYPE：内容类型：消息为0，应答消息为1；Wap页面为2；可执行文件为3；其它（待补充）为4等
        final String pushContentType = pushMesssage.getPushContentReplacer().getContentType();
        System.out.println("cdr get contenttype:" + pushContentType);
        // Content types are matched by substring in order: si, then sl, then co, with anything
        // else giving 4. For example, "application/vnd.wap.sic" contains "vnd.wap.si" and yields
        // 0.
        if (pushContentType.indexOf("vnd.wap.si") >= 0) {
            System.out.println("cdr set contenttype:0");

            this.set(startIndex + 8, FieldFormatter.toInteger2Field(0));
        } else if (pushContentType.indexOf("vnd.wap.sl") >= 0) {
            this.set(startIndex + 8, FieldFormatter.toInteger2Field(1));
        } else if (pushContentType.indexOf("vnd.wap.co") >= 0) {
            this.set(startIndex + 8, FieldFormatter.toInteger2Field(2));
        } else {
            System.out.println("cdr set contenttype:4");
            this.set(startIndex + 8, FieldFormatter.toInteger2Field(4));
        }
        // CASTMETHOD：传送方式：发送消息为0，定制广播为1，普遍广播为2
        this.set(startIndex + 9, FieldFormatter.toInteger4Field(pushMesssage.getDeliveryMethod()));
        // SPOWNID：SP编号，以便找到SP的EMail地址（如有）。
        this.set(startIndex + 10, FieldFormatter.toStringField(pushMesssage.getPushId(), 12));
        // BUSINESSTYPE：基于WAP网关的应用业务类型，定义如下：PUSH：0PULL：1Menu：2Bookmark：3Channel：4
        this.set(startIndex + 11, FieldFormatter.toStringField(pushMesssage.getPushContentReplacer().getContentHeader4CDR(), 20));
    }

    /**
     * Slot 34, formatted as a 12-wide string.
     */
    public void setRegionCode(String regionCode) {
        // 在基类记录字段从后顺序记录.
        final int startIndex = NUM_OF_FIELDS - 11;
        // REGIONCODE：手机号码归属地区号
        this.set(startIndex, FieldFormatter.toStringField(regionCode, 12));
    }

    /**
     * Slot 35, formatted as a 12-wide string.
     */
    public void setAccessRegion(String accessRegion) {
        // 在基类记录字段从后顺序记录.
        final int startIndex = NUM_OF_FIELDS - 10;
        // ACCESSREGION：WAP网关所处区域，要求与MMSC/SC所处区域要一致，如北京可为11，上海可为12等。
        this.set(startIndex, FieldFormatter.toStringField(accessRegion, 12));
    }

    public void setWapgwIP(String wapgwIP) {
        // 在基类记录字段从后顺序记录.
        final int startIndex = NUM_OF_FIELDS - 16;
        // Slot 29 holds the gateway IP formatted to width 16; generateCdr passes the address taken
        // from the push handler.
        this.set(startIndex, FieldFormatter.toStringField(wapgwIP, 16));
    }

    /**
     * Set time inteval between eligible push request and time of this log-entry is recorded. So pass
     * time interval if eligible push request passed or else pass -1.
     */
    public void setPushDelay(int waitingTime) {
        // 在基类记录字段从后顺序记录.
        final int startIndex = NUM_OF_FIELDS - 2;
        // 时延
        this.set(startIndex, FieldFormatter.toInteger4Field(waitingTime));
    }

    /**
     * Set CDR status(1-eligible, 2-inconspicuous(CM error), 3-inconspicuous(forbidden push)).
     * 
     * @param status Inconspicuous status code.
     */
    public void setCdrStatus(int status) {
        // 在基类记录字段从后顺序记录.
        final int startIndex = NUM_OF_FIELDS - 1;
        // CDR状态(1-合规, 2-不合规, 3-屏蔽)
        this.set(startIndex, FieldFormatter.toInteger4Field(status));
    }

}
