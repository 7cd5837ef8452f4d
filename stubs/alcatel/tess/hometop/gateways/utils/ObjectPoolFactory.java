// Stand-in for the gateway utilities' ObjectPoolFactory: makes new instances for an ObjectPool.
package alcatel.tess.hometop.gateways.utils;

public interface ObjectPoolFactory {
	Recyclable newInstance();
}
