/*
 * Shows a paged "quick match" list of members, first from a cached copy and then from the server,
 * and opens a greeting or detail screen for a tapped row. getListInfo posts the page number in
 * currentPage on a worker thread and hands the raw reply to the main-thread handler. The handler
 * checks the status, caches the reply, and replaces or extends list before refreshing the adapter.
 * On an error status or an empty reply it calls autoLogin and then requests the page again. The
 * scroll listener asks for the next page when the last row shows, and the finish flag lets only
 * one page load at a time.
 */
package com.lorlevan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lorlevan.MainActivity;
import com.lorlevan.R;
import com.lorlevan.application.MyApplication;
import com.lorlevan.base.BaseActivity;
import com.lorlevan.bean.BaseBean;
import com.lorlevan.bean.UserList;
import com.lorlevan.config.Config;
import com.lorlevan.net.MyHttpClient;
import com.lorlevan.net.NetUtil;
import com.lorlevan.receiver.PushReceiver;
import com.lorlevan.utils.CacheManager;
import com.lorlevan.utils.GsonUtil;
import com.lorlevan.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PeiDuiActivity extends BaseActivity {
	public static final String TAG = "PeiDuiActivity";
	/**
	 * Rows behind the adapter: set from the cache in onCreate, replaced by a first-page reply and
	 * extended by later pages; must be non-null before the adapter exists.
	 */
	private List<UserList.ValueEntity.ListEntity> list;
	/**
	 * Holds the row most recently bound by getView; the image callbacks read this field when they
	 * fire, not the row they were started for.
	 */
	private UserList.ValueEntity.ListEntity member;
	private NearAdapter adapter;
	private ListView lv_peidui;
	/**
	 * Highest page number the scroll listener will request; with 5, a computed page 6 is never
	 * fetched.
	 */
	private Integer countPage = 5;// 总页数
	/**
	 * Sent as the request's page number and read on the worker thread; the value 1 makes the
	 * handler replace the list instead of appending.
	 */
	private Integer currentPage = 1;// 当前页码
	private Integer pageSize = 10;// 每页显示的数量
	/**
	 * Set true after a non-empty page is shown and cleared when the next page is requested; an
	 * empty page leaves it false, so scrolling asks for nothing more.
	 */
	private boolean finish = false;// 上一页已加载完，可以加载下一页
	/**
	 * Limits the network-error path to one login-and-retry; only a reply with status "s" clears
	 * it.
	 */
	private boolean retried = false;// 网络出错后已重新登录重试过一次
	private View footer;
	private String username;
	private String pwd;
	private String imei;
	protected static final int SUCCESS_GET_DATA = 0;
	/**
	 * Means only that a non-empty body came back; the body's own status still decides success.
	 */
	protected static final int SUCCESS = 1;
	protected static final int ERROR = 2;

	/**
	 * Built during activity construction on the main thread, so handleMessage runs on the UI
	 * thread, where list, adapter and the footer view are changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				Log.e(TAG, (String) msg.obj
						+ "-------------------------------------------");
				try {
					// Parsed once as BaseBean to read only the status, then again as UserList for
					// the rows.
					BaseBean baseBean = GsonUtil.jsonToBean((String) msg.obj,
							BaseBean.class);
					if (baseBean != null
							&& "s".equals(baseBean
									.getStatus())) {
						UserList userList = GsonUtil.jsonToBean(
								(String) msg.obj, UserList.class);
						retried = false;
						if (userList != null) {
							// 保存用户信息
							MyApplication
									.putToLastRefreshTime(
											Config.CACHE_PATH_PEIDUI_LIST,
											StringUtils
													.getCurTimeStr());
							// The cached reply lets the next onCreate fill the list before the
							// network answers.
							CacheManager.saveObject(
									userList,
									Config.CACHE_PATH_PEIDUI_LIST);
						} else {
							// 自动登陆
							autoLogin();
							getListInfo();
						}
						userList.getStatus();
						List<UserList.ValueEntity.ListEntity> page = userList.getValue().getList();
						// An empty page changes neither list nor finish.
						if (page.size() > 0) {
							// 第一页替换列表，之后的页接在后面
							if (currentPage > 1) {
								list.addAll(page);
							} else {
								list = page;
							}
							// The adapter is null when onCreate found no cached rows, so the view
							// is built on the first page that arrives.
							if (adapter == null) {
								initView();
							}
							adapter.notifyDataSetChanged();
							finish = true;
						}
						// Takes down the loading footer that the scroll listener added before this
						// request.
						if (footer != null && lv_peidui.getFooterViewsCount() > 0) {
							lv_peidui.removeFooterView(footer);
						}
					}
					
									else if ("e"
											.equals(baseBean.getStatus())) {
										// Status "e" triggers a fresh login and a request for the
										// same page, without touching retried.
										autoLogin();
										getListInfo();
									} 
									
									
				} catch (Exception e) {
					// A reply that fails to parse is only logged, and the list keeps its rows.
					e.printStackTrace();
				}
				break;
			case ERROR:
				// 自动登陆，重试一次；仍然出错就停下提示
				if (!retried) {
					retried = true;
					autoLogin();
					getListInfo();
				} else {
					Toast.makeText(PeiDuiActivity.this, "网络可能有点问题", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pei_dui);
		initTitle();
		// 获取缓存数据
		UserList userinfo = (UserList) CacheManager.readObject(Config.CACHE_PATH_PEIDUI_LIST);
		if (userinfo != null) {
			list = userinfo.getValue().getList();
			if (list.size() > 0) {
				initView();
			}
		}
		getListInfo();
	}

	@Override
	public void initView() {
		lv_peidui = (ListView) findViewById(R.id.lv_peidui);
		// The footer is added before setAdapter and removed right after, so the ListView already
		// wraps the adapter for footers. On older platform versions a later addFooterView from the
		// scroll listener is accepted only when a footer was present at setAdapter time.
		footer = View.inflate(this, R.layout.footer, null);
		lv_peidui.addFooterView(footer);
		adapter = new NearAdapter();
		lv_peidui.setAdapter(adapter);
		lv_peidui.removeFooterView(footer);
		lv_peidui.setOnScrollListener(new MyOnScrollListener());// 滚动监听
		//item点击事件
		lv_peidui.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The toast appears only when the network check fails and Wi-Fi is also off.
				if (!NetUtil.checkNetworkAvailable(PeiDuiActivity.this)&& !NetUtil.isWifiEnabled(PeiDuiActivity.this)) {
			        Toast.makeText(PeiDuiActivity.this,"网络可能有点问题" ,Toast.LENGTH_SHORT).show();  
				} else {
					// position indexes list directly, since getItem returns null and cannot be
					// used.
					String tUuid = list.get(position).getUuid();
					String username = list.get(position).getNickname();
					String photo = list.get(position).getHeadImgurl();
					String hometown = list.get(position).getProvince()+list.get(position).getCity()+list.get(position).getCountry();
					String residence = list.get(position).getResidence();
					Intent intent = new Intent(PeiDuiActivity.this,SayHelloActivity.class);
					intent.putExtra("tUuid", tUuid);
					intent.putExtra("username", username);
					intent.putExtra("Photo", photo);
					intent.putExtra("hometown", hometown);
					intent.putExtra("residence", residence);
					Bundle bundle = new Bundle();
					// The whole row travels as a Serializable extra under "member", next to the
					// separate string extras.
					bundle.putSerializable("member", list.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.anim_in,R.anim.anim_out);
				}
				
			}
		});
	}
	
	// 初始化标题栏设置
	private void initTitle() {
		RelativeLayout rl_btn_left = (RelativeLayout) findViewById(R.id.rl_btn_left);
		ImageView imgbtn_left = (ImageView) findViewById(R.id.imgbtn_left);
		imgbtn_left.setImageResource(R.drawable.selector_btn_back);
		// 左边按钮监听(返回)
		rl_btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back starts MainActivity with the reverse animation and does not finish this
				// activity.
				Intent backIntent = new Intent(PeiDuiActivity.this, MainActivity.class);
				startActivity(backIntent);
				overridePendingTransition(R.anim.anim_pre_in,R.anim.anim_pre_out);
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("快速配对");
	}

	private void getListInfo() {
		// The request runs off the main thread, and only a Message crosses back to the handler.
		new Thread() {
			@Override
			public void run() {
				String path = Config.userPath +"/member/list.do" ;
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				// currentPage is read when the thread runs, so this uses whatever the scroll
				// listener set just before start.
				parameters.add(new BasicNameValuePair("currentPage", currentPage.toString()));
				parameters.add(new BasicNameValuePair("pageSize", pageSize.toString()));
				String result = MyHttpClient.doPost(path, parameters);
				Log.e(TAG, result + "-------------------------1---------------------------");
				// A null or empty body is reported as ERROR, which leads the handler to log in and
				// retry.
				if (!TextUtils.isEmpty(result)) {
					Log.e(TAG, result + "-------------------------2---------------------------");
					Message msg = Message.obtain();
					msg.what = SUCCESS;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = ERROR;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	// 压缩图片
	@SuppressWarnings("unused")
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		// Quality starts at 100 and falls by 10 each pass until the JPEG is at most 100 KB by
		// integer KB.
		int options = 100;
		// Integer division makes 103,423 bytes count as 100 KB, which ends the loop; 103,424 bytes
		// counts as 101 and keeps it going.
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset(); // 重置baos即清空baos
			options -= 10;// 每次都减少10
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	/**
	 * 自动登陆
	 */
	private void autoLogin() {
		// Saved credentials come from the "login" preferences, with an empty string when one is
		// missing.
		SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
		username = sp.getString("username", "");
		pwd = sp.getString("pwd", "");
		TelephonyManager telephonyManager =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// Credentials and device id are read on the calling thread and kept in fields for the
		// worker thread below.
		imei = telephonyManager.getDeviceId();
		new Thread(){

			@Override
			public void run() {
				String path = Config.userPath + "/passport/login.do";
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("imei", imei));
				parameters.add(new BasicNameValuePair("account", username));
				parameters.add(new BasicNameValuePair("password", pwd));
				parameters.add(new BasicNameValuePair("type", Config.accountType.toString()));
				parameters.add(new BasicNameValuePair("mobileOs", "Android"));
				parameters.add(new BasicNameValuePair("channalId", PushReceiver.channalId));
				// The reply is not read; the call returns before this request finishes, so the
				// page request that follows it can run first.
				MyHttpClient.doPost(path, parameters);
			}
		}.start();
		
	}

	// 适配器绑定------------------------------------------------------------------------------------
	private class NearAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Assumes list is non-null, which holds because the adapter is created only after list
			// is filled.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Log.e(TAG, "NearAdapter------------------------------------------------");
			NearHolder holder;
			// Row views are inflated once and reused; the holder kept in the tag saves repeated
			// findViewById calls.
			if (convertView == null) {
				convertView = View.inflate(PeiDuiActivity.this,
						R.layout.item_activity_peidui, null);
				holder = new NearHolder();
				holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
				holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
				holder.iv_appoint = (ImageView) convertView.findViewById(R.id.iv_appoint);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
				holder.tv_xueli = (TextView) convertView.findViewById(R.id.tv_xueli);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				holder.tv_appoint = (TextView) convertView.findViewById(R.id.tv_appoint);
				holder.tv_declaration = (TextView) convertView.findViewById(R.id.tv_declaration);
				holder.tv_declaration_content = (TextView) convertView.findViewById(R.id.tv_declaration_content);
				holder.ll_appoint = (LinearLayout) convertView.findViewById(R.id.ll_appoint);
				convertView.setTag(holder);
			} else {
				holder = (NearHolder) convertView.getTag();
			}
			member = list.get(position);
			final String pic_url = member.getHeadImgurl();
			if (member.getHeadImgurl() != null
					&& (!TextUtils.isEmpty(pic_url))) {
				// Waits 500 ms before loading, caches in memory and on disk, downsamples by powers
				// of two, and shows the app icon on failure.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						// 加载出错时设置图片
						.showImageOnFail(R.mipmap.icon)
						.resetViewBeforeLoading().//
						delayBeforeLoading(500).//
						cacheInMemory().cacheOnDisc().
						imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).
						bitmapConfig(Bitmap.Config.ARGB_8888)
						.displayer(new SimpleBitmapDisplayer())// 设置图片显示方式
						.handler(new Handler()).build();// 构建完成

				ImageLoader.getInstance().displayImage(
						list.get(position).getHeadImgurl(), holder.iv_photo,
						options, new ImageLoadingListener() {
							// 开始下载
							@Override
							public void onLoadingStarted(String uri, View view) {
							}

							// 下载失败
							@Override
							public void onLoadingFailed(String uri, View view,
									FailReason failReason) {
								// 根据URL标签查找图片控件
								ImageView iv = (ImageView) lv_peidui.findViewWithTag(member.getHeadImgurl());
								if (iv != null) {// 显示默认图片
									iv.setImageResource(R.mipmap.icon);
									iv.setTag("");
								}
							}

							// 完成下载
							@Override
							public void onLoadingComplete(String uri, View view,
									Bitmap loadedImage) {
								// 根据URL标签查找图片控件
								ImageView iv = (ImageView) lv_peidui.findViewWithTag(member.getHeadImgurl());
								if (iv != null) {
									// 显示下载成功的图片
									iv.setImageBitmap(loadedImage);
									iv.setTag("");
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			} else {
				// A missing or empty URL shows the default icon directly, so a reused row keeps no
				// earlier photo.
				holder.iv_photo.setImageResource(R.mipmap.icon);
			}
			//昵称
			if (list.get(position).getNickname() != null) {
				holder.tv_name.setText(list.get(position).getNickname());
			} else {
				holder.tv_name.setText("保密");
			}
			//性别
			if (list.get(position).getSex() != null) {
				// 0 selects the girl icon, and any other non-null value selects the man icon.
				if (list.get(position).getSex() == 0) {
					holder.iv_sex
							.setImageResource(R.mipmap.girl);
				} else {
					holder.iv_sex
							.setImageResource(R.mipmap.man);
				}
			}
			if (list.get(position).getAge() != null) {
				holder.tv_age.setText(list.get(position).getAge()
						.toString());
			} else {
				holder.tv_age.setText("保密");
			}
			// 绑定学历
			if (list.get(position).getEducation() != null) {
				holder.tv_xueli.setText(list.get(position).getEducation());
			} else {
				holder.tv_xueli.setText("保密");
			}
			// 绑定居住地
			if (list.get(position).getResidence() != null) {
				holder.tv_address.setText(list.get(position).getResidence());
			} else {
				holder.tv_address.setText("保密");
			}
			// 绑定择偶宣言
			if (list.get(position).getDemanding() != null) {
				holder.tv_declaration_content.setText(list.get(position).getDemanding());
			} else {
				holder.tv_declaration_content.setText("保密");
			}
			// Tapping the photo opens the detail screen with this row under "other", behind the
			// same network check as a row tap.
			holder.iv_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!NetUtil.checkNetworkAvailable(PeiDuiActivity.this)&& !NetUtil.isWifiEnabled(PeiDuiActivity.this)) {
				        Toast.makeText(PeiDuiActivity.this,"网络可能有点问题" ,Toast.LENGTH_SHORT).show();  
					} else {
						Intent photoIntent = new Intent(PeiDuiActivity.this,PeiDuiDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("other", list.get(position));
						photoIntent.putExtras(bundle);
						startActivity(photoIntent);
					}
				}
			});
			
			return convertView;
		}
	}

	// 内部类------------------------------------------------------------------
	static class NearHolder {
		ImageView iv_photo;
		ImageView iv_sex;
		ImageView iv_appoint;
		LinearLayout ll_appoint;
		TextView tv_name;
		TextView tv_appoint;
		TextView tv_age;
		TextView tv_xueli;
		TextView tv_address;
		TextView tv_declaration;
		TextView tv_declaration_content;
	}

	// 此类用于滚动监听------------------------------------------------------------------
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		// 滚动状态改变时触发
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.e(TAG, " scrollState " + scrollState);

		}

		@Override
		// firstVisibleItem:当前能看到的第一个列表项ID（从0开始）
		// visibleItemCount：当前能看到的列表项个数（小半个也算） totalItemCount：列表项共数
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Counts rows up to the last visible one. onScroll also runs after layout, so a list
			// shorter than the screen reaches this check without any drag.
			int totalCount = firstVisibleItem + visibleItemCount;
			// 计算已加载几页（不满一页也算一页）
			int loadedPage = (totalCount + pageSize - 1) / pageSize;
			// 判断是否滚动到最底部
			int totalPage = loadedPage + 1;
			// Example with pageSize 10: rows 12 to 19 visible out of 20 give totalCount 20 and
			// loadedPage (20+9)/10 = 2, so page 3 is requested. With 25 rows, (25+9)/10 = 3 and
			// page 4 comes next.
			if (totalCount == totalItemCount && totalPage <= countPage) {
				if (finish) {
					// Cleared before the request so later scroll events cannot start a second load
					// until the handler sets it again.
					finish = false;
					currentPage = totalPage;
					// 正在加载
					lv_peidui.addFooterView(footer);
					getListInfo();
				}
			}
		}
	}
}
