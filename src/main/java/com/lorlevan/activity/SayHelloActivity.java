/*
 * Shows another member's greeting card: a photo, a greeting sentence built from the name, hometown
 * and residence in the launching Intent, and a button that opens a payment screen with a fixed
 * amount. onCreate reads the extras before initView, because the title, photo and greeting all
 * read those fields. Tapping the photo opens a detail screen with the serialized member object.
 * Each onResume reads the extras again and posts tUuid to the member endpoint on a worker thread.
 * The response comes back through the handler, which only logs it.
 */
package com.lorlevan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lorlevan.R;
import com.lorlevan.base.BaseActivity;
import com.lorlevan.bean.UserList;
import com.lorlevan.config.Config;
import com.lorlevan.net.BitmapCache;
import com.lorlevan.net.MyHttpClient;
import com.lorlevan.net.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SayHelloActivity extends BaseActivity {
	/**
	 * Values of Message.what sent from the worker thread in getContent to handler.
	 */
	protected static final int SUCCESS = 1;
	protected static final int ERROR = 2;
	public static final String TAG = "SayHelloActivity";
	private TextView tv_title;
	private ImageView iv_photo;
	private TextView tv_content;
	private TextView tv_money;
	private LinearLayout ll_givemoney;
	private com.android.volley.RequestQueue mQueue;
	private com.android.volley.toolbox.ImageLoader imageLoader;
	private String tUuid;
	private String username;
	private String photo;
	private String hometown;
	private String residence;
	private UserList.ValueEntity.ListEntity member;
	/**
	 * This handler is bound to the looper of the thread that constructs the activity, which is the
	 * main thread, so the worker in getContent can hand results here. SUCCESS carries the response
	 * body as msg.obj and is only logged. ERROR has no body and falls to the default case, where
	 * nothing happens.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				String jsonData = (String) msg.obj;
				Log.e(TAG, jsonData);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Amount sent to the payment screen as the int extra "money"; nothing in this class changes
	 * it.
	 */
	private int money = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_say_hello);
		// The queue lives until onDestroy stops it.
		mQueue = Volley.newRequestQueue(getApplicationContext());
		imageLoader = new com.android.volley.toolbox.ImageLoader(mQueue, new BitmapCache());
		Intent intent = getIntent();
		// The photo is read under the key "Photo", with a capital P. getContent reads these same
		// keys again.
		tUuid = intent.getStringExtra("tUuid");
		username = intent.getStringExtra("username");
		photo = intent.getStringExtra("Photo");
		hometown = intent.getStringExtra("hometown");
		residence = intent.getStringExtra("residence");
		// This is null if the launcher put no "member" extra. It is handed as is to the detail
		// screen.
		member = (UserList.ValueEntity.ListEntity) intent.getSerializableExtra("member");
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Volley queue created in onCreate, so its dispatchers end with the activity.
		mQueue.stop();
	}

	@Override
	public void initView() {
		initTitle();
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		// options is a field initializer, so it is already built when this runs. A failed load and
		// a completed load with a null bitmap both fall back to R.mipmap.icon.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(photo, iv_photo, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				iv_photo.setImageResource(R.mipmap.icon);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					iv_photo.setImageBitmap(loadedImage);
				} else {
					iv_photo.setImageResource(R.mipmap.icon);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		// The detail screen gets the whole member object under "otherinfo", not tUuid.
		iv_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent detailIntent = new Intent(SayHelloActivity.this, OtherInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("otherinfo", member);
				detailIntent.putExtras(bundle);
				SayHelloActivity.this.startActivity(detailIntent);
			}
		});
		tv_content = (TextView) findViewById(R.id.tv_content);
		// The first branch shows both places. It needs both values to be non-null, non-empty, not
		// "null" and not "保密"; hometown also not "nullnullnull" or "保密保密保密". The other branches
		// leave out a hometown on the same terms.
		if (!"保密保密保密".equals(hometown)&&!"null".equals(hometown)&&!"nullnullnull".equals(hometown)&&!"null".equals(residence)&&hometown!=null&&residence!=null&&!"".equals(hometown)&& !"".equals(residence)&&!"保密".equals(hometown) &&!"保密".equals(residence)) {
			tv_content.setText("你好,我是" + username + ",来自" + hometown + ",现在在"
					+ residence + ",觉得我不错就邀请我吧!");
		}else if(!("保密保密保密".equals(hometown))&&!("null".equals(hometown))&&!("nullnullnull".equals(hometown))&&(hometown!=null)&&(!"".equals(hometown))&&!("保密".equals(hometown))&&(("null".equals(residence))||("保密".equals(residence))||("".equals(residence))||(residence==null))){
			tv_content.setText("你好,我是" + username + ",来自" + hometown + ",觉得我不错就邀请我吧!");
		} else if( !("保密保密保密".equals(hometown))&&!("null".equals(hometown))&&!("nullnullnull".equals(hometown))&&!("保密".equals(hometown))&&!("".equals(hometown))&&(hometown!=null) ||("null".equals(residence)) ||(residence==null)||("".equals(residence)) ||("保密".equals(residence))) {
			tv_content.setText("你好,我是" + username + ",觉得我不错就邀请我吧!");
		}else {
			tv_content.setText("你好,我是" + username + ",现在在"+residence+",觉得我不错就邀请我吧!");
		}
		tv_money = (TextView) findViewById(R.id.tv_money);
		ll_givemoney = (LinearLayout) findViewById(R.id.ll_givemoney);
		ll_givemoney.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Either check passing opens the payment screen; otherwise only a toast appears.
				if (NetUtil.checkNetworkAvailable(SayHelloActivity.this)|| NetUtil.isWifiEnabled(SayHelloActivity.this)) {
					Intent payIntent = new Intent(SayHelloActivity.this,SelectPayTypeActivity.class);
					payIntent.putExtra("uuid", tUuid);
					payIntent.putExtra("money", money);
					SayHelloActivity.this.startActivity(payIntent);
				} else {
					Toast.makeText(SayHelloActivity.this, "网络可能有点问题", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The title shows username, so this must run after the extras are read.
	 */
	private void initTitle() {
		RelativeLayout rl_btn_left = (RelativeLayout) findViewById(R.id.rl_btn_left);
		ImageButton imgbtn_left = (ImageButton) findViewById(R.id.imgbtn_left);
		imgbtn_left.setImageResource(R.mipmap.back);
		rl_btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calling overridePendingTransition right after finish applies the back animation
				// to this exit.
				SayHelloActivity.this.finish();
				SayHelloActivity.this.overridePendingTransition(R.anim.anim_pre_in, R.anim.anim_pre_out);
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(username);
	}

	/**
	 * doPost returns the body directly, so the call waits for the response; that is why it runs on
	 * a new Thread and not on the UI thread.
	 */
	private void getContent() {
		Intent intent = getIntent();
		tUuid = intent.getStringExtra("tUuid");
		username = intent.getStringExtra("username");
		photo = intent.getStringExtra("Photo");
		hometown = intent.getStringExtra("hometown");
		residence = intent.getStringExtra("residence");
		new Thread() {
			public void run() {
				String path = Config.userPath + "/member/get.do";
				List<NameValuePair> pairs = new ArrayList<>();
				pairs.add(new BasicNameValuePair("tUuid", tUuid));// 创建参数
				String result = MyHttpClient.doPost(path, pairs);
				// A null or empty body is sent as ERROR, which the handler ignores.
				if (!TextUtils.isEmpty(result)) {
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

	/**
	 * This runs on every resume, including the first one after onCreate, so coming back to this
	 * screen repeats the request.
	 */
	protected void onResume() {
		super.onResume();
		getContent();
	}

	/**
	 * Each load waits 500 ms, clears the view first, caches in memory and on disk, and decodes at
	 * a power-of-two sample size in ARGB_8888. The Handler passed here is created on the
	 * activity's constructing thread.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.mipmap.icon).resetViewBeforeLoading().delayBeforeLoading(500)
	.cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888)
	.displayer(new SimpleBitmapDisplayer()).handler(new Handler()).build();
}
