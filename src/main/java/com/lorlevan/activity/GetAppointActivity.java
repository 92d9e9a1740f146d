/*
 * Shows the received invitations as a paged list of members fetched from the server, and lets the
 * user accept or refuse the pending ones. getListInfo, accept and refuse each post on a new
 * background thread and hand the raw response string to handler as SUCCESS, ACCEPTSUCCESS,
 * REFUSESUCCESS or ERROR, and handler parses it on the main thread. The fields list, currentPage
 * and finish are shared by handler, the scroll listener and the adapter. onScroll sets currentPage
 * and clears finish before a load, and handler then replaces or extends list and sets finish
 * again. A successful accept or refuse resets currentPage to 1 and reloads, so the rows are
 * rebuilt from the server's statuses.
 */
package com.lorlevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lorlevan.R;
import com.lorlevan.base.BaseActivity;
import com.lorlevan.bean.GetAppointList;
import com.lorlevan.config.Config;
import com.lorlevan.net.BitmapCache;
import com.lorlevan.net.MyHttpClient;
import com.lorlevan.net.NetUtil;
import com.lorlevan.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 收到的相亲邀请界面
 */
public class GetAppointActivity extends BaseActivity {
	/**
	 * These are the Message.what values that tell handler which request finished. ERROR is sent
	 * whenever a request's body is null or empty.
	 */
	protected static final int SUCCESS = 1;
	protected static final int ERROR = 2;
	protected static final int ACCEPTSUCCESS = 3;
	protected static final int REFUSESUCCESS = 4;
	private ListView lv_getappoint;
	/**
	 * These are the rows drawn by MyAdapter. The field is null until the first SUCCESS, and
	 * getCount treats null as zero rows. The first page's list is assigned here directly, and
	 * later pages are appended to it.
	 */
	private List<GetAppointList.ValueEntity.ListEntity> list;
	public static final String TAG = "GetAppointActivity";

	/**
	 * onScroll never requests a page above this one, so at most countPage pages of pageSize rows
	 * are loaded.
	 */
	private Integer countPage = 5;
	/**
	 * getListInfo sends this page, and handler reads it to decide between replace and append. The
	 * background thread reads it only once it runs, so it must be set before getListInfo is
	 * called.
	 */
	private Integer currentPage = 1;
	private Integer pageSize = 20;
	
