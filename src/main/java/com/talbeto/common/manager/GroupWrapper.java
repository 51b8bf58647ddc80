/*
 * Wraps a JSON array of ad codes into one ad unit that tries them in order. Each entry gets a
 * VideoWrapper whose listener, on a load failure, moves a per-code loading index to the next entry
 * and loads it, and reports failure only after the last entry fails. Two static maps keyed by code
 * hold the state, so every GroupWrapper with the same code shares it. pendingMap is the index that
 * isReady() and show() scan from, set by switchGroup() or by the first load(), and loadGroupMap
 * marks a load chain in progress. All other callbacks go to the caller's listener unchanged.
 */
package com.talbeto.common.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.anythink.core.api.AdError;
import com.talbeto.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GroupWrapper implements HddVideo {

    private static final String TAG = "GroupWrapper";
    private static volatile Map<String, Integer> pendingMap = new ConcurrentHashMap<>();     ///> 当前待展示的组索引 ( static, 所有实例共享 )
    /**
     * Present only while a chain runs. load() does nothing while it is set, and a play start, a
     * video error, the final load failure or switchGroup() removes it.
     */
    private static volatile Map<String, Integer> loadGroupMap = new ConcurrentHashMap<>();  ///> 当前正在load的组索引

    private String code;
    private String sub_type;
    private String[] code_list = new String[0];         ///> 可选条目数组
    private HddVideoListener listener;
    private List<HddVideo> obj_list = new ArrayList<>();    ///> 可选实例列表

    @Override
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String getSub_type() {
        return sub_type;
    }
    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    /**
     * Builds one VideoWrapper per entry of _code_list, in array order, so obj_list index i belongs
     * to code_list[i]. The handler is used only to post the next load after a failure.
     */
    public GroupWrapper(Context context, String _code, String _sub_type, String _code_list, HddVideoListener _listener, final Handler handler) {

        try {
            Logger.trace(TAG, String.format("wrap code[%s] with style[%s]", _code, _code_list));
            code = _code;
            sub_type = _sub_type;
            listener = _listener;
            // Any failure in this block, such as _code_list not being a JSON array, is only
            // logged. Lists not yet assigned stay empty, and load() then reports a load failure.
            code_list = JSONObject.parseArray(_code_list).toArray(new String[0]);
            obj_list = new ArrayList<>();

            for (String acode: code_list) {
                // wrap listener
                final String code = _code;

                HddVideoListener wrap_listener = new HddVideoListener() {

                    @Override
                    public void onVideoAdLoaded() {
                        Logger.trace(TAG, "video loaded");
                        listener.onVideoAdLoaded();
                    }

                    @Override
                    public void onVideoAdLoadFail(AdError error) {
                        // A null index means no chain is running, for example after switchGroup();
                        // the failure is then neither forwarded nor retried.
                        Integer key = loadGroupMap.get(code);
                        // With three entries, a failure at index 2 (2 >= 3 - 1) ends the chain,
                        // while a failure at index 0 or 1 moves on to the next entry.
                        if (key != null && key >= (obj_list.size() - 1)) {
                            // 视频都失败啦
                            loadGroupMap.remove(code);
                            listener.onVideoAdLoadFail(error);
                            return;
                        }

                        // 进入下一个视频
                        if (key != null) {
                            key++;
                            loadGroupMap.put(code, key);
                            Logger.trace(TAG, String.format("loading ad[%s] with index[%s], adcode[%s]", code, key, code_list[key]));
                            // The next load runs from the handler after this callback returns and
                            // rereads the index at that time. If switchGroup() cleared it
                            // meanwhile, unboxing the null throws and the catch only logs it.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Integer key = loadGroupMap.get(code);
                                        obj_list.get(key).load();
                                    } catch (Exception e) {
                                        Logger.error(TAG, "load error:" + e.getMessage());
                                    }
                                }
                            }, 1);
                        }
                    }

                    @Override
                    public void onVideoAdClicked(AdInfo info) {
                        listener.onVideoAdClicked(info);
                    }

                    @Override
                    public void onVideoAdPlayStart(AdInfo info) {
                        // A started play ends the chain, so the next load() starts again from the
                        // pending index instead of being ignored.
                        loadGroupMap.remove(code);
                        listener.onVideoAdPlayStart(info);
                    }

                    @Override
                    public void onVideoAdPlayEnd(AdInfo info) {
                        listener.onVideoAdPlayEnd(info);
                    }

                    @Override
                    public void onVideoAdClose(AdInfo info) {
                        listener.onVideoAdClose(info);
                    }

                    @Override
                    public void onVideoAdReward(AdInfo info) {
                        listener.onVideoAdReward(info);
                    }

                    @Override
                    public void onVideoAdVideoError(AdError error) {
                        // The failed ad is spent, as after a play start, so the next load() starts
                        // a new chain.
                        loadGroupMap.remove(code);
                        listener.onVideoAdVideoError(error);
                    }
                };
                obj_list.add(new VideoWrapper(context, acode, _sub_type, wrap_listener));
            }

        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * Clamps index into the list, so 5 on a three-entry list becomes 2, and stores it as the start
     * for isReady(), show() and the next load(). It also drops any running chain so that load() is
     * not ignored. With an empty list the stored index is -1.
     */
    public void switchGroup(Integer index) {
        if (index < 0) {
            index = 0;
        }

        if (index >= obj_list.size()) {
            // 超出范围则切换到最后一个
            index = obj_list.size() - 1;
        }

        Logger.trace(TAG, String.format("switch group to [%s]", index));
        pendingMap.put(code, index);
        loadGroupMap.remove(code);
    }

    @Override
    public boolean isReady() {
        Integer curr = pendingMap.get(code);
        Logger.trace(TAG, String.format("isready video[%s] pending_group[%s]", code, curr));
        if (curr == null) return false;

        // Entries before the pending index are skipped; any ready entry at or after it counts, not
        // only the one loaded last.
        for (int i = curr; i < obj_list.size(); i++) {
            if (obj_list.get(i).isReady())
                return true;
        }

        return false;
    }

    @Override
    public void load() {
        Integer curr = pendingMap.get(code);
        Integer loading_idx = loadGroupMap.get(code);
        Logger.trace(TAG, String.format("load video[%s] pending_group[%s] loading_idx[%s]", code, curr, loading_idx));
        // A chain is already running for this code, possibly started by another instance that
        // shares the maps.
        if (loading_idx != null) return;
        if (obj_list.isEmpty()) {
            // Reported with a null error. This is also the path taken after the constructor failed
            // and left the list empty.
            listener.onVideoAdLoadFail(null);
            return;
        }

        if (curr == null) {
            // A first load with no switchGroup() call starts the group at entry 0 and records that
            // as the pending index.
            curr = 0;
            pendingMap.put(code, curr);
        }

        loadGroupMap.put(code, curr);

        Logger.trace(TAG, String.format("start loading ad[%s] with index[%s], adcode[%s]", code, curr, code_list[curr]));
        obj_list.get(curr).load();
    }

    @Override
    public void show(Activity activity) {
        Integer curr = pendingMap.get(code);
        Logger.trace(TAG, String.format("show [%s] pending_group[%s]", code, curr));
        if (curr == null) return;

        // Shows the first ready entry from the pending index up. If none is ready, nothing is
        // shown and no callback fires.
        for (int i = curr; i < obj_list.size(); i++) {
            if (obj_list.get(i).isReady()) {
                Logger.trace(TAG, String.format("find video[%s][%s] to show", i, code_list[i]));
                obj_list.get(i).show(activity);
                return;
            }
        }
    }
}
