/*
 * Walks the Tenjin tracking gates in order. Events before connecting are dropped, and a first
 * connection needs limits, a first cpm that passes first_cpm, and an active count reaching
 * active_count. Once an active time is stored, later starts connect without those gates. The
 * TenjinSDK instance exposes its connection count, user id, store and event list, which the
 * assertions read.
 */
package com.talbeto.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.talbeto.common.AppApplication;
import com.talbeto.common.TestSupport;
import com.talbeto.common.apis.entity.RedLimitResult;
import com.talbeto.common.config.AppConfig;
import com.tenjin.android.TenjinSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TrackingHelperTest {
    @Test
    public void connectsOnceTheGatesPassAndSendsEventsOnlyAfter() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TenjinSDK tenjin = TenjinSDK.getInstance(context, AppApplication.runtimeConfig.getTenjinKey());
        RedLimitResult limits = JSON.parseObject("{\"first_cpm\":\"12.9\",\"active_count\":3}", RedLimitResult.class);

        // Neither the early event nor this resume reaches Tenjin. Null limits, an unset first cpm,
        // cpm 11 against "12.9", and an active count of 2 below 3 each keep it unconnected.
        TrackingHelper.triggerEvent("early");
        TrackingHelper.tenjinOnResume(context);
        TrackingHelper.checkSdkInit(context, null, 5, null);
        TrackingHelper.checkSdkInit(context, limits, 5, null);
        AppConfig.setFirstCpm(11);
        TrackingHelper.checkSdkInit(context, limits, 5, null);
        AppConfig.setFirstCpm(12);
        TrackingHelper.checkSdkInit(context, limits, 2, null);
        assertEquals(0, tenjin.connections);
        assertNull(AppConfig.getActiveTime());

        // With cpm 12 and count 3 both gates pass: one connection with user id "0" and store type
        // other, and the active time is stored. The repeated call does not connect again.
        TrackingHelper.checkSdkInit(context, limits, 3, null);
        TrackingHelper.checkSdkInit(context, limits, 3, null);
        assertEquals(1, tenjin.connections);
        assertEquals("0", tenjin.customerUserId);
        assertEquals(TenjinSDK.AppStoreType.other, tenjin.appStore);
        assertNotNull(AppConfig.getActiveTime());

        // Events after connecting are sent as name or name:value, and each resume adds a
        // connection.
        TrackingHelper.triggerRegister();
        TrackingHelper.triggerEvent("level", 3);
        TrackingHelper.triggerEvent("from", "ad");
        TrackingHelper.tenjinOnResume(context);
        assertEquals(Arrays.asList("register", "level:3", "from:ad"), tenjin.events);
        assertEquals(2, tenjin.connections);

        // a later start with an active time stored skips the gates
        TestSupport.setField(TrackingHelper.class, "inited", false);
        // With inited reset and an active time stored, null limits and a count of 0 still connect.
        TrackingHelper.checkSdkInit(context, null, 0, null);
        assertEquals(3, tenjin.connections);
    }
}
