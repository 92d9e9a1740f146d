/*
 * Shows and edits the signed-in user's profile. onCreate reads the device id and starts getInfo on
 * a worker thread. The worker's reply goes through handler on the UI thread, which stores member
 * and only then binds the views in initView. Rows open dialogs or selector activities, and their
 * replies come back through onActivityResult into the text views. modify copies those views into
 * fields for upInfo to post from another worker. A new avatar is picked or shot, cropped, saved to
 * a file, base64-encoded and uploaded, and the reply's headImgurl is kept for the next save.
 */
package com.lorlevan.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lorlevan.R;
import com.lorlevan.base.BaseActivity;
import com.lorlevan.bean.UserInfo;
import com.lorlevan.config.Config;
import com.lorlevan.net.MyHttpClient;
import com.lorlevan.net.NetUtil;
import com.lorlevan.utils.FileUtil;
import com.lorlevan.utils.GsonUtil;
import com.lorlevan.utils.ReadImgToBinary;
import com.lorlevan.view.CircleImg;
import com.lorlevan.view.SelectPicPopupWindow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the click listener for the eight profile rows that initView registers, and
 * onClick tells them apart by view id.
 */
public class InfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These are the what codes that worker threads post to handler. getInfo sends GETSUCCESS and
     * GETERROR, upInfo sends UPSUCCESS, the avatar upload sends UPIMGSUCCESS, and both upInfo and
     * the upload send UPERROR.
     */
    protected static final int GETSUCCESS = 1;
    protected static final int UPSUCCESS = 2;
    protected static final int GETERROR = 3;
    protected static final int UPERROR = 4;
    protected static final int UPIMGSUCCESS = 0;

    /**
     * The camera writes its full image to this file at the external storage root, and the
     * REQUESTCODE_TAKE result reads the same path back to start the crop.
     */
    private static final String IMAGE_FILE_NAME = "Photo.png";
    /* 请求码 */
    private static final int REQUESTCODE_PICK = 0;// 相册
    private static final int REQUESTCODE_TAKE = 1;// 拍照
    private static final int REQUESTCODE_CUTTING = 2;// 图片裁切

    public static final String TAG = "InfoActivity";
    private RelativeLayout rl_photo;
    private RelativeLayout rl_nickname;
    private RelativeLayout rl_sex;
    private RelativeLayout rl_birthday;
    private RelativeLayout rl_height;
    private RelativeLayout rl_education;
    private RelativeLayout rl_address;
    private RelativeLayout rl_hometown;

    private RelativeLayout rl_age;
    private RelativeLayout rl_income;
    private RelativeLayout rl_job;
    private RelativeLayout rl_signature;

    /**
     * These are request codes for the selector activities. They share onActivityResult's switch
     * with REQUESTCODE_PICK, TAKE and CUTTING (0 to 2), so all seven values must stay distinct.
     */
    public static final int HOMETOWN = 4;
    public static final int RESIDENCE = 3;
    public static final int BIRTHDAY = 5;
    public static final int HEIGHT = 6;

    private TextView tv_sex;
    private TextView tv_education;
    private TextView tv_height;
    private TextView tv_address;
    private TextView tv_birthday;
    private TextView tv_province;
    private TextView tv_city;
    private TextView tv_area;

    private EditText et_nickname;
    private EditText et_age;
    private EditText et_income;
    private EditText et_job;
    private EditText et_signature;
    private CircleImg photoImg;
    private ImageView iv_photo;

    private String sex;
    private String birthday;
    private String age;
    private String height;
    private String education;
    private String address;
    private String income;
    private String nickname;
    private String job;
    /**
     * The device id is read once in onCreate and sent as the imei parameter with every save.
     */
    private String imei;
    private String signature;
    private String province;
    private String city;
    private String area;
    private String hometown;


    private SelectPicPopupWindow menuWindow; //弹出窗体

    private ProgressDialog pd;


    /**
     * This is the avatar upload endpoint, and uploadImageRunnable returns without posting if it is
     * empty.
     */
    private String imgUrl = Config.userPath + "/member/head/upload.do";
    /**
     * It is set only by a successful avatar upload reply, so until one succeeds upInfo sends it as
     * null.
     */
    private String headImgurl;
    /**
     * This is the path FileUtil.saveFile returns for the cropped bitmap, passed with photo to the
     * base64 encoder on the upload thread.
     */
    private String urlpath;
    /**
     * Holds the cropped bitmap taken from the crop result's "data" extra, read again by the upload
     * worker.
     */
    private Bitmap photo;

    private String heightResult;
    /**
     * The residence parts are joined into tv_address, and the hometown parts are written into
     * tv_province, tv_city and tv_area.
     */
    private String province_residence;
    private String city_residence;
    private String area_residence;
    private String province_hometown;
    private String city_hometown;
    private String area_hometown;

    /**
     * These come from SelectBirthdayActivity's extras and default to 0 when an extra is missing.
     */
    private int year;
    private int month;
    private int day;

    /**
     * Stays null until the GETSUCCESS branch gets status "s", so initView must not run earlier and
     * modify checks it first.
     */
    private UserInfo.ValueEntity.MemberEntity member;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set here but no views are bound, because initView reads member, which
        // exists only after the fetch reply.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        imei = tm.getDeviceId();
        // Starts the background fetch, and its reply reaches handler, which calls initView on
        // success.
        getInfo();

    }

    @Override
    public void initView() {
        initTitle();

        rl_photo = (RelativeLayout) findViewById(R.id.rl_photo);
        rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
        rl_height = (RelativeLayout) findViewById(R.id.rl_height);
        rl_education = (RelativeLayout) findViewById(R.id.rl_education);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        rl_hometown = (RelativeLayout) findViewById(R.id.rl_hometown);

        rl_photo.setOnClickListener(this);
        rl_nickname.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        rl_birthday.setOnClickListener(this);
        rl_height.setOnClickListener(this);
        rl_education.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        rl_hometown.setOnClickListener(this);

        iv_photo = (ImageView) findViewById(R.id.iv_photo);

        // A failed load shows the icon. The view is cleared before loading, and the image is
        // decoded at a power-of-two sample size and cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.icon)
                .resetViewBeforeLoading()
                .delayBeforeLoading(500)
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();

        // Both a failed load and a completed load with a null bitmap fall back to the icon.
        ImageLoader.getInstance().displayImage(member.getHeadImgurl(), iv_photo, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                iv_photo.setImageResource(R.mipmap.icon);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (bitmap != null) {
                    iv_photo.setImageBitmap(bitmap);
                } else {
                    iv_photo.setImageResource(R.mipmap.icon);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        tv_sex = (TextView) findViewById(R.id.tv_sex);
        // Sex code 0 shows "女" and 1 shows "男". Any other code or null shows the unknown label,
        // which modify turns into no sex parameter.
        if(member.getSex()!=null){
            if(member.getSex()==0) {
                tv_sex.setText("女");
            }else if (member.getSex()==1){
                tv_sex.setText("男");
            }else{
                tv_sex.setText("性别未知");
            }
        }else {
            tv_sex.setText("性别未知");
        }

        et_nickname = (EditText) findViewById(R.id.et_nickname);
        // modify sends the nickname text as it stands, with no placeholder check, so this "保密" is
        // sent unless edited.
        if(member.getNickname()!=null){
            et_nickname.setText(member.getNickname());
        }else{
            et_nickname.setText("保密");
        }

        tv_education = (TextView) findViewById(R.id.tv_education);
        if(member.getEducation()!=null){
            tv_education.setText(member.getEducation());
        }else{
            tv_education.setText("保密");
        }

        et_signature = (EditText) findViewById(R.id.et_signature);
        // The "未填写" placeholder is not "保密", and demanding is always sent, so it goes to the
        // server unless edited.
        if(member.getDemanding()!=null) {
            et_signature.setText(member.getDemanding());
        }else {
            et_signature.setText("未填写");
        }

        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        if(member.getBirthday()!=null){
            tv_birthday.setText(member.getBirthday());
        }else {
            tv_birthday.setText("保密");
        }

        tv_height = (TextView) findViewById(R.id.tv_height);
        // Height is always sent by upInfo, so when the server has none the "0" shown here is sent
        // back.
        if(member.getHeight()!=null){
            tv_height.setText(member.getHeight().toString());
        }else{
            tv_height.setText("0");
        }

        tv_address = (TextView) findViewById(R.id.tv_address);
        if(member.getResidence()!=null){
            tv_address.setText(member.getResidence());
        }else {
            tv_address.setText("保密");
        }

        tv_province = (TextView) findViewById(R.id.tv_province);
        // The hometown is shown split over three labels, with the entity's country value in
        // tv_area, and each falls back to "保密" on its own.
        if(member.getProvince()!=null){
            tv_province.setText(member.getProvince());
        }else {
            tv_province.setText("保密");
        }

        tv_city = (TextView) findViewById(R.id.tv_city);
        if(member.getCity()!=null) {
            tv_city.setText(member.getCity());
        }else {
            tv_city.setText("保密");
        }

        tv_area = (TextView) findViewById(R.id.tv_area);
        if(member.getCountry()!=null) {
            tv_area.setText(member.getCountry());
        }else{
            tv_area.setText("保密");
        }

    }

    /**
     * 初始化标题
     */
    @SuppressWarnings("deprecation")
    private void initTitle() {
        // The back row finishes the activity, and overridePendingTransition must come right after
        // finish() to replace the closing animation.
        RelativeLayout rl_btn_left = (RelativeLayout) findViewById(R.id.rl_btn_left);
        ImageButton imgbtn_left = (ImageButton) findViewById(R.id.imgbtn_left);
        imgbtn_left.setImageResource(R.drawable.selector_btn_back);
        rl_btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_pre_in, R.anim.anim_pre_out);
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("个人信息");
    }

    public void modify(View v) {
        // Without a fetched profile no view is bound, so there is nothing to save.
        if (member == null) {
            Toast.makeText(InfoActivity.this, "个人信息加载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Either check passing is enough to go on. Otherwise no field is read and nothing is sent.
        if (NetUtil.checkNetworkAvailable(InfoActivity.this) || NetUtil.isWifiEnabled(InfoActivity.this)) {
            nickname = et_nickname.getText().toString();
            // "女" maps to Config.woman and "男" to Config.man; the unknown label sends no sex.
            if (tv_sex.getText().equals("女")) {
                sex = Config.woman.toString();
            } else if (tv_sex.getText().equals("男")) {
                sex = Config.man.toString();
            } else {
                sex = null;
            }

            // birthday keeps the label text as shown, including a "年月日" string from the date
            // picker, and unlike the other labels it is not trimmed.
            birthday = tv_birthday.getText().toString();
            height = tv_height.getText().toString().trim();
            education = tv_education.getText().toString().trim();
            address = tv_address.getText().toString().trim();
            province = tv_province.getText().toString().trim();
            city = tv_city.getText().toString().trim();
            area = tv_area.getText().toString().trim();
            signature = et_signature.getText().toString().trim();
            // upInfo's worker reads these fields after this method returns, so they must all be
            // set before the call.
            upInfo();
        } else {
            Toast.makeText(InfoActivity.this, "网络可能有点问题", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts to member/get.do with no parameters. Any non-empty reply counts as success here, and
     * the JSON status is judged later in handler.
     */
    private void getInfo() {
        new Thread() {
            @Override
            public void run() {
                String getPath = Config.userPath + "/member/get.do";
                String result = MyHttpClient.doPost(getPath, null);
                Log.e("InfoActivity", result + "-------------------------1---------------------------");
                if (!TextUtils.isEmpty(result)) {
                    Log.e("InfoActivity", result + "-------------------------2---------------------------");
                    Message msg = Message.obtain();
                    msg.what = GETSUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = GETERROR;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Builds the request on a worker thread from the fields modify set. imei, headImgurl,
     * nickname, height and demanding are always sent, sex only when known, and the six remaining
     * profile fields through addUnlessSecret.
     */
    private void upInfo() {
        new Thread() {
            @Override
            public void run() {
                String path = Config.userPath + "/member/save.do";
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                parameters.add(new BasicNameValuePair("imei", imei));
                parameters.add(new BasicNameValuePair("headImgurl", headImgurl));
                parameters.add(new BasicNameValuePair("nickname", nickname));
                if (sex != null) {
                    parameters.add(new BasicNameValuePair("sex", sex));
                }
                addUnlessSecret(parameters, "birthday", birthday);
                parameters.add(new BasicNameValuePair("height", height));
                addUnlessSecret(parameters, "education", education);
                addUnlessSecret(parameters, "residence", address);
                addUnlessSecret(parameters, "province", province);
                addUnlessSecret(parameters, "city", city);
                addUnlessSecret(parameters, "country", area);
                parameters.add(new BasicNameValuePair("demanding", signature));

                // A non-empty reply is passed to UPSUCCESS for its status check, and an empty one
                // becomes UPERROR.
                String upresult = MyHttpClient.doPost(path, parameters);
                Log.e("InfoActivity", upresult + "-------------------------1---------------------------");
                if (!TextUtils.isEmpty(upresult)) {
                    Log.e("InfoActivity", upresult + "-------------------------2---------------------------");
                    Message msg = Message.obtain();
                    msg.what = UPSUCCESS;
                    msg.obj = upresult;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = UPERROR;
                    handler.sendMessage(msg);
                }
            }
        }.start();

    }

    /**
     * A field is left out when its label still reads "保密", so a placeholder never overwrites the
     * stored value.
     */
    private static void addUnlessSecret(List<NameValuePair> parameters, String name, String value) {
        // value always comes from getText().toString(), so it is never null here. For example,
        // education "本科" is added, while "保密" is dropped.
        if (!value.equals("保密")) {
            parameters.add(new BasicNameValuePair(name, value));
        }
    }

    /**
     * The handler is built on the UI thread along with the activity, so handleMessage runs on the
     * main thread and may touch views, while the worker threads only post messages.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GETSUCCESS:// 个人信息获取成功
                    Log.e("InfoActivity", (String) msg.obj);
                    // Only status "s" stores member and binds the views. Any other status leaves
                    // the screen unbound and member null.
                    UserInfo userInfo = GsonUtil.jsonToBean((String) msg.obj, UserInfo.class);
                    String getstatus = userInfo.getStatus();
                    if ("s".equals(getstatus)) {
                        Log.e("InfoActivity", "-------------------------3---------------------------");
                        member = userInfo.getValue().getMember();
                        initView();
                        Log.e("InfoActivity", member.getNickname() + "--------------------2--------------------");

                    }
                    break;
                case GETERROR:// 个人信息获取失败
                    // No view is bound after a failed fetch, and member stays null, so modify
                    // shows the load-failure toast.
                    break;
                case UPSUCCESS:// 保存成功
                    Log.e("InfoActivity", (String) msg.obj);
                    JSONObject jsonObject;
                    try {
                        // A non-JSON reply or a missing status throws JSONException, which is only
                        // printed, so no toast appears.
                        jsonObject = new JSONObject((String) msg.obj);
                        String upstatus = jsonObject.getString("status");
                        if ("s".equals(upstatus)) {
                            Toast.makeText(InfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case UPERROR:// 保存失败，或上传头像没有回复
                    // pd exists only once an avatar upload has started, so a failed profile save
                    // can arrive while pd is still null.
                    if (pd != null) {
                        pd.dismiss();
                    }
                    break;

                case UPIMGSUCCESS: // 上传头像成功
                    // The upload has an answer, whatever its status.
                    pd.dismiss();
                    try {
                        JSONObject jsonObject1 = new JSONObject((String) msg.obj);
                        String upImgStatus = jsonObject1.getString("status");
                        if ("s".equals(upImgStatus)) {
                            // optString returns an empty string when the key is absent, so
                            // headImgurl becomes empty rather than null on a reply without it.
                            headImgurl = jsonObject1.optString("headImgurl");
                            Toast.makeText(InfoActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
                        } else {
                            // On any status other than "s", the server's statusMessage text is
                            // shown as it stands.
                            Toast.makeText(InfoActivity.this, jsonObject1.optString("statusMessage"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        // Closes the popup first, then launches the gallery or camera with the same request codes
        // as onClick's picPhotoBtn and takePhotoBtn cases.
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.picPhotoBtn://相册选择图片
                    Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                    intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent1, REQUESTCODE_PICK);
                    break;
                case R.id.takePhotoBtn://直接拍照
                    // 调用照相机
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // The camera writes to this file instead of returning data, so the
                    // REQUESTCODE_TAKE result crops from the file path.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                    startActivityForResult(intent, REQUESTCODE_TAKE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 弹出框
     */
    @Override
    public void onClick(View v) {
        // Each activity started here replies through onActivityResult under the request code
        // passed, and the dialogs write straight into their labels.
        switch (v.getId()) {
            case R.id.rl_photo:
                // 实例化SelectPicPopupWindow
                menuWindow = new SelectPicPopupWindow(InfoActivity.this, itemsOnClick);
                // 显示窗口
                menuWindow.showAtLocation(InfoActivity.this.findViewById(R.id.infoactivity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
                break;
            case R.id.rl_sex:
                selectSex();
                break;
            case R.id.rl_birthday:
                Intent dateIntent = new Intent(InfoActivity.this, SelectBirthdayActivity.class);
                startActivityForResult(dateIntent, BIRTHDAY);
                break;
            case R.id.rl_height:
                Intent intent = new Intent(InfoActivity.this, SelectHeightActivity.class);
                startActivityForResult(intent, HEIGHT);
                break;
            case R.id.rl_education:
                selectEducation();
                break;
            case R.id.rl_address:
                // The residence and hometown rows start the same ProvinceCityArea activity, so
                // only the request code tells their replies apart.
                Intent address = new Intent(InfoActivity.this, ProvinceCityArea.class);
                startActivityForResult(address, RESIDENCE);
                break;
            case R.id.rl_hometown:
                Intent county = new Intent(InfoActivity.this, ProvinceCityArea.class);
                startActivityForResult(county, HOMETOWN);
                break;

            // 来自相册文件
            case R.id.picPhotoBtn:
                Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent1, REQUESTCODE_PICK);
                break;
            // 来自相机拍照
            case R.id.takePhotoBtn:
                // 调用照相机
                Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
                intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                startActivityForResult(intent2, REQUESTCODE_TAKE);
                break;
            default:
                break;
        }

    }

    /**
     * Tapping an item writes it into tv_sex at once, and OK only closes the dialog. Item 0 appears
     * checked whatever the label currently says.
     */
    public void selectSex() {
        final String[] items = {"女", "男"};

        AlertDialog.Builder builder = new AlertDialog.Builder(InfoActivity.this);
        builder.setTitle("选择性别");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setSingleChoiceItems(items, 0,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tv_sex.setText(items[which]);

                    }

                });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void selectEducation() {
        // Only a tap changes tv_education. Closing without one keeps the old text, even though
        // "博士" appears checked.
        final String[] items = {"博士", "硕士", "本科", "专科", "高中", "初中", "小学", "其他"};

        AlertDialog.Builder builder = new AlertDialog.Builder(InfoActivity.this);
        builder.setTitle("选择学历");
        builder.setIcon(R.mipmap.icon);
        builder.setSingleChoiceItems(items, 0,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tv_education.setText(items[which]);
                    }
                }
        );


        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed by Back returns no data; the camera's result carries none and goes on to the crop.
        if (data == null && requestCode != REQUESTCODE_TAKE) {
            return;
        }
        switch (requestCode) {
            // 如果是直接从相册获取
            case REQUESTCODE_PICK:
                try {
                    startPhotoZoom(data.getData());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            // 如果是调用相机拍照时
            case REQUESTCODE_TAKE:
                // Only a confirmed shot starts the crop. A cancelled camera reaches here with no
                // data and does nothing.
                if (resultCode == RESULT_OK) {
                    File temp = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
                    startPhotoZoom(Uri.fromFile(temp));
                }
                break;
            // 取得裁剪后的图片
            case REQUESTCODE_CUTTING:
                // A cancelled crop returned above with no data, so nothing is shown or uploaded.
                setPicToView(data);
                break;
            case RESIDENCE://居住地
                // A cancelled selector returned above, so data is here, as in the hometown, birthday
                // and height cases.
                province_residence = data.getStringExtra("province");
                city_residence = data.getStringExtra("city");
                area_residence = data.getStringExtra("area");
                // All three extras are needed, and they are joined with no separator. If any is
                // missing, the label resets to "保密", which addUnlessSecret leaves out of the save.
                if (province_residence != null && city_residence != null && area_residence != null) {
                    tv_address.setText(province_residence + city_residence + area_residence);
                } else {
                    tv_address.setText("保密");
                }
                break;
            case HOMETOWN://故乡
                province_hometown = data.getStringExtra("province");
                city_hometown = data.getStringExtra("city");
                area_hometown = data.getStringExtra("area");
                // Unlike residence, there is no null check here. Each extra goes to its own label,
                // and modify sends them as province, city and country.
                tv_province.setText(province_hometown);
                tv_city.setText(city_hometown);
                tv_area.setText(area_hometown);
                break;
            case BIRTHDAY://生日
                year = data.getIntExtra("year", 0);
                month = data.getIntExtra("month", 0);
                day = data.getIntExtra("day", 0);
                // For example, year 1990, month 5 and day 3 show as "1990年5月3日", and a missing
                // extra shows as 0.
                tv_birthday.setText(year + "年" + month + "月" + day + "日");
                Log.e(TAG, year + "---------------------------------");
                break;
            case HEIGHT://身高
                // The height string is shown as returned, and modify sends it to the server
                // without conversion.
                heightResult = data.getStringExtra("height");
                tv_height.setText(heightResult);
                break;

            default:
                break;


        }
    }

    /**
     * 调用系统裁剪程序
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Asks a crop activity for a 1:1 crop scaled to 200 by 200 pixels. Because return-data is
        // true, the bitmap comes back under the "data" extra that setPicToView reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUESTCODE_CUTTING);

    }

    /**
     * 保存裁剪之后的图片数据
     *
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        // With no extras nothing is shown, no file is saved and no upload starts.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(null, photo);
            // The file must be written before the worker starts, because the upload encodes from
            // urlpath together with photo.
            urlpath = FileUtil.saveFile(InfoActivity.this, "temphead.png", photo);
            // The new avatar is shown before the server answers, and it stays even if the upload
            // fails.
            iv_photo.setImageDrawable(drawable);
            // pd is created here on the UI thread before the worker starts.
            pd = ProgressDialog.show(InfoActivity.this, null, "正在上传图片，请稍候...");
            new Thread(uploadImageRunnable).start();
        }
    }

    /**
     * Sends the cropped image as base64 with a "data:image/png;base64," prefix in the imgData
     * parameter, and a non-empty reply goes to UPIMGSUCCESS.
     */
    Runnable uploadImageRunnable = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(imgUrl)) {
                Toast.makeText(InfoActivity.this, "还没有设置上传服务器的路径！", Toast.LENGTH_SHORT).show();
                return;
            }
            List<NameValuePair> imgParams = new ArrayList<NameValuePair>();
            imgParams.add(new BasicNameValuePair("imgData", "data:image/png;base64," + ReadImgToBinary.imgToBase64(urlpath, photo, "png")));
            Log.e("InfoActivity", ReadImgToBinary.imgToBase64(urlpath, photo, "jpg") + "--------------------------------");
            // The reply's JSON is judged later in handler, so here only an empty reply counts as
            // failure.
            String upImgResult = MyHttpClient.doPost(imgUrl, imgParams);
            Log.e("InfoActivity", upImgResult + "-------------------------1---------------------------");
            if (!TextUtils.isEmpty(upImgResult)) {// 访问成功
                Log.e("InfoActivity", upImgResult + "-------------------------2---------------------------");
                Message msg = Message.obtain();
                msg.what = UPIMGSUCCESS;
                msg.obj = upImgResult;
                handler.sendMessage(msg);
            } else {
                Message msg = Message.obtain();
                // An empty reply sends UPERROR, which closes pd.
                msg.what = UPERROR;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Re-encodes as JPEG, lowering the quality by 10 from 100 until the size in whole kilobytes is
     * 5 or less, that is under 6144 bytes, then decodes the result back into a Bitmap.
     */
    private Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法,这里100表示不压缩,把压缩后的数据存放到baos中
        int options = 100;
        // For example, 20000 bytes gives 20000 / 1024 = 19, which is more than 5, so the image is
        // encoded again at quality 90, and so on.
        while (baos.toByteArray().length / 1024 > 5) {    //循环判断如果压缩后图片是否大于5kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            options -= 10;//每次都减少10
            //第一个参数 ：图片格式
            //第二个参数： 就是我们压缩的质量
            //第三个参数：就是我们要保存的文件输出流
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%的图片,把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }


}
