/*
 * Fifth questionnaire screen: it receives sex, education, age, residence and hometown from
 * Question4Activity, asks for a height through SelectHeightActivity, and passes all of them plus
 * the height to Question6Activity. The height comes back in the "height" extra and is shown in
 * tv_height. The forward button reads the height from that view. Sex again chooses the portrait
 * and the pronoun in the heading.
 */
package com.lorlevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlevan.R;
import com.lorlevan.base.BaseActivity;

public class Question5Activity extends BaseActivity {
	private Integer sex;
	private String education;
	private String age;
	private String province_residence;
	private String city_residence;
	private String area_residence;
	private String province_hometown;
	private String city_hometown;
	private String area_hometown;
	/**
	 * Last height returned by the picker; the forward button reads tv_height rather than this
	 * field.
	 */
	private String heightResult;
	private ImageView iv_photo;
	private TextView tv_question_title;
	private LinearLayout ll_height;
	private TextView tv_height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question5);
		Intent data=getIntent();
		// Defaults to 0 when absent, as on the earlier screens, so the 他 branch is shown.
		sex=data.getIntExtra("sex", 0);
		education=data.getStringExtra("education");
		age=data.getStringExtra("age");
		province_residence=data.getStringExtra("province_residence");
		city_residence=data.getStringExtra("city_residence");
		area_residence=data.getStringExtra("area_residence");
		// 家乡
		province_hometown=data.getStringExtra("province_hometown");
		city_hometown=data.getStringExtra("city_hometown");
		area_hometown=data.getStringExtra("area_hometown");
		initView();
	}

	@Override
	public void initView() {
		TextView tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("爱情问答5/6");
		RelativeLayout rl_btn_right=(RelativeLayout)findViewById(R.id.rl_btn_right);
		ImageButton imgbtn_right=(ImageButton)findViewById(R.id.imgbtn_right);
		imgbtn_right.setImageResource(R.drawable.selector_btn_go);
		rl_btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nine forwarded extras plus height, under the same key names the earlier screens
				// used.
				Intent intent=new Intent(Question5Activity.this,Question6Activity.class);
				intent.putExtra("sex", sex);
				intent.putExtra("education", education);
				intent.putExtra("age", age);
				intent.putExtra("province_residence", province_residence);
				intent.putExtra("city_residence", city_residence);
				intent.putExtra("area_residence", area_residence);
				intent.putExtra("province_hometown", province_hometown);
				intent.putExtra("city_hometown", city_hometown);
				intent.putExtra("area_hometown", area_hometown);
				// Trimmed text of tv_height; if no height was picked, this is the layout's initial
				// text.
				intent.putExtra("height", tv_height.getText().toString().trim());
				startActivity(intent);
				// Must follow startActivity directly for the custom animations to apply.
				overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
			}
		});
		iv_photo=(ImageView)findViewById(R.id.iv_photo);
		tv_question_title=(TextView) findViewById(R.id.tv_question_title);
		if(sex==0){
			iv_photo.setImageResource(R.mipmap.nan);
			tv_question_title.setText("5/6"+"选择如下选项，回答他的问题~");
		}else{
			iv_photo.setImageResource(R.mipmap.woman);
			tv_question_title.setText("5/6"+"选择如下选项，回答她的问题~");
		}
		// 身高
		ll_height=(LinearLayout)findViewById(R.id.ll_height);
		tv_height=(TextView) findViewById(R.id.tv_height);
		ll_height.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Question5Activity.this,SelectHeightActivity.class);
				// Request code 6; the handler below takes the "height" extra from any result that
				// returns with data.
				startActivityForResult(intent, 6);
			}
		});
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // picker closed without a result
        if(data==null){
            return;
        }
        // getStringExtra gives null if the returned Intent carries no "height".
        heightResult=data.getStringExtra("height");
        tv_height.setText(heightResult);
    }
}
