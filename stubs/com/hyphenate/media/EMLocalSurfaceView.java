/*
 * 替身(stand-in):环信视频通话的画面控件。替身不传音视频,这里只是一个空的 SurfaceView。
 */
package com.hyphenate.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A plain empty SurfaceView that never shows call video.
 */
public class EMLocalSurfaceView extends SurfaceView {

	public EMLocalSurfaceView(Context context) {
		super(context);
	}

	public EMLocalSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
