/*
 * Keeps a local web bundle up to date in the background. onCreate starts one worker thread that
 * builds its own Looper and Handler, and every later step runs on that thread. Those steps are:
 * ask the server for its version list, queue the versions newer than the local one, download each
 * archive, then gunzip and untar it into a ".webver<ver>" directory. The uplist queue, whose head
 * is the item being installed, is shared across these steps along with two retry counters. Failed
 * queries retry every 5 seconds, and when there is nothing to update the next check comes 30
 * minutes later.
 */
package com.talbeto.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.apis.WebVerApi;
import com.talbeto.common.apis.entity.WebVerItem;
import com.talbeto.common.apis.entity.WebVerResult;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.CompressFileUtil;
import com.talbeto.common.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WebUpdateService extends Service {
    private static final String TAG = "WebUpdateService";
    private Context mContext;
    private String mSdPath;
    /**
     * Created on the worker thread in beginLoop but read by onDestroy on another thread, hence
     * volatile; it is null until beginLoop has run.
     */
    private volatile Handler mHandler;
    private volatile boolean running = false;
    /**
     * Counts server queries since the last reset; it is reset only when a check finds nothing to
     * update.
     */
    private volatile int retry_count = 0;
    /**
     * Download attempts for the current head item; it also sets the back-off delay in
     * handlePathDownloadResult and unCompress.
     */
    private volatile int down_count = 0;
    /**
     * Pending newer versions in server order; the head is removed only after it has been unpacked.
     */
    private volatile List<WebVerItem> uplist;
    public WebUpdateService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        try {
            mContext = this;
            mSdPath = AppApplication.getInstance().getRootDir();

            running = true;

            // beginLoop blocks in Looper.loop, so this thread lives until onDestroy quits the
            // looper; shutdown() only stops further submissions.
            ExecutorService singleThread = Executors.newSingleThreadExecutor();
            singleThread.submit(new Runnable() {
                @Override
                public void run() {
                    beginLoop();
                }
            });
            singleThread.shutdown();
        }catch (Exception ex){
            Logger.error( TAG, "onCreate:" + ex.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        running = false;
        if (mHandler != null) {
            // Quitting ends Looper.loop in beginLoop, so the worker thread exits and pending
            // delayed retries are dropped.
            mHandler.getLooper().quit();
        }

        super.onDestroy();
    }

    /**
     * Returns the suffix of the lexicographically greatest directory named ".webver…", or "" if
     * there is none or the listing fails. Because names compare as strings, ".webver1.9" sorts
     * after ".webver1.10", so "1.9" is returned.
     */
    public static String getMaxSdVer(String sdPath){
        String max = "";
        File dir = new File(sdPath);
        File[] files = dir.listFiles();
        if(files!=null && files.length>0)
        {
            List<String> sortedlist = new ArrayList<String>();
            for(File file : files)
            {
                //只收集以 .webver 开头的目录
                if(file.isDirectory())
                {
                    String name = file.getName();
                    if(name.startsWith(".webver")){
                        sortedlist.add(name);
                    }
                }
            }

            if(sortedlist.size() > 0){
                String[] arr = sortedlist.toArray(new String[sortedlist.size()]);
                Arrays.sort(arr);
                max = arr[arr.length-1].substring(".webver".length());
            }
        }

        return max;
    }

    private void beginLoop(){
        try{
            // prepare must run before the Handler is built, because the Handler binds to this
            // thread's Looper.
            Looper.prepare();

            mHandler = new Handler(Looper.myLooper());

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startFromGetServerWebVer();
                }
            },100);

            // Blocks here, running posted tasks until onDestroy quits the looper.
            Looper.loop();

        }catch (Exception ex){
            Logger.error( TAG, "beginLoopWebUpdate:" + ex.getMessage());
        }
    }

    private void startFromGetServerWebVer(){
        // The count rises before the limit check, so the 21st consecutive call returns without
        // posting anything and the check chain stops for good.
        retry_count++;

        Logger.error( TAG, "startFromGetServerWebVer, trycount:" + retry_count);

        if(retry_count > 20){
            return;
        }

        // Sends the app version name and the current local web version to the server.
        WebVerApi webVerApi = new WebVerApi(CommonUtils.getSoftwareVersionName(mContext), getLocalVer());
        webVerApi.sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult resp) {
                if(resp.getCode() == 200) {
                    Logger.error( TAG, "----------WebVerApi:succeed");

                    final WebVerResult webVerResult =  (WebVerResult)resp.getData();

                    // Results are posted back so that version handling runs on the worker thread.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            versionCompare(webVerResult);
                        }
                    },1);
                }else {
                    Logger.error( TAG, "----------WebVerApi:succeed with error");

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startFromGetServerWebVer();
                        }
                    },5000);
                }
            }

            @Override
            public void onError(Integer code, String message) {
                Logger.error( TAG, "----------WebVerApi:" + message);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startFromGetServerWebVer();
                    }
                },5000);
            }
        });
    }

    private String getLocalVer(){
        //web ver
        String vMax = "";
        String vName = "";

        // Starts from the configured version and replaces it with the installed directory version
        // only when that string compares greater. With config "1.2" and sd "1.3" the result is
        // "1.3"; with sd "" the result stays "1.2".
        vName = AppApplication.runtimeConfig.getWebver();
        Logger.error( TAG, "asset ver:" + vName);
        vMax = vName;

        vName = getMaxSdVer(mSdPath);
        Logger.error( TAG, "sd ver:" + vName);
        if(vName.compareTo(vMax) > 0){
            vMax = vName;
        }

        return vMax;
    }

    private void versionCompare( WebVerResult webVerResult){
        Logger.error( TAG, "versionCompare:" + (webVerResult==null?"empty":JSON.toJSONString(webVerResult)));

        // Rebuilt from scratch on each check, discarding any earlier queue.
        uplist = new ArrayList<WebVerItem>();

        if(webVerResult!=null && webVerResult.getList()!=null && webVerResult.getList().size()>0){
            String myVer = getLocalVer();

            for(WebVerItem item :  webVerResult.getList()){
                // Keeps only items whose version string is strictly greater than the local one.
                if(myVer.compareTo(item.getVer())<0){
                    uplist.add(item);
                }
            }
        }

        Logger.error( TAG, "uplist:" + (webVerResult==null?"empty":JSON.toJSONString(uplist)));

        if(uplist.size()>0){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    consumeUpList();
                }
            }, 1);
        }else {
            // Nothing to install: reset the query counter and check again after 1,800,000 ms,
            // which is 30 minutes.
            retry_count = 0;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startFromGetServerWebVer();
                }
            },1800000);
        }
    }
    private void consumeUpList(){
        if(uplist == null || uplist.size() == 0){
            Logger.error( TAG, "uplist empty, will check with server later");

            retry_count = 0;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startFromGetServerWebVer();
                }
            },1800000);

            return;
        }

        // The head is peeked, not removed, so a failed unpack retries the same item.
        final WebVerItem item = uplist.get(0);
        down_count = 0;
        getPatchFile(item);
    }

    private void getPatchFile(final WebVerItem item){
        down_count++;
        Logger.error( TAG, "getPatchFile, try count:" + down_count);

        // Each attempt writes to a fresh random file name under the root dir; auto-rename is off
        // so the file lands exactly at path for unCompress.
        final String path = AppApplication.getInstance().getRootDir()+"/"+ UUID.randomUUID();
        RequestParams params = new RequestParams(item.getUrl());
        params.setSaveFilePath(path);
        params.setAutoRename(false);

        Callback.ProgressCallback<File> progressCallback = new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                Logger.error(TAG,"下载成功:" + item.getUrl());
                // The download callback posts back so the result is handled on the worker thread.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handlePathDownloadResult(true, path, item);
                    }
                },1);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.error(TAG,"下载失败:" + ex.getMessage());

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handlePathDownloadResult(false, path, item);
                    }
                },1);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Logger.error(TAG,"取消下载");
            }

            @Override
            public void onFinished() {
                Logger.error(TAG,"结束下载");
            }

            @Override
            public void onWaiting() {
                Logger.error(TAG,"等待下载");
            }

            @Override
            public void onStarted() {
                Logger.error(TAG,"开始下载");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                Logger.error(TAG,"正在下载中......");
            }
        };

        Logger.error( TAG, "getPatchFile, call x download");
        x.http().get(params, progressCallback);
    }

    private void handlePathDownloadResult(boolean result, String path, final WebVerItem item){
        Logger.error( TAG, "handlePathDownloadResult, result:" + result);

        if(uplist==null ){
            return;
        }

        // Drops a result whose item no longer matches the queue head.
        if(uplist.size()<=0 || !uplist.get(0).getVer().equals(item.getVer())){
            return;
        }

        if(result){
            down_count = 0;

            Logger.error( TAG, "handlePathDownloadResult, will unCompress file:" + path);
            unCompress(path, item);
        }else {
            Logger.error( TAG, "handlePathDownloadResult, will retry download later");

            // The delay grows with each attempt and has no cap on tries: (down_count*10+10)
            // seconds, so 20 s after the first failure and 30 s after the second.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPatchFile(item);
                }
            },(down_count*10+10)*1000);
        }
    }

    private void unCompress(String path, WebVerItem item){
        // The archive is gunzipped to a temp .tar, untarred into a temp directory, and then
        // renamed to ".webver<ver>", which getMaxSdVer later finds.
        String tarPath = mSdPath +"/.tmp"+ System.currentTimeMillis() + ".tar";
        String tarDir = mSdPath +"/.tmp"+ System.currentTimeMillis() + "";
        String dstDir = mSdPath +"/.webver"+item.getVer();

        File fsrc = new File(path);
        File ftar = new File(tarPath);

        try (
                BufferedInputStream input = new BufferedInputStream(new FileInputStream(path));
                BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(tarPath))) {
            CompressFileUtil.gzipDecompression(input, output);
            // Closing explicitly flushes the .tar before tarDecompression reads it;
            // try-with-resources closes the streams again harmlessly.
            output.close();
            input.close();

            File tarDirPath = new File(tarDir);
            tarDirPath.mkdirs();

            CompressFileUtil.tarDecompression(tarPath, tarDir);
            // An existing version directory is left untouched rather than overwritten.
            if(new File(dstDir).exists()){
                Logger.error( TAG, "dest dir already exist:" + dstDir);
            }else {
                File df = new File(dstDir);
                if(!df.exists()){
                    tarDirPath.renameTo(df);
                }
            }

            fsrc.delete();
            ftar.delete();

            if(uplist!=null && uplist.size()>0){
                // Only a finished install dequeues the head, and consumeUpList then moves on to
                // the next item.
                uplist.remove(0);
            }

            consumeUpList();
        }catch (Exception ex){
            ex.printStackTrace();

            Logger.error( TAG, "uncompress file error:" + ex.getMessage());

            // down_count was reset to 0 after the download succeeded, so this waits 10 s;
            // consumeUpList then downloads the same head item again.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    consumeUpList();
                }
            },(down_count*10+10)*1000);
        }finally {
            try {
                // Removes the downloaded archive and the temp .tar whether or not unpacking
                // succeeded.
                fsrc.delete();
                ftar.delete();
            }catch (Exception ex){
                //best-effort cleanup
            }
        }
    }
}
