/*
 * Text chat with one contact through EMChatManager. The contact's id comes from the "uuid" extra,
 * and its conversation is shown by an inner list adapter; send() posts whatever is typed in the
 * input. The activity registers for chat events on each resume and unregisters in onDestroy, and a
 * new-message event refreshes the list and scrolls to the end. Each resume also fetches the user's
 * own profile on a background thread. A main-thread handler then updates the own avatar URL and
 * rebuilds the view.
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.lorlevan.R;
import com.lorlevan.base.BaseActivity;
import com.lorlevan.bean.UserInfo;
import com.lorlevan.config.Config;
import com.lorlevan.net.BitmapCache;
import com.lorlevan.net.MyHttpClient;
import com.lorlevan.utils.GsonUtil;
import com.lorlevan.utils.MyTime;

/**
 * 描述：环信聊天页面
 */
public class ChatActivity extends BaseActivity implements EMEventListener{

    private EMConversation conversation;
    private ListView listView;
    private MyAdapter adapter;
    /**
     * Shared between getView, which overwrites it with each row it draws, and send, which stores
     * the outgoing message here.
     */
    private EMMessage message;
    private EditText et_input;
    private String toChatUsername;//聊天的人
    private String nickname; // 被聊天人昵称
    private String userphoto; // 被聊天人头像
    private String myPhoto; // 本人

