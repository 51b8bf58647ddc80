/*
 * Static helpers that convert dp to pixels and read display and window measurements. Width and
 * height come from the resource DisplayMetrics, while getDpi calls Display.getRealMetrics by
 * reflection to get the full physical height, and getBottomStatusHeight subtracts the content
 * child's height from that. getStatusHeight returns 0 in full-screen mode unless hasNotchInScreen
 * reports a notch; otherwise it reads the system status_bar_height dimension. hasNotchInScreen
 * picks a per-manufacturer check, each done by reflection, a system property or a feature flag.
 */
package com.talbeto.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.talbeto.common.AppApplication;

import java.lang.reflect.Method;

public class ScreenUtil {


    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel: at density 2.75,
     * 10 dp gives 27.5 + 0.5 = 28 px.
     */
    public static int dp2px(Context context, double dp){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5);
    }

    /**
     * Float counterpart of dp2px with the same half-up rounding.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获得屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        // Comes from the resources' metrics, which can be smaller than the physical screen; getDpi
        // reads the full real height instead.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 获得屏幕高度
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    //获得屏幕真实高度（包括底部虚拟导航栏）
    public static int getDpi(Context ctx){
        WindowManager wm = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        int y = 0;
        // Any reflection failure is printed and 0 is returned, so callers must treat 0 as an
        // unknown height.
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            y = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return y;
    }

    /**
     * 获得屏幕底部高度(真实高度-内容高度)
     */
    public static int getBottomStatusHeight(Context context,Activity activity) {
        // Difference between the full display height and the content child's height. Call it after
        // layout, because before that the child height is 0 and the whole display height comes
        // back.
        int totalHeight = getDpi(context);
        // 获取内容区的高度
        int contentHeight = getRootViewHeight(activity);
        return totalHeight - contentHeight;
    }

    //(状态栏高度+标题栏)高度
    public static int getTitleHeight(Activity activity){
        // Top offset of the content frame inside the window, which is the space taken above it; it
        // is 0 until the view has been laid out.
        return activity.getWindow().findViewById(android.R.id.content).getTop();
    }


    //获取statusBarHeight高度
    public static int getStatusHeight(Context context){

        // In full-screen mode the status bar takes no space. On a notched device it does, so the
        // code falls through to the real height.
        if(AppApplication.runtimeConfig.getFullScreen() && !hasNotchInScreen(context)){
            return 0;
        }

        // Stays -1 if the internal dimension lookup fails, so -1 signals failure, distinct from
        // the full-screen 0.
        int statusBarHeight = -1;
        try {
            // Reads the resource id of status_bar_height from the internal R$dimen class by
            // reflection, then resolves that id to pixels for this context.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(height);
        }catch (Exception e){
            e.printStackTrace();
        }
        return statusBarHeight;
    }


    //获取content布局高度(不包括态栏+标题栏+底部状态栏高度)
    public static int getRootViewHeight(Activity activity){
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        // The content frame must already have a child, and its height is 0 before layout.
        return rootView.getChildAt(0).getHeight();
    }


    public static boolean hasNotchInScreen(Context ctx){
        // An empty manufacturer, or one matching none of the four case-insensitive branches, is
        // treated as having no notch.
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer)) {
            return false;
        }

        if(manufacturer.equalsIgnoreCase("HUAWEI") || manufacturer.equalsIgnoreCase("HONOR")) // 华为
        {
            return hasNotchHw(ctx);
        }
        if(manufacturer.equalsIgnoreCase("xiaomi")) // 小米
        {
            return hasNotchXiaoMi();
        }
        if(manufacturer.equalsIgnoreCase("oppo")) // OPPO
        {
            return hasNotchOPPO(ctx);
        }

        if(manufacturer.equalsIgnoreCase("vivo")) // VIVO
        {
           return hasNotchVIVO();
        }

        return false;

    }

    /**
     * VIVO是否有刘海
     */
    private static boolean hasNotchVIVO() {
        try {
            Class ftFeature = Class.forName("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // Returns the reflective feature query's result; a missing class or method is printed
            // and treated as no notch.
            return (boolean) get.invoke(ftFeature, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * OPPO是否有刘海
     */
    private static boolean hasNotchOPPO(Context ctx) {
        // Only a system-feature flag check, so no class lookup can fail here.
        return ctx.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 小米是否有刘海
     */
    private static boolean hasNotchXiaoMi() {
        try {
            Class scl = Class.forName("android.os.SystemProperties");
            Method getInt = scl.getMethod("getInt",String.class, int.class);
            // The property defaults to 0 when absent, and only a value of 1 counts as a notch.
            return (int) getInt.invoke(scl, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 华为是否有刘海
     */
    private static boolean hasNotchHw(Context context) {
        try {
            // Loads the utility class through the app's class loader; any failure, including the
            // class being absent, silently yields false.
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(hwNotchSizeUtil);
        } catch (Exception e) {

        }
        return false;
    }

}
