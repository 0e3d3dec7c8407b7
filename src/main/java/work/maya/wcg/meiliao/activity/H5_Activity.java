/*
 * Shows a web page in a WebView under a title bar. The page address and the title come from the
 * launching Intent's "url" and "title" extras, and tapping the back image closes the screen.
 */
package work.maya.wcg.meiliao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import work.maya.wcg.meiliao.R;

public class H5_Activity extends AppCompatActivity implements View.OnClickListener {
    private TextView tx_title;
    private WebView web;
    private ImageView back;
    private Intent intent;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        // The Intent is kept in a field because initdata reads the title extra from it later.
        intent=getIntent();
        url=intent.getStringExtra("url");
        // Views must be found before listeners and data are set, because both later steps use the
        // fields that initview fills.
        initview();
        setlistener();
        initdata();
    }

    /**
     * 初始化view
     */
    private void initview() {
        tx_title= (TextView) findViewById(R.id.aty_h5_title);
        web= (WebView) findViewById(R.id.aty_h5_web);
        back= (ImageView) findViewById(R.id.aty_h5_img_back);
        web.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * 给view填充数据
     */
    private void initdata() {
        tx_title.setText(intent.getStringExtra("title"));
        web.loadUrl(url);
    }

    /**
     * 给view设置监听器
     */
    private void setlistener() {
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.aty_h5_img_back:
                finish();
                break;
        }
    }
}
