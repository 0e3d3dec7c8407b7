/*
 * One-to-one text chat screen. onCreateView reads the peer from the arguments and settles the
 * peer's title and avatar through the users table. It then builds the views, registers the send
 * button and an SDK message listener, and loads the conversation. A send first asks the backend to
 * charge. Only a status of "1" goes on to sendtext, which sends through the SDK, redraws the list
 * and reports the text to the backend. The incoming-message listener and sendtext both end in
 * initdata. initdata rebuilds the shared listmessage that the inner adapter draws from.
 */
package com.hyphenate.easeui.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.MyOpenhelper;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;
import com.hyphenate.easeui.mybean.User;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.utils.NetConnection;

/**
 * 单聊页面:显示与 userId 的文字消息,底部输入框和发送按钮。
 * 参数是 Activity_chat 的 intent extras:userId、tousernickname、tohead、toid。
 * 发送前向后台 urlsendmessagepay 扣费,不成功时发出 "nomoney" 广播(Activity_chat 弹出充值对话框);
 * 发送后告诉后台 urlupdatatalk。对方的用户名、昵称、头像存进 MyOpenhelper 的 users 表,消息行从那里取。
 */
public class EaseChatFragment extends Fragment implements View.OnClickListener {
	/**
	 * Kept from the constructor and used for toasts, broadcasts, the database helper and inflating
	 * rows.
	 */
	private Context context;
	private View v;
	private TextView tx_title;
	private ListView lv;
	private EditText et_content;
	private Button btn_send;
	/**
	 * touserid is the peer's chat username and toid the peer's backend id; tonickname and tohead
	 * are filled in by saveuser.
	 */
	private String touserid, toid, tonickname, tohead;
	private User user;
	private MyOpenhelper helper;
	/**
	 * Rebuilt in place by initdata, so the adapter always reads this same list object.
	 */
	private List<EMMessage> listmessage = new ArrayList<EMMessage>();
	private Messageadapter adapter;
	private DisplayImageOptions options;
	private EMMessageListener msgListener;

