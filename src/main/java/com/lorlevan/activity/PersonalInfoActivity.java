/*
 * Shows the current member's profile screen (header image, nickname, sex, residence, education,
 * job, signature, wallet balance and a grid of album pictures) and lets the user replace the
 * header image. onCreate starts three background HTTP requests and meanwhile fills the views from
 * CacheManager copies. Each worker thread posts a Message whose what code picks a branch of the
 * main-thread handler, which caches the fresh result and redraws. A failed profile or album
 * request triggers a silent re-login with saved credentials. Replacing the header image runs
 * through a confirm dialog, a picker popup, the gallery or camera, the system crop activity and an
 * upload thread, chained by onActivityResult request codes, and a successful upload reloads the
 * profile.
 */
package com.lorlevan.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.lorlevan.application.MyApplication;
import com.lorlevan.base.BaseActivity;
import com.lorlevan.bean.AlbumList;
import com.lorlevan.bean.BaseBean;
import com.lorlevan.bean.UserInfo;
import com.lorlevan.config.Config;
import com.lorlevan.file.ImageFileCache;
import com.lorlevan.net.BitmapCache;
import com.lorlevan.net.MyHttpClient;
import com.lorlevan.net.NetUtil;
import com.lorlevan.receiver.PushReceiver;
import com.lorlevan.utils.CacheManager;
import com.lorlevan.utils.FileUtil;
import com.lorlevan.utils.GsonUtil;
import com.lorlevan.utils.ReadImgToBinary;
import com.lorlevan.utils.StringUtils;
import com.lorlevan.utils.ViewHolder;
import com.lorlevan.view.CircleImg;
import com.lorlevan.view.SelectPicPopupWindow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息页面
 *
 */
