/*
 * Shows the settings screen, with an about entry, a check for a newer version and an exit action.
 * Tapping the update row calls getVersion, whose worker thread posts the server's raw reply to the
 * handler. The handler compares the reply's "value" field with the installed versionName and
 * either reports that the app is current or shows the new-version marker. exit asks for
 * confirmation, then returns to HomeActivity with the activities above it cleared and wipes the
 * "login" preferences.
 */
package com.lorlevan.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlevan.R;
import com.lorlevan.base.BaseActivity;
import com.lorlevan.config.Config;
import com.lorlevan.net.MyHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {
	public static final String TAG = "SettingActivity";
	protected static final int SUCCESS = 1;
	/**
	 * getVersion posts ERROR on an empty reply, but the handler has no case for it, so a failed
	 * check changes nothing on screen.
	 */
	protected static final int ERROR = 2;
	/** 关于 */
	private RelativeLayout rl_about;
	/** 更新新版本 */
	private RelativeLayout rl_update;
	private ImageView iv_new;
	private TextView tv_version;

	/**
	 * Created on the main thread, so handleMessage can update iv_new and tv_version directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				Log.e(TAG, (String) msg.obj);
				try {
					// A body that is not JSON, that lacks status or value, or a package name that
					// cannot be found, lands in the catch below and leaves the views unchanged.
					JSONObject object = new JSONObject((String) msg.obj);
					String status = object.getString("status");
					if ("s".equals(status)) {
						//获取最新版本号
						String version = object.getString("value");
						// 获取系统版本号
						PackageInfo packinfo;

						packinfo = getApplicationContext()
								.getPackageManager().getPackageInfo(
										getApplicationContext()
												.getPackageName(), 0);
						// 当前应用的版本名称
						String localversion = packinfo.versionName;
						// The comparison is exact string equality, so "1.0" against "1.0.0" counts
						// as different and prompts an update.
						if (localversion.equals(version)) {
							tv_version.setText("已是最新版本" + version);
						} else {
							// 提示更新
							iv_new.setVisibility(View.VISIBLE);
							// iv_new is made visible here and never hidden again, so it stays
							// shown even if a later check finds the versions equal.
							tv_version.setText("最新版本" + version + "，请及时更新");
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();

	}

	@Override
	public void initView() {
		initTitle();
		rl_about = (RelativeLayout) findViewById(R.id.rl_about);
		rl_update = (RelativeLayout) findViewById(R.id.rl_check_update);
		iv_new = (ImageView) findViewById(R.id.iv_new);
		tv_version = (TextView) findViewById(R.id.tv_version);
		rl_about.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent aboutIntent = new Intent(SettingActivity.this,
						AboutActivity.class);
				startActivity(aboutIntent);
			}
		});
		rl_update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap starts a new request thread, so repeated taps send repeated requests.
				getVersion();
			}
		});

	}

	private void initTitle() {
		RelativeLayout rl_btn_left = (RelativeLayout) findViewById(R.id.rl_btn_left);
		ImageButton imgbtn_left = (ImageButton) findViewById(R.id.imgbtn_left);
		imgbtn_left.setImageResource(R.mipmap.back);
		rl_btn_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_pre_in, R.anim.anim_pre_out);
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("设置");
	}

	/**
	 * 获取最新版本号
	 */
	private void getVersion() {
		new Thread() {

			@Override
			public void run() {
				String path = Config.getVersionPath;
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				// The type parameter is sent as the string "1".
				parameters.add(new BasicNameValuePair("type", String.valueOf(1)));
				String result = MyHttpClient.doPost(path, parameters);

				if (!TextUtils.isEmpty(result)) {
					Message msg = Message.obtain();
					msg.what = SUCCESS;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					// 请求出错
					Message msg = Message.obtain();
					msg.what = ERROR;
					handler.sendMessage(msg);
				}
			}
		}.start();

	}

	/**
	 * 退出
	 */
	public void exit(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定退出应用？");
		builder.setTitle("提示");
		// 设置确定按钮
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent exitIntent = new Intent(SettingActivity.this, HomeActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing HomeActivity
				// in the task, so the user lands there.
				exitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(exitIntent);
				
				//清除本地数据
				SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
				// commit writes synchronously and removes every key in the "login" file, not just
				// selected entries.
				sp.edit().clear().commit();
				
				// Finishing explicitly covers the case where this activity is not above
				// HomeActivity in the task and so would outlive CLEAR_TOP.
				SettingActivity.this.finish();
			}
		});

		// 设置取消按钮
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
