/*
 * Runs the start screen: a swiping image carousel with a page-indicator dot row, a silent
 * auto-login, location updates and a visitor report to the server. onCreate reads the IMEI, starts
 * auto-login on a background thread, starts the location client and push service, then fills
 * imagePaths from cached start-picture JSON and builds one ImageView and one dot per entry.
 * Background threads and the scroll timer never touch views directly; they post Messages to
 * handler, which moves the pager to currentItem and reacts to login results. ScrollTask and
 * MyPageChangeListener both write currentItem, so manual swipes and timed scrolling continue from
 * the same position.
 */
package com.lorlevan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lorlevan.MainActivity;
import com.lorlevan.R;
import com.lorlevan.base.BaseActivity;
import com.lorlevan.bean.BaseBean;
import com.lorlevan.config.Config;
import com.lorlevan.file.FileService;
import com.lorlevan.file.ImageFileCache;
import com.lorlevan.net.MyHttpClient;
import com.lorlevan.net.NetUtil;
import com.lorlevan.utils.DateUtil;
import com.lorlevan.utils.GsonUtil;
import com.lorlevan.utils.StreamTools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 引导界面
 */
public class HomeActivity extends BaseActivity {

    private ViewPager viewPager;
    private static String TAG = HomeActivity.class.getSimpleName();

    private List<ImageView> imageViews;// 滑动的图片集合

    private List<View> dots; // 图片标题正文的那些点

    private ImageView imageView;

    private LinearLayout layout_views;

    /**
     * Created fresh in every onStart and shut down in onStop, so the carousel only advances while
     * the activity is visible.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * username, pwd and channalId are read by autoLogin from the "login" preferences that
     * LoginActivity writes; pwd is therefore the stored MD5 string, and each value is empty when
     * nothing has been saved yet.
     */
    private String username;

    private String pwd;
    private String channalId;

    /**
     * Created in onCreate and released in onDestroy; MyLocationListener copies each fix into
     * Config.latitude/longitude.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener;

    /**
     * 返回所有的图片的资源ID
     */
    private int[] pics = {R.mipmap.start2};


    private List<LinearLayout> lls = new ArrayList<LinearLayout>();
    /**
     * One entry per carousel page: image URLs taken from the cached start-picture data, or "00"
     * placeholders that mean "use a bundled picture". MyAdapter.getCount and initView both rely on
     * its size.
     */
    List<String> imagePaths = new ArrayList<String>();
    /**
     * Bitmap lookup by URL, consulted in initView for every entry that is not a "00" placeholder.
     */
    private ImageFileCache fileCache = new ImageFileCache();
    /**
     * Reads the cached JSON file named by Config.LOGIN_START_PIC in initData.
     */
    private FileService mFileService = new FileService();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        //获取imei
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The IMEI must be read before autoLogin and initData start their threads, because both
        // send it as a request parameter.
        imei = tm.getDeviceId();

        autoLogin();

        // -----------location config ------------
        mLocationClient = new LocationClient(getApplicationContext());
        //声明LocationClient类
        myListener = new MyLocationListener();
        // The listener is registered and options are applied by initLocation before start(), so
        // the first fixes already use these settings.
        mLocationClient.registerLocationListener(myListener);    //注册监听函数
        initLocation();
        mLocationClient.requestLocation();
        mLocationClient.start();

        PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, "YOUR_BAIDU_PUSH_API_KEY");

        // initData must run before initView, because initView builds exactly one page and one dot
        // per imagePaths entry; both must finish before the adapter is set below, since getCount
        // reads imagePaths.
        initData();
        initView();

        viewPager = (ViewPager) findViewById(R.id.home_viewpager);


        viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器

        // Keeps the dots and currentItem in step with manual swipes.
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
    }

    /**
     * 使用保存的账号密码自动登录
     */
    private void autoLogin() {
        // An empty string is the default for every key, so on first launch the request still goes
        // out, with empty account and password.
        SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        username = sp.getString("username", "");
        pwd = sp.getString("pwd", "");
        channalId = sp.getString("channalId", "");
        // The blocking POST runs off the main thread; its outcome reaches the UI only through
        // handler.
        new Thread() {
            public void run() {
                String path = Config.userPath + "/passport/login.do";

                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                parameters.add(new BasicNameValuePair("imei", imei));
                parameters.add(new BasicNameValuePair("account", username));
                parameters.add(new BasicNameValuePair("password", pwd));
                parameters.add(new BasicNameValuePair("type", Config.accountType.toString()));
                parameters.add(new BasicNameValuePair("mobileOs", "Android"));
                parameters.add(new BasicNameValuePair("channalId", channalId));
                Log.e(TAG, channalId + "=======channalId=========");
                String result = MyHttpClient.doPost(path, parameters);
                // Any non-empty body counts as LOGINSUCCESS here, even a server-side rejection;
                // the handler decides by the parsed status field.
                if (!TextUtils.isEmpty(result)) {
                    //向主线程发送登录成功消息
                    Message msg = Message.obtain();
                    msg.what = LOGINSUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } else {
                    //向主线程发送错误消息
                    Message msg = Message.obtain();
                    msg.what = LOGINERROR;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 加载数据
     */
    private void initData() {
        try {
            // On a missing or unreadable cache, any exception is printed and swallowed, leaving
            // imagePaths empty so the padding below supplies bundled pictures.
            String mResult = mFileService.read(Config.LOGIN_START_PIC);
            if (mResult != null && mResult.length() > 0) {
                JSONObject dataJson = new JSONObject(mResult);
                String status = dataJson.getString("status");
                if (status != null && status.length() > 0 && status.equals(Config.SUCCESS)) {
                    JSONArray data = dataJson.getJSONArray("data");
                    JSONObject pic;
                    String url = null;
                    String sxTime = null;
                    for (int i = 0; i < data.length(); i++) {
                        pic = data.getJSONObject(i);
                        // Only entries whose type is "2" are start pictures; their URL is kept
                        // only when sx_time is non-empty and DateUtil.compareDate(sxTime) returns
                        // true.
                        if (pic.getString("type").equals("2")) {
                            url = pic.getString("pic");
                            sxTime = pic.getString("sx_time");

                            if (sxTime != null && sxTime.length() > 0 && DateUtil.compareDate(sxTime)) {
                                if (url != null && url.length() > 0) {
                                    imagePaths.add(url);
                                }
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pads imagePaths to at least pics.length entries. With the single bundled picture: no
        // usable URLs gives size 1 - 0 = 1, so one "00" is added and one page shows; three URLs
        // give 1 - 3 = -2, so nothing is added and three pages show.
        int size = pics.length - imagePaths.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                imagePaths.add("00");
            }
        }
        // Reports this device and its last known coordinates to the subscriber endpoint on a
        // second background thread; a 200 reply is posted as SUCCESS (only logged), any other
        // status as ERROR.
        new Thread() {
            private HttpClient client;

            public void run() {
                try {
                    // 2.定义请求路径
                    String path = Config.userPath + "/subscriber/save.do";
                    // 1.获取httpClient的实例
                    client = new DefaultHttpClient();
                    // 3.使用HttpPost的方法请求请求路径
                    HttpPost httpPost = new HttpPost(path);

                    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                    // Uses whatever values MyLocationListener has stored in Config by the time
                    // this thread runs, not necessarily a fix from this session.
                    parameters.add(new BasicNameValuePair("latitude", Config.latitude.toString()));
                    parameters.add(new BasicNameValuePair("longitude", Config.longitude.toString()));
                    parameters.add(new BasicNameValuePair("imei", imei));
                    parameters.add(new BasicNameValuePair("mobileOs", "Android"));

                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "utf-8");
                    httpPost.setEntity(entity);

                    HttpResponse response = client.execute(httpPost);
                    // 6.如果状态码是200，说明服务器客户成功的接收到你的请求，并且成功的返回了信息，
                    if (response.getStatusLine().getStatusCode() == 200) {
                        // 7.服务器返回的json数据
                        InputStream is = response.getEntity().getContent();
                        // 8.使用IO流读取服务器返回的内容
                        String result = StreamTools.readStream(is);
                        // 9.向主线程发送消息，更新界面
                        Message msg = Message.obtain();
                        msg.what = SUCCESS;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    } else {
                        // 成功的向服务器发送了请求，不过失败了
                        Message msg = Message.obtain();
                        msg.what = ERROR;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Releases the client's connections whether the request succeeded, failed or
                    // threw.
                    client.getConnectionManager().shutdown();
                }
            }
        }.start();
    }


    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        // Must run after initData, because it loops over imagePaths to build the pages.
        imageViews = new ArrayList<ImageView>();

        dots = new ArrayList<View>();

        layout_views = (LinearLayout) findViewById(R.id.layout_indicator);
        // ---------
        String picUrl = null;
        Bitmap bitmap = null;
        for (int i = 0; i < imagePaths.size(); i++) {
            picUrl = imagePaths.get(i);
            imageView = new ImageView(this);
            bitmap = null;
            // The "00" placeholder and empty URLs skip the cache lookup and go straight to the
            // bundled picture.
            if (picUrl != null && picUrl.length() > 0 && !picUrl.equals("00")) {
                bitmap = fileCache.getImageFile(picUrl);
            }
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                // Falls back to a bundled picture when the cache has no bitmap; the modulo cycles
                // through pics, so with one picture every fallback page uses it.
                imageView.setImageResource(pics[i % pics.length]);
            }

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageViews.add(imageView);

            // 每页一个点，大小取自点的图形
            ImageView dot = new ImageView(this);
            // Only the first dot starts focused, matching the pager's initial page 0 and
            // MyPageChangeListener's initial oldPosition.
            dot.setBackgroundResource(i == 0 ? R.drawable.dot_focused : R.drawable.dot_normal);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(6, 0, 6, 12);
            layout_views.addView(dot, params);
            dots.add(dot);
        }
    }

    /**
     * onStart and onStop pair up: each visible period gets its own executor, created here and shut
     * down in onStop.
     */
    @Override
    protected void onStart() {
        // 当Activity显示出来后，每四秒钟切换一次图片显示
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        //一秒之后开始，之后每四秒发送一次
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1L, 4L, TimeUnit.SECONDS);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // 当Activity不显示的时候，停止切换
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
        super.onDestroy();
    }

    /**
     * 图片切换任务
     */
    private class ScrollTask implements Runnable {

        /**
         * Runs on the executor thread, so it only updates currentItem and signals handler; the
         * pager itself is moved on the main thread.
         */
        public void run() {
            synchronized (viewPager) {
                // Wraps around the page count; with three pages the sequence is 0, 1, 2, 0. Relies
                // on imagePaths never being empty, which the padding in initData ensures.
                currentItem = (currentItem + 1) % imageViews.size();
                // The empty message has what == 0, so the handler's switch falls to default; the
                // page change comes from the setCurrentItem call that handleMessage makes for
                // every message.
                handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
            }
        }

    }


    /**
     * 当ViewPager中页面的状态发生改变时调 用
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Remembers the last focused dot so only that one is reset; it starts at 0 to match
         * initView's first focused dot.
         */
        private int oldPosition = 0;

        /**
         * This method will be invoked when a new page becomes selected.
         * position: Position index of the new selected page.
         */
        @Override
        public void onPageSelected(int position) {
            // Syncing currentItem lets the timer continue from a page the user swiped to, instead
            // of jumping back.
            currentItem = position;
            dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
            dots.get(position).setBackgroundResource(R.drawable.dot_focused);
            oldPosition = position;

        }

        @Override
        public void onPageScrollStateChanged(int state) {


        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


        }
    }


    /**
     * 填充ViewPager页面的适配器
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count comes from imagePaths, which has the same length as imageViews
            // because initView builds one view per path.
            return imagePaths.size();// 多少图片集合，返回多少个item
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * 滑动多少次执行此方法，预先加载下一个item，只是加载，没有显示，与destroyItem
         * 是一对一的，只是显示一个，就必有一个被销毁
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(imageViews.get(position));

            // Pages are never recreated: the same prebuilt ImageView is added back each time the
            // pager asks for this position.
            return imageViews.get(position);
        }

        @Override
        public Parcelable saveState() {
            // Returning null means no adapter state is saved; the pages are rebuilt from
            // imagePaths in onCreate anyway.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {

        }

    }

    protected static final int SUCCESS = 1;
    protected static final int ERROR = 2;
    protected static final int LOGINSUCCESS = 3;
    protected static final int LOGINERROR = 4;
    /**
     * Written by ScrollTask on the executor thread and by MyPageChangeListener on the main thread,
     * then read by handleMessage.
     */
    private int currentItem = 0;

    /**
     * Time of the last back press that showed the exit hint; 0 until the first press.
     */
    private long mExitTime;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, including login and network results, first moves the pager to
            // currentItem.
            viewPager.setCurrentItem(currentItem);
            switch (msg.what) {
                case SUCCESS:

                    Log.e(TAG, (String) msg.obj);
                    break;
                case LOGINSUCCESS:
                    // Only status "s" opens MainActivity and finishes this screen; any other
                    // status, or an unparseable body, leaves the user here with the login and
                    // register buttons.
                    BaseBean baseBean = GsonUtil.jsonToBean((String) msg.obj, BaseBean.class);
                    if (baseBean != null && "s".equals(baseBean.getStatus())) {
                        Intent loginIntent = new Intent(HomeActivity.this, MainActivity.class);
                        startActivity(loginIntent);
                        finish();
                    }

                    break;
                // A failed auto-login is silent, so the start screen simply stays open.
                case LOGINERROR:


                    break;
                default:
                    break;
            }
        }
    };
    private String imei;

    public void clickOnLogin(View view) {
        // The toast appears only when both checks report false; otherwise the login screen opens.
        if (!NetUtil.checkNetworkAvailable(this)
                && !NetUtil.isWifiEnabled(this)) {
            Toast.makeText(HomeActivity.this, "网络可能有点问题", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Intent loginIntent = new Intent(HomeActivity.this,
                    LoginActivity.class);
            startActivity(loginIntent);
        }
    }

    public void clickOnRegister(View view) {
        // Same network check as clickOnLogin, but opens phone-number registration.
        if (!NetUtil.checkNetworkAvailable(this)
                && !NetUtil.isWifiEnabled(this)) {
            Toast.makeText(HomeActivity.this, "网络可能有点问题", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Intent registerIntent = new Intent(HomeActivity.this,
                    RegisterPhoneNumberActivity.class);
            startActivity(registerIntent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back needs two presses within 2000 ms to close the activity; other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //这里的 2000 是2秒
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast toast = Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Example: a press at 10000 ms stores 10000; a press at 11500 ms gives 1500, which
                // is not > 2000, so finish() runs. A press at 13000 ms instead gives 3000 and
                // shows the hint again.
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Copies every fix into the shared Config fields, which the subscriber report in initData
     * reads.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location

            Config.latitude = location.getLatitude();
            Config.longitude = location.getLongitude();
        }
    }

    /**
     * Must run before mLocationClient.start() in onCreate for these options to apply to the first
     * requests.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//设置定位模式
        option.setCoorType("gcj02");//返回的定位结果是国测局经纬度,默认值gcj02
        option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
        option.setIsNeedAddress(false);//返回的定位结果不包含地址信息
        mLocationClient.setLocOption(option);
    }
}
