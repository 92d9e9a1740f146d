/*
 * Shows another member's profile, passed in as the serialized "otherinfo" extra, along with a grid
 * of that member's album photos. onCreate reads the member, starts the album request on a
 * background thread, then sets up the title and views. The request posts its JSON back to handler,
 * which stores the photo list and refreshes the grid adapter. Profile fields are filled directly
 * from the member object, with fallbacks for null values. The headshot and photos load through
 * Universal Image Loader with the shared options, and tapping a photo opens AlbumDetailActivity
 * with that photo's URL.
 */
package com.lorlevan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lorlevan.R;
import com.lorlevan.base.BaseActivity;
import com.lorlevan.bean.AlbumList;
import com.lorlevan.bean.UserList;
import com.lorlevan.config.Config;
import com.lorlevan.net.MyHttpClient;
import com.lorlevan.utils.GsonUtil;
import com.lorlevan.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 其他人信息详情
 * */
public class OtherInfoActivity extends BaseActivity {

    private ImageView iv_photo; //头像
    private ImageView iv_sex; //性别
    private TextView tv_username; //用户名
    private TextView tv_age; //年龄
    private TextView tv_education; //学历
    private TextView tv_address; //居住地
    private TextView tv_signature; //个性签名
    private TextView tv_mood; //情感状况
    private TextView tv_birthday; //生日
    private TextView tv_height;  //身高
    private TextView tv_job; //职业
    private TextView tv_income; //收入
    private TextView tv_major; //专业
    private TextView tv_province; //家乡所在省
    private TextView tv_city; //家乡所在市
    private TextView tv_area; //家乡所在区

    private GridView gridView;

    private TextView tv_address_stay;
    private TextView tv_job1;

    private TextView tv_title;

    protected static final int SUCCESS = 1;
    protected static final int ERROR = 2;

    protected static final int OTHERINFOSUCCESS = 4;
    protected static final int OTHERINFOERROR = 3;

    public static final String TAG = "OtherInfoActivity";

    /**
     * Set once in onCreate from the intent; getAlbum's thread reads it for tUuid and initView
     * reads it to fill the profile.
     */
    private UserList.ValueEntity.ListEntity member;

    private String otherUuid;

    /**
     * Replaced wholesale by handler on a successful album response and null until then;
     * AlbumAdapter.getCount reports 0 while it is null.
     */
    private List<AlbumList.ValueEntity.ListEntity> picturelist;

    private ScrollView sv;

    /**
     * The album request asks for page 1 with up to 100 photos, and no later page is requested
     * here, so at most the first 100 photos appear.
     */
    private Integer currentPage = 1;
    private Integer pageSize = 100;

    //处理相册列表请求结果
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages are handled on the main thread only after onCreate returns, so gridView has
            // already been assigned by initView even though getAlbum starts first. ERROR and
            // unknown codes fall to default and leave the grid as it is.
            switch (msg.what) {

                case SUCCESS: //相册列表

                    Log.e(TAG, (String) msg.obj + "-------------------album------------------------");

                    try {
                        AlbumList albumList = GsonUtil.jsonToBean(
                                (String) msg.obj, AlbumList.class);
                        String albumstatus = albumList.getStatus();

                        // Only status "s" replaces the list; other statuses or parse errors keep
                        // the previous one. notifyDataSetChanged makes the grid query getCount
                        // again and redraw from the new list.
                        if ("s".equals(albumstatus)) {
                            picturelist = albumList.getValue().getList();

                            ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_info);

        // If the extra is absent, member is null and initView skips every profile field.
        member = (UserList.ValueEntity.ListEntity) getIntent().
                getSerializableExtra("otherinfo");
        getAlbum();
        initTitle();
        initView();

    }

    @Override
    public void initView() {

        sv = (ScrollView) findViewById(R.id.sv_detail);
        // Starts the detail view scrolled to the top.
        sv.smoothScrollTo(0, 0);

        gridView = (GridView) findViewById(R.id.album_gv);
        // The adapter is attached before any data arrives; it reads picturelist on each call, so
        // nothing needs reattaching when the results come in.
        gridView.setAdapter(new AlbumAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent albumIntent = new Intent(OtherInfoActivity.this, AlbumDetailActivity.class);
                // position indexes the same picturelist the adapter draws from, so the URL matches
                // the tapped cell as long as the list has not been replaced since drawing.
                albumIntent.putExtra("albumUrl", picturelist.get(position).getUrl());
                startActivity(albumIntent);
            }
        });

