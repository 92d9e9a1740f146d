/*
 * Fetches two payment charge strings from the server, one for channel "alipay" and one for "wx",
 * and lets the user open PaymentActivity with either of them. Each fetch runs on its own
 * background thread and posts the raw response to the main-thread handler. The handler trims that
 * response into aliPayCharge or wxCharge, which the two click listeners read later. Both fetches
 * run in onCreate and again in every onResume, so the charges are fetched again after the payment
 * screen closes. The payment screen is started with request code 1, and its pay_result extra
 * decides in onActivityResult whether PaySuccessActivity opens or a toast is shown.
 */
package com.lorlevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pingplusplus.android.PaymentActivity;
import com.lorlevan.R;
import com.lorlevan.base.BaseActivity;
import com.lorlevan.bean.BaseBean;
import com.lorlevan.bean.PayInfo;
import com.lorlevan.config.Config;
import com.lorlevan.net.MyHttpClient;
import com.lorlevan.net.NetUtil;
import com.lorlevan.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择支付方式界面
 */
public class SelectPayTypeActivity extends BaseActivity {
	public static final String TAG = "SelectPayTypeActivity";
	/**
	 * SUCCESS and ERROR come from the alipay fetch, WXSUCCESS and ERROR from the wx fetch, and
	 * PAYSUCCESS leads to the success screen.
	 */
	protected static final int SUCCESS = 1;
	protected static final int ERROR = 2;
	protected static final int WXSUCCESS = 3;
	protected static final int PAYSUCCESS = 4;
	/** 标题栏,交费10元 */
	private TextView tv_title;
	/** 支付宝 */
	private RelativeLayout rl_alipay;
	/** 微信支付 */
	private RelativeLayout rl_wxpay;
	private String uuid;
	private int payMoney;
	private PayInfo.ValueEntity charge;
	/**
	 * Charge JSON cut out of the alipay response; the handler writes it on the main thread, and
	 * the alipay click listener's worker thread reads it.
	 */
	private String aliPayCharge;
	private String wxCharge;
	/** 缴费金额 */
	private TextView money;

