/*
 * Runs a host-verification form. Pressing and holding a label records a voice clip to external
 * storage. Lifting turns the label into tap-to-play, and a clear control re-arms recording. Tags,
 * life photos, city, real name and QQ come back from picker screens through onActivityResult, each
 * keyed by a request code that must equal its result code. On create, a GET with the stored uid
 * asks whether the profile is complete. Submit checks each value in a fixed order, then a
 * background task posts one multipart request and reports back through mHandler, which closes the
 * screen on success.
 */
package work.maya.wcg.meiliao.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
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
import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.Dialogutil;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

/**
 * Collects a voice recording, tags, photos, city, real name and QQ, then posts them all in one
 * multipart request. The recording is made on this screen; each other value is gathered by a
 * separate picker activity that returns here through onActivityResult.
 */
public class Activity_zhuborenzheng extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shared by every screen launch in onClick, in the profile-link listener and in the agreement
     * callback. Each use overwrites it just before starting an activity, so it holds no state
     * between launches.
     */
    private Intent intent;
    private TextView tx_biaoqian;
    private TextView tx_wanshan;
    private ImageView img_back;
    private TextView tx_record;
    private TextView tx_clean;
    private ImageView img_shenghuozhao;
    private ImageView img_biaoqian;
    private ImageView img_suozaichengshi;
    private ImageView img_zhenshixingming;
    private ImageView img_QQ;
    private Button btn_commit;
    /**
     * Set on each record press and never cleared, so it always names the latest clip. Playback
     * reads it, and so does submit, through filerecord.
     */
    private File currentfile;//录音记录文件地址
    private TextView tx_chengshi;//所在城市
    private TextView tx_xingming;//真实姓名
    private TextView tx_qq;
    private User user;
    private Sharedpreferenceutil sharedPreferenceUtil;
    /**
     * Copied from currentfile when submit is pressed and read by the background upload. A
     * recording started after submit therefore does not change the file that task sends.
     */
    private File filerecord;//将传给后台的录音文件
    private TextView tx_xieyi;
    /**
     * Routes each clickable view to onClick. It must run after initview, because the view fields
     * are still null until initview binds them.
     */
    private void setlistener() {
        tx_xieyi.setOnClickListener(this);
        img_back.setOnClickListener(this);
        tx_clean.setOnClickListener(this);
        img_shenghuozhao.setOnClickListener(this);
        img_biaoqian.setOnClickListener(this);
        img_suozaichengshi.setOnClickListener(this);
        img_zhenshixingming.setOnClickListener(this);
        img_QQ.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
    }


    /**
     * Non-null only between a record press and its lift, and set back to null after release.
     */
    private MediaRecorder mRecorder = null;
    /**
     * Replaced by a new player on each playback tap, after any clip still playing is stopped.
     */
    private MediaPlayer mPlayer = null;
    /**
     * The text values start empty, so submit's length checks reject them until their pickers
     * return a value.
     */
    private String biaoqians=new String();
    private String chengshi=new String();
    private String xingming=new String();
    private String qq=new String();
    /**
     * Replaced as a whole by the photo picker's result. Each entry becomes one img[i] part in the
     * upload.
     */
    private ArrayList<File> listfileshenghuozhao=new ArrayList<>();//生活照的地址的集合 可传多个文件
    /**
     * Shows the round progress dialog while initdata waits for the server, and is cancelled in
     * both callbacks.
     */
    private Dialogutil util=new Dialogutil();
    /**
     * Binds the views, hides the clear control until a clip exists, and installs the first record
     * listener.
     */
    private void initview() {
        tx_biaoqian = (TextView) findViewById(R.id.aty_zhuborenzheng_tx_biaoqian);
        tx_wanshan = (TextView) findViewById(R.id.aty_zhuborenzheng_tx_wanshan);
        img_back = (ImageView) findViewById(R.id.aty_zhuborenzheng_img_back);
        tx_record = (TextView) findViewById(R.id.aty_zhuborenzheng_tx_record);
        tx_clean = (TextView) findViewById(R.id.aty_zhuborenzheng_tx_clean);
        img_shenghuozhao = (ImageView) findViewById(R.id.aty_zhuborenzheng_img_shenghuozhaoarrow);
        img_biaoqian = (ImageView) findViewById(R.id.aty_zhuborenzheng_img_biaoqianarrow);
        img_suozaichengshi = (ImageView) findViewById(R.id.aty_zhuborenzheng_img_suozaichengshiarrow);
        img_zhenshixingming = (ImageView) findViewById(R.id.aty_zhuborenzheng_img_zhenshixingmingarrow);
        img_QQ = (ImageView) findViewById(R.id.aty_zhuborenzheng_img_QQarrow);
        btn_commit = (Button) findViewById(R.id.aty_zhuborenzheng_btn_commit);
        tx_chengshi= (TextView) findViewById(R.id.aty_zhuborenzheng_tx_chengshi);
        tx_xingming= (TextView) findViewById(R.id.aty_zhuborenzheng_tx_xingming);
        tx_qq= (TextView) findViewById(R.id.aty_zhuborenzheng_tx_qq);
        tx_xieyi= (TextView) findViewById(R.id.aty_zhuborenzheng_tx_xieyi);
        tx_clean.setVisibility(View.GONE);
         /*录音的相关工作*/
        tx_record.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            //当手指按住屏幕，创建底层录音类
                            currentfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName(), System.currentTimeMillis() + ".mp3");
                            Log.i("path", Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName() + System.currentTimeMillis() + ".mp3");
                            // Creates the parent folder first, because createNewFile throws
                            // IOException when the parent directory does not exist.
                            if (!currentfile.getParentFile().exists()) {
                                currentfile.getParentFile().mkdirs();
                            }
                            try {
                                // A failure here is only printed, and the recorder is still
                                // configured against the same path.
                                currentfile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // MediaRecorder needs this order: audio source, then output format,
                            // then output file and encoder, then prepare. Setting the encoder
                            // before the format throws IllegalStateException.
                            mRecorder = new MediaRecorder();
                            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                            mRecorder.setOutputFile(currentfile.getPath());
                            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                            try {
                                // When prepare throws, the error is only logged and start is still
                                // reached. Its exception then falls to the outer catch, which
                                // shows the failure toast.
                                mRecorder.prepare();
                            } catch (IOException e) {
                                Log.e("zhuborenzheng", "prepare() failed");
                                System.out.println("" + e);
                            }
                            mRecorder.start();
                            break;
                        case MotionEvent.ACTION_UP:
                            // MediaRecorder.stop throws when no usable audio was captured, as with
                            // a very short press. The exception is ignored here, and the screen
                            // still switches to playback.
                            try {
                                mRecorder.stop();
                                mRecorder.release();
                                mRecorder = null;
                            } catch (Exception e) {

                            }

                            tx_clean.setVisibility(View.VISIBLE);
                            tx_record.setText("点击播放");
                            // From now on touches on the label play currentfile. Recording returns
                            // only when the clear control installs a new record listener.
                            tx_record.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // Only the lift of a tap plays. Stops any clip still playing
                                    // before a new player is created, so two playbacks don't overlap.
                                    if (event.getAction() != MotionEvent.ACTION_UP) {
                                        return true;
                                    }
                                    if (mPlayer != null && mPlayer.isPlaying()) {
                                        mPlayer.stop();
                                    }
                                    mPlayer = new MediaPlayer();
                                    try {
                                        mPlayer.setDataSource(currentfile.getAbsolutePath());
                                        mPlayer.prepare();
                                        mPlayer.start();
                                    } catch (IOException e) {
                                        Log.e("aty_zhuborenzheng", "播放失败");
                                    }
                                    return true;
                                }
                            });
                            break;
                    }
                } catch (Exception e) {
                    Toast.makeText(Activity_zhuborenzheng.this, "操作失败", Toast.LENGTH_SHORT).show();
                }
                // Returning true consumes the press, which keeps the later lift coming to this
                // listener.
                return true;
            }
        });
    }

    /**
     * The user is loaded before initdata because that request sends its uid. initview runs before
     * setlistener because the listeners need bound views. An exception from initdata only shows a
     * toast, and the form stays usable.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhoborenzheng);
        sharedPreferenceUtil=new Sharedpreferenceutil(this);
        user=sharedPreferenceUtil.getuser();
        initview();
        setlistener();
        try {
            initdata();
        } catch (Exception e) {
            Toast.makeText(this, "数据初始化失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server whether the profile is complete. With status "1" and res "1" the label reads
     * as complete. Any other res makes the label open the edit screen with request code 5, and
     * that screen's return calls this method again. The progress dialog is cancelled on success
     * and on failure alike.
     */
    private void initdata() {
        util.showRoundProcessDialog(this);
        new NetConnection(Contacts.urlcomplete, "get", new NetConnection.SuccessCallback() {
            @Override
            public void onSuccess(String result) throws JSONException {
                JSONObject json = new JSONObject(result);
                if (json.getString("status").equals("1")) {
                    if (json.getString("res").equals("1")) {
                        tx_wanshan.setText("资料已完善");
                    } else {
                        // This listener is attached only on the incomplete branch. A complete
                        // profile leaves the label without a click action.
                        tx_wanshan.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                intent=new Intent(Activity_zhuborenzheng.this, Activity_edituser.class);
                                startActivityForResult(intent,5);
                            }
                        });
                    }
                } else {
                    Toast.makeText(Activity_zhuborenzheng.this, "数据获取失败" + json.getString("msg"), Toast.LENGTH_SHORT).show();
                }
                try {
                    util.cancleRoundProcessDialog();
                } catch (Exception e) {

                }
            }
        }, new NetConnection.FailCallback() {
            @Override
            public void onFail() {
                Toast.makeText(Activity_zhuborenzheng.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                try {
                    util.cancleRoundProcessDialog();
                } catch (Exception e) {

                }
            }
        }, "uid", user.getUid());
    }

    /**
     * Dispatches by view id. Back closes the screen, clear re-arms recording, and the five arrows
     * open pickers with type "0". The agreement label fetches a page link, and commit validates
     * the form and then uploads it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aty_zhuborenzheng_img_back:
                finish();
                break;
            // Resets the label and hides the clear control, then installs a fresh record listener.
            // currentfile is not reset here, so the earlier clip stays what submit sends until a
            // new press replaces it.
            case R.id.aty_zhuborenzheng_tx_clean:
                tx_record.setText("长按录音");
                tx_clean.setVisibility(View.GONE);
                /*录音的相关工作*/
                tx_record.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                //当手指按住屏幕，创建底层录音类
                                currentfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName(), System.currentTimeMillis() + ".mp3");
                                Log.i("path", Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName() + System.currentTimeMillis() + ".mp3");
                                if (!currentfile.getParentFile().exists()) {
                                    currentfile.getParentFile().mkdirs();
                                }
                                try {
                                    currentfile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                mRecorder = new MediaRecorder();
                                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                                // This path records with output format AMR_NB, whereas the
                                // listener set in initview uses THREE_GPP. Both use the AMR_NB
                                // encoder.
                                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                                mRecorder.setOutputFile(currentfile.getPath());
                                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                                // prepare and start share one try, so a failed prepare skips start
                                // and shows the failure toast. The lift's stop then throws and is
                                // ignored.
                                try {
                                    mRecorder.prepare();
                                    mRecorder.start();
                                } catch (Exception e) {
                                    Log.e("zhuborenzheng", "prepare() failed");
                                    System.out.println("" + e);
                                    Toast.makeText(Activity_zhuborenzheng.this, "操作失败", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                try {
                                    mRecorder.stop();
                                    mRecorder.release();
                                    mRecorder = null;
                                } catch (Exception e) {

                                }

                                tx_clean.setVisibility(View.VISIBLE);
                                tx_record.setText("点击播放");
                                tx_record.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        if (event.getAction() != MotionEvent.ACTION_UP) {
                                            return true;
                                        }
                                        if (mPlayer != null && mPlayer.isPlaying()) {
                                            mPlayer.stop();
                                        }
                                        /*先播放本地的*/
                                        mPlayer = new MediaPlayer();
                                        try {
                                            mPlayer.setDataSource(currentfile.getAbsolutePath());
                                            mPlayer.prepare();
                                            mPlayer.start();
                                            return true;
                                        } catch (IOException e) {
                                            Log.e("aty_zhuborenzheng", "播放失败");
                                        }
                                        return true;
                                    }
                                });
                                break;
                        }
                        return true;
                    }
                });
                break;
            // The request codes are tags 1, photos 0, city 2, name 3 and QQ 4. onActivityResult
            // takes a picker's data only when the picker returns the same number as its result
            // code.
            case R.id.aty_zhuborenzheng_img_biaoqianarrow:
                intent=new Intent(this,Activity_biaoqian.class);
                intent.putExtra("type","0");
                startActivityForResult(intent,1);
                break;
            case R.id.aty_zhuborenzheng_img_shenghuozhaoarrow:
                intent=new Intent(this,Activity_shenghuozhao.class);
                intent.putExtra("type","0");
                startActivityForResult(intent,0);
                break;
            case R.id.aty_zhuborenzheng_img_suozaichengshiarrow:
                intent=new Intent(this,Activity_suozaichengshi.class);
                intent.putExtra("type","0");
                startActivityForResult(intent,2);
                break;
            case R.id.aty_zhuborenzheng_img_zhenshixingmingarrow:
                intent=new Intent(this,Activity_zhenshixingming.class);
                intent.putExtra("type","0");
                startActivityForResult(intent,3);
                break;
            case R.id.aty_zhuborenzheng_img_QQarrow:
                intent=new Intent(this,Activity_qq.class);
                intent.putExtra("type","0");
                startActivityForResult(intent,4);
                break;
            // Fetches the page list and opens the href of the second entry (index 1) of the res
            // array in the in-app web screen, under the agreement title. A status other than "1"
            // shows the server's msg instead.
            case R.id.aty_zhuborenzheng_tx_xieyi:
                new NetConnection(Contacts.urlgethtml, new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        JSONObject json=new JSONObject(result);
                        if(json.getString("status").equals("1")){
                            intent=new Intent(Activity_zhuborenzheng.this,H5_Activity.class);
                            intent.putExtra("url",json.getJSONArray("res").getJSONObject(1).getString("href"));
                            intent.putExtra("title","主播管理协议");
                            startActivity(intent);
                        }else{
                            Toast.makeText(Activity_zhuborenzheng.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new NetConnection.FailCallback() {
                    @Override
                    public void onFail() {
                        Toast.makeText(Activity_zhuborenzheng.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            // The checks run in order: recording set and present on disk, tags non-empty, at least
            // one photo, city, name, QQ. The first one that fails shows its toast and stops.
            // tijiao runs only when all of them pass.
            case R.id.aty_zhuborenzheng_btn_commit:
                /*录音文件  标签  生活照  所在城市  真实姓名  QQ号  */
                filerecord=currentfile;
                if(filerecord==null){
                    Toast.makeText(this, "没有语音签名噢", Toast.LENGTH_SHORT).show();
                }else{
                    if(!filerecord.exists()){
                        Toast.makeText(this, "没有语音签名噢", Toast.LENGTH_SHORT).show();
                    }else{
                        if(biaoqians.length()==0){
                            Toast.makeText(this, "标签无法识别", Toast.LENGTH_SHORT).show();
                        }else{
                            if(listfileshenghuozhao.size()<1){
                                Toast.makeText(this, "生活照无法识别", Toast.LENGTH_SHORT).show();
                            }else{
                                if(chengshi.length()==0){
                                    Toast.makeText(this, "请重新输入所在城市", Toast.LENGTH_SHORT).show();
                                }else{
                                    if(xingming.length()<1){
                                        Toast.makeText(this, "请重新输入姓名", Toast.LENGTH_SHORT).show();
                                    }else{
                                        if(qq.length()<1){
                                            Toast.makeText(this, "请重新输入您的QQ", Toast.LENGTH_SHORT).show();
                                        }else{
                                            tijiao();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
    }
    /**
     * Builds and sends the multipart request on a background thread, because network calls are not
     * allowed on the main thread. Results go back to the main thread only through mHandler.
     */
    private void tijiao() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                PostMethod filePost = new PostMethod(Contacts.urlzhuborenzheng);
                filePost.getParams().setParameter(
                        "http.protocol.content-charset", "utf-8");
                // Six fixed parts plus one per photo. With 3 photos the array holds 9 parts: index
                // 0 is the voice, 1 to 5 are tag, address, realname, qq and uid, and 6 to 8 are
                // img[0] to img[2].
                Part[] parts = new Part[6+listfileshenghuozhao.size()];
                try {
                    parts[0] = new FilePart("voice[0]",
                            filerecord);
                    parts[1]=new StringPart("tag", biaoqians, "utf-8");
                    parts[2]=new StringPart("address",chengshi,"utf-8");
                    parts[3]=new StringPart("realname",xingming,"utf-8");
                    parts[4]=new StringPart("qq", qq,"utf-8");
                    parts[5]=new StringPart("uid",user.getUid(),"utf-8");
                    for(int i=0;i<listfileshenghuozhao.size();i++){
                        // The offset of 6 skips the fixed parts, while the field index i starts at
                        // 0 for the first photo.
                        parts[i+6]=new FilePart("img["+i+"]",listfileshenghuozhao.get(i));
                    }
                    filePost.setRequestEntity(new MultipartRequestEntity(parts,
                            filePost.getParams()));
                    // The 10000 value is in milliseconds and bounds only the connection attempt.
                    // Reading the response has no timeout set here.
                    HttpClient client = new HttpClient();
                    client.getHttpConnectionManager().getParams()
                            .setConnectionTimeout(10000);
                    client.getParams().setContentCharset("UTF-8"); // 设置编码方式
                    client.getParams().setParameter("http.protocol.content-charset",
                            "UTF-8");
                    // Outcomes go to mHandler: what 0 means HTTP 200 with status "1", what 1 means
                    // the server refused and carries its msg, and what 2 means any other HTTP
                    // status or an exception.
                    int status = client.executeMethod(filePost);
                    Log.i("aty_zhuborenzheng", filePost.getResponseBodyAsString());
                    if (status == 200) {
                        JSONObject json = new JSONObject(filePost.getResponseBodyAsString());
                        if (json.getString("status").equals("1")) {
                            Message msg = Message.obtain();
                            msg.what=0;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what=1;
                            msg.obj=json.getString("msg");
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = Message.obtain();
                        msg.what=2;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what=2;
                    mHandler.sendMessage(msg);
                } finally {
                    // Runs on every path, success or exception, so the connection is always handed
                    // back.
                    filePost.releaseConnection();
                }
                return null;
            }
        }.execute();
    }
    /**
     * Created during construction on the main thread, so handleMessage runs on that thread. That
     * lets the background task show toasts and call finish through it.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    Toast.makeText(Activity_zhuborenzheng.this, "认证请求发送成功!", Toast.LENGTH_SHORT).show();
                    // Only success closes the screen. On outcomes 1 and 2 the form stays open with
                    // its values kept, so submit can be pressed again.
                    finish();
                    break;
                case 1:
                    Toast.makeText(Activity_zhuborenzheng.this, "认证请求发送失败!"+msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(Activity_zhuborenzheng.this, "网络连接失败!"+msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Each picker branch needs the request and result codes to match, and any other pairing is
     * ignored. A failure reading the result, including null data, shows a toast and keeps the
     * previous value. City, name and QQ are echoed to their labels, while tags and photos are only
     * stored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==0&&resultCode==0){
            try{
                // The photo list travels as a Serializable extra and is cast back to the list
                // type. A missing extra or a wrong type ends in the catch, and the old list is
                // kept.
                listfileshenghuozhao= (ArrayList<File>) data.getExtras().getSerializable("listimgs");
            }catch (Exception e){
                Toast.makeText(this, "生活照保存出现异常", Toast.LENGTH_SHORT).show();
            }
        }
        if(requestCode==1&&resultCode==1){
            try{
                biaoqians=data.getStringExtra("biaoqians");
            }catch (Exception e){
                Toast.makeText(this, "标签保存出现异常", Toast.LENGTH_SHORT).show();
            }
        }
        if(requestCode==2&&resultCode==2){
            try{
                // The extra key must match the one the city picker puts, exactly as written here.
                chengshi=data.getStringExtra("suozaichenghsi");
                tx_chengshi.setText(chengshi);
            }catch (Exception e){
                Toast.makeText(this, "城市保存出现异常", Toast.LENGTH_SHORT).show();
            }
        }
        if(requestCode==3&&resultCode==3){
            try{
                xingming =data.getStringExtra("xingming");
                tx_xingming.setText(xingming);
            }catch (Exception e){
                Toast.makeText(this, "姓名保存出现异常", Toast.LENGTH_SHORT).show();
            }
        }
        if(requestCode==4&&resultCode==4){
            try{
                qq =data.getStringExtra("qq");
                tx_qq.setText(qq);
            }catch (Exception e){
                Toast.makeText(this, "qq保存出现异常", Toast.LENGTH_SHORT).show();
            }
        }
        // Any return from the edit screen re-runs the completeness check, whatever its result
        // code, so the label reflects edits made there.
        if(requestCode==5){
            initdata();
        }
    }

    /**
     * Paired with onPause below, so Umeng analytics can time each visit to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Ends the analytics session opened in onResume. Leaving out either half would unbalance the
     * pair.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
