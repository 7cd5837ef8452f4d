// Stand-in for the gateway utilities' Recyclable: an object an ObjectPool hands out again.
package alcatel.tess.hometop.gateways.utils;

public interface Recyclable {
	void recycled();

	boolean isValid();
}
