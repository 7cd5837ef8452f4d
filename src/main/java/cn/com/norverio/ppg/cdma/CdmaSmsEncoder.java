/*
 * Builds CDMA SMS bearer-data bytes for a binary payload: a message-identifier subparameter
 * followed by a user-data subparameter whose payload is shifted by three bits. The Static holder
 * shares one encoder and a wrapping 16-bit message id counter across callers.
 */
package cn.com.norverio.ppg.cdma;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class CdmaSmsEncoder {
    public CdmaSmsEncoder() {
    }

    /**
     * The output is always 9 bytes longer than the input: 5 bytes for the identifier and 4 for the
     * user-data head.
     */
    public byte[] encode(byte[] data, int messageId) {
        byte[] messageIdentifier = this.subparameterMessageIdentifier(messageId);
        byte[] userData = this.subparameterUserData(data);
        byte[] pdu = new byte[messageIdentifier.length + userData.length];
        System.arraycopy(messageIdentifier, 0, pdu, 0, messageIdentifier.length);
        System.arraycopy(userData, 0, pdu, messageIdentifier.length, userData.length);
        return pdu;
    }

    public byte[] subparameterUserData(byte[] data) {
        // Byte 0 is subparameter id 1 and byte 1 is the length of what follows. For a length below
        // 256, byte 2 holds the top 3 bits of the 8-bit count in its low bits, and byte 3 holds
        // the low 5 bits in its top bits. For example, 50 bytes gives 0x01 and 0x90.
        byte[] userData = new byte[4 + data.length];
        userData[0] = 1;
        userData[1] = (byte) (userData.length - 2);
        userData[2] = (byte) (data.length >> 5);
        userData[3] = (byte) (data.length << 3 & 255);

        // each data byte is shifted by 3 bits, spreading it over two output bytes
        for (int i = 0; i < data.length; ++i) {
            // The top 3 bits of each data byte fill the free low bits of the previous output byte,
            // so the last output byte ends with 3 zero bits.
            userData[4 + i - 1] |= (byte) (data[i] >> 5 & 7);
            userData[4 + i] = (byte) (data[i] << 3 & 248);
        }

        return userData;
    }

    public byte[] subparameterMessageIdentifier(int messageId) {
        // Byte 0 is subparameter id 0 and byte 1 is the length 3. The 16-bit id fills the low
        // nibble of byte 2, all of byte 3 and the high nibble of byte 4, so id 0x1234 gives 01 23
        // 40. The low nibble of byte 4 adds userAckReq, here 0.
        byte[] msgIdentifier = new byte[5];
        byte userAckReq = 0;
        msgIdentifier[0] = 0;
        msgIdentifier[1] = 3;
        msgIdentifier[2] = (byte) (messageId >> 12);
        msgIdentifier[3] = (byte) (messageId >> 4 & 255);
        msgIdentifier[4] = (byte) ((messageId << 4 & 255) + userAckReq);
        return msgIdentifier;
    }

    /**
     * Test driver: encodes the bytes of the file named by the first argument, or the built-in
     * sample, and prints the PDU in hex.
     */
    public static void main(String[] args) throws IOException {
        byte[] buffer = null;
        if (args.length > 0) {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            FileInputStream file = new FileInputStream(args[0]);

            int count;
            while ((count = file.read()) != -1) {
                result.write(count);
            }

            buffer = result.toByteArray();
        } else {
            buffer = new byte[]{0, 1, 0, 35, -16, 11, -124, 104, 6, 8, 3, -82, -127, -125, -115, -96, -76, -124, 1, 5, 3, 5, 32, 63, 63, 32, 0, 69, -58, 13, 3, 111, 112, 101, 110, 119, 97, 118, 101, 46, 99, 111, 109, 0, 7, 1, -125, 0, 1, 1};
        }

        byte[] pdu = Static.encode(buffer, Static.getMessageId());

        for (int i = 0; i < pdu.length; ++i) {
            int b = pdu[i] & 255;
            System.out.print(Integer.toHexString(b) + " ");
        }

    }

    public static class Static {
        private static final CdmaSmsEncoder singleton = new CdmaSmsEncoder();
        static int messageId = 0;

        /**
         * Increments under the singleton's lock, so concurrent callers get distinct values until
         * the counter wraps. After 65535 the next value is 0, then 1.
         */
        public static int getMessageId() {
            synchronized (singleton) {
                messageId++;
                if (messageId == 65536) {
                    messageId = 0;
                }

                return messageId;
            }
        }

        public static byte[] encode(byte[] data, int messageId) {
            return singleton.encode(data, messageId);
        }
    }
}
