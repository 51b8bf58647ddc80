/*
 * Plain holder of a person's name and ID number; fastjson maps it to JSON by its getter and setter
 * names.
 */
package com.talbeto.common.apis.entity;

public class RealName {
    private String name;
    /**
     * The 18-character ID number.
     */
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
