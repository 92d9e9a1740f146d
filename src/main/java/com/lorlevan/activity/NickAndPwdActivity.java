/*
 * Collects a nickname, password and sex on the final registration step. It posts them to the
 * member registration endpoint along with the captcha and phone number passed in by the previous
 * screen and the device IMEI. confirm validates the input, saves the phone number, hashed password
 * and push channel id into the "login" preferences, then sends the request on a background thread.
 * The response string returns to the UI thread through handler as a SUCCESS message. A status of
 * "s" opens Question1Activity with the sex the server returned, while "e5" only shows a captcha
 * error toast.
 */
package com.lorlevan.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlevan.R;
import com.lorlevan.base.BaseActivity;
import com.lorlevan.bean.UserInfo;
import com.lorlevan.config.Config;
import com.lorlevan.net.MyHttpClient;
import com.lorlevan.net.NetUtil;
import com.lorlevan.receiver.PushReceiver;
import com.lorlevan.utils.GsonUtil;
import com.lorlevan.utils.Md5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NickAndPwdActivity extends BaseActivity {

    private EditText et_username;  //用户名
    private EditText et_pwd;  //密码
    private RadioGroup rg_sex;   //性别

    /**
     * Message codes posted by the request thread; handleMessage acts only on SUCCESS, and any
     * other code falls to the default branch without a toast.
     */
    protected static final int SUCCESS = 1;
    protected static final int ERROR = 2;

    public static final String TAG = "NickAndPwdActivity";

    /**
     * Sent as the "sex" parameter: 1 for male, 0 for female. It changes only when the radio group
     * selection changes, so 1 is sent if the user never touches the group.
     */
    private Integer sex = 1; //默认为男
    private String imei;

    private String captcha;
    private String phonenumber;

    //处理注册结果
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, because the no-argument Handler binds to the looper of the
            // thread that builds the activity, so toasts and startActivity are allowed here.
            switch (msg.what) {

                case SUCCESS:
                    try {
                        // A parse failure, or a missing value or member on a success status, lands
                        // in the catch and shows the generic failure toast; statuses other than
                        // "s" and "e5" show nothing.
                        UserInfo userInfo = GsonUtil.jsonToBean(
                                (String) msg.obj, UserInfo.class);
                        String status = userInfo.getStatus();
                        if ("e5".equals(status)) {  //验证码错误
                            Toast.makeText(NickAndPwdActivity.this,"验证码不正确",Toast.LENGTH_SHORT).show();
                            // This break leaves the switch early, so a captcha error skips the
                            // Log.e below; every other outcome, including exceptions, reaches it.
                            break;
                        }else if ("s".equals(status)) {
                            UserInfo.ValueEntity.MemberEntity member = userInfo.getValue().getMember();
                            // The sex passed on comes from the server's member record, not the
                            // local field; for example, a member with sex 0 starts
                            // Question1Activity with extra "sex" = 0.
                            Integer sex = member.getSex();
                            Toast.makeText(NickAndPwdActivity.this, "注册成功，回答问题完善个人信息吧", Toast.LENGTH_SHORT).show();
                                    Intent loginIntent = new Intent(NickAndPwdActivity.this ,Question1Activity.class);
                                    loginIntent.putExtra("sex",sex);
                                    startActivity(loginIntent); //跳转到填写个人信息页面
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(NickAndPwdActivity.this, "注册失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    Log.e(TAG, (String) msg.obj);

                    break;

                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_and_pwd);
        initView();
        //获取上一个页面传过来的验证码
        Intent captchaIntent = getIntent();
        // Read once here and used only later by confirm when building the request.
        captcha = captchaIntent.getStringExtra("captcha");
        phonenumber = captchaIntent.getStringExtra("phonenumber");
    }

    /**
     *初始化View
     */
    @Override
    public void initView(){

        //初始化头部标题
        initTitle();

        //用户名
        et_username = (EditText) findViewById(R.id.et_username);

        //点击用户名后，输入光标表示可输入状态
        et_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns on cursor and focus when the field is tapped, so it becomes editable even
                // if it starts out unfocusable.
                et_username.setCursorVisible(true);
                et_username.setFocusable(true);
                et_username.setFocusableInTouchMode(true);
                et_username.requestFocus();
            }
        });

        //密码
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        //点击密码后，输入光标表示可输入状态
        et_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_pwd.setCursorVisible(true);
                et_pwd.setFocusable(true);
                et_pwd.setFocusableInTouchMode(true);
                et_pwd.requestFocus();
            }
        });

        //性别 选择
        rg_sex = (RadioGroup) findViewById(R.id.sex);
        rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                //确定性别
                int id = group.getCheckedRadioButtonId();
                // The sex is derived from the checked button's label, so the mapping relies on
                // captions of exactly "男" or "女"; any other caption leaves sex unchanged.
                RadioButton rb_sex = (RadioButton) findViewById(id);
                String sexTxt = rb_sex.getText().toString();
                if ("男".equals(sexTxt)) {
                    sex = 1;
                } else if ("女".equals(sexTxt)) {
                    sex = 0;
                }
            }
        });

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Read once during view setup and sent later as the "imei" parameter; getDeviceId requires
        // the phone-state permission.
        imei = telephonyManager.getDeviceId();

    }

    /**
     * 初始化头部标题
     */
    private void initTitle() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("确认注册");
    }

    /**
     * 确认注册
     */
    public void confirm(View view) {
        // The checks run in order and only the first failing one shows a toast: empty fields, then
        // a trimmed password shorter than 6 characters (for example, "abc12" has length 5 and is
        // rejected), then no network.
        final String username = et_username.getText().toString().trim();
        final String pwd = et_pwd.getText().toString().trim();

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(getApplicationContext(), "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (pwd.length()<6) {
           Toast.makeText(getApplicationContext(), "请设定密码长度为6-16位数字、字母或其他字符", Toast.LENGTH_SHORT).show();
        } else if (!NetUtil.checkNetworkAvailable(this) && !NetUtil.isWifiEnabled(this)) {
            Toast.makeText(this, "网络可能有点问题", Toast.LENGTH_SHORT).show();
        } else {
            // The preferences are written with commit before the request is sent, so they hold
            // these values even if registration later fails; the stored username is the phone
            // number, not the nickname.
            SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("username", phonenumber);
            // 只保存密码的MD5，自动登录时原样发送
            editor.putString("pwd", Md5.getMD5Str(pwd));
            editor.putString("channalId",PushReceiver.channalId);
            editor.commit();

            // Network I/O runs on a new thread so the UI thread does not block; the thread reads
            // the final username and pwd plus the fields captcha, imei, phonenumber and sex.
            new Thread() {

                @Override
                public void run() {
                    try {
                        String path = Config.userPath + "/member/register.do";
                        List<NameValuePair> parameters = new ArrayList<>();
                        // The captcha and password are both sent as Md5.getMD5Str digests, and
                        // account and phone both carry the phone number.
                        parameters.add(new BasicNameValuePair("validateCode", Md5.getMD5Str(captcha)));
                        parameters.add(new BasicNameValuePair("imei", imei));
                        parameters.add(new BasicNameValuePair("account", phonenumber));
                        parameters.add(new BasicNameValuePair("phone", phonenumber));
                        parameters.add(new BasicNameValuePair("nickname", username));
                        parameters.add(new BasicNameValuePair("sex", sex.toString()));
                        parameters.add(new BasicNameValuePair("password", Md5.getMD5Str(pwd)));
                        parameters.add(new BasicNameValuePair("type", Config.accountType.toString()));
                        parameters.add(new BasicNameValuePair("mobileOs", "Android"));
                        parameters.add(new BasicNameValuePair("channalId", PushReceiver.channalId));

                        // A null or empty result is posted as ERROR; an exception thrown here is
                        // only printed, so the UI then receives no message.
                        String result = MyHttpClient.doPost(path, parameters);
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
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

}
