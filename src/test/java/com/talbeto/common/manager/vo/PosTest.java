/*
 * Tests Pos.doAdShow. show_rate 0 shows nothing. Otherwise sources are picked by weight, and each
 * one tried is removed from adconfig, whether or not it showed. Weight-0 sources are never picked.
 * The test also checks that the enum key lookups return null for unknown or null keys.
 */
package com.talbeto.common.manager.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PosTest {
    private static Pos pos(int showRate, String adconfig) {
        // Builds a Pos through fastjson so show_rate and adconfig bind as in real config.
        return JSON.parseObject("{\"show_rate\":" + showRate + ",\"adconfig\":" + adconfig + "}", Pos.class);
    }

    @Test
    public void theShowRateGatesAndEachSourceIsTriedOnceUntilOneShows() {
        List<String> tried = new ArrayList<>();
        // Records the code and then always returns false, because add returns true and && false
        // follows.
        Pos.AdShowHandler fails = (pos, params) -> tried.add(params.getCode()) && false;
        Pos.AdShowHandler shows = (pos, params) -> tried.add(params.getCode());

        // With show_rate 0 the handler is never called.
        assertFalse(pos(0, "[{\"code\":\"a\",\"weight\":1}]").doAdShow(shows));
        assertTrue(tried.isEmpty());

        Pos all = pos(100, "[{\"code\":\"a\",\"weight\":3},{\"code\":\"b\",\"weight\":1},{\"code\":\"c\",\"weight\":6}]");
        // All three fail: each one is tried exactly once, the list ends up empty, and the next
        // call finds nothing to try.
        assertFalse(all.doAdShow(fails));
        assertEquals(3, tried.size());
        assertTrue(tried.containsAll(List.of("a", "b", "c")));
        assertTrue(all.getAdconfig().isEmpty());
        assertFalse(all.doAdShow(shows));

        tried.clear();
        Pos weighted = pos(100, "[{\"code\":\"a\",\"weight\":0},{\"code\":\"b\",\"weight\":2},{\"code\":\"c\",\"weight\":0}]");
        // Weight-0 sources are never picked, so b is the only candidate. Once b is shown it is
        // removed, leaving a and c.
        assertTrue(weighted.doAdShow(shows));
        assertEquals(List.of("b"), tried);
        assertEquals(2, weighted.getAdconfig().size());
        assertFalse("only weights of zero are left", weighted.doAdShow(shows));
    }

    @Test
    public void keysMapToTheirEnums() {
        assertEquals(Pos.AdAction.Close, Pos.AdAction.fromKey("W"));
        // Unknown keys and null both give null instead of throwing.
        assertNull(Pos.AdAction.fromKey("X"));
        assertNull(Pos.AdAction.fromKey(null));
        assertEquals(Pos.AdSubType.TopOn_Inspire, Pos.AdSubType.fromKey("N_INSPIRE"));
        assertNull(Pos.AdSubType.fromKey("N_NONE"));
    }
}
