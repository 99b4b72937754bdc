/*
 * Opens the ticket screen from the main menu and checks that its four titled tabs drive the pager.
 */
package com.zenrorio.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zenrorio.bank.ui.activity.JiaTicketActivity;

import org.junit.Test;

/** Job 14: the ticket screen's four tabs over its pager. */
public class TicketTest extends FuelTestBase {

    @Test
    public void tappingATabTurnsThePager() {
        loginAs("13800093001");
        JiaTicketActivity tickets = fromMain(R.id.tv_btn_ticket, JiaTicketActivity.class);
        ViewPager pager = tickets.findViewById(R.id.view_pager);
        View tabs = tickets.findViewById(R.id.sliding_layout);
        assertEquals(4, pager.getAdapter().getCount());
        // Each title is looked up by its text inside the tab strip.
        for (String title : new String[]{"未使用", "已使用", "已过期", "已转赠"}) assertNotNull(find(tabs, title));

        // The third title moves the pager to index 2 and is marked selected.
        tapText(tabs, "已过期");
        assertEquals(2, pager.getCurrentItem());
        assertTrue(find(tabs, "已过期").isSelected());
        tapText(tabs, "未使用");
        assertEquals(0, pager.getCurrentItem());
    }
}
