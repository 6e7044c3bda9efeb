package com.privolin.game.utils.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privolin.game.main.Q2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /** What reached the attribution stand-in. */
    private static List<String> sent() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyerLib")) {
            if (item.msg.startsWith("logEvent: ")) {
                events.add(item.msg.substring("logEvent: ".length()));
            }
        }
        return events;
    }

    @Test
    public void onlyListedEventsAndEveryPaymentAreSent() {
        Robolectric.buildActivity(Q2.class).setup();

        Statistics.track("s1", "tutorial started", 1);
        Statistics.track("s1", "Tutorial Started", 1);
        Statistics.track("s1", "lv11", 11);
        Statistics.track("s1", "", 0);
        Statistics.track("s1", "lv15", 15);
        Statistics.trackPayment("gems_100", 0.99f, "USD", 15);

        List<String> events = sent();
        assertEquals(List.of("tutorial started {}", "lv15 {}"), events.subList(0, 2));
        assertEquals(3, events.size());
        assertTrue(events.get(2).startsWith("purchase {"));
        assertTrue(events.get(2).contains("af_revenue=0.99"));
        assertTrue(events.get(2).contains("af_currency=USD"));
    }
}
