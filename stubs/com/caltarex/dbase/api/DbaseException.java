// Stand-in for the host database's DbaseException.
package com.caltarex.dbase.api;

public class DbaseException extends Exception {
	public DbaseException(String msg) {
		super(msg);
	}
}