	/**
	 * Each getView call sets this to the row it is binding, so after a layout pass it refers to
	 * the last row bound.
	 */
	private NearHolder holder;
	private MyAdapter adapter;
	private View footer;
	/**
	 * onScroll checks this flag. It starts false, so no scroll load can happen before the first
	 * page arrives, and handler sets it only after a successful response that has rows.
	 */
	private boolean finish;
	private String getstatus;
	/**
	 * This is the member uuid of the row whose accept or refuse button was last clicked.
	 */
	private String uuid;
	private TextView tv_no;
	private RequestQueue mQueue;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_appoint);
		// One Volley queue and ImageLoader for all rows, stopped when the screen is destroyed.
		mQueue = Volley.newRequestQueue(getApplicationContext());
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		initView();
		// currentPage is still 1 here, so the first response takes handler's replace path.
		getListInfo();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This stops the queue's dispatcher threads, so image requests still waiting are not
		// processed after the screen goes away.
		mQueue.stop();
	}
	@Override
	public void initView() {
		initTitle();
		tv_no = (TextView) findViewById(R.id.tv_no);
		lv_getappoint = (ListView) findViewById(R.id.lv_getappoint);

		footer = View.inflate(this, R.layout.footer, null);
		// The footer is added before setAdapter so the ListView wraps the adapter and footers can
		// be added and removed later, since older platform versions reject addFooterView after
		// setAdapter. It is removed at once and shown again only while a scroll load runs.
		lv_getappoint.addFooterView(footer);
		adapter = new MyAdapter();
		lv_getappoint.setAdapter(adapter);
		
		lv_getappoint.removeFooterView(footer);
		lv_getappoint.setOnScrollListener(new MyOnScrollListener());
	}
	/**
	 * The Handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs on the main Looper and may touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				Log.e(TAG, msg.obj + "-------------------------------------------");
				try {
					// Any exception in this block, such as a malformed body, is only printed, and
					// finish keeps the value onScroll left.
					GetAppointList getAppointList = GsonUtil.jsonToBean((String) msg.obj,GetAppointList.class);
					getstatus = getAppointList.getStatus();
					// A status other than "s" leaves list and the screen as they were.
					if ("s".equals(getstatus)) {
						// The first page replaces the rows; a later page is added after them.
						List<GetAppointList.ValueEntity.ListEntity> page = getAppointList.getValue().getList();
						if (currentPage > 1) {
							list.addAll(page);
						} else {
							list = page;
						}
						if (list.size() > 0) {
							tv_no.setVisibility(View.GONE);
							// On the first page initView runs again. It re-reads the title and
							// views, inflates a new footer and attaches a fresh adapter before
							// notifyDataSetChanged.
							if (currentPage == 1) {
								initView();
							}
							adapter.notifyDataSetChanged();
							// An empty page means there is nothing more to load.
							finish = page.size() > 0;
							// The footer is attached only while a load started by onScroll is
							// pending.
							if (lv_getappoint.getFooterViewsCount() > 0) {
								lv_getappoint.removeFooterView(footer);
							}
						} else if (list.size() == 0) {
							tv_no.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
				break;
			// ERROR changes nothing on screen, and the footer and finish stay as they were.
			case ERROR:

				break;
			case ACCEPTSUCCESS:
				Log.e(TAG, msg.obj + "-------------------------------------------");
				try {
					
					JSONObject item = new JSONObject((String) msg.obj);
					String status = item.getString("status");
					if ("s".equals(status)) {
						
						// After a successful accept, the whole list is requested again from its
						// first page, so each row's button state comes from the server's new status.
						currentPage = 1;
						getListInfo();
						// The reload's result arrives later as a SUCCESS message, so these two
						// lines only redraw the rows already in list.
						adapter.notifyDataSetChanged();
						lv_getappoint.setAdapter(adapter);
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				break;
			case REFUSESUCCESS:
				Log.e(TAG, msg.obj + "-------------------------------------------");
				try {

					JSONObject item = new JSONObject((String) msg.obj);
					String status = item.getString("status");
					if ("s".equals(status)) {
						// The text goes to the holder field, the row last bound by getView. The
						// reload below then rebinds every row from its status.
						holder.tv_deal.setText("已拒绝");
						currentPage = 1;
						getListInfo();
						adapter.notifyDataSetChanged();
						lv_getappoint.setAdapter(adapter);
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	};



	/**
	 * Posts currentPage and pageSize and reports SUCCESS with the body, or ERROR when the body is
	 * null or empty. Each call starts its own thread, so two calls made close together can deliver
	 * their results in either order.
	 */
	private void getListInfo() {

		new Thread() {
			public void run() {
				String path = Config.userPath + "/team/received/list.do";
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters
						.add(new BasicNameValuePair("currentPage", currentPage
								.toString()));
				parameters.add(new BasicNameValuePair("pageSize", pageSize
						.toString()));

				String result = MyHttpClient.doPost(path, parameters);
				Log.e(TAG, result + "-------------------------1---------------------------");
				if (!TextUtils.isEmpty(result)) {
					Log.e(TAG, result + "-------------------------2---------------------------");
					Message msg = Message.obtain();
					msg.what = GetAppointActivity.SUCCESS;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = GetAppointActivity.ERROR;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}
	/**
	 * uuid is read when the thread is started, so a later accept or refuse click does not change
	 * which member this request answers.
	 */
	private void accept() {
		final String tUuid = uuid;
		new Thread() {
			public void run() {
				String path = Config.userPath + "/team/approve.do";
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters
						.add(new BasicNameValuePair("tUuid", tUuid));

				String result = MyHttpClient.doPost(path, parameters);
				Log.e(TAG, result + "-------------------------accept---------------------------");
				if (!TextUtils.isEmpty(result)) {
					Log.e(TAG, result + "-------------------------accept---------------------------");
					Message msg = Message.obtain();
					msg.what = GetAppointActivity.ACCEPTSUCCESS;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = GetAppointActivity.ERROR;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}
	/**
	 * Works the same way as accept but posts to the reject endpoint and reports REFUSESUCCESS.
	 */
	private void refuse() {
		final String tUuid = uuid;
		new Thread() {
			public void run() {
				String path = Config.userPath + "/team/reject.do";
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters
						.add(new BasicNameValuePair("tUuid", tUuid));

				String result = MyHttpClient.doPost(path, parameters);
				Log.e(TAG, result + "-------------------------refuse---------------------------");
				if (!TextUtils.isEmpty(result)) {
					Log.e(TAG, result + "-------------------------refuse---------------------------");
					Message msg = Message.obtain();
					msg.what = GetAppointActivity.REFUSESUCCESS;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = GetAppointActivity.ERROR;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * Binds the back button and sets the title. initView runs this again on every first-page load,
	 * and each run sets a fresh click listener.
	 */
	private void initTitle() {
		RelativeLayout rl_btn_left = (RelativeLayout) findViewById(R.id.rl_btn_left);
		ImageButton imgbtn_left = (ImageButton) findViewById(R.id.imgbtn_left);
		imgbtn_left.setImageResource(R.drawable.selector_btn_back);
		rl_btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// The transition is overridden right after finish() so that this screen's closing
				// animation is the one used.
				overridePendingTransition(R.anim.anim_pre_in,
						R.anim.anim_pre_out);
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("收到的相亲邀请");

	}


	/**
	 * Draws each row from list.get(position) and reuses row views through the NearHolder kept in
	 * each view's tag.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return list == null ? 0 : list.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			Log.e(TAG, "NearAdapter------------------------------------------------");
			// Only newly inflated rows look up their views. Recycled rows get theirs back from the
			// tag, so every field below must be set on each call or the row shows the old row's
			// value.
			if (convertView == null) {

				convertView = View.inflate(GetAppointActivity.this,
						R.layout.item_activity_getappoint, null);
				holder = new NearHolder();
				holder.iv_photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				holder.iv_sex = (ImageView) convertView
						.findViewById(R.id.iv_sex);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_age = (TextView) convertView
						.findViewById(R.id.tv_age);
				holder.tv_xueli = (TextView) convertView
						.findViewById(R.id.tv_xueli);
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.btn_accept = (Button) convertView.findViewById(R.id.btn_accept);
				holder.btn_refuse = (Button) convertView.findViewById(R.id.btn_refuse);
				holder.tv_deal = (TextView) convertView.findViewById(R.id.tv_deal);
				convertView.setTag(holder);
			} else {
				holder = (NearHolder) convertView.getTag();
			}
			// 加载头像，加载中显示默认图片，出错显示应用图标
			if (list.get(position).getMember().getHeadImgurl() != null) {
				// The default icon shows while loading, and ic_launcher shows on error.
				ImageLoader.ImageListener listener = ImageLoader
						.getImageListener(holder.iv_photo,
								R.mipmap.icon, R.mipmap.ic_launcher);

				// ImageLoader first checks BitmapCache and otherwise fetches the image through
				// mQueue, then sets the image on iv_photo through the listener.
				imageLoader.get(list.get(position).getMember().getHeadImgurl(), listener);

			} else {
				// A null URL sets the default icon, which also replaces any photo left over from a
				// recycled row.
				holder.iv_photo.setImageResource(R.mipmap.icon);
			}
			if (list.get(position).getMember().getNickname() != null) {
				holder.tv_name.setText(list.get(position).getMember().getNickname());
			} else {
				// A null nickname shows the same fallback text used for education and residence.
				holder.tv_name.setText("保密");
			}
			if (list.get(position).getMember().getSex()!= null) {
				// A sex value of 0 shows the girl icon and any other value shows the man icon. A
				// null value leaves the icon from a recycled row in place.
				if (list.get(position).getMember().getSex()== 0) {
					holder.iv_sex.setImageResource(R.mipmap.girl);
				} else {
					holder.iv_sex.setImageResource(R.mipmap.man);
				}
			}
			if (list.get(position).getMember().getEducation() != null) {
				holder.tv_xueli.setText(list.get(position).getMember().getEducation());
			} else {
				holder.tv_xueli.setText("保密");
			}
			if (list.get(position).getMember().getResidence() != null) {
				holder.tv_address.setText(list.get(position).getMember().getResidence());
			} else {
				holder.tv_address.setText("保密");
			}
			holder.iv_photo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The warning appears only when both the network check and the Wi-Fi check
					// fail.
					if (!NetUtil.checkNetworkAvailable(GetAppointActivity.this)&&!NetUtil.isWifiEnabled(GetAppointActivity.this)) {
						Toast.makeText(GetAppointActivity.this, "网络可能有点问题", Toast.LENGTH_SHORT).show();
					} else {
						Intent otherIntent = new Intent(GetAppointActivity.this, SuccessDetailActivity.class);
						Bundle bundle = new Bundle();
						
						// The member is passed as a Serializable extra under the key "success".
						bundle.putSerializable("success", list.get(position).getMember());
						otherIntent.putExtras(bundle);
						startActivity(otherIntent);
					}
				}
			});
			// Status 0 shows the two buttons, 1 shows the accepted text and 2 the refused text.
			// Any other value, or null, leaves the visibility from a recycled row.
			if (list.get(position).getStatus()!=null) {
					if (list.get(position).getStatus()== 0) {
						holder.btn_accept.setVisibility(View.VISIBLE);
						holder.btn_refuse.setVisibility(View.VISIBLE);
						holder.tv_deal.setVisibility(View.GONE);
						// Focusable buttons inside a ListView row stop the row itself from taking
						// clicks, so focus is turned off.
						holder.btn_accept.setFocusable(false);
						holder.btn_accept.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (!NetUtil.checkNetworkAvailable(GetAppointActivity.this)&&!NetUtil.isWifiEnabled(GetAppointActivity.this)) {
									Toast.makeText(GetAppointActivity.this, "网络可能有点问题", Toast.LENGTH_SHORT).show();
								} else {
									// uuid must be set before accept(), which copies it when
									// called.
									uuid = list.get(position).getMember().getUuid();
									Log.e(TAG, uuid+"-------uuid--------");
									accept();
								}
							}
						});
						holder.btn_refuse.setFocusable(false);
						holder.btn_refuse.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (!NetUtil.checkNetworkAvailable(GetAppointActivity.this)&&!NetUtil.isWifiEnabled(GetAppointActivity.this)) {
									Toast.makeText(GetAppointActivity.this, "网络可能有点问题", Toast.LENGTH_SHORT).show();
								} else {
									uuid = list.get(position).getMember().getUuid();
									refuse();
								}
							}
						});
					} else if (list.get(position).getStatus() == 1) {
						holder.btn_accept.setVisibility(View.GONE);
						holder.btn_refuse.setVisibility(View.GONE);
						holder.tv_deal.setVisibility(View.VISIBLE);
						holder.tv_deal.setText("已同意");
					} else if (list.get(position).getStatus() == 2) {
						holder.btn_accept.setVisibility(View.GONE);
						holder.btn_refuse.setVisibility(View.GONE);
						holder.tv_deal.setVisibility(View.VISIBLE);
						holder.tv_deal.setText("已拒绝");
					}
				
			}

			return convertView;
		}

	}
	/**
	 * Holds the view references looked up once per inflated row.
	 */
	static class NearHolder {
		ImageView iv_photo;
		ImageView iv_sex;
		TextView tv_name;
		TextView tv_age;
		TextView tv_xueli;
		TextView tv_address;
		Button btn_accept;
		Button btn_refuse;
		TextView tv_deal;
	}

	private final class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Scroll state is only logged, and loading is driven by onScroll alone.
			Log.e(TAG, " scrollState " + scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// position is the count of rows up to the bottom of the screen, and loadedPage is
			// how many pages that covers, a part page counting as one. For example, first 15 and
			// visible 5 give position 20, so loadedPage is 1 and pageNumber is 2.
			int position = firstVisibleItem + visibleItemCount;
			int loadedPage = (position + pageSize - 1) / pageSize;
			int pageNumber = loadedPage + 1;
			// Loading starts only when the last row is visible, the next page is within countPage
			// (5 pages of 20), and finish is set. currentPage, which getListInfo sends, becomes
			// the page being loaded.
			if (position == totalItemCount && pageNumber <= countPage
					&& finish) {
				// For example, with 40 rows loaded and the last one visible, position is 40,
				// loadedPage is 2 and pageNumber is 3. At 100 rows pageNumber is 6, so no load
				// starts. Clearing finish first stops later onScroll calls during the request from
				// loading the same page again.
				finish = false;
				currentPage = pageNumber;
				// The footer marks the load in progress, and handler removes it when the page
				// arrives.
				lv_getappoint.addFooterView(footer);
				getListInfo();
			}
		}

	}

}
