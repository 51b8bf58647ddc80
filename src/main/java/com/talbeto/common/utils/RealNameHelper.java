/*
 * Decides age-related play limits from the shared RedLimitHelper.redLimitResult and the stored
 * real-name record. shouldRealAuth and shouldBeLimited both return false unless person_check is
 * true; the first asks for verification when no record is stored, the second reads the birth date
 * from the record's code and limits non-adults. isPlayTime works out whether now falls in an
 * allowed window and how many seconds of it remain.
 */
package com.talbeto.common.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.apis.entity.RealName;
import com.talbeto.common.apis.entity.RedLimitResult;
import com.talbeto.common.config.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RealNameHelper {
    private static final String TAG = RealNameHelper.class.getSimpleName();

    /**
     * True only when person_check is TRUE and AppConfig holds no real-name string.
     */
    public static boolean shouldRealAuth() {
        RedLimitResult redLimitResult = RedLimitHelper.redLimitResult;
        if (redLimitResult == null || redLimitResult.getPerson_check() == null || !redLimitResult.getPerson_check()) {
            return false;
        }
        String realName = AppConfig.getRealName();
        if (TextUtils.isEmpty(realName)) {
            return true;
        }
        return false;
    }

    /**
     * Any parse error, null code or code shorter than 14 characters throws inside the try and
     * yields false.
     */
    public static boolean shouldBeLimited() {
        RedLimitResult redLimitResult = RedLimitHelper.redLimitResult;
        if (redLimitResult == null || redLimitResult.getPerson_check() == null || !redLimitResult.getPerson_check()) {
            return false;
        }
        String realName = AppConfig.getRealName();
        if (TextUtils.isEmpty(realName)) {
            return false;
        }
        try {
            RealName realNameObj = JSONObject.parseObject(realName, RealName.class);
            if (!isAdult(realNameObj.getCode())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //根据身份证号中的出生日期判断是否已满18岁
    private static boolean isAdult(String identityCard) {
        boolean adult = false;

        // Characters 6 to 13 are read as yyyy, MM and dd; comparing eight-digit zero-padded
        // yyyyMMdd strings matches date order, and on the eighteenth birthday compareTo returns 0,
        // which counts as adult.
        String year = identityCard.substring(6, 10);
        String month = identityCard.substring(10, 12);
        String day = identityCard.substring(12 , 14);

        String y = String.valueOf(Integer.parseInt(year) + 18);
        String date = String.format("%s%s%s", y, month, day);

        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        Date now = new Date();
        if (sf.format(now).compareTo(date) >= 0) {
            adult = true;
        }

        return adult;
    }

    //-1 不在游戏时间段 >= 0 当前可以游戏剩余时间
    public static int isPlayTime() {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());
            Calendar ca = Calendar.getInstance();
            ca.setTime(curDate);
            // DAY_OF_WEEK runs from Sunday (1) to Saturday (7), so indices 0, 5 and 6 make Sunday,
            // Friday and Saturday the default play days.
            int weekIndex = ca.get(Calendar.DAY_OF_WEEK) - 1;
            weekIndex = weekIndex < 0 ? 0 : weekIndex;
            boolean isPlayDay = false;
            if (weekIndex == 0 || weekIndex == 5 || weekIndex == 6) {
                isPlayDay = true;
            }
            String playDate = formatter.format(curDate);
            RedLimitResult redLimitResult = RedLimitHelper.redLimitResult;
            //指定假日
            if (null != redLimitResult && !TextUtils.isEmpty(redLimitResult.getHoliday())) {
                String todayKey = playDate.substring(0, 8);
                String[] holidayArray = redLimitResult.getHoliday().split(",");
                if (null != holidayArray && holidayArray.length > 0) {
                    for (String holiday : holidayArray) {
                        String[] tmpArray = holiday.split("-");
                        if (todayKey.equals(tmpArray[0])) {
                            isPlayDay = "1".equals(tmpArray[1]);
                            break;
                        }
                    }
                }
            }
            //限制时间段
            if (isPlayDay) {
                //取当前的时分秒
                String currentHhMm = playDate.substring(8);
                int currentHh = Integer.parseInt(currentHhMm.substring(0, 2));
                int currentMm = Integer.parseInt(currentHhMm.substring(2, 4));
                int currentSs = Integer.parseInt(currentHhMm.substring(4));
                //用于比较的时间
                if (!TextUtils.isEmpty(redLimitResult.getYoung_game_time())) {
                    String[] timestr = redLimitResult.getYoung_game_time().split(",");
                    for (String time : timestr) {
                        String[] timeArr = time.split("-");
                        //转换成分钟
                        int hourStart = Integer.parseInt(timeArr[0].substring(0, 2));
                        int minStart = Integer.parseInt(timeArr[0].substring(3));
                        int hourEnd = Integer.parseInt(timeArr[1].substring(0, 2));
                        int minEnd = Integer.parseInt(timeArr[1].substring(3));
                        int startMinutes = hourStart * 60 + minStart;
                        int endMinutes = hourEnd * 60 + minEnd;
                        int minCur = currentHh * 60 + currentMm;
                        if (minCur >= startMinutes && minCur < endMinutes) {
                            // Seconds left until the window ends, e.g. window 20:00-21:00 at
                            // 20:15:30 gives 75600 - 72000 - 900 - 30 = 2670.
                            return hourEnd * 3600 + minEnd * 60 - currentHh * 3600 - currentMm * 60 - currentSs;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "isPlayTime exception :" + e.toString());
        }
        // Reached when today is not a play day, no window holds the current minute, or parsing
        // throws.
        return -1;
    }
}
