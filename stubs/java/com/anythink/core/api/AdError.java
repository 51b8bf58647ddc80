/*
 * Stand-in for the TopOn ad SDK's error: a code and a description.
 */
package com.anythink.core.api;

public class AdError {
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    @Override
    public String toString() {
        return code + ":" + desc;
    }
}
