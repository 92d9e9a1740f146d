/*
 * Covers the member's own profile screens under Robolectric. The tests show the profile, album and
 * balance, change the head picture through the popup, edit and save the info, add to the album and
 * run the settings version check. They click views, popups and dialogs, then answer the activities
 * those start (picker, camera, crop, birthday, height, address) with receiveResult or
 * returnResult. Finally they check the server's member record. The private helpers at the end all
 * follow one order: find the latest popup or dialog, click in it, then reply to each started
 * intent in turn.
 */
package com.lorlevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;

import appserver.AppServer;

import com.lorlevan.activity.AboutActivity;
import com.lorlevan.activity.AddAlbumActivity;
import com.lorlevan.activity.InfoActivity;
import com.lorlevan.activity.PersonalInfoActivity;
import com.lorlevan.activity.SelectBirthdayActivity;
import com.lorlevan.activity.SelectHeightActivity;
import com.lorlevan.activity.SettingActivity;
import com.lorlevan.config.Config;
import com.lorlevan.utils.CacheManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AppTestBase {

    /**
     * File URI used as the picked picture, both for the album upload and for the head-picture
     * crop, where the crop intent must carry this same URI.
     */
    private static final Uri PICTURE = Uri.fromFile(new File("stubs/server/img/hill.png"));

    @Test
    public void myProfileShowsMemberAlbumWalletAndChangesPhoto() throws Exception {
        loginAs("13900000001", "123456");
        MainActivity main = start(MainActivity.class);
        main.personalInfo(null);
        PersonalInfoActivity me = next(main, PersonalInfoActivity.class);
        // The profile loads asynchronously, so the title is waited on before the other fields are
        // read.
        waitUntil(() -> "林小雨".equals(text(me, R.id.tv_title)));
        assertEquals(R.mipmap.girl, shadowOf(((ImageView) me.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId());
        assertEquals("教师", text(me, R.id.tv_job1));
        assertEquals("希望遇到温和靠谱的你", text(me, R.id.tv_mood));
        // The balance is waited on by itself, since it can arrive after the rest of the profile.
        waitUntil(() -> "25.5".equals(text(me, R.id.tv_remain_money)));
        GridView album = (GridView) me.findViewById(R.id.album_gv);
        waitUntil(() -> album.getAdapter() != null && album.getAdapter().getCount() == 2);

        me.findViewById(R.id.iv_photo).performClick();
        // A tap on the photo first asks for confirmation; the text returned by clickDialog is
        // compared with the expected question.
        assertEquals("确定修改头像吗？", clickDialog(AlertDialog.BUTTON_POSITIVE));
        // The media provider must be registered before cancelCamera starts the camera.
        Robolectric.buildContentProvider(QuestionnaireTest.MediaScanner.class).create(MediaStore.AUTHORITY);
        cancelCamera(me);
        changePhotoThroughPopup(me);
        // The album path uploads a new head picture, so the server's head URL no longer ends in
        // the old file name.
        waitUntil(() -> !server.memberByPhone("13900000001").headImgurl.endsWith("lin.png"));

        me.findViewById(R.id.rl_info).performClick();
        next(me, InfoActivity.class);
        me.findViewById(R.id.rl_album).performClick();
        next(me, AddAlbumActivity.class);
        me.findViewById(R.id.rl_btn_right).performClick();
        next(me, SettingActivity.class);

        // With the sessions ended, a fresh screen must fill the title and balance from the member
        // cache straight away, without any waiting.
        server.endSessions();
        PersonalInfoActivity again = start(PersonalInfoActivity.class);
        assertNotNull(CacheManager.readObject(Config.CACHE_PATH_MEMBER_GET_DO));
        assertEquals("林小雨", text(again, R.id.tv_title));
        assertEquals("25.5", text(again, R.id.tv_remain_money));
    }

    @Test
    public void editedInfoIsSavedOnTheServer() throws Exception {
        loginAs("13900000004", "123456");
        InfoActivity info = start(InfoActivity.class);
        // The check for null covers the period before the editor's views exist; the nickname shows
        // that the profile has loaded.
        waitUntil(() -> info.findViewById(R.id.et_nickname) != null && "王静".equals(text(info, R.id.et_nickname)));
        ((EditText) info.findViewById(R.id.et_nickname)).setText("王小静");
        ((EditText) info.findViewById(R.id.et_signature)).setText("一起去旅行");
        info.findViewById(R.id.rl_sex).performClick();
        // Item 1 in the sex dialog is "男", which the server stores as 1; item 1 in the education
        // dialog is stored as "硕士".
        chooseFromDialog(1);
        assertEquals("男", text(info, R.id.tv_sex));
        info.findViewById(R.id.rl_education).performClick();
        chooseFromDialog(1);

        info.findViewById(R.id.rl_birthday).performClick();
        SelectBirthdayActivity birthday = next(info, SelectBirthdayActivity.class);
        ((DatePicker) birthday.findViewById(R.id.dp_birthday)).updateDate(1990, 4, 1);
        birthday.sure(null);
        returnResult(info, birthday);
        assertEquals("1990年5月1日", text(info, R.id.tv_birthday));
        info.findViewById(R.id.rl_birthday).performClick();
        birthday = next(info, SelectBirthdayActivity.class);
        // Back from the birthday screen returns no date, and the date chosen before stays as it
        // was.
        birthday.onBackPressed();
        returnResult(info, birthday);
        assertEquals("1990年5月1日", text(info, R.id.tv_birthday));

        info.findViewById(R.id.rl_height).performClick();
        SelectHeightActivity height = next(info, SelectHeightActivity.class);
        ScrollView ruler = (ScrollView) height.findViewById(R.id.vruler);
        // The ruler's content must be laid out before a scroll can land on a value.
        waitUntil(() -> ruler.getChildAt(0).getHeight() > 2500);
        // A scroll of 1680 is read as 168 cm. This agrees with the other tests, where 1750 gives
        // 175 and 1638 gives 163: ten pixels per centimetre, with the remainder dropped.
        ruler.scrollTo(0, 1680);
        height.getHeight(null);
        returnResult(info, height);

        // Address index 0 gives the residence "北京市北京市东城区", and index 1 gives the hometown in 上海市.
        pickAddress(info, R.id.rl_address, 0);
        pickAddress(info, R.id.rl_hometown, 1);

        Robolectric.buildContentProvider(QuestionnaireTest.MediaScanner.class).create(MediaStore.AUTHORITY);
        info.findViewById(R.id.rl_photo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.takePhotoBtn).performClick();
        // A camera answered OK with no data leads straight to the system crop.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals("com.android.camera.action.CROP", shadowOf(info).getNextStartedActivity().getAction());
        info.findViewById(R.id.rl_photo).performClick();
        cancelCamera(info);
        changePhotoThroughPopup(info);
        // Saves every field at once; the member record is read only after the success toast.
        info.modify(null);
        waitForToast("修改成功");

        AppServer.Member m = server.memberByPhone("13900000004");
        assertEquals("王小静", m.nickname);
        assertEquals("一起去旅行", m.demanding);
        assertEquals(Integer.valueOf(1), m.sex);
        assertEquals("硕士", m.education);
        assertEquals("1990年5月1日", m.birthday);
        assertEquals(Integer.valueOf(168), m.height);
        assertEquals("北京市北京市东城区", m.residence);
        assertEquals("上海市上海市黄浦区", m.province + m.city + m.country);
        assertFalse(m.headImgurl == null);
    }

    @Test
    public void infoEditorKeepsUnknownSexAndGetsOverFailures() throws Exception {
        loginAs("13900000004", "123456");
        // Clears the sex on the server so that the editor shows it as unknown. Saving without
        // touching it must leave the sex null instead of setting a value.
        server.memberByPhone("13900000004").sex = null;
        InfoActivity info = start(InfoActivity.class);
        waitUntil(() -> info.findViewById(R.id.tv_sex) != null && "性别未知".equals(text(info, R.id.tv_sex)));
        info.modify(null);
        waitForToast("修改成功");
        assertNull(server.memberByPhone("13900000004").sex);

        // an upload that gets no answer closes its progress dialog
        server.stop();
        info.findViewById(R.id.rl_photo).performClick();
        cropThroughPopup(info);
        // At this point the latest dialog is the upload's progress dialog, which must close even
        // though no answer comes.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());

        // with no profile fetched there is nothing to save
        start(InfoActivity.class).modify(null);
        // The toast is read at once, because the save stops before sending anything.
        assertEquals("个人信息加载失败", toast());
    }

    @Test
    public void addedPictureShowsInMyAlbum() throws Exception {
        loginAs("13900000002", "123456");
        AddAlbumActivity add = start(AddAlbumActivity.class);
        // The picked picture is uploaded, which takes the server album to 3 entries; a new profile
        // screen must then show all three.
        add.pick(null);
        Intent pick = shadowOf(add).getNextStartedActivity();
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICTURE));
        waitForToast("上传成功");
        assertEquals(3, server.memberByPhone("13900000002").album.size());
        PersonalInfoActivity me = start(PersonalInfoActivity.class);
        GridView album = (GridView) me.findViewById(R.id.album_gv);
        waitUntil(() -> album.getAdapter() != null && album.getAdapter().getCount() == 3);
    }

    @Test
    public void settingsShowAboutAndCompareVersions() throws Exception {
        // Needs no login.
        SettingActivity setting = start(SettingActivity.class);
        setting.findViewById(R.id.rl_about).performClick();
        assertEquals("相亲 1.0", text(next(setting, AboutActivity.class), R.id.tv_about));
        // A server version above the app's 1.0 shows the update text and the new-version badge; an
        // equal version shows the up-to-date text.
        server.setLatestVersion("1.1");
        setting.findViewById(R.id.rl_check_update).performClick();
        waitUntil(() -> "最新版本1.1，请及时更新".equals(text(setting, R.id.tv_version)));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.iv_new).getVisibility());
        server.setLatestVersion("1.0");
        setting.findViewById(R.id.rl_check_update).performClick();
        waitUntil(() -> "已是最新版本1.0".equals(text(setting, R.id.tv_version)));
    }

    /** Album in the popup, the picture picked, the system crop's bitmap handed back, the upload done. */
    private static void changePhotoThroughPopup(Activity activity) throws Exception {
        cropThroughPopup(activity);
        waitForToast("头像上传成功");
    }

    /**
     * Runs the album path without waiting for the upload, so callers can check either the success
     * toast or what a failed upload leaves. The crop must be started on the picked URI, and a
     * 200x200 bitmap comes back under "data".
     */
    private static void cropThroughPopup(Activity activity) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.picPhotoBtn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICTURE));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(PICTURE, crop.getData());
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    /** The camera from the popup, closed without a picture: no crop follows. */
    private static void cancelCamera(Activity activity) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.takePhotoBtn).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // A cancelled camera must start nothing further, in particular no crop.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Picks an item by its 0-based position in the latest AlertDialog, then confirms with the
     * positive button.
     */
    private static void chooseFromDialog(int item) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(item);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
    }
}
