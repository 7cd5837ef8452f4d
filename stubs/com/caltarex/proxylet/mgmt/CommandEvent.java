// Stand-in for the proxylet engine's CommandEvent: a management command (type only).
package com.caltarex.proxylet.mgmt;

public class CommandEvent {
}
