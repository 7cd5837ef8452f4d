// Stand-in for the ISMAP message serializer: plain Java serialization of AAAMessage objects.
package cn.com.norverio.ismap.pdu;

import alcatel.tess.hometop.gateways.tracer.Tracer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class AAAMessageSerializer {

	/** The message as bytes, or null (logged to the tracer) when it can't be written. */
	public static byte[] serialize(AAAMessage msg, Tracer tracer) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(msg);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			tracer.logNotice("AAAMessageSerializer.serialize - failed to serialize " + msg + ": " + e);
			return null;
		}
	}

	/** The message read from the bytes, or null (logged to the tracer) when they don't read back. */
	public static AAAMessage deSerialize(byte[] data, int off, int len, Tracer tracer) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data, off, len));
			try {
				return (AAAMessage) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			tracer.logNotice("AAAMessageSerializer.deSerialize - failed to read an ISMAP message: " + e);
			return null;
		}
	}
}
