/*
 * Drives the quick-match screens under Robolectric against the test server kept by the base class.
 * It covers the match list with its paging, retry and cache, the detail and album screens, the
 * greeting screen and the pay-type screen. Most tests log a member in, start a screen, act on its
 * views and follow each started intent into the next activity. Steps share the login preferences,
 * the CacheManager files and the server's members, so the order matters: a cache or a payment
 * answer must be set before the screen that reads it.
 */
package com.lorlevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorlevan.activity.AlbumDetailActivity;
import com.lorlevan.activity.GetAppointActivity;
import com.lorlevan.activity.OtherInfoActivity;
import com.lorlevan.activity.PaySuccessActivity;
import com.lorlevan.activity.PeiDuiActivity;
import com.lorlevan.activity.PeiDuiDetailActivity;
import com.lorlevan.activity.SayHelloActivity;
import com.lorlevan.activity.SelectPayTypeActivity;
import com.lorlevan.config.Config;
import com.lorlevan.utils.CacheManager;
import com.lorlevan.utils.Md5;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MatchTest extends AppTestBase {

    /**
     * Extra key under which the pay screen hands the charge JSON to PaymentActivity; pay() reads
     * it to check the channel and to return the charge.
     */
    private static final String CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Test
    public void quickMatchLogsInAgainAndListsTheOthers() throws Exception {
        // Writes the saved phone and the MD5 string of the password straight into the "login"
        // preferences instead of calling loginAs. The next line ends the server's sessions, so the
        // list can only load if the screen logs in again with these.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("username", "13900000002").putString("pwd", Md5.getMD5Str("123456")).commit();
        server.endSessions();
        MainActivity main = start(MainActivity.class);
        // The click handler is called directly, with no view.
        main.peiDui(null);
        PeiDuiActivity peiDui = next(main, PeiDuiActivity.class);
        ListView list = (ListView) peiDui.findViewById(R.id.lv_peidui);
        View lin = row(list, 0);
        assertEquals("林小雨", text(lin, R.id.tv_name));
        // The sex icon is checked by the resource its drawable was made from.
        assertEquals(R.mipmap.girl, shadowOf(((ImageView) lin.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId());
        assertEquals("26", text(lin, R.id.tv_age));
        assertEquals("本科", text(lin, R.id.tv_xueli));
        assertEquals("广东省广州市天河区", text(lin, R.id.tv_address));
        assertEquals("希望遇到温和靠谱的你", text(lin, R.id.tv_declaration_content));
        // 陈晨, a man as 周明 is, is left out
        assertEquals("王静", text(row(list, 1), R.id.tv_name));
        assertEquals("保密", text(row(list, 1), R.id.tv_declaration_content));

        // A tap on the row body opens the greeting screen with the member's name under "username".
        // A tap on the photo opens the detail screen instead, and the left title button leads back
        // to MainActivity.
        list.performItemClick(lin, 0, 0);
        Intent hello = shadowOf(peiDui).getNextStartedActivity();
        assertEquals(SayHelloActivity.class.getName(), hello.getComponent().getClassName());
        assertEquals("林小雨", hello.getStringExtra("username"));
        lin.findViewById(R.id.iv_photo).performClick();
        next(peiDui, PeiDuiDetailActivity.class);
        peiDui.findViewById(R.id.rl_btn_left).performClick();
        next(peiDui, MainActivity.class);
    }

    @Test
    public void quickMatchLoadsTheNextPageAtTheBottomAndKeepsTheList() throws Exception {
        loginAs("13900000002", "123456");
        // With a page size of 1, each request returns one member. The two rows therefore come from
        // two pages, and the second page is loaded only when the list reaches its bottom.
        PeiDuiActivity peiDui = startWithPageSize(PeiDuiActivity.class, 1);
        ListView list = (ListView) peiDui.findViewById(R.id.lv_peidui);
        assertEquals("林小雨", text(row(list, 0), R.id.tv_name));
        assertEquals("王静", text(row(list, 1), R.id.tv_name));
        // the empty third page ends the paging: no row twice, no loading footer left
        waitUntil(() -> list.getFooterViewsCount() == 0);
        // Exactly two rows: a page appended twice would raise this count.
        assertEquals(2, list.getAdapter().getCount());
        // The loaded list is also written to the match-list cache file.
        assertNotNull(CacheManager.readObject(Config.CACHE_PATH_PEIDUI_LIST));
    }

    @Test
    public void quickMatchTriesOnceMoreThenSaysTheServerIsUnreachable() throws Exception {
        loginAs("13900000002", "123456");
        // With the server stopped every request fails. The toast is waited for because the failure
        // is reported after the requests finish, not during start.
        server.stop();
        start(PeiDuiActivity.class);
        waitForToast("网络可能有点问题");
    }

    @Test
    public void detailShowsProfileAndAlbumAndLeadsOn() throws Exception {
        loginAs("13900000002", "123456");
        PeiDuiActivity peiDui = start(PeiDuiActivity.class);
        row((ListView) peiDui.findViewById(R.id.lv_peidui), 0).findViewById(R.id.iv_photo).performClick();
        // Counts Volley request queues before the detail screen is built, so that the count after
        // setup can show the screen created exactly one.
        long queues = volleyQueues();
        ActivityController<PeiDuiDetailActivity> screen = Robolectric.buildActivity(PeiDuiDetailActivity.class,
                shadowOf(peiDui).getNextStartedActivity()).setup();
        PeiDuiDetailActivity detail = screen.get();
        assertEquals(queues + 1, volleyQueues());
        assertEquals("林小雨", text(detail, R.id.tv_title));
        assertEquals("163cm", text(detail, R.id.tv_height));
        // Province, city and area are separate views and are joined here. This place differs from
        // the row's address and matches the greeting's "来自" part.
        assertEquals("湖北省武汉市武昌区", text(detail, R.id.tv_province) + text(detail, R.id.tv_city) + text(detail, R.id.tv_area));
        GridView album = (GridView) detail.findViewById(R.id.album_gv);
        // The album arrives from the server after setup, so the test polls until the grid's
        // adapter holds both pictures.
        waitUntil(() -> album.getAdapter().getCount() == 2);
        // Position 1 is the second picture; its URL goes on as "albumUrl".
        album.performItemClick(null, 1, 0);
        AlbumDetailActivity picture = next(detail, AlbumDetailActivity.class);
        assertTrue(picture.getIntent().getStringExtra("albumUrl").endsWith("/img/sea.png"));
        detail.willXQ(null);
        SayHelloActivity hello = next(detail, SayHelloActivity.class);
        assertEquals("林小雨", text(hello, R.id.tv_title));
        // Before the detail screen: queues. With detail open: queues + 1. With the greeting open
        // on top: queues + 2. Destroying the detail screen must release its own queue, which
        // brings the count back to queues + 1.
        screen.pause().stop().destroy();
        waitUntil(() -> volleyQueues() == queues + 1); // SayHello's queue is left
    }

    @Test
    public void albumPictureShowsAndATapDropsTheAlbumCache() throws Exception {
        // Seeds the album cache so the tap below can be shown to clear it.
        CacheManager.saveObject("old", Config.CACHE_PATH_ALBUM_LIST);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
                .putExtra("albumUrl", server.url() + "/img/sea.png");
        AlbumDetailActivity picture = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        ImageView iv = (ImageView) picture.findViewById(R.id.iv_album);
        // Waits for a bitmap that was not made from the icon resource, which means the downloaded
        // picture has replaced the initial drawable.
        waitUntil(() -> iv.getDrawable() instanceof BitmapDrawable
                && shadowOf(iv.getDrawable()).getCreatedFromResId() != R.mipmap.icon);
        // One tap on the root layout both drops the album cache and finishes the screen.
        picture.findViewById(R.id.rl_album_detail).performClick();
        assertNull(CacheManager.readObject(Config.CACHE_PATH_ALBUM_LIST));
        assertTrue(picture.isFinishing());
    }

    @Test
    public void sayHelloGreetsWithPlacesAndOffersProfileAndPayment() throws Exception {
        loginAs("13900000002", "123456");
        PeiDuiActivity peiDui = start(PeiDuiActivity.class);
        ListView list = (ListView) peiDui.findViewById(R.id.lv_peidui);
        list.performItemClick(row(list, 0), 0, 0);
        SayHelloActivity hello = next(peiDui, SayHelloActivity.class);
        // The greeting joins the name, the hometown after "来自" and the residence after "现在在".
        assertEquals("你好,我是林小雨,来自湖北省武汉市武昌区,现在在广东省广州市天河区,觉得我不错就邀请我吧!",
                text(hello, R.id.tv_content));
        hello.findViewById(R.id.iv_photo).performClick();
        OtherInfoActivity other = next(hello, OtherInfoActivity.class);
        assertEquals("林小雨", text(other, R.id.tv_username));
        waitUntil(() -> ((GridView) other.findViewById(R.id.album_gv)).getAdapter().getCount() == 2);
        // The pay screen gets the greeted member's uuid, not the uuid of the member logged in,
        // together with a fixed amount of 10.
        hello.findViewById(R.id.ll_givemoney).performClick();
        Intent pay = shadowOf(hello).getNextStartedActivity();
        assertEquals(SelectPayTypeActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(server.memberByPhone("13900000001").uuid, pay.getStringExtra("uuid"));
        assertEquals(10, pay.getIntExtra("money", 0));
    }

    @Test
    public void greetingLeavesOutPlacesThatAreUnknown() {
        // Each unknown place drops its whole clause. The hometown "nullnullnull" or "保密保密保密"
        // counts as unknown, and so does a single "null". For the residence, "保密" and null count
        // as unknown. With both places unknown, only the name and the closing remain.
        assertEquals("你好,我是王静,现在在广东省深圳市,觉得我不错就邀请我吧!", greeting("nullnullnull", "广东省深圳市"));
        assertEquals("你好,我是王静,来自湖北省,觉得我不错就邀请我吧!", greeting("湖北省", "保密"));
        assertEquals("你好,我是王静,觉得我不错就邀请我吧!", greeting("nullnullnull", null));
        assertEquals("你好,我是王静,现在在广东省深圳市,觉得我不错就邀请我吧!", greeting("保密保密保密", "广东省深圳市"));
        assertEquals("你好,我是王静,现在在广东省深圳市,觉得我不错就邀请我吧!", greeting("null", "广东省深圳市"));
    }

    /**
     * Builds a fresh SayHelloActivity for each call with a fixed name and returns the greeting
     * text that setup produced.
     */
    private static String greeting(String hometown, String residence) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SayHelloActivity.class)
                .putExtra("username", "王静").putExtra("hometown", hometown).putExtra("residence", residence);
        return text(Robolectric.buildActivity(SayHelloActivity.class, intent).setup().get(), R.id.tv_content);
    }

    @Test
    public void paymentStandInLeavesItUnpaidUnlessTheTestSaysSo() throws Exception {
        // The payer is a different member from the one paid for, who logs in further down.
        loginAs("13900000004", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPayTypeActivity.class)
                .putExtra("uuid", server.memberByPhone("13900000003").uuid).putExtra("money", 10);
        SelectPayTypeActivity select = Robolectric.buildActivity(SelectPayTypeActivity.class, intent).setup().get();
        // No answer has been set yet, so PaymentActivity reports failure. The pay screen shows the
        // retry toast and stays open.
        pay(select, R.id.rl_alipay, "alipay");
        assertEquals("支付失败，请重试", toast());
        assertFalse(select.isFinishing());
        String charge;
        // The finally block puts the answer back to "fail", so an assertion failing here cannot
        // leave "success" set for later tests.
        try {
            PaymentActivity.answerForTest("cancel");
            pay(select, R.id.rl_wxpay, "wx");
            assertEquals("您取消了支付", toast());
            PaymentActivity.answerForTest("success");
            charge = pay(select, R.id.rl_wxpay, "wx");
        } finally {
            PaymentActivity.answerForTest("fail");
        }
        // Only the successful charge leads to PaySuccessActivity, and its back button leads to the
        // match list.
        PaySuccessActivity success = next(select, PaySuccessActivity.class);
        success.back(null);
        next(success, PeiDuiActivity.class);

        // the payment service's own server reports the paid charge, and the invitation goes out
        server.chargePaid(new JSONObject(charge).getString("id"));
        // Logs in as the member who was paid for. Their invitation list must now show the payer in
        // its first row.
        loginAs("13900000003", "123456");
        GetAppointActivity invited = start(GetAppointActivity.class);
        assertEquals("王静", text(row((ListView) invited.findViewById(R.id.lv_getappoint), 0), R.id.tv_name));
    }

    /** Taps a channel (again while its charge is still on its way), pays on the stand-in and returns the charge. */
    private static String pay(SelectPayTypeActivity select, int channel, String name) throws Exception {
        Intent payment = null;
        // Retaps up to 100 times and stops at the first started intent whose CHARGE extra is set.
        for (int i = 0; i < 100 && (payment == null || payment.getStringExtra(CHARGE) == null); i++) {
            select.findViewById(channel).performClick();
            // The activity is started only after the charge request answers, so the test polls for
            // it rather than reading it at once.
            waitUntil(() -> shadowOf(select).peekNextStartedActivityForResult() != null);
            payment = shadowOf(select).getNextStartedActivityForResult().intent;
        }
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // The charge JSON must name the channel that was tapped, for example "channel":"wx".
        assertTrue(payment.getStringExtra(CHARGE).contains("\"channel\":\"" + name + "\""));
        // PaymentActivity is built from the intent and sets its result from the current answer;
        // returnResult then hands that result back to the pay screen.
        Activity stand_in = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
        returnResult(select, stand_in);
        return payment.getStringExtra(CHARGE);
    }
}
