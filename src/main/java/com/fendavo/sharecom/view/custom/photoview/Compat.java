/*
 * Runs a runnable on the view after about one 60 fps frame, which integer division makes 16 ms.
 */
package com.fendavo.sharecom.view.custom.photoview;

import android.view.View;

public class Compat {

	private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

	public static void postOnAnimation(View view, Runnable runnable) {
		view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
	}
}
