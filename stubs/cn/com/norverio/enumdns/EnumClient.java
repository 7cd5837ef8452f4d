// Stand-in for the ENUM DNS client: loads a prefix=serverId table from the file named by system property "enum.ismp.table".
package cn.com.norverio.enumdns;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class EnumClient {
	private static final EnumClient instance = new EnumClient();

	private Properties table;

	public static EnumClient getInstance() {
		return instance;
	}

	public synchronized void init() throws Exception {
		String file = System.getProperty("enum.ismp.table");
		if (file == null) {
			table = null;
			return;
		}
		Properties props = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			props.load(in);
		} finally {
			in.close();
		}
		table = props;
	}

	/** The loaded table, or null when no file was named. */
	public synchronized Properties getTable() {
		return table;
	}
}
