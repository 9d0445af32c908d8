package com.syrotro.bodyrecorder.export;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import com.syrotro.bodyrecorder.data.WeightData;
import com.syrotro.bodyrecorder.db.DietDataOperations;
import com.syrotro.bodyrecorder.db.dao.WeightAccessor;
import com.syrotro.bodyrecorder.settings.Define;
import com.syrotro.bodyrecorder.settings.GeneralSettings;
import com.syrotro.bodyrecorder.sync.ContentManager;
import com.syrotro.common.exception.UnauthorizedException;
import com.syrotro.common.export.FusionRemoteDaoBase;
import com.syrotro.common.sync.pojo.FtTable;
import com.syrotro.common.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The remote weight and preference tables of the signed-in Google account.
 * Weights: timestamp (text in SDF), weight. Preferences: pref_key, pref_value.
 */
public class FusionRemoteTrainingDao extends FusionRemoteDaoBase {
    private static final String TAG = FusionRemoteTrainingDao.class.getSimpleName();

    private static final String TABLE_WEIGHT = "STSYN_T_WEIGHT";
    private static final String TABLE_PREFERENCE = "STSYN_T_PREFERENCE";
    private static final int MAX_RESULTS = 25;

    private final GeneralSettings mSettings;

    public FusionRemoteTrainingDao(Context context) {
        super(context);
        mSettings = GeneralSettings.getInstance(context);
        mGoogleAccount = mSettings.getGoogleEmail();
        mAccessToken = mSettings.getGoogleOAuth2AccessToken();
    }

    /**
     * Finds or creates the remote tables, keeps their ids in the settings, then sends the local
     * records not yet connected, so that the following weight sync keeps them.
     */
    public void initialize() throws Exception {
        loadTableIdsFromRemoteNext(mAccessToken, MAX_RESULTS, "");

        FtTable weight = new FtTable(TABLE_WEIGHT);
        weight.addColumn("timestamp", "STRING");
        weight.addColumn("weight", "NUMBER");
        mSettings.setFtTableIdWeight(findOrCreateTable(weight));

        FtTable preference = new FtTable(TABLE_PREFERENCE);
        preference.addColumn("pref_key", "STRING");
        preference.addColumn("pref_value", "STRING");
        mSettings.setFtTableIdPreference(findOrCreateTable(preference));

        WeightAccessor weightAcc = new WeightAccessor(mContext);
        for (WeightData data : DietDataOperations.getWeightListUnConnected(mContext)) {
            // A record waiting for its delete is not sent. The others carry no _id, so the local
            // row is found by its time.
            if (data.isDeleted() == 0) {
                ContentManager.updateRemoteWeightData(mContext, weightAcc.getSingleRecord(data.getDate()).getId());
            }
        }
    }

    private String findOrCreateTable(FtTable table) throws UnauthorizedException, IOException {
        String tableId = mTableMap.get(table.getName());
        if (tableId == null) {
            tableId = createTable(mAccessToken, table);
        }
        return tableId;
    }

    /**
     * @return the remote weights keyed by their time in ms
     */
    public HashMap<Long, WeightData> selectWeightDataMap() throws UnauthorizedException, IOException {
        HashMap<Long, WeightData> map = new HashMap<Long, WeightData>();
        for (String[] row : query(Operate.SELECT_ROW, "SELECT ROWID, timestamp, weight FROM " + mSettings.getFtTableIdWeight())) {
            WeightData data = toWeightData(row);
            map.put(data.getDate().getTime(), data);
        }
        return map;
    }

    /**
     * @return the remote weight, or null when the remote has no such row
     */
    public WeightData selectWeightData(int rowId) throws UnauthorizedException, IOException {
        List<String[]> rows = query(Operate.SELECT_ROW, "SELECT ROWID, timestamp, weight FROM "
            + mSettings.getFtTableIdWeight() + " WHERE ROWID = '" + rowId + "'");
        return rows.isEmpty() ? null : toWeightData(rows.get(0));
    }

    /**
     * @return the remote row id
     */
    public int insertWeightData(WeightData data) throws UnauthorizedException, IOException {
        List<String[]> rows = query(Operate.INSERT_ROW, "INSERT INTO " + mSettings.getFtTableIdWeight()
            + " (timestamp, weight) VALUES (" + quote(SDF.format(data.getDate())) + ", " + data.getWeight() + ")");
        return Integer.parseInt(rows.get(0)[0]);
    }