	/**
	 * Created while the activity is built on the main thread, so each case runs there and may
	 * touch the charge fields and show toasts; each case parses msg.obj as JSON and acts only when
	 * its status is "s".
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				Log.e(TAG, (String) msg.obj);
				try {
					// A body that is not JSON, or has no "status", throws JSONException here,
					// leaving aliPayCharge at its previous value, null before any success.
					JSONObject object = new JSONObject((String) msg.obj);
					String paystatus = object.getString("status");
					// The alipay worker already required status "s" through BaseBean before
					// posting, so this repeats the check; the cut keeps characters 22 up to length
					// minus 17, so a 100-character body keeps indices 22 to 82.
					if ("s".equals(paystatus)) {
						// 截取响应中的charge对象
						aliPayCharge = ((String) msg.obj).substring(22, ((String) msg.obj).length() - 17);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case ERROR:
				// The same toast serves a failed fetch on either channel, so two toasts can appear
				// if both fetches fail.
				Toast.makeText(SelectPayTypeActivity.this, "请重试", Toast.LENGTH_LONG).show();
				break;
			case WXSUCCESS:
				JSONObject object;
				try {
					object = new JSONObject((String) msg.obj);
					String paystatus = object.getString("status");
					if ("s".equals(paystatus)) {
						// Same cut as for aliPayCharge: 22 leading and 17 trailing characters are
						// dropped. The wx worker only checks that the body is non-empty, so a
						// short body can throw StringIndexOutOfBoundsException, which is not
						// caught here.
						wxCharge = ((String) msg.obj).substring(22, ((String) msg.obj).length() - 17);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Opens PaySuccessActivity when the body has status "s"; unlike the success path in
			// onActivityResult, it does not finish this activity.
			case PAYSUCCESS:
				JSONObject object1;
				try {
					object1 = new JSONObject((String) msg.obj);
					String payFinishstatus = object1.getString("status");
					Log.e(TAG, (String) msg.obj + "=======payFinishstatus1============");
					if ("s".equals(payFinishstatus)) {
						Log.e(TAG, (String) msg.obj + "=======payFinishstatus2============");
						Intent resultIntent = new Intent(SelectPayTypeActivity.this, PaySuccessActivity.class);
						startActivity(resultIntent);
						Log.e(TAG, (String) msg.obj + "=======payFinishstatus3============");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pay_type);

		Intent payIntent = getIntent();
		uuid = payIntent.getStringExtra("uuid");
		// Defaults to 0 when absent; payMoney is not read again in this class.
		payMoney = payIntent.getIntExtra("money", 0);
		initView();
		// The platform calls onResume right after onCreate, and onResume starts these fetches
		// again, so each channel is requested twice on first launch.
		getAliPayCharge();
		getWXCharge();
	}

	@Override
	public void initView() {
		initTitle();
		rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
		rl_wxpay = (RelativeLayout) findViewById(R.id.rl_wxpay);

		rl_alipay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swapping the two backgrounds marks the tapped row as the selected one.
				rl_alipay.setBackgroundResource(R.drawable.white_e3_bg_pressed);
				rl_wxpay.setBackgroundResource(R.drawable.white_e3_bg);
				// Passing either check is enough to go on; the toast shows only when both checks
				// fail.
				if (NetUtil.checkNetworkAvailable(SelectPayTypeActivity.this)
						|| NetUtil.isWifiEnabled(SelectPayTypeActivity.this)) {
					// 执行跳转界面逻辑等
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Here the payment screen is started from a worker thread, while the
							// wx listener starts it directly on the main thread.
							Intent alipayIntent = new Intent(SelectPayTypeActivity.this, PaymentActivity.class);
							// aliPayCharge is null until the alipay fetch succeeds, and a tap before
							// that passes a null charge.
							alipayIntent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", aliPayCharge);
							// Request code 1 is the value onActivityResult checks to pick out
							// payment results, and both channels use it.
							startActivityForResult(alipayIntent, 1);
						}
					}).start();

				} else {
					Toast.makeText(SelectPayTypeActivity.this, "网络可能有点问题", Toast.LENGTH_SHORT).show();
				}
			}
		});

		rl_wxpay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_wxpay.setBackgroundResource(R.drawable.white_e3_bg_pressed);
				rl_alipay.setBackgroundResource(R.drawable.white_e3_bg);
				if (NetUtil.checkNetworkAvailable(SelectPayTypeActivity.this)
						|| NetUtil.isWifiEnabled(SelectPayTypeActivity.this)) {
					// 执行跳转界面逻辑等
					Intent wxpayIntent = new Intent(SelectPayTypeActivity.this, PaymentActivity.class);
					// wxCharge is null until the wx fetch reports status "s"; a tap before then
					// passes a null charge.
					wxpayIntent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", wxCharge);
					startActivityForResult(wxpayIntent, 1);
				} else {
					Toast.makeText(SelectPayTypeActivity.this, "网络可能有点问题", Toast.LENGTH_SHORT).show();
				}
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
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The title text is fixed and does not use payMoney.
		tv_title.setText("支付金额10元");
	}

	/**
	 * 获取支付宝的charge信息
	 */
	private void getAliPayCharge() {
		// Sends the order's uuid as tUuid with channel "alipay"; success means the body yields a
		// non-null BaseBean whose status is "s", and anything else posts ERROR with no body.
		new Thread() {
			public void run() {
				String path = Config.getChargePath;
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("tUuid", uuid));
				parameters.add(new BasicNameValuePair("channel", "alipay"));
				String result = MyHttpClient.doPost(path, parameters);

				BaseBean baseBean = GsonUtil.jsonToBean(result, BaseBean.class);
				if (baseBean != null && "s".equals(baseBean.getStatus())) {
					// 成功
					Message msg = Message.obtain();
					msg.what = SUCCESS;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					// 失败
					Message msg = Message.obtain();
					msg.what = ERROR;
					handler.sendMessage(msg);
				}

			};
		}.start();

	}

	/**
	 * 获取微信的charge信息
	 */
	private void getWXCharge() {
		// Same request as getAliPayCharge but with channel "wx"; any non-empty body counts as
		// success here, and the status check is left to the handler.
		new Thread() {
			public void run() {
				String path = Config.getChargePath;
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("tUuid", uuid));
				parameters.add(new BasicNameValuePair("channel", "wx"));
				String result = MyHttpClient.doPost(path, parameters);

				if (!TextUtils.isEmpty(result)) {
					// 成功
					Message msg = Message.obtain();
					msg.what = WXSUCCESS;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					// 失败
					Message msg = Message.obtain();
					msg.what = ERROR;
					handler.sendMessage(msg);
				}

			};
		}.start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/** 支付页面返回处理 */
		Log.e(TAG, requestCode + "----------------requestCode支付结果1------------------");
		// Both channels use request code 1, so a result cannot be traced back to the channel that
		// produced it.
		if (requestCode == 1) {
			Log.e(TAG, resultCode + "----------------resultCode支付结果2------------------");
			// Only RESULT_OK is examined; any other result code is dropped with no toast.
			if (resultCode == RESULT_OK) {
				Log.e(TAG, "----------------支付结果2------------------");
				// When resultCode is RESULT_OK, this line expects both data and its extras to be
				// present.
				String result = data.getExtras().getString("pay_result");
				/* 处理返回值
				 * "success" - 支付成功
				 * "fail"    - 支付失败
				 * "cancel"  - 取消支付
				 * "invalid" - 支付插件未安装（一般是微信客户端未安装的情况）
				 */
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
				Log.e(TAG, result + "----------------支付结果------------------");
				// Any pay_result outside the four values below, null included, falls through with
				// no action.
				if ("success".equals(result)) {
					Intent resultIntent = new Intent(this, PaySuccessActivity.class);
					startActivity(resultIntent);
					// Finishing here takes this screen off the stack, so going back from
					// PaySuccessActivity does not return to it.
					finish();
				} else if ("cancel".equals(result)) {
					Toast.makeText(this, "您取消了支付", Toast.LENGTH_SHORT).show();
				} else if ("fail".equals(result)) {
					Toast.makeText(this, "支付失败，请重试", Toast.LENGTH_SHORT).show();
				} else if ("invalid".equals(result)) {
					Toast.makeText(this, "您的手机没有安装微信客户端，请先安装再进行微信支付", Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	@Override
	protected void onResume() {
		// Fetching before super.onResume loads both charges again each time the activity comes
		// back to the foreground, including after the payment screen closes.
		getAliPayCharge();
		getWXCharge();
		super.onResume();
	}
}
