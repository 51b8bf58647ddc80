/*
 * The server's system config: how often to fetch it again and the list of ad positions. AppConfig
 * stores it as JSON and parses it back.
 */
package com.talbeto.common.apis.entity;

import com.talbeto.common.manager.vo.Pos;

import java.util.List;

public class SystemConfigResult {
    /**
     * Seconds before the config is fetched again.
     */
    private long config_refresh;
    private List<Pos> position;

    public long getConfig_refresh() {
        return config_refresh;
    }

    public void setConfig_refresh(long config_refresh) {
        this.config_refresh = config_refresh;
    }

    public List<Pos> getPosition() {
        return position;
    }

    public void setPosition(List<Pos> position) {
        this.position = position;
    }

    /**
     * The position with the given name, or null.
     */
    public Pos getPos(String key) {
        // A linear search by exact name: with repeated names the first wins, and a null list or no
        // match gives null; a null key throws a NullPointerException.
        if (position != null) {
            for (Pos pos : position) {
                if (key.equals(pos.getName())) {
                    return pos;
                }
            }
        }
        return null;
    }
}
