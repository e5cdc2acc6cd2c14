/*
 * Keeps a registry of background WorkerWebView instances keyed by generated ids, plus the input
 * field and the primary worker that other code reads. The single instance lives in the nested
 * holder. The methods turn JSON from callers into worker actions: createWorkers makes one worker
 * per config and applies it, setWorkers reapplies configs to existing ids, getWorkers reports each
 * worker's current URL, and removeWorkers destroys workers.
 */
package app.common;

import android.util.Log;
import android.widget.EditText;

import app.webview.WorkerWebView;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SearchHub
 */
public class SearchHub {
    /**
     * Entries are removed only after WorkerWebView.destroyWorker has run on them.
     */
    public HashMap<String, WorkerWebView> workers = new HashMap<>();
    public EditText searchInput;
    /**
     * Receives the status events of every worker; the WebViewClient built in
     * WorkerWebView.createWorker reads this field again on each page callback.
     */
    public WorkerWebView primaryWorker;

    /**
     * The instance is built when HubHolder is first touched, and the private constructor makes
     * this field the only way to get a hub.
     */
    public static class HubHolder {
        public static SearchHub hub = new SearchHub();
    }

    private SearchHub() {
    }

    /**
     * 获取后台proxy
     */
    public JSONObject getWorkers() {
        JSONObject obj = new JSONObject();
        try {
            for (String pid : workers.keySet()) {
                WorkerWebView workerWebView = workers.get(pid);
                if (null == workerWebView) {
                    continue;
                }
                // The result maps each id to that worker's get() object, so two workers give two
                // keys, each holding {"url": ...}; an error ends the loop and returns the entries
                // added so far.
                obj.put(pid, workerWebView.get());
            }
        } catch (Throwable e) {
            Log.e("SearchHub", "getWorkers error", e);
        }
        return obj;
    }

    /**
     * 新增后台proxy
     */
    public JSONObject createWorkers(JSONArray data) {
        // Null input returns null, while an empty array returns an empty object.
        if (null == data) {
            return null;
        }

        try {
            JSONObject obj = new JSONObject();
            for (int i = 0; i < data.length(); i++) {
                try {
                    // Each array element gets a fresh id, and a failure on one element is logged
                    // and skipped, so the result can hold fewer entries than the input.
                    String pid = CommonUtils.newUniqueId();
                    WorkerWebView workerWebView = WorkerWebView.createWorker(pid);
                    workers.put(pid, workerWebView);

                    // set() with a "url" key only starts loading, so the returned object echoes
                    // the config the caller sent, not the loaded state.
                    workerWebView.set(data.getJSONObject(i));
                    obj.put(pid, data.getJSONObject(i));
                } catch (Throwable e) {
                    Log.e("SearchHub", "createWorker error", e);
                }
            }
            return obj;
        } catch (Throwable e) {
            Log.e("SearchHub", "createWorkers error", e);
            return null;
        }
    }

    /**
     * 设置proxy相关信息
     */
    public void setWorkers(JSONObject data) {
        if (null == data) {
            return;
        }

        // Keys with no matching worker are ignored; a value that is not a JSON object throws, is
        // logged, and the loop goes on to the next key.
        Iterator<String> it = data.keys();
        while (it.hasNext()) {
            try {
                String pid = it.next();
                JSONObject config = data.getJSONObject(pid);
                WorkerWebView workerWebView = workers.get(pid);
                if (null != workerWebView) {
                    workerWebView.set(config);
                }
            } catch (Throwable e) {
                Log.e("SearchHub", "setWorkers error", e);
            }
        }
    }

    /**
     * 移除后台proxy，空数组时移除全部
     */
    public void removeWorkers(JSONArray ids) {
        if (null == ids) {
            return;
        }
        // An empty array removes everything: each worker is destroyed first, and the map is
        // cleared only after the loop so the values view is not changed during iteration.
        if (ids.length() == 0) {
            for (WorkerWebView workerWebView : this.workers.values()) {
                WorkerWebView.destroyWorker(workerWebView);
            }
            workers.clear();
        } else {
            for (int i = 0; i < ids.length(); i++) {
                // optString gives "" for a missing element, which matches no id, so unknown ids
                // are skipped without error.
                String pid = ids.optString(i);
                WorkerWebView workerWebView = workers.get(pid);
                if (workerWebView != null) {
                    WorkerWebView.destroyWorker(workerWebView);
                    workers.remove(pid);
                }
            }
        }
    }
}
