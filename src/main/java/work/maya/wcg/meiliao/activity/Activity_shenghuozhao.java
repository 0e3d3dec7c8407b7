/*
 * Lets the user build a grid of photo files, adding picked images as compressed copies and
 * removing entries, and then either uploads them or hands them back to the caller. When the "type"
 * extra is "1", a background task downloads the photo URLs passed in "imgs" and the handler puts
 * the files at the front of the list. Saving in that mode posts every file in one multipart
 * request with "name" and "uid" fields, and the handler reports the outcome. In any other mode,
 * saving returns the file list to the caller as "listimgs". listfile is shared by the adapter, the
 * handler, the delete callback and the upload task, and the handler is where background work comes
 * back to the main thread.
 */
package work.maya.wcg.meiliao.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.adapter.Aty_shenghuozhao_gv_adapter;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.Dialogutil;
import work.maya.wcg.meiliao.utils.Fileutils;
import work.maya.wcg.meiliao.utils.ImageUtils;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

/*
* 主播设置生活照片的界面=管理
* */
public class Activity_shenghuozhao extends AppCompatActivity implements View.OnClickListener {
    private ImageView img_back;
    private TextView tx_baocun;
    private GridView gv;
    private Aty_shenghuozhao_gv_adapter adapter;

    /**
     * The adapter is given this same list object, so any change here shows in the grid once
     * notifyDataSetChanged runs or the adapter is rebuilt.
     */
    private ArrayList<File> listfile = new ArrayList<>();

    /**
     * Replaced on every pick result before message 4 is sent; the handler compresses into
     * whichever file this field points to when the message arrives.
     */
    private File currentfile;//需要上传的照片，压缩后的

    /**
     * Becomes true only when the "type" extra is "1"; onClick uses it to choose between uploading
     * and returning the list.
     */
    private Boolean guanli = false;//是否从我中点击进入管理图片

    private Sharedpreferenceutil sharedPreferenceUtil;
    private User user;

    private Intent intent;

    /**
     * URLs received from the caller, one for each downloaded file; the delete callback removes the
     * same index here as from listfile.
     */
    private ArrayList<String> listpath = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();     //统计时长
        // Starts the analytics session that onPause ends, so the two calls stay paired.
        MobclickAgent.onResume(this);

    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private Dialogutil util = new Dialogutil();

