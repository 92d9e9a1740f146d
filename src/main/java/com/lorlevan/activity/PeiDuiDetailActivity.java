/*
 * Shows another user's profile, passed in as the serializable "other" extra, and then loads that
 * user's photo album. onCreate calls initView first to bind the profile fields. It then calls
 * getAlbum, whose worker thread posts form values to the album endpoint and hands the JSON
 * response back through handler. When the response has status "s" and at least one photo, handler
 * stores the list in picturelist and runs initView again, so a fresh AlbumAdapter draws the grid.
 * Tapping a photo opens AlbumDetailActivity, and willXQ opens SayHelloActivity for the same
 * member.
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
import com.android.volley.toolbox.Volley;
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
import com.lorlevan.net.BitmapCache;
import com.lorlevan.net.MyHttpClient;
import com.lorlevan.utils.GsonUtil;
import com.lorlevan.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PeiDuiDetailActivity extends BaseActivity {

	public static final String TAG = "PeiDuiDetailActivity";
	private TextView tv_title;
	private ScrollView sv;

	private GridView gridView;
	// 个人信息
	private ImageView iv_photo;
	private ImageView iv_sex;
	private TextView tv_username;
	private TextView tv_age;
	private TextView tv_height;
	private TextView tv_birthday;
	private TextView tv_education;
	private TextView tv_address_stay;
	private TextView tv_province;
	private TextView tv_city;
	private TextView tv_area;
	private TextView tv_job, tv_job1;
	private TextView tv_income;
	private TextView tv_address;
	private TextView tv_mood;
	private TextView tv_signature;
	private TextView tv_major;

	/**
	 * Read from the "other" intent extra in initView. getAlbum and willXQ also dereference it, so
	 * initView must have run before either of them.
	 */
	private UserList.ValueEntity.ListEntity member;
	/**
	 * Null until a successful album response arrives. The adapter counts null as zero items, so
	 * the grid starts empty.
	 */
	private List<AlbumList.ValueEntity.ListEntity> picturelist;

	/**
	 * Codes for the messages that the getAlbum worker thread sends to handler.
	 */
	protected static final int SUCCESS = 1;
	protected static final int ERROR = 2;
	/**
	 * The no-argument Handler is built while the activity is constructed, so it uses the main
	 * looper, and handleMessage may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				String json = (String) msg.obj;
				Log.e(TAG,
						(String) msg.obj
								+ "-------------------album------------------------");
				try {
					AlbumList album = GsonUtil.jsonToBean(json, AlbumList.class);
					String status = album.getStatus();
					// Only status "s" is accepted. A parse failure or a missing value throws into
					// the catch below, and the grid stays as it was.
					if ("s".equals(status)) {
						picturelist = album.getValue().getList();
						if (picturelist.size() > 0) {
							// Re-running initView installs a new AlbumAdapter that reads the fresh
							// picturelist. It also rebinds every profile field and starts the head
							// image load again.
							initView();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// getAlbum sends this for a null or empty response, and it is ignored.
			case ERROR:
				break;

			}

		}

	};

	private RequestQueue mQueue;// 请求队列
	private ImageLoader imageLoader;// 请求队列图片加载器
	private ImageLoader.ImageListener listener;// 请求图片加载器

	/**
	 * Sent as the currentPage and pageSize form values. getAlbum makes a single request with these
	 * fixed numbers (page 1, size 100).
	 */
	private Integer currentPage = 1;
	private Integer pageSize = 100;

	/**
	 * Shared by the head image and every grid cell. It shows R.mipmap.icon on failure, clears the
	 * view before loading, waits 500 ms, caches in memory and on disc, and samples large images
	 * down by powers of two.
	 */
	final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.mipmap.icon).resetViewBeforeLoading()
			.delayBeforeLoading(500).cacheInMemory().cacheOnDisc()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peidui_detail);
		// The Volley queue made here is stopped in onDestroy.
		mQueue = Volley.newRequestQueue(getApplicationContext());
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		// Order matters: initView sets member, and getAlbum needs its uuid for the request.
		initView();
		getAlbum();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}

	@Override
	public void initView() {
		initTitle();
		sv = (ScrollView) findViewById(R.id.sv_detail);
		sv.smoothScrollTo(0, 0);
		member = (UserList.ValueEntity.ListEntity) getIntent().getSerializableExtra(
				"other");
		tv_title.setText(member.getNickname());

		gridView = (GridView) findViewById(R.id.album_gv);
		gridView.setAdapter(new AlbumAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent albumIntent = new Intent(PeiDuiDetailActivity.this,
						AlbumDetailActivity.class);
				// position indexes picturelist directly. Cells exist only once picturelist is
				// non-null, because getCount returns 0 before that.
				albumIntent.putExtra("albumUrl", picturelist.get(position)
						.getUrl());
				startActivity(albumIntent);
			}
		});
		iv_photo = (ImageView) findViewById(R.id.iv_photo);

		// Both a load failure and a null bitmap end with the fallback icon in iv_photo.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(member.getHeadImgurl(),
				iv_photo, options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						iv_photo.setImageResource(R.mipmap.icon);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
						if (bitmap != null) {
							iv_photo.setImageBitmap(bitmap);
						} else {
							iv_photo.setImageResource(R.mipmap.icon);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		// A null sex and sex 0 both show R.mipmap.girl. Any other value shows R.mipmap.man.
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
		// Each missing text field falls back to 保密, except city and country further down, which
		// fall back to empty text.
		if (member.getNickname() != null) {
			tv_username.setText(member.getNickname());
		} else {
			tv_username.setText("保密");
		}

		tv_address = (TextView) findViewById(R.id.tv_address);
		if (member.getResidence() != null) {
			tv_address.setText(member.getResidence());
		} else {
			tv_address.setText("保密");

		}

		tv_education = (TextView) findViewById(R.id.tv_education);
		if (member.getEducation() != null) {
			tv_education.setText(member.getEducation());
		} else {
			tv_education.setText("保密");

		}

		// The signature field is bound to the view R.id.tv_mood and shows getDemanding.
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
			// The height gets a cm suffix, so 170 shows as "170cm".
			tv_height.setText(member.getHeight() + "cm");
		} else{
			tv_height.setText("保密");
		}
		
		// Residence appears twice, in tv_address and in this view.
		tv_address_stay = (TextView) findViewById(R.id.tv_address_stay);
		if (member.getResidence() != null) {
			tv_address_stay.setText(member.getResidence());
		} else{
			tv_address_stay.setText("保密");
		}
		
		tv_province = (TextView) findViewById(R.id.tv_province);
		if (member.getProvince() != null) {
			tv_province.setText(member.getProvince());
		} else{
			tv_province.setText("保密");
		}

		tv_city = (TextView) findViewById(R.id.tv_city);
		if (member.getCity() != null) {
			tv_city.setText(member.getCity());
		} else{
			tv_city.setText("");
		}

		tv_area = (TextView) findViewById(R.id.tv_area);
		if (member.getCountry() != null) {
			tv_area.setText(member.getCountry());
		} else{
			tv_area.setText("");
		}

		Log.e(TAG, member.getUuid() + "=======1=========");
	}

	private void initTitle() {
		RelativeLayout rl_btn_left = (RelativeLayout) findViewById(R.id.rl_btn_left);

		ImageButton imgbtn_left = (ImageButton) findViewById(R.id.imgbtn_left);
		imgbtn_left.setImageResource(R.drawable.selector_btn_back);

		// The back control finishes the page with the reverse transition animations.
		rl_btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 处理左边点击
				finish();
				overridePendingTransition(R.anim.anim_pre_in,
						R.anim.anim_pre_out);
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	/**
	 * 读取好友相册
	 */
	private void getAlbum() {
		// The HTTP call runs on its own thread. The result goes back through handler because this
		// thread must not touch views.
		new Thread() {
			public void run() {
				String urlpath = Config.userPath + "/album/list.do";
				List<NameValuePair> parametersList = new ArrayList<NameValuePair>();
				parametersList.add(new BasicNameValuePair("currentPage",
						currentPage.toString()));
				parametersList.add(new BasicNameValuePair("pageSize", pageSize
						.toString()));
				parametersList.add(new BasicNameValuePair("tUuid", member
						.getUuid()));
				Log.e(TAG, member.getUuid() + "=======1=========");
				String json = MyHttpClient.doPost(urlpath, parametersList);
				Log.e(TAG,
						json
								+ "-------------------------1---------------------------");

				// TextUtils.isEmpty is true for both null and "", so either kind of failed
				// response becomes ERROR.
				if (!TextUtils.isEmpty(json)) {
					Log.e(TAG,
							json
									+ "-------------------------2---------------------------");
					Message msg = Message.obtain();
					msg.what = SUCCESS;
					msg.obj = json;
					handler.sendMessage(msg);
				} else {

					Message msg = Message.obtain();
					msg.what = ERROR;
					handler.sendMessage(msg);
				}
			};
		}.start();

	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 until picturelist is set, so getView is called only after an album has
			// loaded.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A recycled convertView keeps its inflated layout, and only its image is rebound.
			if (convertView == null) {
				convertView = LayoutInflater.from(PeiDuiDetailActivity.this)
						.inflate(R.layout.item_detail_activity_grideview,
								parent, false);
			}

			ImageView iv = ViewHolder.get(convertView, R.id.iv_album);

			// A blank URL shows the fallback icon and starts no load.
			if (TextUtils.isEmpty(picturelist.get(position).getUrl())) {
				iv.setImageResource(R.mipmap.icon);

			} else {
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
						picturelist.get(position).getUrl(), iv, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								// Looks for the grid child whose tag equals this position's URL.
								// If one is found, it shows the icon and sets the tag to "". If
								// none is found, nothing changes.
								ImageView iv = (ImageView) gridView
										.findViewWithTag(picturelist
												.get(position).getUrl());
								if (iv != null) {
									iv.setImageResource(R.mipmap.icon);
									iv.setTag("");
								}
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap bitmap) {
								// Uses the same lookup by tag as the failure path, but sets the
								// loaded bitmap.
								ImageView iv = (ImageView) gridView
										.findViewWithTag(picturelist
												.get(position).getUrl());
								if (iv != null) {
									iv.setImageBitmap(bitmap);
									iv.setTag("");
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			}

			return convertView;
		}
	}

	/**
	 * Opens SayHelloActivity with the member's uuid, nickname and head image URL as tUuid,
	 * username and Photo, plus the whole member under "member".
	 */
	public void willXQ(View view){
		String tUuid = member.getUuid();
		String username = member.getNickname();
		String photo = member.getHeadImgurl();
		Intent intent = new Intent(PeiDuiDetailActivity.this,
				SayHelloActivity.class);
		intent.putExtra("tUuid", tUuid);
		intent.putExtra("username", username);
		intent.putExtra("Photo", photo);
		intent.putExtra("member", member);
		startActivity(intent);
	}
}
