/*
 * Stores string caches as files named by a key inside an app-specific external folder. Writes run
 * on a new thread. Reads are either synchronous or go through an AsyncTask that hands the text to
 * a listener. Every path is FILE_DIR plus "/" plus the key, so the key is used as the file name as
 * it stands.
 */
package com.belnenia.util;

import android.os.AsyncTask;

import com.belnenia.GApp;

import java.io.File;

/**
 * cache保存工具类
 */

public class CacheFileUtil {

    private static final String DIR_NAME = "StringCache";//文件夹名字
    /**
     * Resolved once, when the class first loads, so GApp must already have its instance by then.
     */
    private static final String FILE_DIR =  GApp.instance().getExternalFilesDir(DIR_NAME).getAbsolutePath();
    public interface CacheListener {
        public void onGetCache(String data);
    }

    /**
     * Returns at once while the write runs on its own thread, so a getCacheSync made straight
     * after may read the older content.
     */
    public static void saveCache(final String cacheKey, final String string) {
        new Thread(){
            @Override
            public void run() {
                FileUtil.saveFile(FILE_DIR + "/" + cacheKey, string);
            }
        }.start();
    }

    public static void deleteCache(String cacheKey) {
        FileUtil.deleteFolderOrFile(FILE_DIR + "/" + cacheKey);
    }

    /**
     * Does nothing when listener is null, since no task is started.
     */
    public static void getCache(String cacheKey, CacheListener listener) {
        if(listener != null){
            new GetCacheTask(cacheKey, listener).execute();
        }
    }

    public static String getCacheSync(String cacheKey) {
        String fileContent = FileUtil.readFile(FILE_DIR + "/" + cacheKey);
        return fileContent;
    }


    private static class GetCacheTask extends AsyncTask<String, Integer, String> {
        String cacheKey = null;
        CacheListener listener = null;

        public GetCacheTask(String cacheKey, CacheListener listener) {
            this.cacheKey = cacheKey;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Returns null when no file exists for the key, and that null is what the listener
         * receives.
         */
        protected String doInBackground(String... params) {
            File file = new File(FILE_DIR + "/" + cacheKey);
            if (file.exists()) {
                return FileUtil.readFile(file.getAbsolutePath());
            }
            return null;
        }

        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * Runs on the main thread after doInBackground and passes its result on unchanged.
         */
        protected void onPostExecute(String data) {
            listener.onGetCache(data);
        }

        @Override
        protected void onCancelled() {
        }
    }
}
