package com.lorlevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import appserver.AppServer;

import com.android.volley.CacheDispatcher;
import com.lorlevan.activity.ProvinceCityArea;
import com.lorlevan.config.Config;
import com.lorlevan.net.MyHttpClient;
import com.lorlevan.utils.Md5;
import com.lorlevan.wheel.widget.WheelView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Each test gets a fresh server replacement (with the seed) on one port, which the app's Config names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static AppServer server;

    @Before
    public void startServer() throws Exception {
        int port = 0;
        // Later servers take the first server's port so their URL stays the one Config.userPath
        // holds; the assertion below fails if it does not.
        if (server != null) {
            port = URI.create(server.url()).getPort();
            server.stop();
        }
        server = new AppServer(port, new File("stubs/server/seed.json"));
        // Must be set before Config.userPath is compared, and the same every time.
        System.setProperty("lorlevan.userPath", server.url());
        assertEquals(server.url(), Config.userPath);
    }

    /** Runs the main looper (and its delayed tasks) until cond holds; worker threads run meanwhile. */
    protected static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        // Fails after 10 seconds rather than hanging the run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Advances the paused main looper 20 ms, running due tasks such as posted delays and
            // replies handed back to the UI thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // A real sleep gives the network and worker threads time to make progress.
            Thread.sleep(10);
        }
    }

    protected static String toast() {
        // Null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitUntil(() -> text.equals(toast()));
    }

    /** The activity that from started last, created from that intent as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Taking the intent removes it, so each started screen can be opened once; a later call
        // sees the next one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Starts a list screen whose pages hold size rows, so the seeded rows span several pages. */
    protected static <T extends Activity> T startWithPageSize(Class<T> cls, int size) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(cls);
        // The screen class must declare a field named pageSize; it is set before setup so onCreate
        // already sees it.
        Field pageSize = cls.getDeclaredField("pageSize");
        pageSize.setAccessible(true);
        pageSize.set(controller.get(), size);
        return controller.setup().get();
    }

    /** Live Volley request queues, one cache thread each. */
    protected static long volleyQueues() {
        // Counted through threads because each queue starts its own cache dispatcher.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CacheDispatcher).count();
    }

    /** Logs in as the app does and keeps the account as saved credentials (the password as its MD5). */
    protected static void loginAs(String phone, String pwd) {
        // commit writes synchronously, so the credentials are in place before any screen reads
        // them.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("username", phone).putString("pwd", Md5.getMD5Str(pwd)).commit();
        MyHttpClient.doPost(Config.userPath + "/passport/login.do", Arrays.asList(
                new BasicNameValuePair("account", phone), new BasicNameValuePair("password", Md5.getMD5Str(pwd))));
    }

    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // Only visible text views count, but the children of a hidden group are still walked.
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE) {
            out.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** Hands what callee set as its result back to caller, as Android does when callee finishes. */
    protected static void returnResult(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
    }

    /** A finger put down on view and moved up by dy pixels, then lifted. */
    protected static void drag(View view, float dy) {
        // Down at y 200, a move to 200 - dy and a lift, 10 ms apart; a positive dy moves the
        // finger up.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 200 - dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 200 - dy, 0));
    }

    /** Opens the address picker from row, moves its province wheel on by provinces and confirms. */
    protected static void pickAddress(Activity caller, int row, int provinces) {
        caller.findViewById(row).performClick();
        ProvinceCityArea picker = next(caller, ProvinceCityArea.class);
        // Moving by n rows needs n row heights; e.g. 3 provinces drag 3 rows.
        drag(wheel(picker, 0), provinces * rowOf(picker));
        picker.sure(null);
        returnResult(caller, picker);
    }

    /** The picker's wheel: 0 province, 1 city, 2 district. */
    protected static WheelView wheel(ProvinceCityArea picker, int index) {
        return (WheelView) ((ViewGroup) picker.findViewById(R.id.citypicker)).getChildAt(index);
    }

    protected static int rowOf(ProvinceCityArea picker) {
        // A laid-out row height; it is 0 until the wheel has been laid out.
        return wheel(picker, 0).getChildAt(0).getHeight();
    }

    /** Presses a button of the dialog on screen and returns the dialog's message. */
    protected static String clickDialog(int which) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        // Runs whatever the click posted to the main thread before the message is read.
        shadowOf(Looper.getMainLooper()).idle();
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The list's row at position, once the list has loaded that far. */
    protected static View row(ListView list, int position) throws InterruptedException {
        // Waits for both the adapter and the drawn rows, as the list draws its rows later than the
        // data arrives.
        waitUntil(() -> list.getChildCount() > position && list.getAdapter().getCount() > position);
        return list.getChildAt(position);
    }
}
