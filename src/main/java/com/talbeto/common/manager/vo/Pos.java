/*
 * Describes an ad placement: a show-rate percentage, report flags and a weighted list of AdParams.
 * doAdShow first rolls against show_rate. It then picks entries by weighted random choice,
 * removing each one before passing it to an AdShowHandler, until a handler succeeds or no entry
 * can be picked. The nested enums map short string keys to ad actions and ad sub-types;
 * VideoWrapper compares its sub_type against these keys.
 */
package com.talbeto.common.manager.vo;

import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Pos implements Serializable {
    private static final String TAG = "Pos";

    private String name;
    private String param;
    private boolean report_show;                         //当前广告是否需要上报事件服务器
    private boolean report_click;                        //当前广告是否需要上报事件服务器
    private boolean report_finish;                       //当前广告是否需要上报事件服务器

    /**
     * doAdShow continues only when a random value from 1 to 100 is at most this value.
     */
    private int show_rate;                                  //广告出现比率 0-100

    /**
     * Read and shrunk by doAdShow, so its contents change as ads are tried.
     */
    private ArrayList<AdParams> adconfig;                   //广告参数列表

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public boolean isReport_show() {
        return report_show;
    }

    public void setReport_show(boolean report_show) {
        this.report_show = report_show;
    }

    public boolean isReport_finish() {
        return report_finish;
    }

    public void setReport_finish(boolean report_finish) {
        this.report_finish = report_finish;
    }

    public ArrayList<AdParams> getAdconfig() {
        return adconfig;
    }

    public void setAdconfig(ArrayList<AdParams> adconfig) {
        this.adconfig = adconfig;
    }

    public boolean isReport_click() {
        return report_click;
    }

    public void setReport_click(boolean report_click) {
        this.report_click = report_click;
    }

    public int getShow_rate() {
        return show_rate;
    }

    public void setShow_rate(int show_rate) {
        this.show_rate = show_rate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Each entry picked from adconfig is removed for good, whether or not it showed. Later calls
     * on this Pos only see the remaining entries. Returns true on the first handler success, and
     * false if the gate fails, the list is empty, every entry fails, or only weights of zero are
     * left.
     */
    public boolean doAdShow(AdShowHandler handler) {
        Logger.trace(TAG, "doAdShow begin");

        //判断概率是否可以进行
        int rand = CommonUtils.randomInt(1, 100);
        if (rand > this.show_rate) {
            Logger.trace(TAG, "no adparam, false");
            return false;
        }

        // A null list and an empty list both end the call with false, without calling the handler.
        if (this.adconfig == null || this.adconfig.size() == 0) {
            Logger.trace(TAG, "no adparam, false");
            return false;
        }

        Logger.trace(TAG, "doAdShow, adparam size:" + this.adconfig.size());

        // With positive weights, each round removes exactly one entry, so the loop ends once the
        // list is drained. Entries of weight zero are never drawn, so the loop ends when only they
        // are left.
        while (this.adconfig.size() > 0) {
            //计算所有权重之和
            int total = 0;
            for (AdParams param : this.adconfig) {
                total += param.getWeight();
            }
            if (total == 0) {
                break;
            }

            // rnd falls within the sum of weights, so the cumulative walk below reaches it at the
            // entry whose weight range holds it.
            int rnd = CommonUtils.randomInt(1, total);

            //确定如何执行
            total = 0;
            // Example: weights [3, 5, 2] give a total of 10. With rnd 7, the running sums are 3
            // (below 7), then 8 (at least 7), so the second entry is taken; each entry's chance is
            // its weight divided by the total.
            for (int i = 0; i < this.adconfig.size(); i++) {
                AdParams param = this.adconfig.get(i);
                total += param.getWeight();
                if (total >= rnd) {
                    // Removed before the handler runs, so an entry that fails to show cannot be
                    // drawn again in the next round.
                    this.adconfig.remove(i);
                    boolean ret = handler.show(this, param);
                    if (ret) {
                        Logger.trace(TAG, "doAdShow, true");
                        return true;
                    }
                    else {
                        // Leaves the scan so the while loop can recompute the total over the
                        // smaller list and draw again.
                        break;
                    }
                }
            }
        }

        Logger.trace(TAG, "doAdShow false");
        return false;
    }

    //广告行为
    public enum AdAction {
        Show("S", "广告展现"),
        Click("C", "广告点击"),
        Finish("F", "广告展现完毕"),
        Close("W", "广告关闭");

        private String key;
        private String name;

        AdAction(String key, String name) {
            this.key = key;
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Filled once, when the enum class is loaded, with each constant's key at that time;
         * fromKey looks keys up here.
         */
        static Map<String, AdAction> allTypes = new HashMap<>();
        static {
            AdAction[] types = AdAction.values();
            for (AdAction type : types) {
                allTypes.put(type.getKey(), type);
            }
        }

        /**
         * Returns null both for a null key and for a key that matches no constant.
         */
        public static AdAction fromKey(String key) {
            if (key == null)
                return null;

            return allTypes.get(key);
        }
    }

    //广告子类型
    public enum AdSubType {
        /**
         * The first string is the key matched by fromKey and compared with sub_type values; the
         * second is a display name.
         */
        TopOn_Info("N_INFO", "TopOn-信息流"),
        TopOn_Banner("N_BANNER", "TopOn-Banner"),
        TopOn_Splash("N_SPLASH", "TopOn-开屏"),
        TopOn_Inspire("N_INSPIRE", "TopOn-激励视频"),
        TopOn_FullVideo("N_FULLVIDEO", "TopOn-全屏视频"),

        CSJMsdk_Splash("E_SPLASH", "Msdk-开屏"),
        CSJMsdk_Inspire("E_INSPIRE", "Msdk-激励视频"),
        CSJMsdk_FullVideo("E_FULLVIDEO", "Msdk-全屏视频");

        private String key;
        private String name;

        AdSubType(String key, String name) {
            this.key = key;
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Built once at class load, like AdAction.allTypes, mapping each key to its constant.
         */
        static Map<String, AdSubType> allTypes = new HashMap<>();
        static {
            AdSubType[] types = AdSubType.values();
            for (AdSubType type : types) {
                allTypes.put(type.getKey(), type);
            }
        }

        public static AdSubType fromKey(String key) {
            if (key == null)
                return null;

            return allTypes.get(key);
        }
    }

    /**
     * show returns true when the given AdParams entry was shown; doAdShow stops at the first true
     * and tries another entry on false.
     */
    public interface AdShowHandler {
        boolean show(Pos pos, AdParams param);
    }
}
