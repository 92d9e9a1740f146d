/*
 * Shows one member's profile, taken from the launching Intent, and then loads that member's photo
 * album from the server into a grid. onCreate builds a Volley queue and image loader, fills the
 * views through initView, and then starts getAlbum. getAlbum posts on a worker thread and hands
 * the raw reply to the Handler on the main thread. There it is parsed, and if it succeeds initView
 * runs again so a fresh AlbumAdapter sees the downloaded list. Tapping a grid cell opens
 * AlbumDetailActivity with that picture's URL, and willXQ opens SayHelloActivity for the same
 * member.
 */
package com.lorlevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.lorlevan.R;
import com.lorlevan.base.BaseActivity;
import com.lorlevan.bean.AlbumList;
import com.lorlevan.bean.GetAppointList;
import com.lorlevan.config.Config;
import com.lorlevan.net.BitmapCache;
import com.lorlevan.net.MyHttpClient;
import com.lorlevan.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SuccessDetailActivity extends BaseActivity{
	protected static final int SUCCESS = 1;
	protected static final int ERROR = 2;
	private GridView gridView;
	private RequestQueue mQueue;
	private ImageLoader imageLoader;
	private ImageLoader.ImageListener listener;
	public final static String TAG = "PeiDuiDetailActivity";
	private ScrollView sv;
	private ImageView iv_photo;
	private ImageView iv_sex;
	private TextView tv_username;
	private TextView tv_address;
	private TextView tv_education;
	private TextView tv_signature;
	private TextView tv_birthday;
	private TextView tv_height;
	private TextView tv_address_stay;
	private TextView tv_province;
	private TextView tv_city;
	private TextView tv_area;
	private List<AlbumList.ValueEntity.ListEntity> picturelist;
	private GetAppointList.ValueEntity.ListEntity.MemberEntity member;
	private TextView tv_job;
	private TextView tv_income;
	private TextView tv_age;
	private TextView tv_major;
	private TextView tv_mood;
	private TextView tv_job1;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
	 * thread, so handleMessage may touch views even though getAlbum posts from a worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				String result = (String) msg.obj;
				Log.e(TAG, result+"-------------------album------------------------");
				AlbumList photoAlbum;
				try {
					photoAlbum = GsonUtil.jsonToBean(result, AlbumList.class);
					String status = photoAlbum.getStatus();
					if ("s".equals(status)) {
						picturelist = photoAlbum.getValue().getList();
						// A null value or list throws inside the try and is only printed, and an
						// empty list is skipped; in both cases the grid stays empty.
						if (picturelist.size() > 0) {
							// Re-running initView re-reads the same member and replaces the grid
							// adapter, so the new AlbumAdapter's getCount now reports the
							// downloaded list.
							initView();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ERROR:

				break;
			}
		}
	};
	private TextView tv_title;
	/**
	 * Only the first page is ever requested, with at most 100 pictures.
	 */
	private Integer currentPage = 1;
	private Integer pageSize = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_success_detail);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		// initView must run before getAlbum, because the worker thread reads member, which
		// initView sets from the Intent.
		initView();
		getAlbum();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so image requests still pending stop being processed once
		// the screen is gone.
		mQueue.stop();
	}

	@Override
	public void initView() {
		initTitle();
		sv = (ScrollView) findViewById(R.id.sv_detail);
		// Keeps the profile scrolled to the top, including after the second initView call.
		sv.smoothScrollTo(0, 0);

		// 标题
		member = (GetAppointList.ValueEntity.ListEntity.MemberEntity) getIntent().getSerializableExtra(
				"success");
		// The Intent must carry a serializable MemberEntity under "success"; without it member is
		// null and this line throws.
		tv_title.setText(member.getNickname());

		// 个人相册
		gridView = (GridView) findViewById(R.id.album_gv);
		gridView.setAdapter(new AlbumAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// item点击事件跳转activity
				Intent pi = new Intent(SuccessDetailActivity.this,
						AlbumDetailActivity.class);
				// position indexes picturelist directly, which matches because getCount returns
				// that list's size.
				pi.putExtra("albumUrl", picturelist.get(position)
						.getUrl());
				startActivity(pi);
			}

		});
		// 数据展示，
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		if (member.getHeadImgurl() != null) {
			// Shows the icon image while the avatar loads and the launcher image if the load
			// fails.
			listener = ImageLoader.getImageListener(iv_photo,
					R.mipmap.icon, R.mipmap.ic_launcher);
			imageLoader.get(member.getHeadImgurl(), listener);
		} else {
			iv_photo.setImageResource(R.mipmap.icon);
		}
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		if (member.getSex() != null) {
			// A sex of 0 shows the girl image and any other value shows the man image; a null sex
			// also falls back to the girl image.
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
			// Each nullable text field falls back to the same fixed placeholder text instead of
			// staying blank.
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
			// A height of 170 is shown as "170cm".
			tv_height.setText(member.getHeight()+"cm");
		} else {
			tv_height.setText("保密");
		}

		tv_address_stay = (TextView) findViewById(R.id.tv_address_stay);
		// This fills the second view from the same residence value used for tv_address.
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
			// City and area become blank, not the placeholder, when they are null.
			tv_city.setText("");
		}
		tv_area = (TextView) findViewById(R.id.tv_area);
		if (member.getCountry() != null) {
			tv_area.setText(member.getCountry());
		} else {
			tv_area.setText("");
		}
		Log.e(TAG, member.getUuid()+"=======1=========");
	}
	

	/**
	 * Must run before tv_title is used, since it is the method that looks the title view up; the
	 * back button closes the screen with a reverse slide animation.
	 */
	private void initTitle() {
		RelativeLayout rl_btn_left = (RelativeLayout) findViewById(R.id.rl_btn_left);
		ImageButton imgbtn_left = (ImageButton) findViewById(R.id.imgbtn_left);
		imgbtn_left.setImageResource(R.mipmap.back);
		rl_btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_pre_in,
						R.anim.anim_pre_out);
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	private void getAlbum() {
		new Thread() {
			public void run() {
				String path = Config.userPath
						+ "/album/list.do";
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("currentPage",
						currentPage.toString()));
				parameters.add(new BasicNameValuePair("pageSize", pageSize
						.toString()));
				parameters
						.add(new BasicNameValuePair("tUuid", member.getUuid()));
				Log.e(TAG, member.getUuid()+"=======1=========");
				// doPost blocks, which is why this runs on a separate thread; a null or empty
				// reply is sent as ERROR, and the handler ignores that case.
				String result = MyHttpClient.doPost(path, parameters);
				Log.e(TAG, result+"-------------------------1---------------------------");
				if (!TextUtils.isEmpty(result)) {
					Log.e(TAG, result+"-------------------------2---------------------------");
					// Message.obtain takes a message from the system pool rather than allocating
					// one for each reply.
					Message msg = Message.obtain();
					msg.what = SUCCESS;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = ERROR;
					handler.sendMessage(msg);
				}

			};
		}.start();
	}


	/**
	 * Opens the greeting screen for the shown member.
	 */
	public void willXQ(View view) {
		// The member goes out both as separate uuid, nickname and photo extras and as the whole
		// serializable object, so the receiving screen must use these exact keys.
		String tUuid = member.getUuid();
		String username = member.getNickname();
		String photo = member.getHeadImgurl();
		Intent intent = new Intent(this, SayHelloActivity.class);
		intent.putExtra("tUuid", tUuid);
		intent.putExtra("username", username);
		intent.putExtra("Photo", photo);
		intent.putExtra("member", member);
		startActivity(intent);
	}

	/**
	 * Until the album arrives picturelist is null, so getCount returns 0 and the first initView
	 * shows an empty grid.
	 */
	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return picturelist == null?0:picturelist.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and convertView is never reused; each cell also
			// overwrites the activity's shared listener field.
			View view = View.inflate(SuccessDetailActivity.this,
					R.layout.item_detail_activity_grideview, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_album);
			// A picture with a null URL keeps whatever image the inflated cell layout defines.
			if (picturelist.get(position).getUrl() != null) {
				Log.e(TAG, picturelist.get(position).getUrl()+"---------------------");
				listener = ImageLoader.getImageListener(iv, R.mipmap.icon,
						R.mipmap.ic_launcher);
				imageLoader.get(picturelist.get(position).getUrl(),
						listener);
			}
			return view;
		}
	}

}
