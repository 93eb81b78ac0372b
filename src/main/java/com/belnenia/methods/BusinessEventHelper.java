/*
 * Collects page and trigger events in a local store and uploads them in batches. saveEventInfo
 * writes each event on a new background thread. reportData reads all stored events, packs them as
 * pipe-joined strings into one JSON object and sends it, using the last event's id as the request
 * token. When the upload succeeds, that token is passed to BusinessEventDB.deleteListByLastId. A
 * failed upload touches nothing, so the events remain for the next report.
 */
package com.belnenia.methods;

import com.belnenia.GApp;
import com.belnenia.data.BusinessEventDB;
import com.belnenia.entity.BusinessEventInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessEventHelper implements UICallBack {

    /**
     * 页面事件收集，统计，上报
     * */
    public static BusinessEventHelper in;

    public static BusinessEventHelper getInstance() {
        if (in == null) {
            in = new BusinessEventHelper();
        }
        return in;
    }

    /**
     * Returns at once and the write runs on its own thread, so an event saved just before
     * reportData may miss that batch.
     */
    public void saveEventInfo(final BusinessEventInfo eventInfo) {
        new Thread() {
            @Override
            public void run() {
                BusinessEventDB.saveEventInfo(eventInfo);
            }
        }.start();
    }

    /**
     * Type 0 events go to trigger_event and type 1 events go to page_event; each entry is one
     * string with its fields joined by '|'.
     */
    public void reportData() {
        try {
            ArrayList<BusinessEventInfo> eventList = BusinessEventDB.getEventList();
            if (eventList != null && eventList.size() > 0) {
                JSONArray triggerEventList = new JSONArray();
                JSONArray pageEventList = new JSONArray();
                for (BusinessEventInfo item : eventList) {
                    // 0: trigger event, 1: page event
                    if (item.getType() == 0) {
                        // A trigger entry has three parts, version|name|startTime.
                        triggerEventList.put(item.getVersion() + "|" + item.getEventName() + "|" + item.startTime);
                    } else if (item.getType() == 1) {
                        // A page entry has five parts,
                        // version|name|startTime|endTime|durationTime.
                        pageEventList.put(item.getVersion() + "|" + item.getEventName() + "|" + item.startTime + "|" + item.endTime + "|" + item.durationTime);
                    }
                }

                JSONObject eventJsonObj = new JSONObject();
                eventJsonObj.put("trigger_event", triggerEventList);
                eventJsonObj.put("page_event", pageEventList);

                // The last listed event's id marks the end of the batch and is cast to int so it
                // can travel as the token; events of other types are not sent but still lie within
                // that range.
                long lastId = eventList.get(eventList.size() - 1).id;
                String eventJsonStr = eventJsonObj.toString();

                if (!StringUtil.isEmptyString(eventJsonStr)) {
                    GApp.instance().getWtHttpManager().reportData(this, eventJsonStr, (int) lastId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    @Override
    public void onCacel(int token) {

    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // token is the lastId that reportData passed in, so the delete is bounded by the batch
        // that was just uploaded.
        BusinessEventDB.deleteListByLastId(token);
    }

    /**
     * Nothing is deleted on failure, so the next reportData sends the same events again along with
     * any newer ones.
     */
    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId,
                           int token) {
    }
}