public class PersonalInfoActivity extends BaseActivity implements
		OnClickListener {


	private TextView tv_age;
	private ImageView iv_photo;
	private ImageView iv_sex;
	private TextView tv_username;
	private TextView tv_address;
	private TextView tv_address_stay;
	private TextView tv_education;
	private TextView tv_job;
	private TextView tv_signature;
	private TextView tv_remainmoney;
	TextView tv_title;
	// 头像name
	private static final String IMAGE_FILE_NAME = "PhotoImage.png";
	// 使用照相机拍照获取图片
	private static final int REQUESTCODE_TAKE = 1;
	// 使用相册中的图片
	private static final int REQUESTCODE_PICK = 0;
	// 裁剪后图片
	private static final int REQUESTCODE_CUTTING = 2;
	public static final String TAG = "PersonalInfoActivity";
	private RequestQueue mQueue;
	private UserInfo.ValueEntity.MemberEntity member;
	private GridView album_gv;
	private RelativeLayout rl_info;
	private SelectPicPopupWindow menuWindow;
	/**
	 * Endpoint the cropped header image is posted to by uploadImageRunnable.
	 */
	private String imgUrl = Config.userPath + "/member/head/upload.do";
	private ProgressDialog pd;
	private String urlpath;
	private ImageLoader imageLoader;
	private RelativeLayout rl_album;
	private AlbumAdapter gv_adapter;
	private List<Integer> mDatas;
	/**
	 * Message.what codes that carry worker-thread results to the handler; each value selects one
	 * branch of handleMessage.
	 */
	protected static final int SUCCESS = 1;
	protected static final int ERROR = 2;
	protected static final int UPIMGSUCCESS = 3;
	protected static final int UPIMGERROR = 4;
	protected static final int MONEYSUCCESS = 5;
	protected static final int MONEYERROR = 6;
	protected static final int GETALBUMSUCCESS = 7;
	private Bitmap photo;
	private Drawable drawable;
	private ScrollView sv;
	private String headImgurl;
	private List<AlbumList.ValueEntity.ListEntity> picturelist;
	private ImageFileCache imageFileCache;
	private String money;
	private CircleImg photoImg;

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views; the worker threads started in getPersonalInfo, getAlbum, getMoney and
	 * uploadImageRunnable only talk to the UI through it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Profile result: msg.obj is the raw JSON that the worker already checked for status
			// "s"; it is parsed again as UserInfo, cached with a refresh timestamp under the
			// profile cache key, and then redrawn by initView.
			case SUCCESS:
				Log.e(TAG, (String) msg.obj);
				BaseBean baseBean = GsonUtil.jsonToBean((String) msg.obj,
						BaseBean.class);
				if (baseBean != null && "s".equals(baseBean.getStatus())) {
					UserInfo userInfo = GsonUtil.jsonToBean((String) msg.obj,
							UserInfo.class);
					if (userInfo != null) {
						MyApplication.putToLastRefreshTime(
								getCacheKey(Config.CACHE_PATH_MEMBER_GET_DO),
								StringUtils.getCurTimeStr());
						CacheManager.saveObject(userInfo,
								getCacheKey(Config.CACHE_PATH_MEMBER_GET_DO));
						Log.e(TAG,
								"-------------------------3---------------------------");
						member = userInfo.getValue().getMember();
						// initView dereferences member on every field, so it is only called once a
						// member object exists.
						if (member != null) {
							initView();
						} else {
							Log.e(TAG, "member is null ");
						}
					}
				}
				break;
			// Sent by both getPersonalInfo and getAlbum when the response is missing or its status
			// is not "s"; the response is treated as a lost session and autoLogin re-posts the
			// saved credentials without waiting for the answer.
			case ERROR:
				Log.e(TAG, "================error1=====================");
				autoLogin();
				break;
			// Upload result: the progress dialog is dismissed and the profile reloaded only when
			// the JSON status is "s", so the new header URL comes back through the SUCCESS branch.
			case UPIMGSUCCESS:
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject((String) msg.obj);
					String upImgStatus = jsonObject.optString("status");
					if ("s".equals(upImgStatus)) {
						headImgurl = jsonObject.optString("headImgurl");
						pd.dismiss();
						Toast.makeText(PersonalInfoActivity.this, "头像上传成功",
								Toast.LENGTH_SHORT).show();
						getPersonalInfo();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Closes the dialog opened in setPicToView; pd stays null until an upload has been
			// started, hence the null check.
			case UPIMGERROR:
				// 上传失败时关闭进度框
				if (pd != null) {
					pd.dismiss();
				}
				break;
			// Balance result: the "value" field is cached as a plain String under the wallet cache
			// key, which onCreate reads back on the next launch.
			case MONEYSUCCESS:
				Log.e(TAG, (String) msg.obj);
				JSONObject moneyObj;
				try {
					moneyObj = new JSONObject((String) msg.obj);
					String moneystatus = moneyObj.optString("status");
					if ("s".equals(moneystatus)) {
						money = moneyObj.getString("value");
						MyApplication.putToLastRefreshTime(
								getCacheKey(Config.CACHE_PATH_WALLET_BALANCE_GET_DO),
								StringUtils.getCurTimeStr());
						CacheManager.saveObject(money,
								getCacheKey(Config.CACHE_PATH_WALLET_BALANCE_GET_DO));
						// Only text made of digits once dots are removed is shown, for example
						// "12.50" becomes "1250" and passes, while "" or "-3" fall back to "0.0".
						if (!TextUtils.isEmpty(money)&&TextUtils.isDigitsOnly(money.replace(".", ""))) {
							tv_remainmoney.setText(money);
						}else{
							tv_remainmoney.setText("0.0");
						}
						Log.e(TAG, money+"--------------------money--------------------");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case MONEYERROR:

				break;
			// Album result: the parsed list is cached, and the grid is re-bound only when it has
			// at least one picture; re-setting the adapter makes the grid ask AlbumAdapter for the
			// new picturelist size.
			case GETALBUMSUCCESS:
				Log.e(TAG, (String) msg.obj + "-------------------album------------------------");
				try {
					AlbumList albumList = GsonUtil.jsonToBean((String) msg.obj, AlbumList.class);
					if(albumList!=null&&"s".equals(albumList.getStatus())){
						MyApplication.putToLastRefreshTime(
								getCacheKey(Config.CACHE_PATH_ALBUM_LIST),
								StringUtils.getCurTimeStr());
						CacheManager.saveObject(albumList,
								getCacheKey(Config.CACHE_PATH_ALBUM_LIST));
						picturelist = albumList.getValue().getList();
						if(picturelist!=null&&picturelist.size()>0){
							album_gv.setAdapter(gv_adapter);
						}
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

	/**
	 * Starts the network requests first and then paints cached copies at once, so the screen shows
	 * old data until each handler branch replaces it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		sv = (ScrollView) findViewById(R.id.sv_info);
		// Keeps the page at its top on first layout.
		sv.smoothScrollTo(0, 0);
		// Volley queue owned by this activity and stopped in onDestroy.
		mQueue = Volley.newRequestQueue(getApplicationContext());
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		iv_photo = (ImageView) findViewById(R.id.iv_photo);

		iv_sex = (ImageView) findViewById(R.id.iv_sex);

		tv_username = (TextView) findViewById(R.id.tv_username);

		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_education = (TextView) findViewById(R.id.tv_education);

		tv_job1 = (TextView) findViewById(R.id.tv_job1);
		tv_signature = (TextView) findViewById(R.id.tv_mood);

		rl_album = (RelativeLayout) findViewById(R.id.rl_album);
		tv_remainmoney = (TextView) findViewById(R.id.tv_remain_money);
		album_gv = (GridView) findViewById(R.id.album_gv);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// These run on their own threads, so their results reach the handler only after the cached
		// data below has been drawn.
		getPersonalInfo();
		getAlbum();
		getMoney();
		
		// Cache keys are the Config paths themselves, because getCacheKey returns its argument
		// unchanged.
		UserInfo userinfo = (UserInfo) CacheManager
				.readObject(getCacheKey(Config.CACHE_PATH_MEMBER_GET_DO));
		if (userinfo != null) {
			member = userinfo.getValue().getMember();
			initView();
		}
		AlbumList albumList = (AlbumList) CacheManager.readObject(getCacheKey(Config.CACHE_PATH_ALBUM_LIST));
		if (albumList != null) {
			picturelist = albumList.getValue().getList();
			if(picturelist!=null&&picturelist.size()>0){
				// gv_adapter is created in initView, so a real adapter is attached here only when
				// initView has already run from the cached member above.
				album_gv.setAdapter(gv_adapter);
			}
		}
		// No cached balance gives a null String, which TextUtils.isEmpty treats as empty, so the
		// label shows "0.0".
		String moneyText = (String) CacheManager.readObject(getCacheKey(Config.CACHE_PATH_WALLET_BALANCE_GET_DO));
			money = moneyText;
			if (!TextUtils.isEmpty(money)&&TextUtils.isDigitsOnly(money.replace(".", ""))) {
				tv_remainmoney.setText(moneyText);
			} else {
				tv_remainmoney.setText("0.0");
			}
		
		initTitle();
	}

	/**
	 * Universal Image Loader settings shared by the header image and every album cell: fallback
	 * icon on failure, 500 ms delay before loading, memory and disk caching, power-of-two
	 * downsampling and ARGB_8888 bitmaps.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.mipmap.icon).resetViewBeforeLoading()
			.delayBeforeLoading(500).cacheInMemory()
			.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer()).handler(new Handler()).build();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Volley queue created in onCreate when the screen goes away.
		mQueue.stop();
	}

	@Override
	public void initView() {
		tv_title.setText(member.getNickname());

		// The listener also writes the bitmap or the fallback icon straight into iv_photo, so a
		// null bitmap still leaves the icon visible.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.displayImage(member.getHeadImgurl(), iv_photo,options,new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String s, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {
						iv_photo.setImageResource(R.mipmap.icon);
						
					}
					
					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						if (bitmap!=null) {
							
							
							iv_photo.setImageBitmap(bitmap);
						}else{
							iv_photo.setImageResource(R.mipmap.icon);
						}
						
					}
					
					@Override
					public void onLoadingCancelled(String s, View view) {
						
					}
				});
		// Tapping the header asks for confirmation first; only the positive button opens
		// SelectPicPopupWindow, whose buttons are handled by itemsOnClick.
		iv_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PersonalInfoActivity.this);
				builder.setMessage("确定修改头像吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 实例化SelectPicPopupWindow
								menuWindow = new SelectPicPopupWindow(
										PersonalInfoActivity.this,
										itemsOnClick);
								// 显示窗口
								menuWindow.showAtLocation(
										PersonalInfoActivity.this
												.findViewById(R.id.personalinfo),
										Gravity.BOTTOM
												| Gravity.CENTER_HORIZONTAL, 0,
										0); // 设置layout在PopupWindow中显示的位置

							}
						});

				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();

			}
		});
		
		// Sex 0 shows the girl icon and any other non-null value the man icon; null leaves
		// whatever image the view already had.
		if (member.getSex() != null) {
			if (member.getSex() == 0) {
				iv_sex.setImageResource(R.mipmap.girl);
			} else {
				iv_sex.setImageResource(R.mipmap.man);
			}
		}
		if (member.getNickname() != null) {
			tv_username.setText(member.getNickname());
		} else {
			tv_username.setVisibility(View.GONE);
		}
		if (member.getResidence() != null) {
			tv_address.setText(member.getResidence());
		} else {
			tv_address.setVisibility(View.GONE);
		}
		if (member.getEducation() != null) {
			tv_education.setText(member.getEducation());
		} else {
			tv_education.setVisibility(View.GONE);
		}

		// A null job is set first and then the view is hidden by the check below.
		tv_job1.setText(member.getJob());
		if (member.getJob() != null) {
			tv_job1.setText(member.getJob());
		} else {
			tv_job1.setVisibility(View.GONE);
		}
		// Unlike the other fields, a missing signature keeps the view visible with the placeholder
		// text "未填写".
		if (member.getDemanding() != null) {
			tv_signature.setText(member.getDemanding());
		} else {
			tv_signature.setText("未填写");
		}
		
		

		rl_info = (RelativeLayout) findViewById(R.id.rl_info);
		rl_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast appears only when both network checks fail; either one passing opens
				// the next screen.
				if (!NetUtil.checkNetworkAvailable(PersonalInfoActivity.this) && !NetUtil.isWifiEnabled(PersonalInfoActivity.this)) {
					Toast.makeText(PersonalInfoActivity.this, "网络可能有点问题",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent infoIntent = new Intent(PersonalInfoActivity.this,
							InfoActivity.class);
					startActivity(infoIntent);
				}
			}
		});
		rl_album.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent albumIntent = new Intent(PersonalInfoActivity.this,
						AddAlbumActivity.class);
				startActivity(albumIntent);
			}
		});
			// A new adapter is built on every initView call; it reads picturelist lazily, so it
			// shows whatever list the handler or onCreate stored last.
			gv_adapter = new AlbumAdapter();
			album_gv.setAdapter(gv_adapter);
			album_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (!NetUtil.checkNetworkAvailable(PersonalInfoActivity.this) && !NetUtil.isWifiEnabled(PersonalInfoActivity.this)) {
						Toast.makeText(PersonalInfoActivity.this, "网络可能有点问题",
								Toast.LENGTH_SHORT).show();
					} else {
	
						Intent albumIntent = new Intent(PersonalInfoActivity.this,
								AlbumDetailActivity.class);
						// Passes the tapped picture's URL under the "albumUrl" extra; position
						// indexes picturelist, which is the list the adapter counted.
						albumIntent.putExtra("albumUrl", picturelist.get(position).getUrl());
						startActivity(albumIntent);
					}
				}
			});
		// Re-applies the balance rule from the handler so a redraw keeps the last known money
		// value.
		if (!TextUtils.isEmpty(money)&&TextUtils.isDigitsOnly(money.replace(".", ""))) {
			tv_remainmoney.setText(money);
		}else{
			tv_remainmoney.setText("0.0");
		}
		
	

		}

	private TextView tv_income;
	private TextView tv_job1;
	private TextView tv_birthday;
	private TextView tv_height;
	private TextView tv_major;
	private TextView tv_hometown;
	private TextView tv_mood;

	/**
	 * Wires the shared title bar: the left button closes this screen with the back animation pair,
	 * the right button opens SettingActivity with the forward pair.
	 */
	private void initTitle() {
		RelativeLayout rl_btn_left = (RelativeLayout) findViewById(R.id.rl_btn_left);
		ImageButton imgbtn_left = (ImageButton) findViewById(R.id.imgbtn_left);
		imgbtn_left.setImageResource(R.drawable.selector_btn_back);
		rl_btn_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Must follow finish() so the exit uses these animations instead of the default
				// transition.
				overridePendingTransition(R.anim.anim_pre_in,
						R.anim.anim_pre_out);
			}
		});

		RelativeLayout rl_btn_right = (RelativeLayout) findViewById(R.id.rl_btn_right);
		ImageButton imgbtn_right = (ImageButton) findViewById(R.id.imgbtn_right);
		imgbtn_right.setImageResource(R.mipmap.setting);
		rl_btn_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent setIntent = new Intent(PersonalInfoActivity.this,
						SettingActivity.class);
				startActivity(setIntent);
				overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
			}
		});

	}

	// 弹出窗口中从相册选择或拍照的点击事件
	private OnClickListener itemsOnClick = new OnClickListener() {

		// Dismisses the popup before launching either picker so it does not stay over the screen
		// when the user returns.
		public void onClick(View v) {

			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.picPhotoBtn:
				Intent picIntent = new Intent(Intent.ACTION_PICK, null);
				picIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(picIntent, REQUESTCODE_PICK);
				break;
			// The camera writes the full image to PhotoImage.png at the external storage root;
			// onActivityResult reads that same path for REQUESTCODE_TAKE, because no image data
			// comes back in the result Intent.
			case R.id.takePhotoBtn:
				Intent takeIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定调用相机拍照后照片的储存路径
				takeIntent
						.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										IMAGE_FILE_NAME)));
				startActivityForResult(takeIntent, REQUESTCODE_TAKE);
				break;
			default:
				break;
			}

		}

	};
	/**
	 * 获取个人信息
	 */
	public void getPersonalInfo() {

		// Network work runs off the main thread; the result goes back as a Message carrying the
		// raw JSON string so the handler can parse it into UserInfo.
		new Thread() {
			public void run() {
				String path = Config.userPath + "/member/get.do";
				String result = MyHttpClient.doPost(path, null);
				Log.e(TAG, result + "-------------------------1---------------------------");
				BaseBean baseBean = GsonUtil.jsonToBean(result, BaseBean.class);
				// A null or unparsable response gives a null BaseBean and is reported as ERROR,
				// the same as a status other than "s".
				if (baseBean != null && "s".equals(baseBean.getStatus())) {
					Log.e(TAG, result + "-------------------------2---------------------------");
					Message msg = Message.obtain();
					msg.what = SUCCESS;
					msg.obj = result;
					handler.sendMessage(msg);
				}else{
					Message msg = Message.obtain();
					msg.what = ERROR;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	/**
	 * Identity mapping: each cache key equals the Config path passed in.
	 */
	public String getCacheKey(String string) {
		return string;
	}
	
	/**
	 * Reloads profile and album whenever the screen returns, for example after InfoActivity or
	 * AddAlbumActivity; onResume also follows onCreate, so both requests run again on first start,
	 * while the balance is fetched only in onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getPersonalInfo();
		getAlbum();
	}
	 /**
	  * Same gallery and camera launch as itemsOnClick, without dismissing the popup; it applies to
	  * views that use the activity itself as their listener.
	  */
	 @Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.picPhotoBtn:
				Intent picIntent = new Intent(Intent.ACTION_PICK, null);
				picIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(picIntent, REQUESTCODE_PICK);
				break;
			case R.id.takePhotoBtn:
				Intent takeIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定调用相机拍照后照片的储存路径
				takeIntent
						.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										IMAGE_FILE_NAME)));
				startActivityForResult(takeIntent, REQUESTCODE_TAKE);
				break;
			default:
				break;
			}
		}

	/**
	 * Drives the header-change chain: pick or take leads to startPhotoZoom, and the crop result
	 * leads to setPicToView and the upload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 如果是直接从相册获取
		case REQUESTCODE_PICK:
			try {
				// A cancelled gallery pick can deliver a null Intent; the NullPointerException
				// from data.getData() is caught so the chain simply stops.
				startPhotoZoom(data.getData());
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			break;
		// 如果是调用相机拍照时
		case REQUESTCODE_TAKE:
			// The result code is checked only here, since the camera result carries no data and
			// the file on disk is the only output.
			if (resultCode == RESULT_OK) {
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/" + IMAGE_FILE_NAME);
				startPhotoZoom(Uri.fromFile(temp));
			}

			break;
		// 取得裁剪后的图片
		case REQUESTCODE_CUTTING:
			// A cancelled crop can return null data, which would make setPicToView fail on
			// getExtras().
			if (data != null) {
				setPicToView(data);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the crop activity for a square 1:1 crop scaled to 200 by 200 pixels.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		// With return-data true the cropped bitmap comes back in the result extras under "data",
		// which is where setPicToView reads it.
		intent.putExtra("return-data", true);

		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// Keeps the bitmap in photo and its saved file path in urlpath; uploadImageRunnable reads
		// both fields, so they must be set before the thread starts.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			drawable = new BitmapDrawable(null, photo);
			urlpath = FileUtil.saveFile(this, "temphead.png", photo);// 保存在SD卡中
		
			// Without any network the image is saved but not shown or uploaded, and no progress
			// dialog is opened.
			if (!NetUtil.checkNetworkAvailable(this) && !NetUtil.isWifiEnabled(PersonalInfoActivity.this)) {
				Toast.makeText(PersonalInfoActivity.this, "网络可能有点问题",
						Toast.LENGTH_SHORT).show();
			} else {
				iv_photo.setImageDrawable(drawable);// 用ImageView显示出来
				// 上传头像
				pd = android.app.ProgressDialog.show(PersonalInfoActivity.this,
						null, "正在上传图片，请稍候...");
				new Thread(uploadImageRunnable).start();
			}

		}
	}

	/**
	 * Runs on a plain Thread started from setPicToView; success and failure both reach the
	 * handler, which closes pd in the UPIMGERROR case and, for UPIMGSUCCESS, when the returned
	 * status is "s".
	 */
	Runnable uploadImageRunnable = new Runnable() {
		@Override
		public void run() {

			if (TextUtils.isEmpty(imgUrl)) {
				Toast.makeText(PersonalInfoActivity.this, "还没有设置上传服务器的路径！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();

			// Sends the image as a single "imgData" form field in data-URI form: the PNG prefix
			// followed by the Base64 text produced by ReadImgToBinary from urlpath and photo.
			parameters
					.add(new BasicNameValuePair("imgData",
							"data:image/png;base64,"
									+ ReadImgToBinary.imgToBase64(urlpath,photo,
											"png")));
			String upImgResult = MyHttpClient.doPost(imgUrl, parameters);
			Log.e(TAG, upImgResult + "-------------------------相册---------------------------");
			BaseBean baseBean = GsonUtil.jsonToBean(upImgResult, BaseBean.class);
			// A missing or non-"s" response posts UPIMGERROR, which only closes the dialog; the
			// preview already set in setPicToView stays on screen.
			if (baseBean != null && "s".equals(baseBean.getStatus())) {
				Log.e(TAG, upImgResult + "-------------------------相册---------------------------");
				Message msg = Message.obtain();
				msg.what = UPIMGSUCCESS;
				msg.obj = upImgResult;
				handler.sendMessage(msg);
			} else {
				Message msg = Message.obtain();
				msg.what = UPIMGERROR;
				handler.sendMessage(msg);
			}
		}
	};
	/**
	 * 
	 * @param bitmap
	 *            需要修改的图片
	 * @param isSysUp
	 *            是否旋转90度
	 * @return 缩放后的图片
	 */
	private Bitmap compressionBigBitmap(Bitmap bitmap, boolean isSysUp) {
		// Scales a bitmap down to 80 pixels wide, keeping aspect ratio; bitmaps 80 pixels wide or
		// narrower come back unchanged.
		int targetValue = 80;

		if (bitmap.getWidth() > targetValue) {
			Bitmap destBitmap;
			// Example: width 200 gives 80 / 200 = 0.4, so a 200 by 300 bitmap becomes 80 by 120.
			float scaleValue = targetValue / (float) bitmap.getWidth();
			System.out.println("压缩比例---->" + scaleValue);
			Matrix matrix = new Matrix();
			// The rotation is set first and the scale is post-applied, so the result is rotated by
			// 90 degrees and then scaled by the same factor on both axes.
			if (isSysUp)
				// 指定旋转角度
				matrix.setRotate(90);

			// 指定缩放比例
			matrix.postScale(scaleValue, scaleValue);

			destBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);

			int widthTemp = destBitmap.getWidth();
			int heightTemp = destBitmap.getHeight();
			Log.i("zhiwei.zhao", "压缩后的宽高----> width: " + heightTemp
					+ " height:" + widthTemp);
			return destBitmap;
		} else {

			return bitmap;
		}

	}

	/**
	 * Re-encodes the image as JPEG, lowering quality in steps of 10 from 100 until the encoded
	 * size fits the limit, then decodes those bytes back into a Bitmap.
	 */
	private Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		// Integer division by 1024 means the loop stops once the data is under 6144 bytes; for
		// example 6143 bytes gives 5 and ends the loop.
		while (baos.toByteArray().length / 1024 > 5) { // 循环判断如果压缩后图片是否大于5kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			options -= 10;// 每次都减少10
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片

		return bitmap;
	}

	/**
	 * The album request asks for the first page with up to 100 pictures; nothing in this screen
	 * changes these values.
	 */
	private Integer currentPage=1;
	private Integer pageSize=100;

	/**
	 * 获取我的相册
	 */
	private void getAlbum() {
	
		// Posts currentPage and pageSize as form fields; a failure is reported as ERROR, so a
		// failed album load also triggers autoLogin.
		new Thread() {
			public void run() {
				String path = Config.userPath + "/album/list.do";
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("currentPage", currentPage+""));
				parameters.add(new BasicNameValuePair("pageSize", pageSize+""));
				String result = MyHttpClient.doPost(path, parameters);
				Log.e(TAG, result + "-------------------------1---------------------------");
				BaseBean baseBean = GsonUtil.jsonToBean(result, BaseBean.class);
				if (baseBean != null && "s".equals(baseBean.getStatus())) {
					Log.e(TAG, result + "-------------------------2---------------------------");
					Message msg = Message.obtain();
					msg.what = GETALBUMSUCCESS;
					msg.obj = result;
					handler.sendMessage(msg);
				}else{
					Message msg = Message.obtain();
					msg.what = ERROR;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * 获取账户余额
	 */
	private void getMoney() {
		// The local money variable holds the raw JSON response, not the balance; the handler pulls
		// the "value" field out of it.
		new Thread() {
			public void run() {
				String money = MyHttpClient.doPost(Config.moneyPath, null);
				Log.e(TAG, money + "-------------------------money1---------------------------");
				BaseBean baseBean = GsonUtil.jsonToBean(money, BaseBean.class);
				if (baseBean != null && "s".equals(baseBean.getStatus())) {
					Log.e(TAG, money + "-------------------------money2---------------------------");
					Message msg = Message.obtain();
					msg.what = MONEYSUCCESS;
					msg.obj = money;
					handler.sendMessage(msg);
				}
				else{
					Message msg = Message.obtain();
					msg.what = MONEYERROR;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}
	/**
	 * Re-posts the credentials stored in the "login" preferences, with "" for any missing entry,
	 * together with the device id, account type, OS name and push channel id.
	 */
	private void autoLogin() {
		SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		final String username = sp.getString("username", "");
		final String pwd = sp.getString("pwd", "");
		// 手机唯一识别码
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission at runtime.
		final String imei = telephonyManager.getDeviceId();
		new Thread() {
			public void run() {
				String path = Config.userPath + "/passport/login.do";
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("imei", imei));
				parameters.add(new BasicNameValuePair("account", username));
				parameters.add(new BasicNameValuePair("password", pwd));
				parameters.add(new BasicNameValuePair("type", Config.accountType.toString()));
				parameters.add(new BasicNameValuePair("mobileOs", "Android"));
				parameters.add(new BasicNameValuePair("channalId", PushReceiver.channalId));
				// The login response is discarded; the profile is not re-requested here, so the
				// screen refreshes on the next onResume.
				MyHttpClient.doPost(path, parameters);
			};
		}.start();
	}

	/**
	 * Grid adapter over the activity's picturelist field; it holds no copy of the list, so a new
	 * list only shows after the grid's adapter is set again.
	 */
	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as empty, so the grid can be bound before any album data has
			// arrived.
			return (picturelist == null) ? 0 : picturelist.size();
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
			
				
			// Reuses recycled cells and inflates the item layout only when the grid has none to
			// offer.
			if (convertView == null) {
				convertView = LayoutInflater.from(PersonalInfoActivity.this).inflate(
						R.layout.item_detail_activity_grideview, parent, false);
			}
			final ImageView iv = ViewHolder.get(convertView,
					R.id.iv_album);
			
			if (picturelist.get(position).getUrl()!=null) {
				Log.e(TAG, picturelist.get(position).getUrl()+"---------------------");
			}
			// An empty or null URL shows the fallback icon without starting a load.
			if (TextUtils.isEmpty(picturelist.get(position).getUrl())) {
				iv.setImageResource(R.mipmap.icon);
			}else{
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(picturelist.get(position).getUrl(), iv, options,new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String s, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {
						// The cell is found by a tag equal to this item's URL; if one is found it
						// gets the fallback icon and its tag is cleared so a later lookup for the
						// same URL does not match it again.
						ImageView imageView = (ImageView) album_gv.findViewWithTag(picturelist.get(position).getUrl());
						if (imageView!=null) {
							imageView.setImageResource(R.mipmap.icon);
							imageView.setTag("");
						}
						
					}
					
					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						// Same tag lookup as the failure case; when no child carries the URL as
						// its tag, nothing is changed here and the loader's own display of the
						// bitmap stands.
						ImageView imageView = (ImageView) album_gv.findViewWithTag(picturelist.get(position).getUrl());
							
							if (imageView!=null) {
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
