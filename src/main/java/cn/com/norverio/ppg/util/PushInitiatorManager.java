package cn.com.norverio.ppg.util;

import com.caltarex.dbase.api.DbaseException;
import com.caltarex.dbase.api.DbaseLibSafe;
import com.caltarex.ppg.dtd.Initiator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the PPG's push initiators in the database, keyed by the initiator's id.
 */
public class PushInitiatorManager {

	/** The database table of the push initiators. */
	public static final int PI_TABLE = 254;

	public void create(Initiator pi) throws Exception {
		store(pi, false);
	}

	public void update(Initiator pi) throws Exception {
		store(pi, true);
	}

	public void delete(String id) throws Exception {
		DbaseLibSafe db = open();
		try {
			byte[] key = id.getBytes("UTF-8");
			if (!db.check(key)) {
				throw new DbaseException("No such push initiator: " + id);
			}
			db.remove(key);
		} finally {
			db.close();
		}
	}

	/**
	 * The push initiator of that id, or null when there is none.
	 */
	public Initiator get(String id) throws Exception {
		DbaseLibSafe db = open();
		try {
			byte[] key = id.getBytes("UTF-8");
			if (!db.check(key)) {
				return null;
			}
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(db.get(key)));
			try {
				return (Initiator) in.readObject();
			} finally {
				in.close();
			}
		} finally {
			db.close();
		}
	}

	/**
	 * Writes the initiator, which must already be there for an update and not for a create.
	 */
	private void store(Initiator pi, boolean update) throws Exception {
		DbaseLibSafe db = open();
		try {
			byte[] key = pi.getId().getBytes("UTF-8");
			if (db.check(key) != update) {
				throw new DbaseException(update ? "No such push initiator: " + pi.getId()
						: "Push initiator already exists: " + pi.getId());
			}
			db.forceUpdate(key, serialize(pi), 0);
		} finally {
			db.close();
		}
	}

	private DbaseLibSafe open() throws DbaseException {
		DbaseLibSafe db = new DbaseLibSafe(PI_TABLE);
		db.connect();
		return db;
	}

	private byte[] serialize(Initiator pi) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(pi);
		out.close();
		return bytes.toByteArray();
	}
}
