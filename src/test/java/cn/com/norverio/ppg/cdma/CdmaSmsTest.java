/*
 * Tests CdmaChinaTelecomSmsTransmitter by sending through the SmsClient it holds and then taking
 * each submitted message apart byte by byte. A send builds a datagram of three header bytes and a
 * numbered body, and the transmitter sends it as one or more PDUs of at most 140 bytes. joined()
 * undoes the hex text, the optional uuencoding and the bit packing, then rebuilds the datagram so
 * it can be compared with the input. The shared channels field lets a test fix the
 * channel-to-destinations map through the overridden selectChannel. main() applies the same
 * unpacking to what CdmaSmsEncoder.main prints.
 */
package cn.com.norverio.ppg.cdma;

import static org.junit.jupiter.api.Assertions.*;

import com.caltarex.ppg.util.SmsTransmitter.Transmission;
import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.sms.SubmitMessage;
import com.caltarex.proxylet.sms.client.SmsClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CdmaSmsTest {
	static final String SI = "text/vnd.wap.si";
	static final String[] ONE = { "8613312345678" };
	SmsClient client;
	Map channels;
	CdmaChinaTelecomSmsTransmitter tx;

	@BeforeEach
	void setUp() throws Exception {
		Properties p = new Properties();
		p.setProperty("sms.channel", "ct");
		p.setProperty("sms.dcs", "245");
		// Only sms.channel and sms.dcs are set, and the tests expect them back as the channel name
		// "ct" and DCS 245 on each submit.
		tx = new CdmaChinaTelecomSmsTransmitter(new ProxyletConfig(p)) {
			{
				// The instance initializer runs after the superclass constructor, so smsClient is
				// already set and the test keeps it to read getSent().
				client = smsClient;
			}

			public Map selectChannel(int n, String[] d) {
				// With channels left null the transmitter picks the channel itself;
				// destinationsPerChannel sets it so the transmitter splits the destinations by
				// channel.
				return channels == null ? super.selectChannel(n, d) : channels;
			}
		};
	}

	// header 1 6 0, then the body: byte i is i*7
	static byte[] data(int n) {
		// d[2] stays 0, so every datagram starts 1, 6, 0, and from byte 3 on the value depends on
		// the index, so a lost, repeated or reordered byte shows up in the comparison.
		byte[] d = new byte[n];
		d[0] = 1;
		d[1] = 6;
		for (int i = 3; i < n; i++)
			d[i] = (byte) (i * 7);
		return d;
	}

	Transmission[] send(String ct, int n, String src, String prio, String[] to) throws Exception {
		// The transmitter is given n as the body length, and the joined datagrams must equal the
		// first n+3 bytes (three header bytes plus n body bytes); for n=20 the tests compare with
		// data(23).
		byte[] d = data(n + 4);
		return tx.sendBinarySms(d, 3, Arrays.copyOfRange(d, 3, n + 4), n, src, to, ct, prio);
	}

	SubmitMessage sent(int i) {
		return (SubmitMessage) client.getSent().get(i);
	}

	// undoes CdmaSmsEncoder.encode: the WDP datagram of the PDU
	static byte[] wdp(byte[] p) {
		// The first seven PDU bytes must match this fixed prefix, which holds the encoder's
		// current messageId split over three bytes and, in the last byte, the PDU length minus 7.
		int id = CdmaSmsEncoder.Static.messageId;
		assertArrayEquals(new byte[] { 0, 3, (byte) (id >> 12), (byte) (id >> 4), (byte) (id << 4), 1,
				(byte) (p.length - 7) }, Arrays.copyOf(p, 7));
		// A 13-bit count taken from all of byte 7 and the top five bits of byte 8; for example
		// bytes 0x04 and 0x18 give 4<<5 | 3 = 131, and the PDU must then be 131+9 bytes long.
		int n = (p[7] & 255) << 5 | (p[8] & 255) >> 3;
		assertEquals(p.length - 9, n);
		byte[] d = new byte[n];
		for (int i = 0; i < n; i++)
			d[i] = (byte) ((p[8 + i] & 7) << 5 | (p[9 + i] & 255) >> 3);
		return d;
	}

	static byte[] uudecode(String s) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		String[] l = s.split("\n");
		for (int i = 0; i < l.length; i++) {
			// The first character of each line gives the number of decoded bytes on that line.
			// Byte j is read from characters k and k+1 of its four-character group, with a shift
			// that depends on j%3; for j=4, k=6 and r=1, so the byte is c6<<4 | c7>>2.
			for (int j = 0; j < (l[i].charAt(0) - 32 & 63); j++) {
				int k = 1 + j / 3 * 4 + j % 3, r = j % 3;
				o.write((l[i].charAt(k) - 32 & 63) << 2 + 2 * r | (l[i].charAt(k + 1) - 32 & 63) >> 4 - 2 * r);
			}
		}
		return o.toByteArray();
	}

	// checks each sent part and joins the data of the datagrams
	byte[] joined(boolean wd) {
		int n = client.getSent().size();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (int i = 0; i < n; i++) {
			// The user data is hex text, two characters per byte, so 280 characters make a
			// 140-byte PDU.
			byte[] p = new byte[sent(i).getUserData().length() / 2];
			for (int j = 0; j < p.length; j++)
				p[j] = (byte) Integer.parseInt(sent(i).getUserData().substring(2 * j, 2 * j + 2), 16);
			assertTrue(p.length <= 140);
			if (wd) {
				// In WD mode each PDU is text starting "//WD" followed by uuencoded lines, and
				// these are decoded before the bit unpacking.
				String s = new String(p);
				assertTrue(s.startsWith("//WD"));
				p = uudecode(s.substring(4));
			}
			byte[] d = wdp(p);
			// The first part's datagram starts with seven fixed bytes and each later part with
			// three. Bytes 1 and 2 must equal the number of parts and the part's index, and only
			// the bytes after that prefix are joined.
			int k = i == 0 ? 7 : 3;
			assertArrayEquals(Arrays.copyOf(new byte[] { 0, (byte) n, (byte) i, 0x23, (byte) 0xf0, 0x0b, (byte) 0x84 },
					k), Arrays.copyOf(d, k));
			o.write(d, k, d.length - k);
		}
		return o.toByteArray();
	}

	@Test
	void sendBinarySmsOnePart() throws Exception {
		Transmission[] t = send(SI, 20, null, "high", ONE);
		// A 20-byte body gives a datagram of 23 bytes, and the whole datagram fits in one part.
		assertArrayEquals(data(23), joined(false));
		assertEquals(1, t.length);
		assertEquals("ct", t[0].getChannel());
		assertArrayEquals(ONE, t[0].getDestinationAddresses());
		assertEquals(ONE[0], t[0].getResponses()[0].getDestination());
		assertArrayEquals(ONE, sent(0).getDestinationAddresses());
		assertEquals(245, sent(0).getDCS());
	}

	static byte[] main(String[] args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// Output printed by the encoder is captured here, and the finally block puts System.out
		// back even when main throws, as it does for a missing file.
		System.setOut(new PrintStream(o));
		try {
			CdmaSmsEncoder.main(args);
		} finally {
			System.setOut(out);
		}
		String[] s = o.toString().trim().split(" ");
		byte[] p = new byte[s.length];
		for (int i = 0; i < s.length; i++)
			p[i] = (byte) Integer.parseInt(s[i], 16);
		return wdp(p);
	}

	@Test
	void encoderMainPrintsPdu(@TempDir File dir) throws Exception {
		File f = new File(dir, "in");
		Files.write(f.toPath(), data(100));
		// When given a file, the encoder prints the PDU of the file's bytes. Without arguments it
		// uses its own 50-byte datagram.
		assertArrayEquals(data(100), main(new String[] { f.getPath() }));
		byte[] d = main(new String[0]);
		assertEquals(50, d.length);
		assertArrayEquals(new byte[] { 0, 1, 0, 0x23, (byte) 0xf0, 0x0b, (byte) 0x84 }, Arrays.copyOf(d, 7));
		try {
			main(new String[] { new File(dir, "none").getPath() });
			fail("no file");
		} catch (IOException e) {
		}
	}

	@Test
	void longPushSplitsInto140ByteParts() throws Exception {
		// Each later part holds 140-9-3 = 128 datagram bytes and the first part 140-9-7 = 124, so
		// 403 bytes need 124+128+128+23, which is four parts.
		Transmission[] t = send(SI, 400, null, null, ONE);
		assertArrayEquals(data(403), joined(false));
		assertEquals(4, client.getSent().size());
		assertEquals(4, t[0].getResponses().length);
		client.getSent().clear();
		// 121 body bytes give a 124-byte datagram, plus 7 header bytes is 131, plus 9 PDU bytes is
		// exactly 140, so the push still fits in one part.
		send(SI, 121, null, null, ONE);
		assertEquals(1, client.getSent().size());
		assertEquals(280, sent(0).getUserData().length());
	}

	@Test
	void upAlertGoesAsUuencodedWD() throws Exception {
		// The uplanet alert type switches the transmitter to WD text, and the base64-like growth
		// of uuencoding spreads 203 bytes over three parts.
		send("application/vnd.uplanet.alert", 200, null, null, ONE);
		assertArrayEquals(data(203), joined(true));
		assertEquals(3, client.getSent().size());
		assertEquals("Alert", sent(0).getAppliName());
		assertEquals("Alert", sent(0).getAppliRef());
	}

	@Test
	void destinationsPerChannel() throws Exception {
		String[] ab = { "a", "b" };
		// LinkedHashMap keeps the insertion order, so the transmissions and the submits come out
		// as c1 and then c2.
		channels = new LinkedHashMap();
		channels.put("c1", new ArrayList(Arrays.asList(ab)));
		channels.put("c2", new ArrayList(Arrays.asList(new String[] { "c" })));
		Transmission[] t = send(SI, 10, null, null, new String[] { "a", "b", "c" });
		assertEquals(2, t.length);
		assertEquals("c1", t[0].getChannel());
		assertArrayEquals(ab, t[0].getDestinationAddresses());
		assertArrayEquals(new String[] { "c" }, t[1].getDestinationAddresses());
		assertEquals("c", t[1].getResponses()[0].getDestination());
		assertArrayEquals(ab, sent(0).getDestinationAddresses());
		assertEquals("c2", sent(1).getChannel());
		assertEquals(2, client.getSent().size());
	}

	@Test
	void priorityAppliAndSource() throws Exception {
		// " High " is expected to map to 9 despite its spaces and capital letter. A null priority
		// gives the same value as "low", and a null content type still sends under the PPG
		// application name.
		String[] pr = { " High ", "medium", "low", null };
		int[] want = { 9, 5, 0, 0 };
		for (int i = 0; i < 4; i++) {
			send(i == 1 ? null : SI, 10, i == 0 ? "10659" : null, pr[i], ONE);
			assertEquals(want[i], sent(i).getPriority());
			assertEquals("PPG", sent(i).getAppliName());
			assertEquals("PPG", sent(i).getAppliRef());
			assertEquals(i == 0 ? "10659" : null, sent(i).getSourceAddress());
		}
	}

	@Test
	void countAndReset() throws Exception {
		// 200 body bytes need two parts, and both go to "a" and "b" in one submit each, so the
		// text SMS that follows is submit index 2.
		send(SI, 200, null, null, new String[] { "a", "b" });
		Transmission t = tx.sendTextSms("a", "hi", "text/plain", "low");
		assertEquals("hi", sent(2).getUserData());
		assertEquals("a", t.getResponses()[0].getDestination());
		// toString reports the number of submits since the last call and then resets it, so the
		// second call shows 0.
		assertEquals("sms sent:3", tx.toString());
		assertEquals("sms sent:0", tx.toString());
	}
}
