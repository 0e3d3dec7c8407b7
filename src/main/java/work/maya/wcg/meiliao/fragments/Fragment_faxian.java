/*
 * Shows a page of tappable rows and sends each tap to a new screen. onCreateView inflates the
 * layout, then initview looks up the rows and setlistener makes this fragment their click handler,
 * so initview must run before setlistener. Two rows start an activity at once; the third first
 * asks the server for a page address and opens it in H5_Activity only when the answer reports
 * success. Every click and callback reads the context field and overwrites the shared intent
 * field.
 */
package work.maya.wcg.meiliao.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.activity.Activity_paihangbang;
import work.maya.wcg.meiliao.activity.Activity_wodeguanzhu;
import work.maya.wcg.meiliao.activity.H5_Activity;
import com.hyphenate.easeui.mybean.Contacts;
import work.maya.wcg.meiliao.utils.NetConnection;

/**
 * Lint's check is silenced because this fragment has a constructor that takes its Context. The
 * Context is taken again when the fragment is attached, as a fragment the system recreates through
 * the empty constructor gets none.
 */
@SuppressLint("ValidFragment")
public class Fragment_faxian extends Fragment implements View.OnClickListener {

    private Context context;
    private LinearLayout ll_wodeguanzhu;
    private LinearLayout ll_paihang;
    private LinearLayout ll_shouhu;
    private LinearLayout ll_fujin;
    private Intent intent;
    private View rootView;

    public Fragment_faxian() {

    }

    /**
     * Every click handler uses context; onAttach sets it too, before any row can be tapped.
     */
    public Fragment_faxian(Context context) {
        this.context = context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_faxian, container, false);
        initview();
        setlistener();

        return rootView;
    }

    private void setlistener() {
        ll_wodeguanzhu.setOnClickListener(this);
        ll_paihang.setOnClickListener(this);
        ll_shouhu.setOnClickListener(this);
    }

    private void initview() {
        ll_wodeguanzhu = (LinearLayout) rootView.findViewById(R.id.fragment_faxian_ll_wodeguanzhu);
        ll_paihang = (LinearLayout) rootView.findViewById(R.id.fragment_faxian_ll_paihangbang);
        ll_shouhu = (LinearLayout) rootView.findViewById(R.id.fragment_faxian_ll_shouhushen);
    }

    @Override
    public void onClick(View v) {
        // The three rows wired in setlistener are matched by their ids; any other id falls to
        // default and does nothing.
        switch (v.getId()) {
            case R.id.fragment_faxian_ll_wodeguanzhu:
                intent = new Intent(context, Activity_wodeguanzhu.class);
                context.startActivity(intent);
                break;
            case R.id.fragment_faxian_ll_paihangbang:
                intent = new Intent(context, Activity_paihangbang.class);
                context.startActivity(intent);
                break;
            case R.id.fragment_faxian_ll_shouhushen:
                // No screen opens until the request answers, and the page address is fetched from
                // the server on each tap rather than kept.
                new NetConnection(Contacts.urlgethtml, new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        JSONObject json = new JSONObject(result);
                        // A status other than "1" shows the server's msg text instead; a missing
                        // status, res or href key makes the getter throw JSONException out of
                        // onSuccess, so nothing opens.
                        if (json.getString("status").equals("1")) {
                            intent = new Intent(context, H5_Activity.class);
                            // The address is the href of the first object in the res array; an
                            // empty res array throws JSONException here too.
                            intent.putExtra("url", json.getJSONArray("res").getJSONObject(0).getString("href"));
                            intent.putExtra("title", "撩妹指南");
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new NetConnection.FailCallback() {
                    @Override
                    public void onFail() {
                        // A network failure only shows a toast, and the row can be tapped again to
                        // retry.
                        Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });


                break;
            default:
                break;
        }
    }
}