        if (member != null) {
            iv_photo = (ImageView) findViewById(R.id.iv_photo);
            if (member.getHeadImgurl() != null) {
                // Fully qualified because the Volley ImageLoader import already holds the simple
                // name. The listener falls back to the default icon on failure or on a null
                // bitmap.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(member.getHeadImgurl(), iv_photo, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        iv_photo.setImageResource(R.mipmap.icon);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (bitmap != null) {
                            iv_photo.setImageBitmap(bitmap);
                        } else {
                            iv_photo.setImageResource(R.mipmap.icon);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            } else {
                iv_photo.setImageResource(R.mipmap.icon);
            }

            iv_sex = (ImageView) findViewById(R.id.iv_sex);
            // A sex of 0 shows the girl icon and any other non-null value shows the man icon; a
            // missing value also shows the girl icon.
            if (member.getSex() != null) {
                if (member.getSex() == 0) {
                    iv_sex.setImageResource(R.mipmap.girl);
                } else {
                    iv_sex.setImageResource(R.mipmap.man);
                }
            } else {
                iv_sex.setImageResource(R.mipmap.girl);
            }

            tv_username = (TextView) findViewById(R.id.tv_username);
            if (member.getNickname() != null) {
                tv_username.setText(member.getNickname());
            } else {
                tv_username.setText("保密");
            }

            tv_address = (TextView) findViewById(R.id.tv_address);
            // Residence is set here without a null check; tv_address_stay below shows the same
            // value with a "保密" fallback.
            tv_address.setText(member.getResidence());

            tv_education = (TextView) findViewById(R.id.tv_education);
            if (member.getEducation() != null) {
                tv_education.setText(member.getEducation());
            } else {
                tv_education.setText("保密");
            }

            // The signature field is bound to R.id.tv_mood and filled from getDemanding.
            tv_signature = (TextView) findViewById(R.id.tv_mood);
            if (member.getDemanding() != null) {
                tv_signature.setText(member.getDemanding());
            } else {
                tv_signature.setText("保密");
            }

            tv_birthday = (TextView) findViewById(R.id.tv_birthday);
            if (member.getBirthday() != null) {
                tv_birthday.setText(member.getBirthday());
            } else {
                tv_birthday.setText("保密");
            }

            tv_height = (TextView) findViewById(R.id.tv_height);
            if (member.getHeight() != null) {
                // Height is shown with a "cm" suffix; for example, 175 becomes "175cm".
                tv_height.setText(member.getHeight().toString() + "cm");
            } else {
                tv_height.setText("保密");
            }

            tv_address_stay = (TextView) findViewById(R.id.tv_address_stay);
            if (member.getResidence() != null) {
                tv_address_stay.setText(member.getResidence());
            } else {
                tv_address_stay.setText("保密");
            }

            tv_province = (TextView) findViewById(R.id.tv_province);
            if (member.getProvince() != null) {
                tv_province.setText(member.getProvince());
            } else {
                tv_province.setText("保密");
            }

            tv_city = (TextView) findViewById(R.id.tv_city);
            if (member.getCity() != null) {
                tv_city.setText(member.getCity());
            } else {
                // City and area fall back to an empty string rather than "保密", so when the
                // hometown is unknown only the province shows the placeholder.
                tv_city.setText("");
            }

            tv_area = (TextView) findViewById(R.id.tv_area);

            if (member.getCountry() != null) {
                tv_area.setText(member.getCountry());
            } else {
                tv_area.setText("");
            }

            Log.e(TAG, member.getUuid() + "=======1=========");
        }
    }


    /**
     * Shared by the headshot and the album cells: shows the default icon on failure, clears the
     * view before loading, waits 500 ms, caches in memory and on disc, and decodes with
     * power-of-two sampling into ARGB_8888. It is built during construction on the main thread, so
     * its Handler binds to the main looper.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.mipmap.icon)
            .resetViewBeforeLoading()
            .delayBeforeLoading(500)
            .cacheInMemory()
            .cacheOnDisc()
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .displayer(new SimpleBitmapDisplayer())
            .handler(new Handler())
            .build();

    /**
     * 初始化头部按钮资源
     */
    private void initTitle() {
        RelativeLayout rl_btn_left = (RelativeLayout) findViewById(R.id.rl_btn_left);
        ImageButton imgbtn_left = (ImageButton) findViewById(R.id.imgbtn_left);
        imgbtn_left.setImageResource(R.mipmap.back);
        // Back closes this screen and plays the custom transition; overridePendingTransition is
        // called right after finish so the transition applies to this exit.
        rl_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
                overridePendingTransition(R.anim.anim_pre_in, R.anim.anim_pre_out);  //页面切换动画
            }
        });

        tv_title = (TextView) findViewById(R.id.tv_title);
    }

    /*获取相册列表*/
    private void getAlbum() {

        // Runs the HTTP call off the UI thread and identifies the member whose album is wanted
        // through tUuid.
        new Thread() {

            @Override
            public void run() {

                String path = Config.userPath + "/album/list.do";
                List<NameValuePair> parameters = new ArrayList<>();
                parameters.add(new BasicNameValuePair("currentPage", currentPage.toString()));
                parameters.add(new BasicNameValuePair("pageSize", pageSize.toString()));
                parameters.add(new BasicNameValuePair("tUuid", member.getUuid()));
                Log.e(TAG, member.getUuid() + "=======1=========");

                String result = MyHttpClient.doPost(path, parameters);
                Log.e(TAG, result + "-------------------------1---------------------------");
                // A null or empty result posts ERROR, which handler passes to its default branch.
                if (!TextUtils.isEmpty(result)) {
                    Log.e(TAG, result + "-------------------------2---------------------------");
                    Message msg = Message.obtain();
                    msg.what = SUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = ERROR;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    private ImageLoader imageLoader;
    private ImageLoader.ImageListener listener;

    private RequestQueue mQueue;

    /**
     * Draws each album photo into a grid cell and reuses convertView when one is given; getItem
     * and getItemId return fixed values, so the click handler and getView index picturelist by
     * position instead.
     */
    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return picturelist == null ? 0 : picturelist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(OtherInfoActivity.this)
                        .inflate(R.layout.item_detail_activity_grideview, parent, false);
            }

            // Fetches the cell's image view through ViewHolder.get from the inflated or recycled
            // cell.
            final ImageView iv = ViewHolder.get(convertView, R.id.iv_album);
            if (picturelist.get(position).getUrl() != null) {
                Log.e(TAG, picturelist.get(position).getUrl() + "---------------------");
            }
            // A null or empty URL shows the default icon without starting a load.
            if (TextUtils.isEmpty((picturelist.get(position).getUrl()))) {
                iv.setImageResource(R.mipmap.icon);
            } else {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(picturelist.get(position).getUrl(), iv, options
                        , new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                // These callbacks look up the target view by a tag equal to the
                                // photo URL rather than using the view argument; if no view
                                // carries that tag, nothing changes. After a match, the tag is
                                // reset to "" so that view is not matched again.
                                ImageView imageView = (ImageView) gridView.findViewWithTag(picturelist.get(position).getUrl());
                                if (imageView != null) {
                                    imageView.setImageResource(R.mipmap.icon);
                                    imageView.setTag("");
                                }
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                ImageView imageView = (ImageView) gridView.findViewWithTag(picturelist.get(position).getUrl());
                                if (imageView != null) {
                                    imageView.setImageBitmap(bitmap);
                                    imageView.setTag("");
                                }

                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
            }

            return convertView;
        }
    }
}
