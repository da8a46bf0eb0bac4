/*
 * Holds the state of one screen capture: its ScreenCapture source, a readiness flag, a scale,
 * bounds and image bytes. A new instance starts not ready, at scale 1.0.
 */
package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class CaptureData {
	final ScreenCapture screenCapture;
	public boolean ready;
	public double scale;
	public Rect bounds;
	public ByteArrayOutputStream imageBuffer;

	public CaptureData(ScreenCapture screenCapture) {
		this.screenCapture = screenCapture;
		this.ready = false;
		this.scale = 1.0d;
	}

	public static boolean flag = false;
}
