package com.galnovan;

/**
 * a set of constants of the system
 */
public interface JGISConsts {

	public final static String START_MAP_NAME = "startMapName";
	
	public final static String SHOW_MOUSE_LL_KEY = "showMouseLocLL";
	
	public final static String SHOW_EE_KEY = "showEngleEye";
	
}