    /**
     * Runs on the main thread and maps message codes to UI actions: 0 upload accepted, 1 server
     * refused (obj holds its message), 2 non-200 reply or failed upload, 3 downloads finished (obj
     * holds the files), 4 a picked image is ready to compress.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(Activity_shenghuozhao.this, "生活照修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 1:
                    Toast.makeText(Activity_shenghuozhao.this, "生活照修改失败" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(Activity_shenghuozhao.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // 下载的照片在主线程里放到列表前面,与 listpath 的顺序一致
                    listfile.addAll(0, (ArrayList<File>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                case 4:
                    Toast.makeText(Activity_shenghuozhao.this, "图片处理中,请稍后", Toast.LENGTH_SHORT).show();
                    // The picked image is decoded from its path and written compressed into
                    // currentfile on the main thread, then added after any downloaded photos.
                    ImageUtils.compressBmpToFile(BitmapFactory.decodeFile((String) msg.obj), currentfile);
                    listfile.add(currentfile);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shenghuozhao);
        sharedPreferenceUtil = new Sharedpreferenceutil(this);
        user = sharedPreferenceUtil.getuser();
        initview();
        setlistener();
        initdata();
        intent = getIntent();
        // The caller must supply a "type" extra; if it is missing, getStringExtra returns null and
        // this equals call throws.
        if (intent.getStringExtra("type").equals("1")) {//从我中转播来
            guanli = true;
            listpath = (ArrayList<String>) intent.getExtras().getSerializable("imgs");
            //从网络获取到的图片，保存到本地
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Downloads run one after another in list order, so the file at index i came
                    // from the URL at index i, and that order survives the prepend in message 3.
                    ArrayList<File> down = new ArrayList<>();
                    for (int i = 0; i < listpath.size(); i++) {
                        down.add(Fileutils.downfile(listpath.get(i)));
                    }
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.obj = down;
                    mHandler.sendMessage(msg);
                    return null;
                }
            }.execute();
        }
    }

    private void initview() {
        img_back = (ImageView) findViewById(R.id.aty_shenghuozhao_img_back);
        tx_baocun = (TextView) findViewById(R.id.aty_shenghuozhao_tx_baocun);
        gv = (GridView) findViewById(R.id.aty_shenghuozhao_gv);
    }

    private void setlistener() {
        img_back.setOnClickListener(this);
        tx_baocun.setOnClickListener(this);

    }

    private void initdata() {
        // The adapter reports grid taps through this callback by string: "add" opens the picker
        // with request code 1, which onActivityResult checks, and "delete" removes the tapped
        // position.
        adapter = new Aty_shenghuozhao_gv_adapter(Activity_shenghuozhao.this, listfile, new Aty_shenghuozhao_gv_adapter.MyCallback() {
            @Override
            public void Callback(String type, int position) {
                if (type.equals("add")) {
                    ImageUtils.pickPhoto(Activity_shenghuozhao.this, 1);
                } else if (type.equals("delete")) {
                    Log.i("aty_shenghuozhao", "delete0");
                    Log.i("aty_shenghuozhao", listfile.size() + ":" + listpath.size());
                    listfile.remove(position);
                    // listpath holds only the downloaded photos, so it can be shorter than
                    // listfile. For example, with 2 downloaded photos and 1 picked one, deleting
                    // position 2 throws here, and the exception is ignored.
                    try {
                        listpath.remove(position);
                    } catch (Exception e) {

                    }
                    Log.i("aty_shenghuozhao", "delete1");
                    // Builds a new adapter over the same listfile and sets it on the grid again,
                    // instead of only notifying the old adapter.
                    initdata();
                    Log.i("aty_shenghuozhao", "delete2");
                }
            }
        });
        gv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aty_shenghuozhao_img_back:
                finish();
                break;
            case R.id.aty_shenghuozhao_tx_baocun:
                if (guanli) {
                    // An empty list blocks saving in both modes.
                    if (listfile.size() == 0) {
                        Toast.makeText(this, "请至少选择一张图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // 将表单的值放入数组
                            PostMethod filePost = new PostMethod(Contacts.urlzhuboguanli);
                            // One part for each photo plus two text fields. For example, 3 photos
                            // give 5 parts: files at 0 to 2, "name" at 3 and "uid" at 4.
                            Part[] parts = new Part[listfile.size() + 2];
                            try {
                                // Only indices below listfile.size() receive files in this loop;
                                // the two slots after them are filled on the next lines.
                                for (int i = 0; i < parts.length; i++) {
                                    if (i < listfile.size()) {
                                        // Field names are numbered img[0], img[1] and so on, in
                                        // the order the grid shows the photos.
                                        parts[i] = new FilePart("img[" + i + "]", listfile.get(i));
                                    }

                                }
                                parts[listfile.size()] = new StringPart("name", "img");
                                parts[listfile.size() + 1] = new StringPart("uid", user.getUid());
                                filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
                                HttpClient client = new HttpClient();
                                // The 10-second limit covers only opening the connection.
                                client.getHttpConnectionManager().getParams().setConnectionTimeout(10000);
                                int status = client.executeMethod(filePost);
                                Log.i("aty_shenghuozhao", filePost.getResponseBodyAsString());
                                // Only an HTTP 200 body is parsed. Status "1" sends message 0,
                                // which shows a toast and finishes; any other status sends message
                                // 1 with the server's "msg".
                                if (status == 200) {
                                    JSONObject json = new JSONObject(filePost.getResponseBodyAsString());
                                    if (json.getString("status").equals("1")) {
                                        Message msg = Message.obtain();
                                        msg.what = 0;
                                        mHandler.sendMessage(msg);
                                    } else {
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        msg.obj = json.getString("msg");
                                        mHandler.sendMessage(msg);
                                    }

                                } else {
                                    Message msg = Message.obtain();
                                    msg.what = 2;
                                    mHandler.sendMessage(msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Message msg = Message.obtain();
                                msg.what = 2;
                                mHandler.sendMessage(msg);
                            } finally {
                                // Runs on success and on failure, so the connection is released in
                                // every case.
                                filePost.releaseConnection();
                            }
                            return null;
                        }
                    }.execute();
                } else {
                    if (listfile.size() == 0) {
                        Toast.makeText(this, "请至少选择一张图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //从我中启动到接单时 保存的
                    intent = new Intent();
                    Bundle b = new Bundle();
                    b.putSerializable("listimgs", listfile);
                    intent.putExtras(b);
                    setResult(0, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the pickPhoto call made by the adapter's "add" callback.
        if (requestCode == 1) {
            Uri photoPath = ImageUtils.getPhotoPath(this, data);
            try {
                if (!TextUtils.isEmpty(photoPath.getPath())) {
                    // The target file is named <external storage>/<package name>/<current
                    // millis>.jpg, and the folder is created when it is missing.
                    currentfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName(), System.currentTimeMillis() + ".jpg");
                    if (!currentfile.getParentFile().exists()) {
                        currentfile.getParentFile().mkdirs();
                    }
                    if (!currentfile.exists()) {
                        try {
                            currentfile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Only the source path is passed on; decoding and compression wait until the
                    // handler processes message 4.
                    File filereal = new File(photoPath.getPath());
                    Message msg = Message.obtain();
                    msg.what = 4;
                    msg.obj = filereal.getPath();
                    mHandler.sendMessage(msg);
                } else {
                    Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, "图片选择出现异常", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
