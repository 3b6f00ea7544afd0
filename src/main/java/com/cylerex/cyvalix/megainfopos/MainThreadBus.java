/*
 * Otto Bus whose post always reaches subscribers on the main thread: a post made on the main
 * looper is delivered at once, and any other is queued on a main-looper Handler.
 */
package com.cylerex.cyvalix.megainfopos;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * A Bus that delivers every event on the main thread, whichever thread posts it.
 */
public class MainThreadBus extends Bus {
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void post(final Object event) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.post(event);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					MainThreadBus.super.post(event);
				}
			});
		}
	}
}
