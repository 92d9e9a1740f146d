/*
 * Walks the six-question flow under Robolectric, covering education, the age wheel, residence and
 * hometown wheels, the height ruler and the head picture, then checks what the server stored for
 * that member. Further tests cover the address picker's linked wheels and its back-key dialog, the
 * height ruler's reading, the camera picture being rotated before the crop, and the last step
 * refusing to finish without a picture. Each picker screen sets a result that returnResult or
 * receiveResult hands to the screen that opened it. The nested MediaScanner provider is also
 * registered by ProfileTest before its camera paths.
 */
package com.lorlevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import appserver.AppServer;

import com.lorlevan.activity.ProvinceCityArea;
import com.lorlevan.activity.Question1Activity;
import com.lorlevan.activity.Question2Activity;
import com.lorlevan.activity.Question3Activity;
import com.lorlevan.activity.Question4Activity;
import com.lorlevan.activity.Question5Activity;
import com.lorlevan.activity.Question6Activity;
import com.lorlevan.activity.SelectHeightActivity;
import com.lorlevan.utils.FileUtil;
import com.lorlevan.view.CityPicker;
import com.lorlevan.view.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

public class QuestionnaireTest extends AppTestBase {

    @Test
    public void sixQuestionsSaveTheAnswersOnTheServer() throws Exception {
        loginAs("13900000003", "123456");
        // The first question is started with sex 1 in its intent.
        Question1Activity q1 = Robolectric.buildActivity(Question1Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Question1Activity.class).putExtra("sex", 1)).setup().get();
        q1.findViewById(R.id.ll_university).performClick();

        Question2Activity q2 = next(q1, Question2Activity.class);
        q2.findViewById(R.id.ll_age).performClick();
        waitUntil(() -> true);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        WheelView wheel = (WheelView) dialog.findViewById(R.id.wheel_view_wv);
        int row = ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
        // The wheel opens 17 rows down. Row 0 reads age 1 and row 24 reads 25, so row n shows age
        // n + 1 and the wheel starts at 18.
        assertEquals(17 * row, wheel.getScrollY());
        // the wheel's first row and any row past its end are ages too
        selectAge(wheel, 0);
        waitUntil(() -> "1".equals(text(q2, R.id.tv_age)));
        // A scroll far past the last row settles on the last age, 79.
        selectAge(wheel, 100 * row);
        waitUntil(() -> "79".equals(text(q2, R.id.tv_age)));
        // A third of a row past row 24 still settles on row 24, which is age 25.
        selectAge(wheel, 24 * row + row / 3);
        waitUntil(() -> "25".equals(text(q2, R.id.tv_age)));
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        q2.findViewById(R.id.rl_btn_right).performClick();

        Question3Activity q3 = next(q2, Question3Activity.class);
        // Address index 2 gives the residence "广东省广州市越秀区", and index 6 below gives the hometown
        // "湖北省武汉市江岸区".
        pickAddress(q3, R.id.ll_residence, 2);
        assertEquals("广东省广州市越秀区", text(q3, R.id.tv_province) + text(q3, R.id.tv_city) + text(q3, R.id.tv_area));
        q3.findViewById(R.id.rl_btn_right).performClick();

        Question4Activity q4 = next(q3, Question4Activity.class);
        pickAddress(q4, R.id.ll_hometown, 6);
        q4.findViewById(R.id.rl_btn_right).performClick();

        Question5Activity q5 = next(q4, Question5Activity.class);
        q5.findViewById(R.id.ll_height).performClick();
        SelectHeightActivity height = next(q5, SelectHeightActivity.class);
        ScrollView ruler = (ScrollView) height.findViewById(R.id.vruler);
        // The ruler must reach its start at 1700 before the scroll to 1750, which is read as 175.
        waitForRulerAt170(ruler);
        ruler.scrollTo(0, 1750);
        height.getHeight(null);
        returnResult(q5, height);
        assertEquals("175", text(q5, R.id.tv_height));
        q5.findViewById(R.id.rl_btn_right).performClick();

