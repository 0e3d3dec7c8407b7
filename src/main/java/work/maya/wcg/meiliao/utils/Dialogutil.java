/*
 * Shows at most one non-cancelable loading dialog per instance. Showing again first dismisses the
 * earlier dialog, and cancelling when nothing is shown only clears the field.
 */
package work.maya.wcg.meiliao.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中的圆形进度框
 */
public class Dialogutil {
	private ProgressDialog dialog;

	public void showRoundProcessDialog(Context context) {
		cancleRoundProcessDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.setCancelable(false);
		dialog.show();
	}

	public void cancleRoundProcessDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
