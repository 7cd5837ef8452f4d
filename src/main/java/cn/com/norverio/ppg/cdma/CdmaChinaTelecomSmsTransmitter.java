/*
 * Sends WAP push content as CDMA SMS. Text goes through the inherited sender. Binary content is
 * joined, cut into parts whose CDMA-encoded form fits in 140 bytes, encoded with CdmaSmsEncoder
 * and submitted per channel. sendBinarySms makes three passes over one list of parts: it splits
 * the data, then stamps the part count and index and encodes each part in place, then sends every
 * part to each channel group chosen by selectChannel. All parts of one push share a message id
 * taken from the encoder's global counter. A counter updated under this object's lock tallies
 * submissions, and toString reports it and resets it.
 */
package cn.com.norverio.ppg.cdma;

import alcatel.tess.hometop.gateways.utils.Bytes;
import alcatel.tess.hometop.gateways.utils.Utils;

import com.caltarex.ppg.util.SmsTransmitter;
import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.sms.SubmitMessage;
import com.caltarex.proxylet.sms.client.SubmitResp;
import com.caltarex.sms.toolkit.Coder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public class CdmaChinaTelecomSmsTransmitter extends SmsTransmitter {
    /**
     * Number of submissions since the last toString call, read and written only inside blocks
     * synchronized on this object.
     */
    private int smsSent;

    public CdmaChinaTelecomSmsTransmitter(ProxyletConfig config) throws Exception {
        super(config);
    }

    /**
     * Sends through the inherited text path, then adds exactly one to the sent count, however many
     * messages that path produced.
     */
    public Transmission sendTextSms(String destinationAddress, String textMessage, String contentType, String priority) throws Exception {
        Transmission trans = super.sendTextSms(destinationAddress, textMessage, contentType, priority);

        synchronized (this) {
            ++this.smsSent;
        }

        return trans;
    }

    /**
     * Returns one Transmission per channel group from selectChannel. Each holds the submit
     * response of every part sent to that group and the channel the client reported after the last
     * part. An empty header and body still yields one part that carries only the prefix bytes.
     */
    public Transmission[] sendBinarySms(byte[] header, int headerLength, byte[] body, int bodyLength, String sourceAddress, String[] destinationAddresses, String contentType, String priority) throws Exception {
        if (this.ctx.isDebugEnabled()) {
            this.ctx.debug("CdmaChinaUnicomSmsTransmitter.sendBinarySms -  Sending SMS PushMessage to " + Arrays.asList(destinationAddresses).toString() + ". contentType = " + contentType + ", priority = " + priority);
        }

        ArrayList parts = new ArrayList();
        // Starts at -1 so the pre-increment in the loop makes the first part number 0.
        int partNumber = -1;
        Bytes temp = new Bytes();
        temp.addByte(header, 0, headerLength);
        temp.addByte(body, 0, bodyLength);
        temp.trim();
        byte[] data = temp.getBytes();
        int dataOffset = 0;
        int dataLength = data.length;
        // One id is used for every part, so they all carry the same message identifier inside
        // their encoded PDU. It is separate from the random reference set on each SubmitMessage
        // later.
        int messageRefNumber = CdmaSmsEncoder.Static.getMessageId();

        do {
            ++partNumber;
            Bytes sms = new Bytes();
            // Three placeholder bytes. Byte 0 stays 0, while bytes 1 and 2 are overwritten with
            // the part count and part index once the total is known.
            sms.addByte((byte) 0);
            sms.addByte((byte) 0);
            sms.addByte((byte) 0);
            int partDataLength;
            // Only the first part gets the port information from the parent class, so its prefix
            // can be longer and it can carry less payload.
            if (partNumber == 0) {
                super.setSmsPorts(contentType, false, sms);
            }

            // Example: with a 3-byte prefix and no alert wrapping, encoding adds 9 bytes, so the
            // first try of 137 payload bytes encodes to 149. The loop steps down one byte at a
            // time until 128 payload bytes encode to exactly 140.
            int maxPartData = 140;
            Bytes temp2 = new Bytes();

            // shrink the payload until its CDMA-encoded form fits into 140 bytes
            do {
                temp2.reset();
                temp2.addByte(sms.getBytes(), 0, sms.getLength());
                // Capped by the remaining data, so a short last part fits on the first try.
                partDataLength = Math.min(dataLength, maxPartData - sms.getLength());
                temp2.addByte(data, dataOffset, partDataLength);
                // Trial encoding of a copy with tracing off, used only to measure the length. The
                // part itself stays raw until its count and index are filled in.
                this.transformCDMA(temp2, false, messageRefNumber, contentType);
                maxPartData--;
            } while (temp2.getLength() > 140);

            // Appends the slice the last trial settled on, since partDataLength keeps that final
            // value after the inner loop.
            sms.addByte(data, dataOffset, partDataLength);
            parts.add(sms);
            dataOffset += partDataLength;
            dataLength -= partDataLength;
        } while (dataLength > 0);

        if (this.ctx.isDebugEnabled()) {
            this.ctx.debug("CdmaChinaUnicomSmsTransmitter:sendBinarySms - sms was divided into " + parts.size() + " parts");
        }

        int smsPartIndex;

        for (smsPartIndex = 0; smsPartIndex < parts.size(); ++smsPartIndex) {
            Bytes smsPart = (Bytes) parts.get(smsPartIndex);
            // The count and index are stored as single bytes in the raw part before encoding, so
            // they end up inside the CDMA user data.
            smsPart.getBytes()[1] = (byte) parts.size();
            smsPart.getBytes()[2] = (byte) smsPartIndex;
            if (this.ctx.isDebugEnabled()) {
                this.ctx.debug(Utils.dumpByteArray("\nCdmaChinaUnicomSmsTransmitter: sms part (" + smsPartIndex + "): ", smsPart.getBytes(), smsPart.getLength()));
            }

            // Replaces the part's contents with its encoded PDU, or with the //WD-prefixed
            // uuencoded form for alert content.
            this.transformCDMA(smsPart, this.ctx.isDebugEnabled(), messageRefNumber, contentType);
            if (this.ctx.isDebugEnabled()) {
                this.ctx.debug(Utils.dumpByteArray("\nCdmaChinaUnicomSmsTransmitter: sms part CDMA (" + smsPartIndex + "): ", smsPart.getBytes(), smsPart.getLength()));
            }
        }

        // Each key is a channel name mapped to an ArrayList of destination addresses, and each
        // entry becomes one Transmission.
        Map map = this.selectChannel(parts.size(), destinationAddresses);
        Iterator it = map.keySet().iterator();
        Transmission[] result = new Transmission[map.size()];
        // Reused here as the index into result, advancing once per channel rather than once per
        // part.
        smsPartIndex = 0;

        while (it.hasNext()) {
            String currentChannel = (String) it.next();
            ArrayList addresses = (ArrayList) map.get(currentChannel);
            String[] destAddresses = new String[addresses.size()];

            for (int addressIndex = 0; addressIndex < addresses.size(); ++addressIndex) {
                destAddresses[addressIndex] = (String) addresses.get(addressIndex);
            }

            if (this.ctx.isDebugEnabled()) {
                this.ctx.debug("CdmaChinaUnicomSmsTransmitter: SMS message is sending to " + addresses.toString() + " using sms channel " + currentChannel);
            }

            // A single address goes through setDestinationAddress, and more than one through
            // setDestinationAddresses.
            boolean multipleDestinations = destAddresses.length > 1;
            SubmitResp[] responses = null;
            String newChannel = currentChannel;

            for (int smsPartNumber = 0; smsPartNumber < parts.size(); ++smsPartNumber) {
                Bytes aPart = (Bytes) parts.get(smsPartNumber);
                SubmitMessage sendMessage = this.smsClient.newSubmitMessage();
                sendMessage.setStatusReportRequest(this.smscDRSupported());
                sendMessage.setDCS(super.getDataEncoding());
                sendMessage.setUserDataHeaderIndicator(false);
                sendMessage.setType(0);
                sendMessage.setMaxPartsToSend(-1);
                // This random reference is per SubmitMessage; the shared message id lives inside
                // the encoded user data.
                sendMessage.setMessageRefNumber(super.getRandomByte());
                if (sourceAddress != null) {
                    sendMessage.setSourceAddress(sourceAddress);
                }

                // Matched after trimming and ignoring case: high maps to 9, medium to 5 and low to
                // 0. Any other value leaves the message's default priority.
                if (priority != null) {
                    if (priority.trim().equalsIgnoreCase("high")) {
                        sendMessage.setPriority(9);
                    } else if (priority.trim().equalsIgnoreCase("medium")) {
                        sendMessage.setPriority(5);
                    } else if (priority.trim().equalsIgnoreCase("low")) {
                        sendMessage.setPriority(0);
                    }
                }

                // Alert content types are tagged Alert, matching the //WD wrapping in
                // transformCDMA; everything else is tagged PPG.
                if (null != contentType && contentType.indexOf("application/vnd.uplanet.alert") != -1) {
                    sendMessage.setAppliName("Alert");
                    sendMessage.setAppliRef("Alert");
                } else {
                    sendMessage.setAppliName("PPG");
                    sendMessage.setAppliRef("PPG");
                }

                aPart.trim();
                // The encoded part travels as a hex string of its bytes.
                sendMessage.setUserData(Coder.bytesToHexString(aPart.getBytes()));
                sendMessage.setConcatenationMethod(1);

                if (!multipleDestinations) {
                    sendMessage.setDestinationAddress(destAddresses[0]);
                } else {
                    sendMessage.setDestinationAddresses(destAddresses);
                }

                if (this.ctx.isDebugEnabled()) {
                    this.ctx.debug("CdmaChinaUnicomSmsTransmitter: adding optional smpp params: " + this.smppOptParams);
                }

                if (this.ctx.isDebugEnabled()) {
                    this.ctx.debug("CdmaChinaUnicomSmsTransmitter: SubmitMessage.getSourceAddress(): " + sendMessage.getSourceAddress());
                }

                // A null channel key leaves the choice to the client. The channel it reports back
                // after each submit is kept in newChannel.
                if (currentChannel != null) {
                    sendMessage.setChannel(currentChannel);
                }

                SubmitResp[] partResponses = this.smsClient.sendSubmit(sendMessage);
                newChannel = sendMessage.getChannel();
                synchronized (this) {
                    ++this.smsSent;
                }

                // Only the first response of each submit is kept, at the part's index. If every
                // submit returns null, the Transmission carries a null array.
                if (partResponses != null) {
                    if (responses == null) {
                        responses = new SubmitResp[parts.size()];
                    }

                    responses[smsPartNumber] = partResponses[0];
                }
            }

            if (this.ctx.isDebugEnabled()) {
                this.ctx.debug("CdmaChinaUnicomSmsTransmitter: SMS message sented to " + addresses.toString());
            }

            result[smsPartIndex] = new Transmission(responses, newChannel);
            result[smsPartIndex].setDestinationAddresses(destAddresses);
            ++smsPartIndex;
        }

        return result;
    }

    /**
     * Reports the count since the previous call and resets it to zero, so each call shows only new
     * submissions.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("sms sent:");
        synchronized (this) {
            int temp = 0;
            synchronized (this) {
                temp = this.smsSent;
                this.smsSent = 0;
            }

            sb.append(temp);
            return sb.toString();
        }
    }

    /**
     * Encodes the trimmed bytes as a CDMA PDU with the given message id and writes the result back
     * into data, so the same Bytes object goes in and out. For alert content types the PDU is
     * uuencoded and prefixed with //WD, and those text bytes replace the binary PDU.
     */
    private void transformCDMA(Bytes data, boolean trace, int messageRefNumber, String contentType) {
        data.trim();
        byte[] encodedPdu = CdmaSmsEncoder.Static.encode(data.getBytes(), messageRefNumber);
        if (trace) {
            this.ctx.debug(Utils.dumpByteArray("\nPushSender: transformed sms into CDMA: ", encodedPdu));
        }

        if (null != contentType && contentType.indexOf("application/vnd.uplanet.alert") != -1) {
            String encodedPduStr = alcatel.tess.hometop.gateways.utils.Coder.uuencode(encodedPdu);
            StringBuffer buffer = new StringBuffer();
            buffer.append('/');
            buffer.append('/');
            buffer.append('W');
            buffer.append('D');
            buffer.append(encodedPduStr);
            encodedPdu = buffer.toString().getBytes();
        }

        data.reset(encodedPdu, encodedPdu.length);
    }

    /**
     * Prints the last nine digits of the current time in milliseconds.
     */
    public static void main(String[] args) {
        String temp = "" + System.currentTimeMillis();
        String num = temp.substring(temp.length() - 9, temp.length());
        System.out.println(num);
    }
}
