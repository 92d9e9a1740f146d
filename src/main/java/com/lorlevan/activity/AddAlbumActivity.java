/*
 * Lets the user pick one image from the gallery, previews it, then uploads it as a base64 PNG on a
 * background thread and reports the outcome on the UI thread. pick starts the picker, and
 * onActivityResult decodes the chosen image into the bitmap field and launches the upload. The
 * worker thread then posts SUCCESS or ERROR to handler, which shows a toast and closes the screen
 * only on success.
 */
package com.lorlevan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlevan.R;
import com.lorlevan.base.BaseActivity;
import com.lorlevan.bean.BaseBean;
import com.lorlevan.config.Config;
import com.lorlevan.net.MyHttpClient;
import com.lorlevan.utils.GsonUtil;
import com.lorlevan.utils.ReadImgToBinary;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 从相册选一张照片上传到我的相册
 */
public class AddAlbumActivity extends BaseActivity {

    /**
     * Request code passed to the picker and checked again in onActivityResult; SUCCESS and ERROR
     * are the message codes the upload thread sends to handler.
     */
    private static final int REQUESTCODE_PICK = 0;
    protected static final int SUCCESS = 1;
    protected static final int ERROR = 2;

    private ImageView iv_album;
    private Bitmap bitmap;

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * show toasts and finish the screen even though messages come from the upload thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    Toast.makeText(AddAlbumActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case ERROR:
                    // On failure the screen stays open so the user can pick again.
                    Toast.makeText(AddAlbumActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_album);
        initView();
    }

    @Override
    public void initView() {
        RelativeLayout rl_btn_left = (RelativeLayout) findViewById(R.id.rl_btn_left);
        ImageButton imgbtn_left = (ImageButton) findViewById(R.id.imgbtn_left);
        imgbtn_left.setImageResource(R.drawable.selector_btn_back);
        rl_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("上传照片");
        iv_album = (ImageView) findViewById(R.id.iv_album);
    }

    public void pick(View view) {
        Intent picIntent = new Intent(Intent.ACTION_PICK, null);
        // Limits the picker to images in shared external media.
        picIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(picIntent, REQUESTCODE_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results from other requests, cancelled picks and replies that carry no content
        // Uri.
        if (requestCode != REQUESTCODE_PICK || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            // decodeStream returns null for data it cannot decode, and the check below turns that
            // into a toast.
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            Toast.makeText(this, "图片无效，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        iv_album.setImageBitmap(bitmap);
        // The upload runs off the main thread because MyHttpClient.doPost blocks on the network.
        new Thread() {
            @Override
            public void run() {
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                // The bitmap is re-encoded as PNG and prefixed as a data URI, so the server
                // receives a single string field named imgData.
                parameters.add(new BasicNameValuePair("imgData", "data:image/png;base64,"
                        + ReadImgToBinary.imgToBase64(null, bitmap, "png")));
                String result = MyHttpClient.doPost(Config.userPath + "/album/upload.do", parameters);
                BaseBean baseBean = GsonUtil.jsonToBean(result, BaseBean.class);
                Message msg = Message.obtain();
                // A null reply (network failure or a status other than 200) or unparsable JSON
                // gives a null baseBean, so anything other than status "s" counts as ERROR.
                msg.what = baseBean != null && "s".equals(baseBean.getStatus()) ? SUCCESS : ERROR;
                handler.sendMessage(msg);
            }
        }.start();
    }
}