    public void updateWeightData(WeightData data) throws UnauthorizedException, IOException {
        query(Operate.UPDATE_ROW, "UPDATE " + mSettings.getFtTableIdWeight() + " SET weight = " + data.getWeight()
            + " WHERE ROWID = '" + data.getRowId() + "'");
    }

    /**
     * @return the rows affected
     */
    public int deleteWeightData(int rowId) throws UnauthorizedException, IOException {
        List<String[]> rows = query(Operate.DELETE_ROW, "DELETE FROM " + mSettings.getFtTableIdWeight()
            + " WHERE ROWID = '" + rowId + "'");
        return Integer.parseInt(rows.get(0)[0]);
    }

    /**
     * Inserts the pair, or updates the value when the key is there.
     */
    public void updatePreference(String key, String value) throws UnauthorizedException, IOException {
        String table = mSettings.getFtTableIdPreference();
        List<String[]> rows = query(Operate.SELECT_ROW, "SELECT ROWID FROM " + table + " WHERE pref_key = " + quote(key));
        if (rows.isEmpty()) {
            query(Operate.INSERT_ROW, "INSERT INTO " + table + " (pref_key, pref_value) VALUES (" + quote(key) + ", " + quote(value) + ")");
        } else {
            query(Operate.UPDATE_ROW, "UPDATE " + table + " SET pref_value = " + quote(value) + " WHERE ROWID = '" + rows.get(0)[0] + "'");
        }
    }

    /**
     * @return the remote preference pairs
     */
    public HashMap<String, String> selectPreferenceMap() throws UnauthorizedException, IOException {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String[] row : query(Operate.SELECT_ROW, "SELECT pref_key, pref_value FROM " + mSettings.getFtTableIdPreference())) {
            map.put(row[0], row[1]);
        }
        return map;
    }

    /**
     * Every request goes out with the current token. On a 401 the token is renewed once and
     * stored in the settings, and the request is sent once more.
     */
    @Override
    protected String sendRequestV1Base(String accessToken, Operate operate, String body, String... params)
        throws IOException, UnauthorizedException {
        try {
            return super.sendRequestV1Base(mAccessToken, operate, body, params);
        } catch (UnauthorizedException e) {
            mAccessToken = renewAccessToken();
            mSettings.setGoogleOAuth2AccessToken(mAccessToken);
            return super.sendRequestV1Base(mAccessToken, operate, body, params);
        }
    }

    private String renewAccessToken() throws IOException {
        if (!UIUtils.isIcsOrLater()) {
            return refreshToken(Define.GOOGLE_OAUTH2_CLIENT_ID, Define.GOOGLE_OAUTH2_CLIENT_SECRET,
                mSettings.getGoogleOAuth2RefreshToken());
        }
        try {
            return refreshTokenAm(mGoogleAccount, mAccessToken);
        } catch (AuthenticatorException e) {
            throw new IOException(e);
        } catch (OperationCanceledException e) {
            throw new IOException(e);
        }
    }

    /**
     * @return the rows of the sql response, each value as text
     */
    private List<String[]> query(Operate operate, String sql) throws UnauthorizedException, IOException {
        String res = sendRequestV1Base(mAccessToken, operate, null, sql);
        List<String[]> rows = new ArrayList<String[]>();
        try {
            // The service leaves "rows" out when nothing matches.
            JSONArray jsonRows = new JSONObject(res).optJSONArray("rows");
            for (int i = 0; jsonRows != null && i < jsonRows.length(); i++) {
                JSONArray jsonRow = jsonRows.getJSONArray(i);
                String[] row = new String[jsonRow.length()];
                for (int j = 0; j < row.length; j++) {
                    row[j] = jsonRow.getString(j);
                }
                rows.add(row);
            }
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
        return rows;
    }

    /**
     * @param row ROWID, timestamp, weight
     */
    private static WeightData toWeightData(String[] row) throws IOException {
        try {
            return new WeightData(SDF.parse(row[1]), Float.parseFloat(row[2]), 1, Integer.parseInt(row[0]), 0);
        } catch (ParseException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * A text literal of the service's SQL: in single quotes, a quote or backslash escaped by a
     * backslash.
     */
    private static String quote(String value) {
        return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }
}