	public EaseChatFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.ease_fragment_chat, container, false);
		Bundle args = getArguments();
		touserid = args.getString("userId");
		toid = args.getString("toid");
		// Must be set before saveuser and the adapter run, because the send requests and
		// own-message rows read it.
		user = new Sharedpreferenceutil(context).getuser();
		helper = new MyOpenhelper(context, "easeui.db", null, 1);
		// Runs before initview, which puts tonickname into the title, so the nickname must already
		// be settled here.
		saveuser(args.getString("tousernickname"), args.getString("tohead"));
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
		// Both disk and memory caching are on, and the circle displayer rounds every avatar in the
		// message rows.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer()).build();
		// The order matters: initview creates the adapter that initdata notifies, and setlistener
		// needs btn_send, which initview finds.
		initview();
		setlistener();
		initdata();
		return v;
	}

	private void initview() {
		tx_title = (TextView) v.findViewById(R.id.ease_chat_tx_title);
		lv = (ListView) v.findViewById(R.id.ease_chat_lv);
		et_content = (EditText) v.findViewById(R.id.ease_chat_et_content);
		btn_send = (Button) v.findViewById(R.id.ease_chat_btn_send);
		tx_title.setText(tonickname);
		adapter = new Messageadapter();
		lv.setAdapter(adapter);
	}

	private void setlistener() {
		btn_send.setOnClickListener(this);
		//收到对方的新消息时刷新列表
		msgListener = new EMMessageListener() {
			@Override
			public void onMessageReceived(List<EMMessage> messages) {
				// The listener does not filter by sender, so any incoming message reloads this
				// conversation. Posting to mHandler moves the reload onto the thread that built
				// the fragment.
				mHandler.sendEmptyMessage(1);
			}

			@Override
			public void onCmdMessageReceived(List<EMMessage> messages) {
			}

			@Override
			public void onMessageReadAckReceived(List<EMMessage> messages) {
			}

			@Override
			public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
			}

			@Override
			public void onMessageChanged(EMMessage message, Object change) {
			}
		};
		EMClient.getInstance().chatManager().addMessageListener(msgListener);
	}

	/**
	 * Created with the fragment, so it is bound to that thread's looper. A what of 1 is the only
	 * code it handles, and it reloads the list.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					initdata();
					break;
			}
		}
	};

	/**
	 * 读出与对方的文字消息并标为已读
	 */
	private void initdata() {
		// Passing true asks the SDK to create the conversation if it does not exist yet. A first
		// chat therefore still yields an object to read.
		EMConversation conversation = EMClient.getInstance().chatManager()
				.getConversation(touserid, EMConversation.EMConversationType.Chat, true);
		listmessage.clear();
		if (conversation != null) {
			for (EMMessage message : conversation.getAllMessages()) {
				// Only text messages are kept, so the adapter can cast every body to
				// EMTextMessageBody.
				if (message.getType() == EMMessage.Type.TXT) {
					listmessage.add(message);
				}
			}
			conversation.markAllMessagesAsRead();
		}
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message. With an empty list this passes -1.
		lv.setSelection(listmessage.size() - 1);
	}

	/**
	 * 对方资料存进 users 表;extras 里昵称或头像为空时(如从新消息通知进入)沿用表里已有的,没有昵称时标题用对方用户名
	 */
	private void saveuser(String nickname, String headurl) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Reads any earlier row for the peer first, so an empty nickname or head in the extras
		// falls back to the stored one.
		Cursor cursor = db.query("users", new String[]{"nickname", "headurl"}, "name=?", new String[]{touserid},
				null, null, null);
		if (cursor.moveToFirst()) {
			tonickname = cursor.getString(0);
			tohead = cursor.getString(1);
		}
		cursor.close();
		// Example: the extras hold nickname "A" and an empty head, and the table holds ("B",
		// "h1"). The result is tonickname "A" and tohead "h1", and the row is rewritten. When both
		// extras are empty, nothing is written.
		if (!TextUtils.isEmpty(nickname) || !TextUtils.isEmpty(headurl)) {
			tonickname = TextUtils.isEmpty(nickname) ? tonickname : nickname;
			tohead = TextUtils.isEmpty(headurl) ? tohead : headurl;
			// Deleting before inserting keeps at most one row per name, since the row is replaced
			// and never updated.
			db.delete("users", "name=?", new String[]{touserid});
			ContentValues values = new ContentValues();
			values.put("name", touserid);
			values.put("nickname", tonickname);
			values.put("headurl", tohead);
			db.insert("users", null, values);
		}
		db.close();
		// Checked after the table and the extras, so the title falls back to the username only
		// when neither supplied a nickname.
		if (TextUtils.isEmpty(tonickname)) {
			tonickname = touserid;
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ease_chat_btn_send) {
			// Trimmed, so input of only spaces counts as empty and is refused with a toast.
			final String content = et_content.getText().toString().trim();
			if (content.equals("")) {
				Toast.makeText(context, "消息不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			//先扣费,成功才发送
			new NetConnection(Contacts.urlsendmessagepay, new NetConnection.SuccessCallback() {
				@Override
				public void onSuccess(String result) throws JSONException {
					JSONObject json = new JSONObject(result);
					if (json.getString("status").equals("1")) {
						sendtext(content);
					} else {
						Intent intent = new Intent();
						intent.setAction("nomoney");
						context.sendBroadcast(intent);
					}
				}
			}, new NetConnection.FailCallback() {
				@Override
				public void onFail() {
					// A network failure only shows a toast. No message is sent and the input is
					// kept.
					Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
				}
			}, "uid", user.getUid(), "touid", toid, "tousername", touserid);
		}
	}

	/**
	 * 发出文字消息,带上自己的昵称、头像、用户名,对方收到后用它们打开聊天页
	 */
	private void sendtext(String content) {
		EMMessage message = EMMessage.createTxtSendMessage(content, touserid);
		// The attributes carry the sender's own details, which the receiving side can use to open
		// the chat page.
		message.setAttribute("tousernickname", user.getNickname());
		message.setAttribute("tohead", user.getHead());
		message.setAttribute("tousername", user.getUsername());
		EMClient.getInstance().chatManager().sendMessage(message);
		// The status is checked right after sendMessage returns. On FAIL the input stays in place
		// and the backend is not told.
		if (message.getStatus() == EMMessage.Status.FAIL) {
			Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
			return;
		}
		et_content.setText("");
		// Reloads from the SDK conversation, so the sent message shows as soon as the SDK has
		// stored it.
		initdata();
		// Reports the sent text to the backend. Both callbacks are empty, so its result does not
		// affect the screen.
		new NetConnection(Contacts.urlupdatatalk, new NetConnection.SuccessCallback() {
			@Override
			public void onSuccess(String result) throws JSONException {
			}
		}, new NetConnection.FailCallback() {
			@Override
			public void onFail() {
			}
		}, "uid", user.getUid(), "touid", toid, "tousername", touserid, "content", content);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Balances the addMessageListener call made in onCreateView. Without it, a later message
		// would reload a destroyed view.
		EMClient.getInstance().chatManager().removeMessageListener(msgListener);
	}

	/**
	 * Draws listmessage. Rows are looked up through findViewById on every call, and there is no
	 * view holder.
	 */
	private class Messageadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listmessage.size();
		}

		@Override
		public Object getItem(int position) {
			return listmessage.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.ease_row_message, parent, false);
			}
			LinearLayout ll_row = (LinearLayout) convertView.findViewById(R.id.ease_row_ll);
			ImageView img_head = (ImageView) convertView.findViewById(R.id.ease_row_img_head);
			TextView tx_nickname = (TextView) convertView.findViewById(R.id.ease_row_tx_nickname);
			TextView tx_content = (TextView) convertView.findViewById(R.id.ease_row_tx_content);
			EMMessage message = listmessage.get(position);
			//自己的消息靠右,对方的靠左
			if (touserid.equals(message.getFrom())) {
				ll_row.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
				tx_nickname.setText(tonickname);
				ImageLoader.getInstance().displayImage(tohead, img_head, options);
			} else {
				ll_row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
				tx_nickname.setText(user.getNickname());
				ImageLoader.getInstance().displayImage(user.getHead(), img_head, options);
			}
			// The cast is valid because initdata keeps only TXT messages.
			EMTextMessageBody body = (EMTextMessageBody) message.getBody();
			tx_content.setText(EaseSmileUtils.getSmiledText(context, body.getMessage()), TextView.BufferType.SPANNABLE);
			return convertView;
		}
	}
}
