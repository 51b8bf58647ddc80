package com.talbeto.common.web;

import com.talbeto.common.AppApplication;
import com.talbeto.common.service.WebUpdateService;
import com.talbeto.common.utils.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves the web view's requests from the newest downloaded web version, <root>/.webver<ver>,
 * by URL path.
 */
public class FakeWebServer {
    private static final String TAG = "FakeWebServer";
    private static final String WEBVER_PREFIX = ".webver";

    /**
     * URL path ("/index.html") to the file that answers it.
     */
    private static volatile Map<String, File> file_dict = new HashMap<>();

    public static void tryScanFile() {
        String root = AppApplication.getRootDir();
        String ver = WebUpdateService.getMaxSdVer(root);
        Map<String, File> dict = new HashMap<>();
        if (!ver.isEmpty()) {
            index(new File(root, WEBVER_PREFIX + ver), "", dict);
        }
        file_dict = dict;
        Logger.trace(TAG, "scanned web version [" + ver + "], files:" + dict.size());
    }

    private static void index(File dir, String path, Map<String, File> dict) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String filePath = path + "/" + file.getName();
            if (file.isDirectory()) {
                index(file, filePath, dict);
            } else {
                dict.put(filePath, file);
            }
        }
    }

    /**
     * The file for a URL path, or null when the web version has none.
     */
    public static File getFile(String path) {
        return path == null ? null : file_dict.get(path);
    }
}
