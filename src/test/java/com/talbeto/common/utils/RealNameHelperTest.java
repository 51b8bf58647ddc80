/*
 * Tests the minor-protection rules: when real-name entry is asked for, who counts as a minor from
 * the birth date inside an ID number, and how many seconds of play remain right now. Each case
 * swaps in a limits object parsed from JSON and a stored real name, so the helpers read only this
 * shared state and the current clock.
 */
package com.talbeto.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.talbeto.common.TestSupport;
import com.talbeto.common.apis.entity.RedLimitResult;
import com.talbeto.common.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RealNameHelperTest {
    private static void limits(String json) {
        // Replaces the shared limits as if the server had sent this JSON; "{}" leaves every field
        // at its default.
        RedLimitHelper.redLimitResult = JSON.parseObject(json, RedLimitResult.class);
    }

    /**
     * An ID number of someone born the given number of days after their 18th birthday was today.
     */
    private static String idBornDaysLater(int days) {
        Calendar birth = Calendar.getInstance();
        // Example: if today is 5 March, days 0 gives 5 March eighteen years ago, so the holder
        // turns 18 today; days 1 gives 6 March, one day short.
        birth.add(Calendar.YEAR, -18);
        birth.add(Calendar.DAY_OF_MONTH, days);
        // Six leading digits, the yyyyMMdd birth date, then four fixed digits: 18 characters, with
        // the date at positions 7 to 14.
        return "110105" + new SimpleDateFormat("yyyyMMdd").format(birth.getTime()) + "0011";
    }

    @Test
    public void realNameIsAskedOnlyWithPersonCheckAndNoName() {
        // Real-name entry is asked only when person_check is on and no real name is stored yet.
        limits("{}");
        assertFalse(RealNameHelper.shouldRealAuth());
        limits("{\"person_check\":true}");
        assertTrue(RealNameHelper.shouldRealAuth());
        AppConfig.setRealName("{\"name\":\"张三\",\"code\":\"" + idBornDaysLater(0) + "\"}");
        assertFalse(RealNameHelper.shouldRealAuth());
    }

    @Test
    public void onlyMinorsAreLimitedAndAdulthoodStartsOnThe18thBirthday() {
        limits("{\"person_check\":true}");
        AppConfig.setRealName("{\"name\":\"张三\",\"code\":\"" + idBornDaysLater(0) + "\"}");
        assertFalse(RealNameHelper.shouldBeLimited());
        // Turning 18 today already counts as adult, while one day younger is limited. An
        // unreadable code is not limited, and with person_check off nobody is.
        AppConfig.setRealName("{\"name\":\"张三\",\"code\":\"" + idBornDaysLater(1) + "\"}");
        assertTrue(RealNameHelper.shouldBeLimited());
        AppConfig.setRealName("{\"name\":\"张三\",\"code\":\"bad\"}");
        assertFalse(RealNameHelper.shouldBeLimited());
        limits("{\"person_check\":false}");
        AppConfig.setRealName("{\"name\":\"张三\",\"code\":\"" + idBornDaysLater(1) + "\"}");
        assertFalse(RealNameHelper.shouldBeLimited());
    }

    @Test
    public void playTimeFollowsTheWeekdayRuleHolidaysAndWindows() {
        // Local time is now 20:30:15. Without a holiday entry, Friday, Saturday and Sunday are
        // open days. Inside 20:00-21:00 the result is the seconds left until 21:00: 29 min 45 s =
        // 1785. On other days it is -1.
        String today = TestSupport.setLocalTime(20, 30, 15);
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean weekend = weekday == Calendar.FRIDAY || weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY;
        limits("{\"young_game_time\":\"20:00-21:00\"}");
        assertEquals(weekend ? 1785 : -1, RealNameHelper.isPlayTime());

        // holiday holds comma-separated yyyyMMdd-flag pairs. Today's entry with flag 0 makes today
        // a working day even on a weekend; the 1970 entry has no effect today.
        limits("{\"holiday\":\"19700101-1," + today + "-0\",\"young_game_time\":\"20:00-21:00\"}");
        assertEquals("a working-day override closes", -1, RealNameHelper.isPlayTime());
        // Flag 1 opens today, and of several windows the one holding 20:30:15 counts.
        limits("{\"holiday\":\"" + today + "-1\",\"young_game_time\":\"08:00-09:00,20:00-21:00\"}");
        assertEquals("a holiday opens", 1785, RealNameHelper.isPlayTime());
        limits("{\"holiday\":\"" + today + "-1\",\"young_game_time\":\"20:30-20:31\"}");
        // Window 20:30-20:31 leaves 45 s until 20:31:00, so a window starting at 20:30 already
        // includes 20:30:15.
        assertEquals("the start is inside", 45, RealNameHelper.isPlayTime());
        limits("{\"holiday\":\"" + today + "-1\",\"young_game_time\":\"20:00-20:30\"}");
        // A window that ended at 20:30 gives -1.
        assertEquals("the end is outside", -1, RealNameHelper.isPlayTime());
    }
}
