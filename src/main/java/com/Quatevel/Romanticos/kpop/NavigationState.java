package com.Quatevel.Romanticos.kpop;

/**
 * Navigation state shared by the screens; a dashboard launch resets it.
 */
public class NavigationState {
	public static boolean enabled;
	public static int count;
}
