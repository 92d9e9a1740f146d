/*
 * Last step of a six-step questionnaire, where the user picks or photographs a head photo and the
 * profile is submitted. onCreate copies the earlier answers from the launching Intent into fields.
 * A chosen or captured image goes through a crop step; the cropped file is then sent on a worker
 * thread as a base64 PNG data URI. On a status "s" reply, handler stores the returned URL in
 * headImgurl and displays it, which unlocks the finish button. Finishing posts the profile on
 * another thread and opens MainActivity. Both threads report through handler codes, and the bitmap
 * field is shared with the upload thread under a lock on the activity.
 */
package com.lorlevan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lorlevan.MainActivity;
import com.lorlevan.R;
import com.lorlevan.base.BaseActivity;
import com.lorlevan.bean.BaseBean;
import com.lorlevan.config.Config;
import com.lorlevan.net.MyHttpClient;
import com.lorlevan.net.NetUtil;
import com.lorlevan.utils.CommonUtils;
import com.lorlevan.utils.FileUtil;
import com.lorlevan.utils.GsonUtil;
import com.lorlevan.utils.ReadImgToBinary;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Question6Activity extends BaseActivity {
	
	public static final String TAG = "Question6Activity";
	
	private String imei;
	/**
	 * Stays empty until an upload reply with status "s" arrives; the finish button refuses to
	 * submit while it is empty.
	 */
	private String headImgurl;
	
	private ProgressDialog pd;
	//修改头像的常量
	public static final int ACTIVITY_ALBUM_REQUESTCODE = 2000;
	public static final int ACTIVITY_CAMERA_REQUESTCODE = 2001;
	public static final int ACTIVITY_MODIFY_PHOTO_REQUESTCODE = 2002;
	
	private ImageView iv_photo;
	private TextView tv_content;
	private ImageView iv_photo_up;
	/**
	 * Taken from the "sex" extra with a default of 0; 0 picks the nan drawable and first prompt,
	 * any other value the woman drawable and second prompt.
	 */
	private Integer sex;
	/**
	 * path and bitmap are set together when a crop returns; the upload thread reads both inside a
	 * lock on the activity.
	 */
	private String path;
	private Bitmap bitmap;
	
	private String education;
	private String age;
	private String province_residence;
	private String city_residence;
	private String area_residence;
	private String province_hometown;
	private String city_hometown;
	private String area_hometown;
	private String height;
	
	
	/**
	 * Shared display options for the uploaded head URL: icon on failure or empty URL, 500 ms
	 * delay, memory and disc caching, power-of-two downsampling.
	 */
	DisplayImageOptions options =  new DisplayImageOptions.Builder()
	.showImageOnFail(R.mipmap.icon)//设置如果加载url对应的图像地址失败时,或者url为空时,显示的图片
	.resetViewBeforeLoading()//设置图片在下载前重置视图
	.delayBeforeLoading(500)//加载前延迟500毫秒
	.cacheInMemory()// 设置缓存到内存
	.cacheOnDisc()// 设置是否缓存到磁盘
	
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// //设置按比例缩放
	
	.bitmapConfig(Bitmap.Config.ARGB_8888)// 设置图片的解码类型
	
	.displayer(new SimpleBitmapDisplayer()) //设置图片显示形式
	
	.handler(new Handler())
	.build();//创建配置过得DisplayImageOptions对象
	
	/**
	 * Created as a field of the activity, so handleMessage runs on the main thread, where worker
	 * threads post their results to touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				JSONObject jsonObject;
				try {
					// msg.obj is the raw reply text from the upload thread, parsed again here to
					// read status and value.
					jsonObject = new JSONObject((String) msg.obj);
					String upImgStatus = jsonObject.getString("status");
					// Any other status is dropped silently, so headImgurl stays empty and
					// finishing stays blocked.
					if ("s".equals(upImgStatus)) {
						//img url已经是服务器地址了，返回给用户
						headImgurl = jsonObject.optString("value");
						Toast.makeText(Question6Activity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
						
						ImageLoader.getInstance().displayImage(headImgurl, iv_photo, options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								iv_photo.setImageResource(R.mipmap.tx);
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									iv_photo.setImageBitmap(loadedImage);
								} else {
									iv_photo.setImageResource(R.mipmap.tx);
								}
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case ERROR:
				Toast.makeText(Question6Activity.this, "上传失败", Toast.LENGTH_SHORT).show();
				break;
			// Only logged, because MainActivity was already started when the save was sent.
			case UPSUCCESS:
				Log.e(TAG, (String) msg.obj);
				break;

			case UPERROR:
				Toast.makeText(Question6Activity.this, "上传失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Message codes shared by both worker threads and the switch in handler; each value must stay
	 * distinct.
	 */
	protected static final int SUCCESS = 0;

	protected static final int ERROR = 1;

	protected static final int UPERROR = 3;

	protected static final int UPSUCCESS = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question6);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		imei = telephonyManager.getDeviceId();
		
		Intent data = getIntent();
		// Missing extra gives 0, which initView treats as the first sex option.
		sex = data.getIntExtra("sex", 0);
		education = data.getStringExtra("education");
		age = data.getStringExtra("age");
		province_residence = data.getStringExtra("province_residence");
		city_residence = data.getStringExtra("city_residence");
		area_residence = data.getStringExtra("area_residence");
		province_hometown = data.getStringExtra("province_hometown");
		city_hometown = data.getStringExtra("city_hometown");
		area_hometown = data.getStringExtra("area_hometown");
		height = data.getStringExtra("height");
		
		initView();
	}
	
	@Override
	public void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("爱情问答6/6");
		
		RelativeLayout rl_btn_right = (RelativeLayout) findViewById(R.id.rl_btn_right);
		TextView tv_btn_right = (TextView) findViewById(R.id.tv_btn_right);
		tv_btn_right.setText("完成");
		
		rl_btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//检测网络
				if (NetUtil.checkNetworkAvailable(Question6Activity.this) || NetUtil.isWifiEnabled(Question6Activity.this)) {
					if (TextUtils.isEmpty(headImgurl)) {
						Toast.makeText(Question6Activity.this, "你还没有上传头像哦", Toast.LENGTH_SHORT).show();
					} else {
						// upInfo only starts a thread, so MainActivity opens before the save reply
						// arrives; that reply later reaches handler as UPSUCCESS or UPERROR.
						upInfo();
						Intent mainIntent = new Intent(Question6Activity.this, MainActivity.class);
						startActivity(mainIntent);
					}
				} else {
					Toast.makeText(Question6Activity.this, "网络可能有点问题", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		tv_content = (TextView) findViewById(R.id.tv_content);
		if (sex == 0) {
			iv_photo.setImageResource(R.mipmap.nan);
			tv_content.setText("最后一个问题，上传一张你的美照我看看可以吗？");
		} else {
			iv_photo.setImageResource(R.mipmap.woman);
			tv_content.setText("最后一个问题，上传一张你的帅照我看看可以吗？");
		}
		
		iv_photo_up = (ImageView) findViewById(R.id.iv_photo_up);
		// Placeholder until a cropped bitmap replaces it in onActivityResult.
		iv_photo_up.setImageResource(R.mipmap.tx);
	}
	
	//去系统那里获取照片
	public void albumUp(View view) {
		// The picked image's Uri comes back in data.getData() under the album request code.
		Intent i = new Intent(Intent.ACTION_PICK, null);
		i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(i, ACTIVITY_ALBUM_REQUESTCODE);
	}
	
	//拍照获取照片
	public void cameraUp(View view) {
		if (CommonUtils.isExistCamera(Question6Activity.this)) {
			// When no photo directory is available, nothing happens and no message is shown.
			if (FileUtil.getHeadPhotoDir() != null) {
				// 指定调用相机拍照后照片的储存路径
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image to this raw file instead of returning it in the
				// result Intent, so onActivityResult reads it back from the same path.
				Uri imageUri = Uri.fromFile(FileUtil.getHeadPhotoFileRaw());
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, ACTIVITY_CAMERA_REQUESTCODE);
			}
		} else {
			Toast.makeText(this, "未发现您的摄像头，请确认您的设备存在摄像头再使用此功能～", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ACTIVITY_ALBUM_REQUESTCODE:
			if (resultCode == RESULT_OK) {
				if (data.getData() == null) {
					Toast.makeText(this, "图片无效，请重试", Toast.LENGTH_SHORT).show();
					return;
				}
				CommonUtils.cutPhoto(this, data.getData(), true);
			}
			break;
		case ACTIVITY_CAMERA_REQUESTCODE:
			if (resultCode == RESULT_OK) {

				// inSampleSize 2 halves each side: a 4000x3000 photo decodes as 2000x1500, a
				// quarter of the pixels.
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inSampleSize = 2; // 压缩比例,表示缩小到原来的1/2
				// The rotation is read from the file itself before decoding so the decoded bitmap
				// can be turned upright.
				int degree = FileUtil.readPictureDegree(FileUtil
						.getHeadPhotoFileRaw().getPath());
				Bitmap bitmap = BitmapFactory
						.decodeFile(FileUtil.getHeadPhotoFileRaw().getPath(),
								option);
				bitmap = FileUtil.rotaingImageView(degree, bitmap);
				FileUtil.saveCutBitmapForCache(this, bitmap);
				// The crop is then started on the raw file's Uri, the same helper the album branch
				// uses.
				CommonUtils.cutPhoto(this, Uri.fromFile(FileUtil
						.getHeadPhotoFileRaw()), true);
			}
			break;
		// A cancelled crop uploads nothing.
		case ACTIVITY_MODIFY_PHOTO_REQUESTCODE:
			if (resultCode == RESULT_OK) {
				// The crop result is read from the temp file, not from the returned Intent.
				path = FileUtil.getHeadPhotoFileTemp().getPath(); // 拿到裁剪图片的路径
				bitmap = BitmapFactory.decodeFile(path);
				iv_photo_up.setImageBitmap(bitmap);
				// The upload runs off the main thread because it does a blocking HTTP post.
				new Thread(uploadImageRunnable).start(); // 上传资料(图片)
				// 删除临时文件
				FileUtil.deleteTempAndRaw();
			}
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the decoded crop on exit, once the upload thread has encoded it.
		synchronized (this) {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		}
	}
	
	Runnable uploadImageRunnable = new Runnable() {

		@Override
		public void run() {
			// 上传自己手机的元数据到自己的服务端，不是leancloud
			final String imgUrl = Config.userPath + "/member/head/upload.do";
			if (TextUtils.isEmpty(imgUrl)) {
				Toast.makeText(Question6Activity.this, "还没有设置上传服务器的路径！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			synchronized (Question6Activity.this) {
				parameters
						.add(new BasicNameValuePair("imgData", "data:image/png;base64,"
								+ ReadImgToBinary.imgToBase64(path, bitmap, "png")));
			}

			String upImgResult = MyHttpClient.doPost(imgUrl,
					parameters);
			Log.e(TAG, upImgResult + "-------------------------1---------------------------");
			// A reply that parses to null or carries any status but "s" becomes ERROR; on success
			// the raw text is forwarded so handler can read the returned URL.
			BaseBean parseObject = GsonUtil.jsonToBean(upImgResult, BaseBean.class);
			if (parseObject != null && "s".equals(parseObject.getStatus())) {
				Log.e(TAG, upImgResult + "-------------------------2---------------------------");
				Message msg = Message.obtain();
				msg.what = SUCCESS;
				msg.obj = upImgResult;
				handler.sendMessage(msg);
			} else {
				Message msg = Message.obtain();
				msg.what = ERROR;
				handler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * 上传用户信息
	 */
	private void upInfo() {
		new Thread(){

			@Override
			public void run() {
				// This local path shadows the field holding the crop file path.
				String path = Config.userPath + "/member/save.do";
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("imei", imei));//不能为电话号码
				parameters.add(new BasicNameValuePair("headImgurl", headImgurl));
				parameters.add(new BasicNameValuePair("age", age));
				parameters.add(new BasicNameValuePair("height", height));
				parameters.add(new BasicNameValuePair("education", education));
				// The three parts are joined with no separator, e.g. "A", "B", "C" give "ABC".
				parameters.add(new BasicNameValuePair("residence", province_residence + city_residence + area_residence));
				parameters.add(new BasicNameValuePair("province", province_hometown));
				parameters.add(new BasicNameValuePair("city", city_hometown));
				parameters.add(new BasicNameValuePair("country", area_hometown));
				
				String upresult = MyHttpClient.doPost(path,
						parameters);
				BaseBean parseObject = GsonUtil.jsonToBean(upresult, BaseBean.class);
				// Same rule as the upload: only a parsed reply with status "s" counts as success.
				if (parseObject != null && "s".equals(parseObject.getStatus())) {
					Log.e(TAG, upresult + "-------------------------2---------------------------");
					Message msg = Message.obtain();
					msg.what = UPSUCCESS;
					msg.obj = upresult;
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = UPERROR;
					handler.sendMessage(msg);
				}
			}
			
		}.start();
	}
}
