/*
 * 替身(stand-in):爱贝支付 SDK。不连支付平台,不收钱:
 * 每次 startPay 都在主线程回调 PAY_CANCEL(未支付);
 * 只有测试自己调用 answerPaidOnceForTest() 后,下一次 startPay 回调 PAY_SUCCESS(仅回调,不通知后台)。
 */
package com.iapppay.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {
	public static final int PAY_SUCCESS = 0;
	public static final int PAY_CANCEL = 2;
	private static boolean paidonce = false;

	/**
	 * 替身不连支付平台,无需初始化
	 */
	public static void init(Activity activity, int screenType, String appid) {
	}

	/**
	 * No payment screen opens and nothing is charged, unlike the real SDK, which shows its payment
	 * UI.
	 */
	public static void startPay(Activity activity, String transData, final IPayResultCallback callback) {
		final boolean paid;
		synchronized (IAppPay.class) {
			paid = paidonce;
			paidonce = false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid) {
					callback.onPayResult(PAY_SUCCESS, null, "支付成功");
				} else {
					callback.onPayResult(PAY_CANCEL, null, "支付已取消");
				}
			}
		});
	}

	/**
	 * 仅供测试:下一次 startPay 回答已支付
	 */
	public static synchronized void answerPaidOnceForTest() {
		paidonce = true;
	}
}
