/*
 * Tests the chat screen and the age picker. The chat test sends a text, injects a reply through
 * the chat manager, checks each row's side, text and time, and checks that the avatars arrive
 * through one extra Volley queue that goes away when the screen is destroyed. The age test drags
 * the wheel and reads back its seven rows. The conversation id is the uuid with hyphens turned
 * into underscores, as the assertions expect.
 */
package com.lorlevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.lorlevan.activity.ChatActivity;
import com.lorlevan.activity.SelectAgeActivity;
import com.lorlevan.utils.MyTime;
import com.lorlevan.wheel.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ChatAndAgeTest extends AppTestBase {

    @Test
    public void chatSendsAndShowsArrivingMessages() throws Exception {
        loginAs("13900000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("uuid", "aa-bb-cc").putExtra("nickname", "周明")
                .putExtra("userphoto", server.url() + "/img/zhou.png");
        // Counts the queues first, since earlier work in the process may have left some running.
        long queues = volleyQueues();
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatActivity chat = screen.get();
        assertEquals("与周明聊天中", text(chat, R.id.tv_title));
        chat.send(null);
        // An empty input is refused locally, so the toast is read at once.
        assertEquals("消息不以为空", toast());

        EditText input = (EditText) chat.findViewById(R.id.input);
        input.setText("你好");
        chat.send(null);
        // A successful send clears the input and stores exactly one message in the conversation.
        assertEquals("", input.getText().toString());
        assertEquals(1, EMChatManager.getInstance().getConversation("aa_bb_cc").getAllMessages().size());
        ListView list = (ListView) chat.findViewById(R.id.chatlistview);
        View sent = row(list, 0);
        // Sent rows align right and received rows align left; the mask ignores the other gravity
        // bits.
        assertEquals(Gravity.RIGHT, ((LinearLayout) sent).getGravity() & Gravity.RIGHT);
        assertEquals("你好", text(sent, R.id.content));
        // The time label is the message timestamp formatted by MyTime.
        assertEquals(MyTime.getTime(EMChatManager.getInstance().getConversation("aa_bb_cc").getAllMessages()
                .get(0).getMsgTime()), text(sent, R.id.time));

        EMChatManager.getInstance().receiveTxtMessage("aa_bb_cc", "你好呀");
        View received = row(list, 1);
        assertEquals(Gravity.LEFT, ((LinearLayout) received).getGravity() & Gravity.LEFT);
        assertEquals("你好呀", text(received, R.id.content));
        // Waits until both avatars are fetched bitmaps, so the shared queue has really been used.
        waitUntil(() -> loaded(list.getChildAt(1)) && loaded(list.getChildAt(0)));
        // the rows share one request queue, which stops with the screen
        assertEquals(queues + 1, volleyQueues());
        screen.pause().stop().destroy();
        // The queue's cache thread ends after destroy, but not at once, so the count is polled.
        waitUntil(() -> volleyQueues() == queues);
    }

    @Test
    public void ageWheelShowsSevenAgesAndFollowsTheFinger() {
        SelectAgeActivity age = start(SelectAgeActivity.class);
        WheelView wheel = (WheelView) age.findViewById(R.id.select_age);
        // Seven rows with item 0 in the middle: the first three rows pad before the start, the
        // fourth is item 0 and shows no text, and item n shows n.
        assertEquals(Arrays.asList("", "", "", "", "1", "2", "3"), shown(wheel));
        // Drags up five row heights in one MOVE, so the wheel takes five steps.
        drag(wheel, 5 * wheel.getChildAt(0).getHeight());
        assertEquals(5, wheel.getCurrentItem());
        // With currentItem 5 the top row is 5-3 = 2, so items 2 to 8 show.
        assertEquals(Arrays.asList("2", "3", "4", "5", "6", "7", "8"), shown(wheel));
    }

    /** The row's head shows a picture fetched from the server, not the placeholder. */
    private static boolean loaded(View row) {
        // A resource id of -1 means the drawable was not built from an app resource.
        return row != null && ((ImageView) row.findViewById(R.id.head)).getDrawable() instanceof BitmapDrawable
                && shadowOf(((ImageView) row.findViewById(R.id.head)).getDrawable()).getCreatedFromResId() == -1;
    }

    private static List<String> shown(WheelView wheel) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < wheel.getChildCount(); i++) {
            // Each child is a single TextView, so the first text found is that row's text.
            out.add(texts(wheel.getChildAt(i)).get(0));
        }
        assertTrue(out.size() == 7);
        return out;
    }
}