    private ImageLoader.ImageListener listener;
    private RequestQueue mQueue;
    private ImageLoader imageLoader;
    private static final String TAG = "ChatActivity";
    protected static final int SUCCESS = 1;
    protected static final int ERROR = 2;
    private UserInfo.ValueEntity.MemberEntity member;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // 获取上一个页面传递过来的username,头像和昵称
        Intent chatIntent = getIntent();
        //把uuid中的“-”换成“_”作为环信用户名
        toChatUsername = chatIntent.getStringExtra("uuid").replace("-","_");
        Log.e(TAG, toChatUsername + "=========toChatUsername=============");
        userphoto = chatIntent.getStringExtra("userphoto");
        nickname = chatIntent.getStringExtra("nickname");
        myPhoto = chatIntent.getStringExtra("myPhoto");
        //得到请求队列，所有行共用，页面销毁时停止
        mQueue = Volley.newRequestQueue(getApplicationContext());
        imageLoader = new ImageLoader(mQueue, new BitmapCache());
        // initView runs only after the extras are read, because initTitle uses nickname and the
        // adapter uses both avatar URLs.
        initView();
    }

    @Override
    public void initView() {
      initTitle();
      listView = (ListView) findViewById(R.id.chatlistview);
      et_input = (EditText) findViewById(R.id.input);


      //获取当前人与好友的聊天对话对象
      conversation = EMChatManager.getInstance().getConversation(toChatUsername);
      // The whole conversation is marked read. initView runs again after each successful profile
      // fetch, so this repeats then as well.
      conversation.markAllMessagesAsRead();
      adapter = new MyAdapter();
      listView.setAdapter(adapter);
      et_input.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          //跳到最后一条
          listView.setSelection(listView.getCount() - 1);
        }
      });
    }

    class MyAdapter extends BaseAdapter{

      private TextMessageBody body;

      @Override
      public int getCount() {
        // Counts every message, including non-text ones, which getView renders as empty rows. A
        // null conversation gives an empty list.
        return conversation==null?0:conversation.getAllMessages().size();
      }

      @Override
      public Object getItem(int position) {
        return conversation.getAllMessages().get(position);
      }

      @Override
      public long getItemId(int position) {
        return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // Only text messages are shown; any other type gets an empty row.
        message = conversation.getAllMessages().get(position);//封装的消息对象
        if (message.getType() != EMMessage.Type.TXT) {
          return new View(getBaseContext());
        }
        body = (TextMessageBody) message.getBody();
        // A fresh row is inflated on every call and convertView is never reused. A message whose
        // direction is neither receive nor send falls through and returns the passed-in
        // convertView unchanged.
        if(message.direct == EMMessage.Direct.RECEIVE){
          ViewHolder holder = new ViewHolder();// 接收消息
          convertView = View.inflate(getBaseContext(), R.layout.item_chat_receive, null);
          holder.head = (ImageView) convertView.findViewById(R.id.head);
          holder.body = (TextView) convertView.findViewById(R.id.content);
          holder.time = (TextView) convertView.findViewById(R.id.time);
          convertView.setTag(holder);
          //对方的头像
          if (userphoto != null) {
            // Volley shows the icon while the avatar loads and the launcher image if the request
            // fails.
            listener = imageLoader.getImageListener(holder.head, R.mipmap.icon, R
                .mipmap.ic_launcher);
            imageLoader.get(userphoto, listener);
          } else {
            holder.head.setImageResource(R.mipmap.icon);
          }
          // Shows the body's string form with its first five characters and its last character cut
          // off. For a 12-character string this keeps indices 5 to 10.
          holder.body.setText(body.toString().substring(5,body.toString().length()-1));
          holder.time.setText(MyTime.getTime(message.getMsgTime()));
        }else if(message.direct == EMMessage.Direct.SEND){
          ViewHolder holder = new ViewHolder();// 发送消息
          convertView = View.inflate(getBaseContext(), R.layout.item_chat_send, null);
          holder.head = (ImageView) convertView.findViewById(R.id.head);
          holder.body = (TextView) convertView.findViewById(R.id.content);
          holder.time = (TextView) convertView.findViewById(R.id.time);
          convertView.setTag(holder);
          if (myPhoto != null) {
            listener = imageLoader.getImageListener(holder.head, R.mipmap.icon, R
                .mipmap.ic_launcher);
            imageLoader.get(myPhoto, listener);
          } else {
            holder.head.setImageResource(R.mipmap.icon);
          }
          holder.body.setText(body.toString().substring(5,body.toString().length()-1));
          holder.time.setText(MyTime.getTime(message.getMsgTime()));
        }
        return convertView;
      }
    }
    class ViewHolder{
      TextView body;
      ImageView head;
      TextView time;
    }

    /**
     * 发送消息
     * @param view
     */
    public void send(View view) {
      String content = et_input.getText().toString().trim();
      // The input is trimmed first, so whitespace-only text is refused with a toast and nothing is
      // sent.
      if(TextUtils.isEmpty(content)){
        Toast.makeText(getBaseContext(),"消息不以为空",Toast.LENGTH_SHORT).show();
      }else{
        et_input.setText("");
        message = EMMessage.createTxtSendMessage(content, toChatUsername);
        // Sending is asynchronous. The list is refreshed right after this call rather than in
        // onSuccess, and neither onError nor onProgress acts.
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
          @Override
          public void onSuccess() {
            Log.e(TAG, "---------------发送成功----------------------------");
          }

          @Override
          public void onError(int i, String s) {

          }

          @Override
          public void onProgress(int i, String s) {

          }
        });
        adapter.notifyDataSetChanged();//更新界面
        //跳转到最下面
        listView.setSelection(listView.getCount()-1);
      }

    }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    //解绑事件监听
    EMChatManager.getInstance().unregisterEventListener(this);
    // Stops the Volley queue created in onCreate, so pending avatar requests are no longer
    // dispatched.
    mQueue.stop();
  }

  @Override
    public void onEvent(EMNotifierEvent emNotifierEvent) {
      // Only new-message events are handled and all others are ignored. The adapter is notified
      // and also set again before scrolling to the last row.
      switch (emNotifierEvent.getEvent()) {
        case EventNewMessage:// 接收 到新的消息
          Log.e(TAG, "接收消息");
          adapter.notifyDataSetChanged();
          //保持在最底端
          listView.setAdapter(adapter);
          listView.setSelection(listView.getCount() - 1);
          break;
      }
    }

  @Override
  protected void onResume() {
    // Registration pairs with the unregister in onDestroy. The profile request is sent on every
    // resume, not only the first.
    super.onResume();
    //重新注册事件监听
    EMChatManager.getInstance().registerEventListener(this);
    //获取个人信息
    getPersonalInfo();
  }

  private void initTitle() {
    RelativeLayout rl_btn_left = (RelativeLayout) findViewById(R.id.rl_btn_left);
    ImageButton imgbtn_left = (ImageButton) findViewById(R.id.imgbtn_left);
    imgbtn_left.setImageResource(R.drawable.selector_btn_back);

    // 返回
    rl_btn_left.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ChatActivity.this.finish();
        overridePendingTransition(R.anim.anim_pre_in, R.anim.anim_pre_out);
      }
    });

    TextView tv_title = (TextView) findViewById(R.id.tv_title);
    tv_title.setText("与"+nickname +"聊天中");
  }

  public void getPersonalInfo() {
    new Thread() {
      @Override
      public void run() {
        // The POST carries no parameters. An empty or null response is reported as ERROR, which
        // handler ignores.
        String json = MyHttpClient.doPost(Config.userPath + "/member/get.do", null);
        Log.e(TAG, json + "-------------------------1---------------------------");
        if (!TextUtils.isEmpty(json)) {
          Log.e(TAG, json + "-------------------------2---------------------------");
          // The JSON travels in obj to the handler so the views are changed on the main thread.
          Message message = Message.obtain();
          message.what = SUCCESS;
          message.obj = json;
          handler.sendMessage(message);
        } else {
          Message message = Message.obtain();
          message.what = ERROR;
          handler.sendMessage(message);
        }
      }
    }.start();
  }
  /**
   * This handler is created with the no-argument constructor while the activity is built, so it
   * handles messages on the main thread's looper.
   */
  private Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case SUCCESS:
          Log.e(TAG, (String) msg.obj);
          UserInfo userInfo = GsonUtil.jsonToBean((String) msg.obj, UserInfo.class);
          String status = userInfo.getStatus();
          // Only status "s" counts as success. The profile's head image URL then becomes myPhoto,
          // and initView rebuilds the title, conversation and adapter so sent rows show the new
          // avatar.
          if ("s".equals(status)) {
            Log.e("PersonalInfoActivity",
                "-------------------------3---------------------------");
            member = userInfo.getValue().getMember();
            myPhoto = member.getHeadImgurl();
            initView();
            }
          break;
        case ERROR:
          break;
        }
      }

    };
}
