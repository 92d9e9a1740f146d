/*
 * Tests the guide screen. Without cached start pictures the pager shows one built-in picture, and
 * the login and register buttons open their screens. A cached config listing two pictures gives
 * two pages and two indicator dots, with the current page's dot focused. Login input checks refuse
 * empty fields and a short number before any request.
 */
package com.lorlevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorlevan.activity.HomeActivity;
import com.lorlevan.activity.LoginActivity;
import com.lorlevan.activity.RegisterPhoneNumberActivity;
import com.lorlevan.config.Config;
import com.lorlevan.receiver.PushReceiver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeActivityTest extends AppTestBase {

    @Test
    public void guideScreenShowsPictureAndOpensLoginAndRegister() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_viewpager);
        // The pager fills in its page after start, so the test waits for the first child.
        waitUntil(() -> pager.getChildCount() == 1);
        ImageView picture = (ImageView) pager.getChildAt(0);
        // The fallback page is the built-in start2 picture.
        assertEquals(R.mipmap.start2, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertTrue(texts(home.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("登录", "注册")));
        // Starting the screen must also have set PushReceiver.channalId.
        assertNotNull(PushReceiver.channalId);

        clickButton(home, "登录");
        next(home, LoginActivity.class);
        clickButton(home, "注册");
        next(home, RegisterPhoneNumberActivity.class);
    }

    @Test
    public void eachCachedStartPictureGetsAPageAndADot() throws Exception {
        // One cached picture entry; the pic URL is filled in for each picture.
        String picture = "{\"type\":\"2\",\"pic\":\"%s\",\"sx_time\":\"2999-01-01 00:00:00\"}";
        String config = "{\"status\":\"s\",\"data\":[" + String.format(picture, server.url() + "/img/a.png") + ","
                + String.format(picture, server.url() + "/img/b.png") + "]}";
        // Written into the files directory before the screen starts, so the screen reads this
        // cache instead of the fallback.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), Config.LOGIN_START_PIC).toPath(),
                config.getBytes(StandardCharsets.UTF_8));
        HomeActivity home = start(HomeActivity.class);
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_viewpager);
        // Checked without waiting, so the pages come from the file while the screen starts.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        LinearLayout dots = (LinearLayout) home.findViewById(R.id.layout_indicator);
        assertEquals(2, dots.getChildCount());
        assertEquals(R.drawable.dot_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        // After moving to page 1, only the second dot uses the focused drawable.
        assertEquals(R.drawable.dot_focused, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
    }

    @Test
    public void loginRefusesEmptyFieldsAndBadNumber() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        login.login(null);
        assertEquals("手机号或密码不能为空", toast());
        ((EditText) login.findViewById(R.id.et_username)).setText("1390000");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        login.login(null);
        // A seven-digit number fails the format check.
        assertEquals("手机号码格式不正确", toast());
    }

    private static void clickButton(HomeActivity home, String label) {
        android.view.View v = home.getWindow().getDecorView();
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // Collects the views whose text matches the label, and the first one found is clicked.
        v.findViewsWithText(found, label, android.view.View.FIND_VIEWS_WITH_TEXT);
        // performClick returns true only when a click listener ran.
        assertTrue(found.get(0).performClick());
    }
}
