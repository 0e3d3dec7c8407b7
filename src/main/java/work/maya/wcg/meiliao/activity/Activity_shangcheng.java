/*
 * Runs a store screen that lists six purchasable items and starts a payment for whichever one is
 * tapped. onCreate loads the saved user, binds the views and listeners, then initdata fetches the
 * user's level, diamond balance and item list from the shop endpoint and fills the labels from
 * shop entries 1 to 6. Tapping an item button reads that item's gid from the cached json, posts a
 * record to the pay-record endpoint, builds a signed IAppPay order and opens the payment flow.
 * Every payment result calls initdata again, so the balance and labels are reloaded from the
 * server. The click handlers read the json field that initdata stores and the user loaded in
 * onCreate, so both must be filled before an item button is used.
 */
package work.maya.wcg.meiliao.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.sdk.main.IAppPayOrderUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.Dialogutil;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

public class Activity_shangcheng extends AppCompatActivity implements View.OnClickListener {

	private ImageView img_back;
	/**
	 * btn_good2 to btn_good7 match shop array indexes 1 to 6 in order. btn_pay lives in the
	 * purchase dialog, not in the activity layout.
	 */
	private Button btn_good2,btn_good3,btn_good4,btn_good5,btn_good6,btn_good7,btn_pay;
	private TextView tx_good2,tx_good3,tx_good4,tx_good5,tx_good6,tx_good7,tx_lv,tx_yue,tx_song2,tx_song3,
			tx_song4,tx_song5,tx_song6,tx_song7;
	/**
	 * json keeps the last shop response parsed in initdata; the item click cases read each gid
	 * from it instead of requesting it again.
	 */
	private JSONObject json,jsonextra,jsonorderid;
	private User user;
	private Sharedpreferenceutil sharedPreferenceUtil;
	/**
	 * util owns the round progress dialog that is shown before the shop request and closed by both
	 * of its callbacks.
	 */
	private Dialogutil util = new Dialogutil();
	private Dialog dialog;
	/**
	 * gid holds the id of the item tapped last, and the click case reads it straight into the
	 * order. price is sent as the zuanshi value by the pay button request.
	 */
	private String gid = "",price;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shangcheng);
		sharedPreferenceUtil = new Sharedpreferenceutil(this);
		// The stored user must exist here, because initdata and every click case call
		// user.getUid() without a null check.
		user = sharedPreferenceUtil.getuser();
		// Views are bound before the listeners are set and before initdata's callbacks write text
		// into them.
		initview();
		setlistener();
		try {
			// If showing the dialog or starting the request throws, the catch shows a toast that
			// says the operation was too frequent and initialisation failed.
			util.showRoundProcessDialog(this);
			initdata();
		} catch (Exception e) {
			Toast.makeText(this, "操作过于频繁,初始化失败", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session; onPause ends it, so the two calls must stay paired.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause( this );
	}

	private void initview(){
		img_back = (ImageView) findViewById(R.id.aty_shangcheng_img_back);

		btn_good2 = (Button) findViewById(R.id.aty_shangcheng_btn_good2);
		btn_good3 = (Button) findViewById(R.id.aty_shangcheng_btn_good3);
		btn_good4 = (Button) findViewById(R.id.aty_shangcheng_btn_good4);
		btn_good5 = (Button) findViewById(R.id.aty_shangcheng_btn_good5);
		btn_good6 = (Button) findViewById(R.id.aty_shangcheng_btn_good6);
		btn_good7 = (Button) findViewById(R.id.aty_shangcheng_btn_good7);

		tx_good2 = (TextView) findViewById(R.id.aty_shangcheng_tx_good2);
		tx_good3 = (TextView) findViewById(R.id.aty_shangcheng_tx_good3);
		tx_good4 = (TextView) findViewById(R.id.aty_shangcheng_tx_good4);
		tx_good5 = (TextView) findViewById(R.id.aty_shangcheng_tx_good5);
		tx_good6 = (TextView) findViewById(R.id.aty_shangcheng_tx_good6);
		tx_good7 = (TextView) findViewById(R.id.aty_shangcheng_tx_good7);

		tx_lv = (TextView) findViewById(R.id.aty_shangcheng_tx_lv);
		tx_yue = (TextView) findViewById(R.id.aty_shangcheng_tx_yue);
		tx_song2 = (TextView) findViewById(R.id.aty_shangcheng_tx_song2);
		tx_song3 = (TextView) findViewById(R.id.aty_shangcheng_tx_song3);
		tx_song4 = (TextView) findViewById(R.id.aty_shangcheng_tx_song4);
		tx_song5 = (TextView) findViewById(R.id.aty_shangcheng_tx_song5);
		tx_song6 = (TextView) findViewById(R.id.aty_shangcheng_tx_song6);
		tx_song7 = (TextView) findViewById(R.id.aty_shangcheng_tx_song7);

	}

	private void setlistener(){
		btn_good2.setOnClickListener(this);
		btn_good3.setOnClickListener(this);
		btn_good4.setOnClickListener(this);
		btn_good5.setOnClickListener(this);
		btn_good6.setOnClickListener(this);
		btn_good7.setOnClickListener(this);

		img_back.setOnClickListener(this);
	}

	/**
	 * Sends a GET to the shop URL with uid. The reply needs status, info.viplevel, info.zuanshi,
	 * sc and a shop array with at least seven entries, because indexes 1 to 6 are read and entry 0
	 * is never shown. For example, info.zuanshi "30" makes the balance label read "余额:30".
	 */
	private void initdata(){
		new NetConnection(Contacts.urlshangcheng,"get", new NetConnection.SuccessCallback() {
			@Override
			public void onSuccess(String result) throws JSONException {
				json = new JSONObject(result);
				// Labels are filled only when status is "1"; any other status leaves the old text
				// and shows a data-fetch failure toast.
				if(json.getString("status").equals("1")){
					tx_lv.setText(json.getJSONObject("info").getString("viplevel"));
					tx_yue.setText("余额:"+json.getJSONObject("info").getString("zuanshi"));

					tx_good2.setText(json.getJSONArray("shop").getJSONObject(1).getString("name"));
					tx_good3.setText(json.getJSONArray("shop").getJSONObject(2).getString("name"));
					tx_good4.setText(json.getJSONArray("shop").getJSONObject(3).getString("name"));
					tx_good5.setText(json.getJSONArray("shop").getJSONObject(4).getString("name"));
					tx_good6.setText(json.getJSONArray("shop").getJSONObject(5).getString("name"));
					tx_good7.setText(json.getJSONArray("shop").getJSONObject(6).getString("name"));

					btn_good2.setText("￥"+json.getJSONArray("shop").getJSONObject(1).getString("price"));
					btn_good3.setText("￥"+json.getJSONArray("shop").getJSONObject(2).getString("price"));
					btn_good4.setText("￥"+json.getJSONArray("shop").getJSONObject(3).getString("price"));
					btn_good5.setText("￥"+json.getJSONArray("shop").getJSONObject(4).getString("price"));
					btn_good6.setText("￥"+json.getJSONArray("shop").getJSONObject(5).getString("price"));
					btn_good7.setText("￥"+json.getJSONArray("shop").getJSONObject(6).getString("price"));

					// The first-charge bonus labels are set only when sc is "1"; otherwise they
					// keep whatever text they already had.
					if(json.getString("sc").equals("1")){//是首充
						tx_song2.setText("首充赠送"+json.getJSONArray("shop").getJSONObject(1).getString("song")+"钻石");
						tx_song3.setText("首充赠送"+json.getJSONArray("shop").getJSONObject(2).getString("song")+"钻石");
						tx_song4.setText("首充赠送"+json.getJSONArray("shop").getJSONObject(3).getString("song")+"钻石");
						tx_song5.setText("首充赠送"+json.getJSONArray("shop").getJSONObject(4).getString("song")+"钻石");
						tx_song6.setText("首充赠送"+json.getJSONArray("shop").getJSONObject(5).getString("song")+"钻石");
						tx_song7.setText("首充赠送"+json.getJSONArray("shop").getJSONObject(6).getString("song")+"钻石");
					}
				}else{
					Toast.makeText(Activity_shangcheng.this,"数据获取失败", Toast.LENGTH_SHORT).show();
				}
				// The progress dialog is closed only after the views are filled, and any exception
				// from closing it is swallowed.
				try {
					util.cancleRoundProcessDialog();
				}catch (Exception e){}
			}
		}, new NetConnection.FailCallback() {
			@Override
			public void onFail() {
				Toast.makeText(Activity_shangcheng.this,"网络连接失败", Toast.LENGTH_SHORT).show();
				try {
					util.cancleRoundProcessDialog();
				}catch (Exception e){}
			}
		},"uid",user.getUid());
	}

	@Override
	public void onClick(View v) {
		// One listener serves the activity buttons and the dialog's pay button, so every case is
		// chosen by view id.
		switch (v.getId()) {
			case R.id.dialog_shangcheng_btn_pay:
				// Posts uid plus price as zuanshi to the shop URL. This constructor takes no "get"
				// argument, unlike initdata's. On status "1" it closes the dialog and reloads;
				// otherwise the toast adds the server's msg.
				new NetConnection(Contacts.urlshangcheng, new NetConnection.SuccessCallback() {
					@Override
					public void onSuccess(String result) throws JSONException {
						JSONObject json = new JSONObject(result);
						if(json.getString("status").equals("1")){
							Toast.makeText(Activity_shangcheng.this,"支付成功", Toast.LENGTH_SHORT).show();
							dialog.cancel();
							initdata();
						}else{
							Toast.makeText(Activity_shangcheng.this,"支付失败"+json.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					}
				}, new NetConnection.FailCallback() {
					@Override
					public void onFail() {
						Toast.makeText(Activity_shangcheng.this,"网络连接失败", Toast.LENGTH_SHORT).show();
					}
				},"uid",user.getUid(),"zuanshi",price);

				break;

			case R.id.aty_shangcheng_img_back:
				Activity_shangcheng.this.finish();
				break;


			// Item at shop index 1. gid is cleared first so that this case does not pick up the id
			// of an earlier item.
			case R.id.aty_shangcheng_btn_good2:
				gid = "";
				try {
					gid =json.getJSONArray("shop").getJSONObject(1).getString("gid");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Records the purchase attempt with pointpay code 1001, one code per item from
				// 1001 to 1006. parmessend0 joins uid and gid with "+", so uid "42" and gid "3"
				// give "42+3", and parmessend1 is the current time in milliseconds. Both callbacks
				// are empty, so the payment starts whatever this request returns.
				new NetConnection(Contacts.urlpaycord, new NetConnection.SuccessCallback() {
					@Override
					public void onSuccess(String result) throws JSONException {}
				}, new NetConnection.FailCallback() {
					@Override
					public void onFail() {}
				},"pointpay","1001","parmessend0",user.getUid()+"+"+gid,"parmessend1",System.currentTimeMillis()+"","type","爱贝");
				// The order carries the app id, the wares id parsed from gid, a merchant order id
				// made of the current milliseconds, the user id and the notify URL. getTransdata
				// then signs all of it with the private key.
				IAppPayOrderUtils orderUtils = new IAppPayOrderUtils();
				//初始化支付请求数据
				orderUtils.setAppid(Contacts.apayappid);
				orderUtils.setWaresid(Integer.valueOf(gid));
				orderUtils.setCporderid(String.valueOf(System.currentTimeMillis()));
				orderUtils.setAppuserid(user.getUid());
				orderUtils.setNotifyurl(Contacts.apaybackurl);
				// startPay opens the IAppPay payment flow. onPayResult logs the code, signature
				// and info, then reloads the shop data whatever the result code is.
				IAppPay.startPay(this, orderUtils.getTransdata(Contacts.apayprivatekey), new IPayResultCallback() {

					@Override
					public void onPayResult(int resultCode, String signvalue, String resultInfo)
					{
						Log.i("aty_main",""+resultCode+signvalue+resultInfo);
						initdata();
					}
				});

				break;
			// Same flow as the first item, for shop index 2 with record code 1002.
			case R.id.aty_shangcheng_btn_good3:
				gid = "";
				try {
					gid =json.getJSONArray("shop").getJSONObject(2).getString("gid");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				new NetConnection(Contacts.urlpaycord, new NetConnection.SuccessCallback() {
					@Override
					public void onSuccess(String result) throws JSONException {}
				}, new NetConnection.FailCallback() {
					@Override
					public void onFail() {}
				},"pointpay","1002","parmessend0",user.getUid()+"+"+gid,"parmessend1",System.currentTimeMillis()+"","type","爱贝");
				orderUtils = new IAppPayOrderUtils();
				//初始化支付请求数据
				orderUtils.setAppid(Contacts.apayappid);
				orderUtils.setWaresid(Integer.valueOf(gid));
				orderUtils.setCporderid(String.valueOf(System.currentTimeMillis()));
				orderUtils.setAppuserid(user.getUid());
				orderUtils.setNotifyurl(Contacts.apaybackurl);
				IAppPay.startPay(this, orderUtils.getTransdata(Contacts.apayprivatekey), new IPayResultCallback() {

					@Override
					public void onPayResult(int resultCode, String signvalue, String resultInfo)
					{
						Log.i("aty_main",""+resultCode+signvalue+resultInfo);
						initdata();
					}
				});
				break;
			// Same flow for shop index 3 with record code 1003.
			case R.id.aty_shangcheng_btn_good4:
				gid = "";
				try {
					gid =json.getJSONArray("shop").getJSONObject(3).getString("gid");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				new NetConnection(Contacts.urlpaycord, new NetConnection.SuccessCallback() {
					@Override
					public void onSuccess(String result) throws JSONException {}
				}, new NetConnection.FailCallback() {
					@Override
					public void onFail() {}
				},"pointpay","1003","parmessend0",user.getUid()+"+"+gid,"parmessend1",System.currentTimeMillis()+"","type","爱贝");
				orderUtils = new IAppPayOrderUtils();
				//初始化支付请求数据
				orderUtils.setAppid(Contacts.apayappid);
				orderUtils.setWaresid(Integer.valueOf(gid));
				orderUtils.setCporderid(String.valueOf(System.currentTimeMillis()));
				orderUtils.setAppuserid(user.getUid());
				orderUtils.setNotifyurl(Contacts.apaybackurl);
				IAppPay.startPay(this, orderUtils.getTransdata(Contacts.apayprivatekey), new IPayResultCallback() {

					@Override
					public void onPayResult(int resultCode, String signvalue, String resultInfo)
					{
						Log.i("aty_main",""+resultCode+signvalue+resultInfo);
						initdata();
					}
				});
				break;
			// Shop index 4 with record code 1004. Unlike the other cases, gid is not cleared first
			// and the order's wares id is the literal 5.
			case R.id.aty_shangcheng_btn_good5:
				try {
					gid =json.getJSONArray("shop").getJSONObject(4).getString("gid");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				new NetConnection(Contacts.urlpaycord, new NetConnection.SuccessCallback() {
					@Override
					public void onSuccess(String result) throws JSONException {}
				}, new NetConnection.FailCallback() {
					@Override
					public void onFail() {}
				},"pointpay","1004","parmessend0",user.getUid()+"+"+gid,"parmessend1",System.currentTimeMillis()+"","type","爱贝");
				orderUtils = new IAppPayOrderUtils();
				//初始化支付请求数据
				orderUtils.setAppid(Contacts.apayappid);
				orderUtils.setWaresid(5);
				orderUtils.setCporderid(String.valueOf(System.currentTimeMillis()));
				orderUtils.setAppuserid(user.getUid());
				orderUtils.setNotifyurl(Contacts.apaybackurl);
				IAppPay.startPay(this, orderUtils.getTransdata(Contacts.apayprivatekey), new IPayResultCallback() {

					@Override
					public void onPayResult(int resultCode, String signvalue, String resultInfo)
					{
						Log.i("aty_main",""+resultCode+signvalue+resultInfo);
						initdata();
					}
				});
				break;
			// Same flow for shop index 5 with record code 1005.
			case R.id.aty_shangcheng_btn_good6:
				gid = "";
				try {
					gid =json.getJSONArray("shop").getJSONObject(5).getString("gid");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				new NetConnection(Contacts.urlpaycord, new NetConnection.SuccessCallback() {
					@Override
					public void onSuccess(String result) throws JSONException {}
				}, new NetConnection.FailCallback() {
					@Override
					public void onFail() {}
				},"pointpay","1005","parmessend0",user.getUid()+"+"+gid,"parmessend1",System.currentTimeMillis()+"","type","爱贝");
				orderUtils = new IAppPayOrderUtils();
				//初始化支付请求数据
				orderUtils.setAppid(Contacts.apayappid);
				orderUtils.setWaresid(Integer.valueOf(gid));
				orderUtils.setCporderid(String.valueOf(System.currentTimeMillis()));
				orderUtils.setAppuserid(user.getUid());
				orderUtils.setNotifyurl(Contacts.apaybackurl);
				IAppPay.startPay(this, orderUtils.getTransdata(Contacts.apayprivatekey), new IPayResultCallback() {

					@Override
					public void onPayResult(int resultCode, String signvalue, String resultInfo)
					{
						Log.i("aty_main",""+resultCode+signvalue+resultInfo);
						initdata();
					}
				});
				break;
			// Same flow for shop index 6 with record code 1006.
			case R.id.aty_shangcheng_btn_good7:
				gid = "";
				try {
					gid =json.getJSONArray("shop").getJSONObject(6).getString("gid");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				new NetConnection(Contacts.urlpaycord, new NetConnection.SuccessCallback() {
					@Override
					public void onSuccess(String result) throws JSONException {}
				}, new NetConnection.FailCallback() {
					@Override
					public void onFail() {}
				},"pointpay","1006","parmessend0",user.getUid()+"+"+gid,"parmessend1",System.currentTimeMillis()+"","type","爱贝");
				orderUtils = new IAppPayOrderUtils();
				//初始化支付请求数据
				orderUtils.setAppid(Contacts.apayappid);
				orderUtils.setWaresid(Integer.valueOf(gid));
				orderUtils.setCporderid(String.valueOf(System.currentTimeMillis()));
				orderUtils.setAppuserid(user.getUid());
				orderUtils.setNotifyurl(Contacts.apaybackurl);
				IAppPay.startPay(this, orderUtils.getTransdata(Contacts.apayprivatekey), new IPayResultCallback() {

					@Override
					public void onPayResult(int resultCode, String signvalue, String resultInfo)
					{
						Log.i("aty_main",""+resultCode+signvalue+resultInfo);
						initdata();
					}
				});
				break;
		}
	}

	/**
	 * Builds an untitled dialog from the shop dialog layout and shows it before initdialogview
	 * looks up its button, since that lookup needs the dialog's content view to be set. The dialog
	 * is kept in the field so the pay case can cancel it.
	 */
	private void initdialogshangcheng(String price){
		dialog = new Dialog(Activity_shangcheng.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_shangcheng);
		dialog.show();
		initdialogview(price);
	}
	private void initdialogview(String price){

		// The pay button is looked up in the dialog's view, and its clicks go to this activity's
		// onClick, which handles them in the pay-button case.
		btn_pay = (Button) dialog.findViewById(R.id.dialog_shangcheng_btn_pay);
		btn_pay.setOnClickListener(this);
	}
}
