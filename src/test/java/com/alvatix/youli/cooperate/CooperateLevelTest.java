/*
 * Checks CooperateLevel as reached from the apply flow (from 0) by a user who is not yet a
 * partner. The level rows come from the test server, the fixed silver row opens LevelIntroduct for
 * the loaded level of that name, and joining passes the level's id, fee and title together with
 * the applicant's data from the incoming intent on to CooperatePay.
 */
package com.alvatix.youli.cooperate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.youli.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CooperateLevelTest extends PartnerFixtures {

    @Test
    public void levelsFromTheStandInAFixedRowOpensItsIntroductionAndJoinGoesToPay() throws Exception {
        newUser("");
        // The applicant's extras use the same keys as payIntent, including the spelling cItyid.
        Intent fromApply = new Intent().putExtra("from", 0).putExtra("name", "王五").putExtra("phone", "13700000003")
                .putExtra("provinceid", "35").putExtra("cItyid", "3501").putExtra("regionid", "350101")
                .putExtra("address", "文二路3号").putExtra("img", "/tmp/a.jpg").putExtra("img2", "/tmp/b.jpg");
        CooperateLevel level = Robolectric.buildActivity(CooperateLevel.class, fromApply).setup().get();
        LinearLayout rows = (LinearLayout) level.findViewById(R.id.lay_item);
        // Three level rows are expected for a non-partner, bronze first; the second row's tv_tong
        // shows its fee as 300.00.
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("铜牌城市达人",
                ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("300.00", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_tong)).getText().toString());

        // the fixed 银牌 row opens the loaded level of that name, with its description and notes
        level.findViewById(R.id.rel_yin).performClick();
        Intent next = shadowOf(level).getNextStartedActivity();
        assertEquals(LevelIntroduct.class.getName(), next.getComponent().getClassName());
        LevelIntroduct intro = Robolectric.buildActivity(LevelIntroduct.class, next).setup().get();
        assertEquals("银牌城市达人介绍", ((TextView) intro.findViewById(R.id.tv1)).getText().toString());
        // The description is read as a Spanned so that its colour spans can be checked.
        Spanned des = (Spanned) ((TextView) intro.findViewById(R.id.tv_content1)).getText();
        assertTrue(des.toString().contains("推荐用户消费可得 2% 分润"));
        ForegroundColorSpan[] marked = des.getSpans(0, des.length(), ForegroundColorSpan.class);
        // The first ForegroundColorSpan covers exactly "2%", so the share percentage is the
        // highlighted part.
        assertEquals("2%", des.subSequence(des.getSpanStart(marked[0]), des.getSpanEnd(marked[0])).toString());
        // The notes in tv_content2 include the no-refund text.
        assertTrue(((TextView) intro.findViewById(R.id.tv_content2)).getText().toString().contains("不予退还"));

        intro.findViewById(R.id.tv_ok).performClick();
        Intent pay = shadowOf(intro).getNextStartedActivity();
        assertEquals(CooperatePay.class.getName(), pay.getComponent().getClassName());
        // One assertion covers the pay extras: 1102 and 300.00 belong to the silver level, while
        // the name and back-photo path come through from the apply intent.
        assertEquals("1102 300.00 银牌城市达人 王五 /tmp/b.jpg", pay.getStringExtra("partnerclassid") + " "
                + pay.getStringExtra("fee") + " " + pay.getStringExtra("title") + " " + pay.getStringExtra("name")
                + " " + pay.getStringExtra("img2"));
    }
}
