/*
 * Builds a random lowercase hex nonce from SecureRandom bytes.
 */
package com.talbeto.common.utils;

import java.security.SecureRandom;

public  class WeiXinPayUtil {
    public static String getNonce(int length){
        SecureRandom sr = new SecureRandom();
        // Two hex digits per byte, so a length of 32 gives 32 characters, while an odd length
        // gives one fewer.
        byte[] resultBytes = new byte[length/2];
        sr.nextBytes(resultBytes);
        StringBuilder result = new StringBuilder();
        for(int i = 0;i < length/2; i++){
            result.append(String.format("%02x", resultBytes[i]&0xff)); //去掉负数的符号
        }
        return result.toString();
    }
}