        Question6Activity q6 = next(q5, Question6Activity.class);
        q6.albumUp(null);
        Intent pick = shadowOf(q6).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File("stubs/server/img/hill.png");
        shadowOf(q6).receiveResult(pick, Question6Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(q6).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // a cancelled crop shows and uploads nothing
        shadowOf(q6).receiveResult(crop, Question6Activity.RESULT_CANCELED, null);
        // After the cancelled crop the photo view still holds the drawable made from the tx
        // resource.
        assertEquals(R.mipmap.tx, shadowOf(((ImageView) q6.findViewById(R.id.iv_photo_up)).getDrawable()).getCreatedFromResId());
        // An OK crop with no data leaves the picture to be read from the temp head-photo file, so
        // the picture is copied there first.
        Files.copy(picture.toPath(), FileUtil.getHeadPhotoFileTemp().toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(q6).receiveResult(crop, Question6Activity.RESULT_OK, null);
        waitForToast("头像上传成功");
        q6.findViewById(R.id.rl_btn_right).performClick();
        next(q6, MainActivity.class);

        AppServer.Member m = server.memberByPhone("13900000003");
        // The saved answers may reach the server after the move to MainActivity, so the height is
        // waited on before the other fields are read.
        waitUntil(() -> Integer.valueOf(175).equals(m.height));
        assertEquals("本科", m.education);
        assertEquals(Integer.valueOf(25), m.age);
        assertEquals("广东省广州市越秀区", m.residence);
        assertEquals("湖北省武汉市江岸区", m.province + m.city + m.country);
        assertTrue(m.headImgurl.startsWith(server.url() + "/img/"));
    }

    @Test
    public void cityPickerListsTheCitiesAndDistrictsOfTheChosenProvince() {
        ProvinceCityArea picker = start(ProvinceCityArea.class);
        // CityPicker keeps the shown province, city and area in static fields; at the start each
        // wheel shows its first item.
        assertEquals("北京市北京市东城区", CityPicker.province + CityPicker.city + CityPicker.area);
        // Moving the province wheel three rows resets the city and district wheels to their first
        // items. Moving the city wheel one row resets the district wheel the same way.
        drag(wheel(picker, 0), 3 * rowOf(picker));
        assertEquals("浙江省杭州市上城区", CityPicker.province + CityPicker.city + CityPicker.area);
        assertEquals("杭州市", shown(wheel(picker, 1)));
        drag(wheel(picker, 1), rowOf(picker));
        assertEquals("宁波市", shown(wheel(picker, 1)));
        assertEquals("海曙区", shown(wheel(picker, 2)));
        drag(wheel(picker, 2), 2 * rowOf(picker));
        assertEquals("浙江省宁波市鄞州区", CityPicker.province + CityPicker.city + CityPicker.area);
    }

    @Test
    public void backKeyAsksAndReturnsTheShownAddress() {
        ProvinceCityArea picker = start(ProvinceCityArea.class);
        drag(wheel(picker, 0), rowOf(picker));
        // Back is consumed and opens a dialog; the negative button keeps the picker open.
        assertTrue(picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("还没有选择地址？", clickDialog(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(picker.isFinishing());
        picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(picker.isFinishing());
        // The positive button finishes with result code 3 and the address then shown. After one
        // row on the province wheel, that is 上海.
        assertEquals(3, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("上海市上海市黄浦区", result.getStringExtra("province") + result.getStringExtra("city")
                + result.getStringExtra("area"));
    }

    @Test
    public void heightRulerReadsItsScroll() throws Exception {
        SelectHeightActivity height = start(SelectHeightActivity.class);
        ScrollView ruler = (ScrollView) height.findViewById(R.id.vruler);
        waitForRulerAt170(ruler);
        ruler.scrollTo(0, 1638);
        // Lifting a finger makes the ruler read its scroll: 1638 gives 163, because the 0.8 is
        // dropped.
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("身高是: 163 CM", text(height, R.id.user_height_value));
        height.getHeight(null);
        // Confirming returns result code 6 with the height as a string.
        assertEquals(6, shadowOf(height).getResultCode());
        assertEquals("163", shadowOf(height).getResultIntent().getStringExtra("height"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraPhotoIsTurnedUprightBeforeTheCrop() throws Exception {
        Question6Activity q6 = start(Question6Activity.class);
        q6.cameraUp(null);
        // Without the camera feature declared, the camera is refused with a toast.
        assertEquals("未发现您的摄像头，请确认您的设备存在摄像头再使用此功能～", toast());
        shadowOf(q6.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        q6.cameraUp(null);
        Intent camera = shadowOf(q6).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told to write into the raw head-photo file.
        File raw = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(FileUtil.getHeadPhotoFileRaw(), raw);
        try (FileOutputStream out = new FileOutputStream(raw)) {
            // An 80x40 JPEG tagged as rotated by 90 degrees.
            Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(raw.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        shadowOf(q6).receiveResult(camera, Question6Activity.RESULT_OK, null);
        assertEquals("com.android.camera.action.CROP", shadowOf(q6).getNextStartedActivity().getAction());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(raw.getPath(), bounds);
        // The raw file ends up at 20x40, taller than wide. This fits the 80x40 picture being
        // turned to 40x80 and then halved.
        assertEquals(20, bounds.outWidth);
        assertEquals(40, bounds.outHeight);
    }

    /** The device's media scanner, which Android asks about a camera's output file. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle found = new Bundle();
            found.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return found;
        }

        @Override
        public boolean onCreate() {
            // Returns true so the provider counts as started.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The remaining operations store nothing and return null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void lastQuestionRefusesToFinishWithoutPhoto() {
        Question6Activity q6 = start(Question6Activity.class);
        // Without a head picture, the next button shows a toast and starts no activity.
        q6.findViewById(R.id.rl_btn_right).performClick();
        assertEquals("你还没有上传头像哦", toast());
        assertEquals(null, shadowOf(q6).getNextStartedActivity());
    }

    /** The finger lifted off the age wheel scrolled to y. */
    private static void selectAge(WheelView wheel, int y) {
        wheel.scrollTo(0, y);
        // The lift makes the wheel settle on a row and report its age to the question screen.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The ruler scrolls smoothly to 170 after it is built; a frame drawn runs the scroll on. */
    private static void waitForRulerAt170(ScrollView ruler) throws InterruptedException {
        waitUntil(() -> {
            // Each poll advances the ruler's smooth scroll by one step.
            ruler.computeScroll();
            return ruler.getScrollY() == 1700;
        });
    }

    /** The wheel's middle row, its current item. */
    private static String shown(com.lorlevan.wheel.widget.WheelView wheel) {
        // The middle child is the current item; with 5 children it is the one at index 2.
        return ((TextView) wheel.getChildAt(wheel.getChildCount() / 2)).getText().toString();
    }
}
