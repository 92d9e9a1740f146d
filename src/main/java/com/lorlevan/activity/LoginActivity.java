/*
 * Handles the manual phone-and-password login screen. login() checks the input, saves the account,
 * the password's MD5 and the push channel id to the "login" preferences, then posts the same
 * values from a background thread. The handler turns the reply into navigation or a toast. Its
 * status codes match those HomeActivity checks for auto-login: "s" opens MainActivity, while "e5"
 * and "e10" show specific errors.
 */
package com.lorlevan.activity;

import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlevan.MainActivity;
import com.lorlevan.R;
import com.lorlevan.base.BaseActivity;
import com.lorlevan.bean.BaseBean;
import com.lorlevan.bean.UserInfo;
import com.lorlevan.config.Config;
import com.lorlevan.net.MyHttpClient;
import com.lorlevan.receiver.PushReceiver;
import com.lorlevan.utils.GsonUtil;
import com.lorlevan.utils.Md5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends BaseActivity {
    public static final String TAG = "LoginActivity";
    /**
     * 账号
     */
    private EditText et_username;
    /**
     * 密码
     */
    private EditText et_pwd;
    private static String JSESSIONID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initView also reads the IMEI, so it must run before any login() call uses imei.
        initView();
    }

    @Override
    public void initView() {
        initTitle();
        et_username = (EditText) findViewById(R.id.et_username);
        // A tap restores the cursor and focus, so the field becomes editable again after they were
        // removed.
        et_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_username.setCursorVisible(true);// 再次点击显示光标
                et_username.setFocusable(true);
                et_username.setFocusableInTouchMode(true);
                et_username.requestFocus();// 获取焦点
            }
        });
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_pwd.setCursorVisible(true);// 再次点击显示光标
                et_pwd.setFocusable(true);
                et_pwd.setFocusableInTouchMode(true);
                et_pwd.requestFocus();// 获取焦点
            }
        });
        //获取imei
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Read once here and captured by the login thread as the imei parameter.
        imei = tm.getDeviceId();

    }

    private void initTitle() {
        RelativeLayout rl_btn_left = (RelativeLayout) findViewById(R.id.rl_btn_left);
        TextView tv_btn_left = (TextView) findViewById(R.id.tv_btn_left);
        tv_btn_left.setText("取消");
        // Cancel starts a new HomeActivity with the reverse transition; this screen is not
        // finished, so it stays on the back stack.
        rl_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home = new Intent(LoginActivity.this, HomeActivity.class);
                startActivity(home);
                overridePendingTransition(R.anim.anim_pre_in, R.anim.anim_pre_out);
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("用户登录");
    }

    private String imei;


    /**
     * Both fields are trimmed before validation, so input made only of spaces counts as empty.
     */
    public void login(View view) {
        final String username = et_username.getText().toString().trim();
        final String pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(getApplicationContext(), "手机号或密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the length is checked: any 11-character string passes, digits or not.
        if (username.length() != 11) {
            Toast.makeText(getApplicationContext(), "手机号码格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        // Credentials are stored before the request is sent, so HomeActivity's auto-login reuses
        // them on the next launch whether or not this login succeeds.
        SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("username", username);
        // 只保存密码的MD5，自动登录时原样发送
        editor.putString("pwd", Md5.getMD5Str(pwd));
        // The channel id is whatever PushReceiver holds at this moment; it is saved and also sent
        // with the request below.
        editor.putString("channalId", PushReceiver.channalId);
        editor.commit();
        // The blocking POST runs off the main thread; its outcome reaches the UI only through
        // handler.
        new Thread() {
            public void run() {
                String path = Config.userPath + "/passport/login.do";

                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                //设备号(IMEI)
                parameters.add(new BasicNameValuePair("imei", imei));
                parameters.add(new BasicNameValuePair("account", username));
                // Sends the same MD5 string that was just saved, so auto-login and manual login
                // present identical password values.
                parameters.add(new BasicNameValuePair("password", Md5.getMD5Str(pwd)));
                parameters.add(new BasicNameValuePair("type", Config.accountType.toString()));
                // 手机系统
                parameters.add(new BasicNameValuePair("mobileOs", "Android"));
                // 推送通道编号
                parameters.add(new BasicNameValuePair("channalId", PushReceiver.channalId));
                Log.e(TAG, PushReceiver.channalId + "=======channalId=========");
                String result = MyHttpClient.doPost(path, parameters);
                // An empty body means the request produced nothing and is reported as ERROR; any
                // body, even a rejection, goes to SUCCESS for status parsing.
                if (!TextUtils.isEmpty(result)) {
                    //向主线程发送登录成功消息
                    Message msg = Message.obtain();
                    msg.what = SUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } else {
                    //向主线程发送错误消息
                    Message msg = Message.obtain();
                    msg.what = ERROR;
                    handler.sendMessage(msg);
                }
            }
        }.start();


    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:

                    Log.e(TAG, (String) msg.obj);
                    BaseBean baseBean = GsonUtil.jsonToBean((String) msg.obj, BaseBean.class);
                    // Status "s" parses the body a second time as UserInfo; only a non-null result
                    // opens MainActivity and closes this screen.
                    if (baseBean != null && "s".equals(baseBean.getStatus())) {
                        UserInfo userInfo = GsonUtil.jsonToBean((String) msg.obj, UserInfo.class);
                        if (userInfo != null) {
                            Intent loginIntent = new Intent(LoginActivity.this, MainActivity.class);
                            userInfo.getValue().getMember();
                            startActivity(loginIntent);
                            finish();
                        }
                    } else if (baseBean != null && "e5".equals(baseBean.getStatus())) {
                        Toast.makeText(LoginActivity.this, "密码不正确", Toast.LENGTH_SHORT).show();
                    } else if (baseBean != null && "e10".equals(baseBean.getStatus())) {
                        Toast.makeText(LoginActivity.this, "账号不存在，请先注册", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ERROR:
                    // Shown when the request returned an empty body.
                    Toast.makeText(LoginActivity.this, "网络可能有点问题", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The message codes used by the login thread and handler: 1 for a received body, 2 for an
     * empty one.
     */
    protected static final int SUCCESS = 1;
    protected static final int ERROR = 2;
}
