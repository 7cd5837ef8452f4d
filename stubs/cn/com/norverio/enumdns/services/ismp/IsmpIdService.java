// Stand-in for the ENUM ISMP-id service: the server id of the longest number prefix in EnumClient's table.
package cn.com.norverio.enumdns.services.ismp;

import cn.com.norverio.enumdns.EnumClient;
import cn.com.norverio.enumdns.EnumException;

import java.util.Properties;

public class IsmpIdService {
	private static final IsmpIdService instance = new IsmpIdService();

	public static IsmpIdService getInstance() {
		return instance;
	}

	public String query(String number) throws EnumException {
		Properties table = EnumClient.getInstance().getTable();
		if (table == null) {
			throw new EnumException("No ENUM table loaded (system property enum.ismp.table)");
		}
		if (number != null) {
			for (int len = number.length(); len > 0; len--) {
				String serverId = table.getProperty(number.substring(0, len));
				if (serverId != null) {
					return serverId.trim();
				}
			}
		}
		throw new EnumException("No ISMP server id for " + number);
	}
}
