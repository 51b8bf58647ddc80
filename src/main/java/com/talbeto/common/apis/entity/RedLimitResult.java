/*
 * Limits the server sends in the red-limit answer, bound by fastjson to fields named as the JSON
 * keys. Wrapper types let a key the answer leaves out stay null instead of becoming 0 or false.
 */
package com.talbeto.common.apis.entity;

public class RedLimitResult {
    /**
     * null when the answer leaves it out, so callers must tell null from false.
     */
    private Boolean person_check;
    private String young_game_prompt;
    /**
     * Comma-separated "yyyyMMdd-flag" pairs; flag 1 opens the play windows that day.
     */
    private String holiday;
    /**
     * Comma-separated "HH:mm-HH:mm" play windows.
     */
    private String young_game_time;
    /**
     * Kept as text here, while AppConfig stores the first eCPM as an int.
     */
    private String first_cpm;
    private Integer active_count;
    /**
     * Seconds between interstitials; null turns them off.
     */
    private Long interstitial_interval;

    public Boolean getPerson_check() {
        return person_check;
    }

    public void setPerson_check(Boolean person_check) {
        this.person_check = person_check;
    }

    public String getYoung_game_prompt() {
        return young_game_prompt;
    }

    public void setYoung_game_prompt(String young_game_prompt) {
        this.young_game_prompt = young_game_prompt;
    }

    public String getHoliday() {
        return holiday;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    public String getYoung_game_time() {
        return young_game_time;
    }

    public void setYoung_game_time(String young_game_time) {
        this.young_game_time = young_game_time;
    }

    public String getFirst_cpm() {
        return first_cpm;
    }

    public void setFirst_cpm(String first_cpm) {
        this.first_cpm = first_cpm;
    }

    public Integer getActive_count() {
        return active_count;
    }

    public void setActive_count(Integer active_count) {
        this.active_count = active_count;
    }

    public Long getInterstitial_interval() {
        return interstitial_interval;
    }

    public void setInterstitial_interval(Long interstitial_interval) {
        this.interstitial_interval = interstitial_interval;
    }
}
