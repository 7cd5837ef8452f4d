/*
 * Feeds WAP_SP_INFO records to Handler and reads the result back through PushInitiatorManager
 * under the key "CT.PI." plus the PI id. handle's first argument selects the operation: 1 adds, 2
 * modifies, 3 deletes, and 4 is rejected. Each test points dbase.root at its own temporary
 * directory before any initiator is stored.
 */
package cn.com.norverio.ppg.uniconf;

import static org.junit.jupiter.api.Assertions.*;

import cn.com.norverio.ppg.util.PushInitiatorManager;
import cn.com.norverio.wapgw.custom.ct.uniconf.wapspinfo.WAP_SP_INFO;
import com.caltarex.ppg.dtd.Initiator;
import java.io.File;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class HandlerTest {
	@TempDir
	File dir;
	Handler h = new Handler();

	@BeforeEach
	void setUp() {
		System.setProperty("dbase.root", dir.getPath());
	}

	/** f=1: group, method 0, confirmed, enabled, via SAG; f=0 the opposite. */
	static WAP_SP_INFO sp(String id, int f) {
		WAP_SP_INFO s = new WAP_SP_INFO();
		s.setPiID(id);
		s.setPassword("secret");
		s.setPiIP("127.0.0.1");
		s.setIsGroup(f);
		s.setMaxReceiver(100);
		s.setMaxVolumn(10000);
		s.setMaxNumber(20);
		s.setPushPriority(2);
		s.setPushMethod(1 - f);
		s.setConfirmedPush(f);
		s.setUnconfirmedPush(1 - f);
		s.setIsInBWL(f);
		s.setSpAccessSag(1 - f);
		s.setSagId("SAG01");
		s.setCreateTime("20261210120000");
		return s;
	}

	static Initiator get(String id) throws Exception {
		return new PushInitiatorManager().get("CT.PI." + id);
	}

	@Test
	void addModifyDelete() throws Exception {
		h.handle(1, sp("1001", 1));
		Initiator pi = get("1001");
		assertEquals("1001", pi.getAccount());
		assertEquals("secret", pi.getPassword());
		assertEquals("127.0.0.1", pi.getAddress());
		assertTrue(pi.isMultiReceiverAllowed());
		assertEquals(100, pi.getMaxReceiver());
		assertEquals(10000, pi.getVolumeLimit());
		assertEquals(20, pi.getRequestRateLimit());
		assertEquals(2, pi.getMaxPriority());
		assertTrue(pi.isEnabled());
		assertEquals("SAG01", pi.getForwardedGateway());
		assertEquals("20261210120000", pi.getCreateTime());
		WAP_SP_INFO s = sp("1001", 1);
		s.setPassword("new");
		h.handle(2, s);
		assertEquals("new", get("1001").getPassword());
		h.handle(3, s);
		// After a delete, get returns null rather than throwing.
		assertNull(get("1001"));
	}

	@Test
	void flagRules() throws Exception {
		h.handle(1, sp("a", 1));
		h.handle(1, sp("b", 0));
		Initiator a = get("a");
		Initiator b = get("b");
		for (int i = 0; i < 17; i++) {
			// Among bearers 0 to 16, push method 0 allows only 2 and 14, and method 1 allows every
			// other one.
			assertEquals(i == 2 || i == 14, a.isBearerAllowed(i), "method 0 bearer " + i);
			assertEquals(i != 2 && i != 14, b.isBearerAllowed(i), "method 1 bearer " + i);
		}
		// A confirmed-only PI allows delivery method 0 and not 2, and an unconfirmed-only PI
		// allows the reverse.
		assertTrue(a.isDeliveryMethodAllowed(0));
		assertFalse(a.isDeliveryMethodAllowed(2));
		assertFalse(b.isDeliveryMethodAllowed(0));
		assertTrue(b.isDeliveryMethodAllowed(2));
		assertTrue(a.isForwardedRequired());
		assertFalse(b.isForwardedRequired());
		assertFalse(b.isMultiReceiverAllowed());
		assertFalse(b.isEnabled());
	}

	@Test
	void refusesWrongOps() throws Exception {
		h.handle(1, sp("1001", 1));
		WAP_SP_INFO s = sp("1001", 1);
		s.setPassword("other");
		int[] ops = { 1, 2, 3, 4 };
		// Each case should fail: adding an id that exists, modifying or deleting an id that does
		// not exist, and op 4 whatever the id.
		String[] ids = { "1001", "none", "none", "1001" };
		for (int i = 0; i < ops.length; i++) {
			s.setPiID(ids[i]);
			try {
				h.handle(ops[i], s);
				// fail throws an AssertionError, which is not an Exception, so neither catch hides
				// a call that wrongly succeeded.
				fail("opType " + ops[i] + " on " + ids[i]);
			} catch (UnsupportedOperationException e) {
				assertEquals(4, ops[i]);
			} catch (Exception e) {
				assertTrue(ops[i] < 4);
			}
		}
		// The refused modify must not have stored the password "other".
		assertEquals("secret", get("1001").getPassword());
	}
}
