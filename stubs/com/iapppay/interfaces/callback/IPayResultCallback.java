/*
 * 替身(stand-in):爱贝支付 SDK 的支付结果回调接口(见 README)。
 */
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {

	void onPayResult(int resultCode, String signvalue, String resultInfo);
}
