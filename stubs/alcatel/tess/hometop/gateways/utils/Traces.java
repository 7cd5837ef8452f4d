// Stand-in for the gateway's shared tracers: the default log and the CDR log ("connect").
package alcatel.tess.hometop.gateways.utils;

import alcatel.tess.hometop.gateways.tracer.Tracer;

public class Traces {
	public static final Tracer def = new Tracer("def");
	public static final Tracer connect = new Tracer("connect");
}
