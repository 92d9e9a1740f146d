/*
 * Tests the invitation list. Rows can be accepted or refused, and a row's photo leads through the
 * detail and greeting screens to the profile. With one row per page, the two seeded invitations
 * span two pages, and an answer reloads from the first page. An account with no invitations sees
 * the empty message. dealOf reads a row's status label and treats a missing or hidden one as
 * empty.
 */
package com.lorlevan;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.lorlevan.activity.GetAppointActivity;
import com.lorlevan.activity.OtherInfoActivity;
import com.lorlevan.activity.SayHelloActivity;
import com.lorlevan.activity.SuccessDetailActivity;

import org.junit.Test;

public class InvitationTest extends AppTestBase {

    @Test
    public void openInvitationsCanBeAcceptedOrRefused() throws Exception {
        loginAs("13900000001", "123456");
        MainActivity main = start(MainActivity.class);
        main.getAppoint(null);
        GetAppointActivity appoint = next(main, GetAppointActivity.class);
        ListView list = (ListView) appoint.findViewById(R.id.lv_getappoint);
        View zhou = row(list, 0);
        assertEquals("周明", text(zhou, R.id.tv_name));
        assertEquals(View.VISIBLE, zhou.findViewById(R.id.btn_accept).getVisibility());
        // Open invitations show both the accept and the refuse button.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.btn_refuse).getVisibility());

        zhou.findViewById(R.id.btn_accept).performClick();
        // Answers come back asynchronously, so the test waits for the row's status text.
        waitUntil(() -> dealOf(list, 0).equals("已同意"));
        row(list, 1).findViewById(R.id.btn_refuse).performClick();
        waitUntil(() -> dealOf(list, 1).equals("已拒绝"));
        // Refusing row 1 leaves row 0's earlier answer in place.
        assertEquals("已同意", dealOf(list, 0));

        row(list, 0).findViewById(R.id.iv_photo).performClick();
        SuccessDetailActivity detail = next(appoint, SuccessDetailActivity.class);
        assertEquals("周明", text(detail, R.id.tv_title));
        assertEquals("硕士", text(detail, R.id.tv_education));
        // The album pictures load after the screen opens, so the test waits for both.
        waitUntil(() -> ((GridView) detail.findViewById(R.id.album_gv)).getAdapter().getCount() == 2);
        detail.willXQ(null);
        SayHelloActivity hello = next(detail, SayHelloActivity.class);
        assertEquals("周明", text(hello, R.id.tv_title));
        hello.findViewById(R.id.iv_photo).performClick();
        assertEquals("周明", text(next(hello, OtherInfoActivity.class), R.id.tv_username));
    }

    @Test
    public void invitationsLoadPageByPageAndAnAnswerReloadsFromTheFirst() throws Exception {
        loginAs("13900000001", "123456");
        long queues = volleyQueues();
        // Sets pageSize to 1 before setup, so each load brings one row.
        GetAppointActivity appoint = startWithPageSize(GetAppointActivity.class, 1);
        ListView list = (ListView) appoint.findViewById(R.id.lv_getappoint);
        assertEquals("周明", text(row(list, 0), R.id.tv_name));
        // Row 1 only appears after the second page has loaded.
        assertEquals("陈晨", text(row(list, 1), R.id.tv_name));
        row(list, 1).findViewById(R.id.btn_accept).performClick();
        waitUntil(() -> dealOf(list, 1).equals("已同意"));
        // The loading footer goes once no further page is expected.
        waitUntil(() -> list.getFooterViewsCount() == 0);
        // Reloading from the first page still gives two rows, not duplicates.
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 has not been answered, so it shows no status label.
        assertEquals("", dealOf(list, 0));
        // every row's picture comes through one request queue
        assertEquals(queues + 1, volleyQueues());
    }

    @Test
    public void noInvitationsSaysSo() throws Exception {
        loginAs("13900000003", "123456");
        GetAppointActivity appoint = start(GetAppointActivity.class);
        // An account with no invitations shows the empty message, and the list stays empty.
        waitUntil(() -> appoint.findViewById(R.id.tv_no).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) appoint.findViewById(R.id.lv_getappoint)).getAdapter().getCount());
    }

    private static String dealOf(ListView list, int position) {
        // Children count from the first visible row; these short lists start at the top, so the
        // child index equals the list position.
        View row = list.getChildAt(position);
        // while the next page loads, the footer can stand where a row will be
        View deal = row == null ? null : row.findViewById(R.id.tv_deal);
        return deal == null || deal.getVisibility() != View.VISIBLE ? "" : text(row, R.id.tv_deal);
    }
}
