// Stand-in for the gateway Tracer: writes notice lines to standard output.
package alcatel.tess.hometop.gateways.tracer;

public class Tracer {
	private String name;
	private boolean autoFlush = true;
	private boolean header = true;

	public Tracer(String name) {
		this.name = name;
	}

	public void setAutoFlush(boolean autoFlush) {
		this.autoFlush = autoFlush;
	}

	public void insertHeader(boolean header) {
		this.header = header;
	}

	public synchronized void logNotice(String line) {
		System.out.println(header ? name + " " + line : line);
		if (autoFlush) {
			System.out.flush();
		}
	}
}
