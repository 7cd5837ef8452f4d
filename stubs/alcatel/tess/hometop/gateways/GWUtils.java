// Stand-in for the gateway's GWUtils: the name of the header the engine sets to "http" or "https".
package alcatel.tess.hometop.gateways;

public class GWUtils {
	public static String getProtocolHeaderName() {
		return "X-Protocol";
	}
}
