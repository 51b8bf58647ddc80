/*
 * The web-version answer: the list of versions offered, null when the answer has none.
 */
package com.talbeto.common.apis.entity;

import java.util.List;

public class WebVerResult {
    private List<WebVerItem> list;

    public List<WebVerItem> getList() {
        return list;
    }

    public void setList(List<WebVerItem> list) {
        this.list = list;
    }
}
