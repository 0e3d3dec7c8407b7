/*
 * 替身(stand-in):爱贝支付 SDK 的订单参数。getTransdata 把订单写成 JSON 交给 startPay;替身不签名,不用私钥。
 */
package com.iapppay.sdk.main;

import org.json.JSONException;
import org.json.JSONObject;

public class IAppPayOrderUtils {
	private String appid;
	private int waresid;
	private String cporderid;
	private String appuserid;
	private String notifyurl;
	private Float price;

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setWaresid(int waresid) {
		this.waresid = waresid;
	}

	public void setCporderid(String cporderid) {
		this.cporderid = cporderid;
	}

	public void setAppuserid(String appuserid) {
		this.appuserid = appuserid;
	}

	public void setNotifyurl(String notifyurl) {
		this.notifyurl = notifyurl;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	/**
	 * Returns just the order JSON string; the SDK's transdata result also carries sign and
	 * signtype parts, which are never added here.
	 */
	public String getTransdata(String privateKey) {
		JSONObject json = new JSONObject();
		try {
			json.put("appid", appid);
			json.put("waresid", waresid);
			json.put("cporderid", cporderid);
			json.put("appuserid", appuserid);
			json.put("notifyurl", notifyurl);
			if (price != null) {
				json.put("price", price.doubleValue());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
