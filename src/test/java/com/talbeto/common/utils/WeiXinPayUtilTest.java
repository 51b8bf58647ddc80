package com.talbeto.common.utils;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WeiXinPayUtilTest {
    @Test
    public void theNonceIsHexOfHalfTheLengthInBytes() {
        // in 200 draws bytes under 0x10 come up, and each byte still gives two digits
        for (int i = 0; i < 200; i++) {
            for (int length : new int[]{7, 32}) {
                String nonce = WeiXinPayUtil.getNonce(length);
                assertTrue(nonce, nonce.matches("[0-9a-f]{" + length / 2 * 2 + "}"));
            }
        }
        assertNotEquals(WeiXinPayUtil.getNonce(32), WeiXinPayUtil.getNonce(32));
    }
}
