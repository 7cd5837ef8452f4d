// Stand-in for the gateway utilities' ObjectPool: reuses released Recyclables, makes new ones through its factory.
package alcatel.tess.hometop.gateways.utils;

import java.util.ArrayList;

public class ObjectPool {
	private ObjectPoolFactory factory;
	private int max;
	private int out = 0;
	private ArrayList idle = new ArrayList();

	public ObjectPool(ObjectPoolFactory factory) {
		this(factory, 0);
	}

	/**
	 * @param max most instances out at once; 0 or less for no limit
	 */
	public ObjectPool(ObjectPoolFactory factory, int max) {
		this.factory = factory;
		this.max = max;
	}

	/**
	 * An idle valid instance, else a new one; null when max are out or the factory fails.
	 */
	public synchronized Recyclable acquire() {
		while (idle.size() > 0) {
			Recyclable r = (Recyclable) idle.remove(idle.size() - 1);
			if (r.isValid()) {
				out++;
				return r;
			}
		}
		if (max > 0 && out >= max)
			return null;
		Recyclable r;
		try {
			r = factory.newInstance();
		} catch (RuntimeException e) {
			return null;
		}
		if (r != null)
			out++;
		return r;
	}

	public synchronized void release(Recyclable r) {
		r.recycled();
		idle.add(r);
		if (out > 0)
			out--;
	}
}
