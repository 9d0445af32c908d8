/*
 * Decodes one page of the remote table list. Each entry of items becomes an FtTable through
 * FtTable.fromJson, and nextPageToken is kept so the next page can be requested. A malformed page,
 * or any entry that lacks a name or tableId, raises IOException.
 */
package com.syrotro.common.sync.pojo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the remote table list.
 */
public class FtTableList {
    private final List<FtTable> items = new ArrayList<FtTable>();
    private String nextPageToken;

    public static FtTableList decode(String json) throws IOException {
        try {
            JSONObject jsonList = new JSONObject(json);
            FtTableList list = new FtTableList();
            // The service leaves "items" out when there is no table, and "nextPageToken" on the
            // last page.
            JSONArray jsonItems = jsonList.optJSONArray("items");
            for (int i = 0; jsonItems != null && i < jsonItems.length(); i++) {
                list.items.add(FtTable.fromJson(jsonItems.getJSONObject(i)));
            }
            // isNull is true both when the key is missing and when its value is JSON null, so
            // nextPageToken stays null on the last page.
            if (!jsonList.isNull("nextPageToken")) {
                list.nextPageToken = jsonList.getString("nextPageToken");
            }
            return list;
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }

    public List<FtTable> getItems() {
        return items;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }
}
