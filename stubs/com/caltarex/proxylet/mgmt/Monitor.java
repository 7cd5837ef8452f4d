// Stand-in for the proxylet engine's Monitor: a management monitor (type only).
package com.caltarex.proxylet.mgmt;

public class Monitor {
}
