/*
 * Compile-time boolean switches; code guarded by them is fixed when the app is built.
 */
package com.garsalix.edu.kindergartenv2.comm;

public final class Flags {
	public static final boolean DEBUG = true;
	public static final boolean ENABLE_DB_PERSISTENCE = true;
	public static final boolean USE_INTERNAL_DECODER = false;
	/**
	 * Enable global exception tracking
	 */
	public static final boolean ENABLE_BUG_TRACKING = false;

}
