package work.maya.wcg.meiliao.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.activity.Activity_shangcheng;
import work.maya.wcg.meiliao.activity.Activity_zhuboziliao;

@SuppressLint("ValidFragment")
public class Fragment_vp_item extends Fragment {
    private Context context;
    private String path;
    private String type;
    private String id;
    private DisplayImageOptions options;

    //系统重建页面时用:图片和跳转信息从arguments取回,context在onAttach时取
    public Fragment_vp_item() {
        this(null, null);
    }

    @SuppressLint("ValidFragment")
    public Fragment_vp_item(Context context, String path) {
        this.context = context;
        this.path = path;
        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        Bundle args = new Bundle();
        args.putString("path", path);
        setArguments(args);
    }

    public Fragment_vp_item(Context context,String path,String id,String type) {
        this.context = context;
        this.path = path;
        this.id=id;
        this.type=type;
        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putString("id", id);
        args.putString("type", type);
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        path = getArguments().getString("path");
        id = getArguments().getString("id");
        type = getArguments().getString("type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v=LayoutInflater.from(context).inflate(R.layout.fragment_zhubo_vp_item,null);
        ImageView img=(ImageView) v.findViewById(R.id.fragment_zhubo_vp_item_img);
        ImageLoader.getInstance().displayImage(path,img,options);
        if (!TextUtils.isEmpty(id)) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type.equals("anchor")) {
                        Intent i = new Intent(context, Activity_zhuboziliao.class);
                        i.putExtra("zhuboid", id);
                        context.startActivity(i);
                    } else {
                        Intent i = new Intent(context, Activity_shangcheng.class);
                        context.startActivity(i);
                    }
                }
            });
        }
        return v;
    }


}
