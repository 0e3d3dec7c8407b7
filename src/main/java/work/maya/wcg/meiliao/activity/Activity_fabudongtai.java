/*
 * Lets the user write a post of at least 10 characters, attach photos in a grid, and upload both
 * with the logged-in user's uid. The grid adapter's callback either opens the photo picker with
 * request code 1 or removes a file. onActivityResult creates an empty target file and decodes and
 * rotates the picked image on a worker thread. It then posts message 3 to mHandler, which
 * compresses the bitmap into that file on the main thread and adds it to listfile. Publishing
 * hands listfile and mHandler to Fileutils.upfile, whose outcomes arrive as messages 0, 1 and 2.
 * isupon blocks a second upload while one is running.
 */
package work.maya.wcg.meiliao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.adapter.Aty_fabuxiangmu_gv_adapter;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.Dialogutil;
import work.maya.wcg.meiliao.utils.Fileutils;
import work.maya.wcg.meiliao.utils.ImageUtils;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

/**发布动态*/
public class Activity_fabudongtai extends AppCompatActivity implements View.OnClickListener {
    private ImageView img_back;
    private GridView gv;
    private TextView tx_fabu;
    private EditText et_content;
    private Aty_fabuxiangmu_gv_adapter gv_adapter;
    /**
     * Files shown in the grid and sent with the post; every change to it is followed by
     * notifyDataSetChanged so the grid redraws.
     */
    private ArrayList<File> listfile = new ArrayList<>();
    private Dialogutil util = new Dialogutil();
    /**
     * Set when an upload starts and cleared only by the failure messages 1 and 2; on success the
     * activity finishes instead.
     */
    private Boolean isupon=false;
    private User user;
    /**
     * Target file of the most recent pick; created in onActivityResult and filled later by handler
     * case 3.
     */
    private File currentfile;
    private Sharedpreferenceutil sharedPreferenceUtil;
    /*统计部分**/
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    /*统计部分**/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fabudongtai);
        sharedPreferenceUtil=new Sharedpreferenceutil(this);
        user=sharedPreferenceUtil.getuser();
        initview();
        setlistener();
        initdata();
    }

    private void initdata() {
        // The callback type decides the action: "add" starts the picker with request code 1, which
        // onActivityResult checks for, and "delete" removes the file at that position.
        gv_adapter = new Aty_fabuxiangmu_gv_adapter(this, listfile, new Aty_fabuxiangmu_gv_adapter.MyCallback() {
            @Override
            public void Callback(String type, int position) {
                if (type.equals("add")) {
                    ImageUtils.pickPhoto(Activity_fabudongtai.this,1);
                }else if(type.equals("delete")&&position<listfile.size()){
                    listfile.remove(position);
                    gv_adapter.notifyDataSetChanged();
                }
            }
        });
        gv.setAdapter(gv_adapter);
    }

    private void setlistener() {
        img_back.setOnClickListener(this);
        tx_fabu.setOnClickListener(this);
    }

    private void initview() {
        img_back=(ImageView)findViewById(R.id.aty_fabudongtai_img_back);
        gv=(GridView)findViewById(R.id.aty_fabuxiangmu_gv);
        tx_fabu=(TextView)findViewById(R.id.aty_fabudongtai_tx_fabu);
        et_content=(EditText)findViewById(R.id.aty_fabudongtai_et_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.aty_fabudongtai_img_back:
                finish();
                break;
            case R.id.aty_fabudongtai_tx_fabu:
                // Counts characters of the raw text, spaces included, so 9 characters shows the
                // warning and nothing is sent.
                if(et_content.getText().toString().length()<10){
                    Toast.makeText(this,"您输入的文字不足10个",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(this, "数据提交中",
                            Toast.LENGTH_SHORT).show();
                    // The "submitting" toast appears on every tap, but only a tap while isupon is
                    // false starts an upload.
                    if (!isupon) {
                        isupon = true;
                        // Sends the files under field "img" plus the "uid" and "content" pairs;
                        // the result comes back through mHandler.
                        Fileutils.upfile(Contacts.urlpushdongtai, listfile, "img", mHandler,
                                "uid", user.getUid(), "content", et_content.getText().toString());
                    }

                }
                break;
        }
    }
    /**
     * Created in a field initializer of the activity, so it runs on the main thread that builds
     * the activity; both the upload and the decode thread report here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success closes the screen, which also sends the broadcast in onDestroy.
                case 0:
                    Toast.makeText(Activity_fabudongtai.this, "提交成功",
                            Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 1:
                    // msg.obj is appended to the failure text; isupon is cleared so the user can
                    // tap publish again.
                    Toast.makeText(Activity_fabudongtai.this, "提交失败"
                                    + msg.obj,
                            Toast.LENGTH_SHORT).show();
                    isupon = false;
                    break;
                case 2:
                    Toast.makeText(Activity_fabudongtai.this, "网络连接失败",
                            Toast.LENGTH_SHORT).show();
                    isupon = false;
                    break;
                case 3:
                    Toast.makeText(Activity_fabudongtai.this, "图片处理中,请稍后",
                            Toast.LENGTH_SHORT).show();
                    // Message 3 comes from the decode thread in onActivityResult; compression and
                    // the list change happen here on the main thread.
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // 压缩成文件
                    ImageUtils.compressBmpToFile(bitmap, currentfile);
                    listfile.add(currentfile);
                    gv_adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 1) {
                // Resolves the picker result to a file path; an empty path leads to the "choose
                // again" toast.
                final Uri photoPath = ImageUtils.getPhotoPath(Activity_fabudongtai.this, data);
                if (!TextUtils.isEmpty(photoPath.getPath())) {
                    // Named by the current time in milliseconds plus ".jpg", in a folder named
                    // after the package on external storage.
                    currentfile = new File(Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/" + getPackageName(), System
                            .currentTimeMillis() + ".jpg");
                    // Creates the missing folder first so createNewFile has a directory to write
                    // into.
                    if (!currentfile.getParentFile().exists()) {
                        currentfile.getParentFile().mkdirs();
                    }
                    try {
                        currentfile.createNewFile();
                    } catch (Exception e) {

                    }
                    // Decoding and rotating a full-size photo is done off the main thread; the
                    // result goes back through mHandler because listfile and the grid are changed
                    // there.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            File filereal = new File(photoPath.getPath());
                            // The rotation reported by ImageUtils.getBitmapDegree is applied to
                            // the decoded bitmap before it is compressed.
                            int degree = ImageUtils.getBitmapDegree(filereal
                                    .getPath());
                            Bitmap bmp0 = BitmapFactory.decodeFile(filereal
                                    .getPath());
                            Bitmap bmp1 = ImageUtils.rotateBitmapByDegree(bmp0,
                                    degree);
                            Message msg = Message.obtain();
                            msg.what = 3;
                            msg.obj = bmp1;
                            mHandler.sendMessage(msg);
                        }
                    });
                    t.start();
                } else {
                    Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Any exception while handling the pick ends in a single generic toast.
            Toast.makeText(this, "图片选择出现异常", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onDestroy() {
        // Sent on every destroy, whether or not a post was published.
        Intent i=new Intent();
        i.setAction("work.wcg.maya.guangchang");
        sendBroadcast(i);
        super.onDestroy();
    }
}
