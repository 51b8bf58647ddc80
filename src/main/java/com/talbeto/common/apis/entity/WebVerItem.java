/*
 * One web version the server offers: its version string and the address of its archive.
 */
package com.talbeto.common.apis.entity;

public class WebVerItem {
    private String ver;
    /**
     * Download URL of the version's .tgz.
     */
    private String url;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
