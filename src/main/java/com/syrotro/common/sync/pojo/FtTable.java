/*
 * Converts a remote table to and from JSON. encode writes the name, the columns in the order
 * addColumn added them, and isExportable set to true as a request body. decode and fromJson read
 * back only the name and tableId, so a decoded table has no columns. JSON errors become
 * IllegalArgumentException when encoding and IOException when decoding.
 */
package com.syrotro.common.sync.pojo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A remote table: the body of a create-table request, or a table the service answers with.
 */
public class FtTable {
    private String tableId;
    private String name;
    private final List<String[]> columns = new ArrayList<String[]>();

    public FtTable(String name) {
        this.name = name;
    }

    /**
     * @param type STRING, NUMBER, DATETIME or LOCATION
     */
    public void addColumn(String columnName, String type) {
        // Each column is a pair: index 0 holds the name and index 1 the type, as encode reads
        // them.
        columns.add(new String[] {columnName, type});
    }

    public String encode() {
        try {
            JSONArray jsonColumns = new JSONArray();
            for (String[] column : columns) {
                jsonColumns.put(new JSONObject().put("name", column[0]).put("type", column[1]));
            }
            return new JSONObject().put("name", name).put("columns", jsonColumns)
                .put("isExportable", true).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public static FtTable decode(String json) throws IOException {
        try {
            return fromJson(new JSONObject(json));
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }

    static FtTable fromJson(JSONObject json) throws JSONException {
        FtTable table = new FtTable(json.getString("name"));
        // getString throws JSONException when tableId is absent, so table JSON without an id fails
        // to decode.
        table.tableId = json.getString("tableId");
        return table;
    }

    public String getTableId() {
        return tableId;
    }

    public String getName() {
        return name;
    }
}
