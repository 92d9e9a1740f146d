/*
 * Robolectric tests of the account flows against the per-test server from AppTestBase. They cover
 * registration by SMS code through nickname and password to the first questionnaire page, refusal
 * of a wrong code, login errors and success, login with saved credentials plus a location upload,
 * and exit. Each test calls click handlers or sets views directly, uses next to build the screen
 * the last one started, and waits on the main looper for server replies. The seeded accounts
 * 13900000001 to 13900000004 must exist, with 123456 as the password where the tests log in.
 */
package com.lorlevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import appserver.AppServer;

import com.lorlevan.activity.HomeActivity;
import com.lorlevan.activity.LoginActivity;
import com.lorlevan.activity.NickAndPwdActivity;
import com.lorlevan.activity.Question1Activity;
import com.lorlevan.activity.RegisterPhoneNumberActivity;
import com.lorlevan.activity.SettingActivity;
import com.lorlevan.utils.Md5;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppTestBase {

    @Test
    public void registerWithSmsCodeCreatesMemberAndOpensQuestionnaire() throws Exception {
        RegisterPhoneNumberActivity reg = start(RegisterPhoneNumberActivity.class);
        Button getCode = (Button) reg.findViewById(R.id.bt_get_captcha);
        EditText phone = (EditText) reg.findViewById(R.id.et_phonenumber);
        getCode.performClick();
        // An empty number is refused before any request, so the toast is already there; server
        // answers below need waitForToast.
        assertEquals("手机号码不能为空", toast());
        phone.setText("13900000001");
        getCode.performClick();
        // This seeded number is already registered, so the refusal has to come back from the
        // server.
        waitForToast("账号已存在，请直接登录");

        phone.setText("13711112222");
        getCode.performClick();
        // The countdown label ending in 秒 shows the code request succeeded, so the server now
        // holds the code read next.
        waitUntil(() -> getCode.getText().toString().endsWith("秒"));
        ((EditText) reg.findViewById(R.id.et_captcha)).setText(server.smsCode("13711112222"));
        reg.register(null);

        NickAndPwdActivity nick = next(reg, NickAndPwdActivity.class);
        ((EditText) nick.findViewById(R.id.et_username)).setText("小芳");
        ((EditText) nick.findViewById(R.id.et_pwd)).setText("12345");
        ((RadioButton) nick.findViewById(R.id.rb_woman)).setChecked(true);
        ((RadioButton) nick.findViewById(R.id.rb_man)).setChecked(true);
        // A five-character password is refused locally. The radio buttons were switched woman then
        // man, and the member later shows sex 1, so the last choice is what gets sent.
        nick.confirm(null);
        assertEquals("请设定密码长度为6-16位数字、字母或其他字符", toast());
        ((EditText) nick.findViewById(R.id.et_pwd)).setText("123456");
        nick.confirm(null);
        // Registration replies asynchronously, so the test waits until a started activity has been
        // recorded.
        waitUntil(() -> shadowOf(nick).peekNextStartedActivity() != null);

        AppServer.Member member = server.memberByPhone("13711112222");
        assertEquals("小芳", member.nickname);
        assertEquals(Integer.valueOf(1), member.sex);
        // The stored password is the MD5 of the one typed, not the plain text.
        assertEquals(Md5.getMD5Str("123456"), nick.getSharedPreferences("login", Context.MODE_PRIVATE).getString("pwd", null));
        Question1Activity q1 = next(nick, Question1Activity.class);
        assertEquals("1/6选择如下选项，回答她的问题~", text(q1, R.id.tv_question_title));
    }

    @Test
    public void registerRefusesWrongCode() throws Exception {
        // Opens the nickname screen directly with a code the server never sent, skipping the
        // phone-number screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NickAndPwdActivity.class)
                .putExtra("phonenumber", "13711113333").putExtra("captcha", "000000");
        NickAndPwdActivity nick = Robolectric.buildActivity(NickAndPwdActivity.class, intent).setup().get();
        ((EditText) nick.findViewById(R.id.et_username)).setText("小李");
        ((EditText) nick.findViewById(R.id.et_pwd)).setText("123456");
        nick.confirm(null);
        waitForToast("验证码不正确");
        // A refused code must leave no member behind for that number.
        assertNull(server.memberByPhone("13711113333"));
    }

    @Test
    public void loginOpensMainOrTellsWhatIsWrong() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        EditText user = (EditText) login.findViewById(R.id.et_username);
        EditText pwd = (EditText) login.findViewById(R.id.et_pwd);
        user.setText("13900000002");
        pwd.setText("654321");
        login.login(null);
        // Seeded account with the wrong password: the server answers with a password error, not an
        // unknown-account error.
        waitForToast("密码不正确");
        user.setText("13700000000");
        login.login(null);
        waitForToast("账号不存在，请先注册");
        user.setText("13900000002");
        pwd.setText("123456");
        login.login(null);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, MainActivity.class);
        // the password is kept only as the MD5 the server is sent
        assertEquals(Md5.getMD5Str("123456"), login.getSharedPreferences("login", Context.MODE_PRIVATE).getString("pwd", null));
    }

    @Test
    public void homeLogsInWithSavedAccountAndPostsLocation() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Saves credentials the way loginAs does but without posting a login, so the screen has to
        // log in by itself.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("username", "13900000003").putString("pwd", Md5.getMD5Str("123456")).commit();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.55);
        fix.setLongitude(114.3);
        // Gives the shadow location manager a GPS fix for the app to read as the last known
        // position.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The device ID is the key under which the server records the posted location.
        String imei = ((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

        HomeActivity home = start(HomeActivity.class);
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        next(home, MainActivity.class);
        // The location post finishes separately from opening the main screen, so the test waits
        // for it again.
        waitUntil(() -> server.subscriber(imei) != null);
        Map<String, String> posted = server.subscriber(imei);
        // Compared as strings, so the app must send 30.55 and 114.3 in exactly this form.
        assertEquals("30.55", posted.get("latitude"));
        assertEquals("114.3", posted.get("longitude"));
    }

    @Test
    public void exitClearsSavedLoginAndReturnsHome() {
        loginAs("13900000004", "123456");
        SettingActivity setting = start(SettingActivity.class);
        setting.exit(null);
        // Confirms the dialog and checks that it was the exit prompt.
        assertEquals("确定退出应用？", clickDialog(AlertDialog.BUTTON_POSITIVE));
        SharedPreferences sp = setting.getSharedPreferences("login", Context.MODE_PRIVATE);
        // Every saved login entry is removed, not only the password.
        assertTrue(sp.getAll().isEmpty());
        Intent home = shadowOf(setting).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Masks out the one flag, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(setting.isFinishing());
    }
}
