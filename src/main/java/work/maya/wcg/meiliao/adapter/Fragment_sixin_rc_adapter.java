package work.maya.wcg.meiliao.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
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
import work.maya.wcg.meiliao.activity.Activity_chat;
import work.maya.wcg.meiliao.activity.Activity_dongtai;
import work.maya.wcg.meiliao.activity.Activity_videocall;
import work.maya.wcg.meiliao.activity.Activity_zhuboziliao;
import com.hyphenate.easeui.mybean.Contacts;
import work.maya.wcg.meiliao.bean.Talker;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

/**
 * Binds each Talker row of the private-message list: avatar, nickname, price, call button, unread
 * dot and a preview of the last local conversation message.
 */
public class Fragment_sixin_rc_adapter extends RecyclerView.Adapter<Fragment_sixin_rc_adapter.ViewHolder> {
    private Context context;
    private Intent intent;
    private ArrayList<Talker> listdata;
    private Mycallback mycallback;
    private Fragment fragment;
    private User user;
    private DisplayImageOptions options;
    private Sharedpreferenceutil sharedPrefUtil;

    public Fragment_sixin_rc_adapter(Fragment fragment, Context context, ArrayList<Talker> listdata, Mycallback mycallback) {
        this.context = context;
        this.listdata = listdata;
        this.mycallback = mycallback;
        this.fragment = fragment;
        // 在此初始化ImageLoader配置
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration
                .createDefault(context);
        // The shared ImageLoader must be initialized before any displayImage call, and binding
        // calls it for every row.
        ImageLoader.getInstance().init(configuration);
        // Avatars are cached in memory and on disk and drawn as circles.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer()).build();
        sharedPrefUtil = new Sharedpreferenceutil(context);
        // The current user is read once here, so the call flow's "uid" is the user stored when the
        // adapter was built.
        user = sharedPrefUtil.getuser();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the item Layout
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_sixin_item, null);
        ViewHolder vh = new ViewHolder(v);
        return vh;

    }

    /**
     * Left empty on purpose: RecyclerView binds through the payload overload below, where all the
     * row setup happens.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        final LinearLayout ll_item = (LinearLayout) holder.item.findViewById(R.id.fragment_sixin_item_ll_item);
        final LinearLayout ll_startchat = (LinearLayout) holder.itemView.findViewById(R.id.fragment_sixin_item_ll_startchat);
        final LinearLayout ll_startvideochat = (LinearLayout) holder.itemView.findViewById(R.id.fragment_sixin_item_ll_startvideochat);
        final ImageView img_head = (ImageView) holder.itemView.findViewById(R.id.fragment_sixin_item_img_head);
        final TextView tx_price = (TextView) holder.itemView.findViewById(R.id.fragment_sixin_item_tx_price);
        final ImageView img_call = (ImageView) holder.itemView.findViewById(R.id.fragment_sixin_item_img_startvideochat);
        final ImageView img_redpotiot = (ImageView) holder.itemView.findViewById(R.id.fragment_sixin_item_img_unreadpoint);
        // Heads of 5 characters or fewer are not passed to ImageLoader.
        if (listdata.get(position).getHead().length() > 5) {
            ImageLoader.getInstance().displayImage(listdata.get(position).getHead(), img_head, options);
        }

        final TextView tx_nickname = (TextView) holder.itemView.findViewById(R.id.fragment_sixin_item_tx_nickname);
        tx_nickname.setText(listdata.get(position).getNickname());
        final TextView tx_content = (TextView) holder.itemView.findViewById(R.id.fragment_sixin_item_tx_content);
        // Only an iszhubo of "1" gets a per-minute price and a visible call button. Both branches
        // set both views, so a recycled row never keeps the other kind's state.
        if (listdata.get(position).getIszhubo().equals("1")) {
            tx_price.setText(listdata.get(position).getPrice() + "钻石/分钟");
            img_call.setVisibility(View.VISIBLE);
        } else {
            tx_price.setText("");
            img_call.setVisibility(View.GONE);
        }
        // The head opens a different screen depending on iszhubo. Both pass the row uid as
        // "zhuboid", and the other screen also gets type "show".
        img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listdata.get(position).getIszhubo().equals("1")) {
                    intent = new Intent(context, Activity_zhuboziliao.class);
                    intent.putExtra("zhuboid", listdata.get(position).getUid());
                    context.startActivity(intent);
                } else {
                    intent = new Intent(context, Activity_dongtai.class);
                    intent.putExtra("zhuboid", listdata.get(position).getUid());
                    intent.putExtra("type", "show");
                    context.startActivity(intent);
                }
            }
        });
        // Launched through the fragment with request code 1, so the result comes back to the
        // fragment rather than to the activity.
        ll_startchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(context, Activity_chat.class);
                intent.putExtra("userId", listdata.get(position).getName());
                intent.putExtra("chatType", 1);
                intent.putExtra("tousernickname", tx_nickname.getText().toString());
                intent.putExtra("tohead", listdata.get(position).getHead());
                intent.putExtra("toid", listdata.get(position).getUid());
                intent.putExtra("toanchor", listdata.get(position).getIszhubo());
                intent.putExtra("tousername", listdata.get(position).getName());
                fragment.startActivityForResult(intent, 1);
            }
        });
        // The call runs in two steps. urlprechat with the caller and anchor uids must return
        // status "1", then urlisonline for the row name must return "online". Any other prechat
        // status goes to paycallback. A network failure in either step only shows a toast.
        img_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new NetConnection(Contacts.urlprechat, new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        if (status.equals("1")) {
                            new NetConnection(Contacts.urlisonline, new NetConnection.SuccessCallback() {
                                @Override
                                public void onSuccess(String result) throws JSONException {
                                    JSONObject jsonObject = new JSONObject(result);
                                    String isonline = jsonObject.getString("isonline");
                                    if (isonline.equals("online")) {
                                        // The chat client's connection is checked only after the
                                        // server reports the other side online, so the video
                                        // screen opens only when both hold.
                                        if (!EMClient.getInstance().isConnected()) {
                                            Toast.makeText(context, R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
                                        } else {
                                            intent = new Intent(context, Activity_videocall.class);
                                            intent.putExtra("type", "call");
                                            intent.putExtra("username", listdata.get(position).getName());
                                            intent.putExtra("toname", tx_nickname.getText().toString());
                                            intent.putExtra("tohead", listdata.get(position).getHead());
                                            intent.putExtra("toid", listdata.get(position).getUid());
                                            context.startActivity(intent);
                                        }
                                    } else {
                                        Toast.makeText(context, "对方不在线，暂时无法接听", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new NetConnection.FailCallback() {
                                @Override
                                public void onFail() {
                                    Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                                }
                            }, "username", listdata.get(position).getName());
                        } else {
                            mycallback.paycallback();
                        }
                    }
                }, new NetConnection.FailCallback() {
                    @Override
                    public void onFail() {
                        Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                }, "uid", user.getUid(), "anchoruid", listdata.get(position).getUid());
            }
        });
        // Reports "delete" with the position and uid to the owner. Returning false leaves the long
        // press unconsumed.
        ll_item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mycallback.Callback("delete", position, listdata.get(position).getUid());
                return false;
            }
        });
        // Cleared first so a recycled row shows no old preview when the last message is neither
        // text nor voice, or when the lookup below fails.
        tx_content.setText("");
        // Any exception while reading the conversation hides the unread dot and leaves the preview
        // blank, rather than breaking the bind.
        try {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(listdata.get(position).getName());
            if (conversation.getUnreadMsgCount() == 0) {
                img_redpotiot.setVisibility(View.GONE);
            } else {
                img_redpotiot.setVisibility(View.VISIBLE);
            }
            // Text is run through EaseSmileUtils, which keeps it as plain text. Voice gets a fixed
            // label, and every other type stays blank.
            if (conversation.getLastMessage().getType() == EMMessage.Type.TXT) {
                EMTextMessageBody txtBody = (EMTextMessageBody) conversation.getLastMessage().getBody();
                Spannable span = EaseSmileUtils.getSmiledText(context, txtBody.getMessage());
                tx_content.setText(span, TextView.BufferType.SPANNABLE);
            } else if (conversation.getLastMessage().getType() == EMMessage.Type.VOICE) {
                tx_content.setText("语音消息");
            }
        } catch (Exception e) {
            img_redpotiot.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    /**
     * Callbacks to the owner: Callback carries an action type such as "delete" with the row
     * position and uid, and paycallback fires when prechat does not return status "1".
     */
    public interface Mycallback {
        public void Callback(String type, int position, String id);

        public void paycallback();

        public void reflashcallback();
    }

    /**
     * Keeps the inflated root as item; it is the same view as itemView.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private View item;

        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView;
        }
    }
}
