/*
 * First registration screen: takes a phone number, requests an SMS code for it, and hands the
 * number and typed code to NickAndPwdActivity. A tap on the code button validates the number,
 * disables the button and posts to Config.smsPath on a worker thread. The reply reaches handler,
 * which re-enables the button, reads the JSON status and on "s" starts a 60-second countdown that
 * keeps the button disabled until it ends. register checks only the code's shape and that a number
 * was entered earlier.
 */
package com.lorlevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.lorlevan.R;
import com.lorlevan.base.BaseActivity;
import com.lorlevan.config.Config;
import com.lorlevan.net.NetUtil;
import com.lorlevan.utils.StreamTools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPhoneNumberActivity extends BaseActivity {
	
	private EditText et_phone_number;
	private EditText et_captcha;
	/**
	 * Read in onCreate and sent with the SMS request as "imei".
	 */
	private String imei;
	/**
	 * Assigned on every tap of the code button, before validation, and reused by register.
	 */
	private String phoneNumber;
	private String captcha;
	
	//时间计数工具类
	private TimeCount time;
	private Button bt_get_captcha;
	
	/**
	 * SUCCESS only means HTTP 200 with a body; the JSON status inside decides whether the code was
	 * sent.
	 */
	protected static final int SUCCESS = 1;
	protected static final int ERROR = 2;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 请求有了结果，按钮恢复可用；服务器接受时由倒计时禁用到结束
			bt_get_captcha.setClickable(true);
			switch (msg.what) {
			case SUCCESS:
				//解析json
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject((String) msg.obj);
					String status = jsonObject.getString("status");
					// Only "s" starts the countdown; "e6", "e3" and "e5" show a toast, and any
					// other status leaves the button usable with no message.
					if ("s".equals(status)) {
						bt_get_captcha.setClickable(false);
						time.start();//开始计时
					} else if ("e6".equals(status)) {
						Toast.makeText(RegisterPhoneNumberActivity.this, "账号已存在，请直接登录", Toast.LENGTH_SHORT).show();
						
					} else if ("e3".equals(status)) {
						Toast.makeText(RegisterPhoneNumberActivity.this, "短信验证码次数已达上限，明天再来吧", Toast.LENGTH_SHORT).show();
					} else if ("e5".equals(status)) {
						Toast.makeText(RegisterPhoneNumberActivity.this, "发送短信出现异常", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
			case ERROR:
				Toast.makeText(RegisterPhoneNumberActivity.this, "网络可能有点问题", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_phone_number);
		initView();
		
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Read after initView, but only the worker thread started by a button tap uses it.
		imei = telephonyManager.getDeviceId();
	}
	
	@Override
	public void initView() {
		initTitle();
		et_phone_number = (EditText) findViewById(R.id.et_phonenumber);
		et_phone_number.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Restores cursor and focus when the field is tapped again.
				et_phone_number.setCursorVisible(true);// 再次点击显示光标
				et_phone_number.setFocusable(true);
				et_phone_number.setFocusableInTouchMode(true);
				et_phone_number.requestFocus();// 获取焦点
			}
		});
		et_captcha = (EditText) findViewById(R.id.et_captcha);
		et_captcha.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_captcha.setCursorVisible(true);// 再次点击显示光标
				et_captcha.setFocusable(true);
				et_captcha.setFocusableInTouchMode(true);
				et_captcha.requestFocus();// 获取焦点
			}
		});
		time = new TimeCount(60000, 1000);
		bt_get_captcha = (Button) findViewById(R.id.bt_get_captcha);
		bt_get_captcha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				phoneNumber = et_phone_number.getText().toString().trim();
				if (TextUtils.isEmpty(phoneNumber)) {
					Toast.makeText(RegisterPhoneNumberActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				} else if (isValidNumber(phoneNumber) && phoneNumber.length() >= 11) {
					//检测网络
					if (NetUtil.checkNetworkAvailable(RegisterPhoneNumberActivity.this) 
							|| NetUtil.isWifiEnabled(RegisterPhoneNumberActivity.this)) {
						// Stays disabled until handler receives either message code.
						bt_get_captcha.setClickable(false);//等待回复时不能重复请求
						sendSmsAndGetCaptcha();
					} else {
						Toast.makeText(RegisterPhoneNumberActivity.this, "网络可能有点问题", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast toast= Toast.makeText(getApplicationContext(), "请输入正确格式的手机号码",
							Toast.LENGTH_SHORT);
					toast.show();
				}
					
			}
		});
		
	}

	private void initTitle() {
		RelativeLayout rl_btn_left = (RelativeLayout) findViewById(R.id.rl_btn_left);
		TextView tv_btn_left = (TextView) findViewById(R.id.tv_btn_left);
		tv_btn_left.setText("取消");
		
		rl_btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RegisterPhoneNumberActivity.this.finish();
				overridePendingTransition(R.anim.anim_pre_in, R.anim.anim_pre_out);
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("通过手机号注册");
	}
	
	/**
	 * Only checks that a code was requested and has at least 6 characters; the code itself is
	 * checked later by whatever consumes these extras.
	 */
	public void register(View v) {
		System.out.println("------------------------------------------------------------------");
		captcha = et_captcha.getText().toString().trim();
		if (TextUtils.isEmpty(captcha) || captcha.length() < 6) {
			Toast.makeText(getApplicationContext(), "验证码不能为空或格式不对",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(getApplicationContext(), "请先获取验证码", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(RegisterPhoneNumberActivity.this,
					NickAndPwdActivity.class);
			intent.putExtra("phonenumber", phoneNumber);
			intent.putExtra("captcha", captcha);
			startActivity(intent);
		}
	}
	
	private boolean isValidNumber(String phoneNumber) {
		boolean valid = false;
		try {
			PhoneNumberUtil util = PhoneNumberUtil.getInstance();
			// The "+86" prefix makes the library take the country from the number, so no default
			// region is needed; any exception leaves valid false.
			valid = util.isValidNumber(util.parse("+86" + phoneNumber, null));
		} catch (NumberParseException e) {
		} catch (Exception e) {

		}
		return valid;
	}
	
	/**
	 * 发送短信，获取验证码（注册的时候）
	 */
	private void sendSmsAndGetCaptcha() {
		new Thread() {
			@Override
			public void run() {
				try {
					String path = Config.smsPath;
					// A new client per request; the form is encoded as UTF-8.
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(path);
					
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("imei", imei));//不能为电话号码
					parameters.add(new BasicNameValuePair("phone", phoneNumber));
					parameters.add(new BasicNameValuePair("type", Config.type1.toString()));
					
					HttpEntity entity = new UrlEncodedFormEntity(parameters,"utf-8");
					httpPost.setEntity(entity);//绑定实体
					HttpResponse httpResponse = httpClient.execute(httpPost);
					int statusCode = httpResponse.getStatusLine()
							.getStatusCode();
					//200
					if (statusCode == 200) {
						//取响应的结果
						InputStream content = httpResponse.getEntity()
								.getContent();
						String result = StreamTools.readStream(content);
						Message msg = Message.obtain();
						msg.what = SUCCESS;
						msg.obj = result;
						handler.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.what = ERROR;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ERROR);
				}
			};
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so onTick and onFinish cannot touch the button after the activity is
		// gone.
		time.cancel();
	}
	
	//计时器
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Countdown over: the button is usable again and asks for a new code.
			bt_get_captcha.setText("重新获取");
			bt_get_captcha.setClickable(true);//显示可用
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			bt_get_captcha.setClickable(false);//防止重复点击
			// Integer division drops the remainder: 59 999 ms left shows "59秒".
			bt_get_captcha.setText(millisUntilFinished / 1000 + "秒");//更新button文本信息
		}
	}
	
}
