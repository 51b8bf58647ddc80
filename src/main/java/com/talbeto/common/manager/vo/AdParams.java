package com.talbeto.common.manager.vo;

import java.io.Serializable;

/**
 * One ad source of a position.
 */
public class AdParams implements Serializable {
    private String code;
    /**
     * A Pos.AdSubType key.
     */
    private String sub_type;
    private int weight;
    /**
     * JSON array of codes tried in turn; empty for a single unit.
     */
    private String code_list;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSub_type() {
        return sub_type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getCode_list() {
        return code_list;
    }

    public void setCode_list(String code_list) {
        this.code_list = code_list;
    }
}
