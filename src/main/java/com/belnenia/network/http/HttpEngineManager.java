/*
 * Keeps a static list of running WTHttpEngine tasks so they can be looked up and cancelled by id.
 * createHttpEngine registers an engine and starts it on the thread pool, and removeWhenEnd drops
 * it again. cancelAll cancels every listed engine and destroys the shared HTTP client.
 */
package com.belnenia.network.http;

import com.belnenia.network.http.core.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HttpEngineManager {

    private final static List<WTHttpEngine> engineList = new ArrayList<>(0);

    private HttpEngineManager() {
    }

    public static void cancelAll() {
        Iterator<WTHttpEngine> iterator = engineList.iterator();

        WTHttpEngine hEng;
        while (iterator.hasNext()) {
            hEng = iterator.next();
            // cancel(true) lets running tasks be interrupted. The list is cleared after the loop,
            // not during it, so the iterator stays valid.
            hEng.cancel(Boolean.TRUE);
        }
        WTHttpEngine.destoryHC();
        engineList.clear();
    }

    /**
     * 获取HttpEngine
     */
    public static WTHttpEngine getHttpEng(int id) {
        Iterator<WTHttpEngine> iterator = engineList.iterator();
        WTHttpEngine engine = null;
        while (iterator.hasNext()) {
            engine = iterator.next();
            // Returns the first engine with a matching id, or null.
            if (engine.mId == id) {
                return engine;
            }
        }
        return null;
    }

    /**
     * 根据id取消HttpEngine
     */
    public static boolean cancelById(int id, boolean mayInterruptIfRunning) {
        WTHttpEngine engine = getHttpEng(id);
        boolean flag = false;
        if (engine != null) {
            // The engine leaves the list before it is aborted, so a second cancel with the same id
            // finds nothing and returns false.
            removeWhenEnd(engine);
            // 取消HttpRequest
            engine.abortHttpRequest();
            flag = engine.cancel(mayInterruptIfRunning);
        } else {
            flag = false;
        }
        return flag;
    }

    protected static void removeWhenEnd(int id) {
        Iterator<WTHttpEngine> iterator = engineList.iterator();
        WTHttpEngine eng;
        while (iterator.hasNext()) {
            eng = iterator.next();
            if (eng.mId == id) {
                iterator.remove();
                break;
            }
        }
    }

    protected static void removeWhenEnd(WTHttpEngine httpEng) {
        synchronized (engineList) {
            if (engineList.contains(httpEng)) {
                engineList.remove(httpEng);
            }
        }
    }

    public static int createHttpEngine(OutPacket outPacket, Inpacket inPacket,
            int taskId) {
        WTHttpEngine engine = new WTHttpEngine(inPacket, taskId);
        synchronized (engineList) {
            engineList.add(engine);
        }
        // The engine is registered before it starts, so it can be found by id as soon as it runs.
        engine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, outPacket);
        return engine.getId();
    }

    /**
     * 在调用线程中同步运行，不加入engineList
     */
    public static void createHttpEngineRunSameThread(OutPacket outPacket, Inpacket inPacket,
            int taskId) {
        // Runs doInBackground and onPostExecute on the caller's thread; the engine is never
        // listed, so cancelById cannot reach it.
        WTHttpEngine engine = new WTHttpEngine(inPacket, taskId);
        Object o = engine.doInBackground(outPacket);
        engine.onPostExecute(o);
    }

    public static void contius(int id, int mediaType) {
    }

    @Override
    protected void finalize() throws Throwable {
        if (engineList.size() > 0) {
            engineList.clear();
        }
        super.finalize();
    }
}
