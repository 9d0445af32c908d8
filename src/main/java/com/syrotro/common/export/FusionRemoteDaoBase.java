package com.syrotro.common.export;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syrotro.common.exception.UnauthorizedException;
import com.syrotro.common.oauth2.OAuth2Handler;
import com.syrotro.common.oauth2.OAuth2ResponseData;
import com.syrotro.common.sync.pojo.FtTable;
import com.syrotro.common.sync.pojo.FtTableList;
import com.syrotro.common.utils.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * FusionRemoteDaoBase
 *
 */
public class FusionRemoteDaoBase {
    private static final String TAG = FusionRemoteDaoBase.class.getSimpleName();
    protected static enum Operate {
        CREATE_TABLE, SELECT_ROW, UPDATE_ROW, INSERT_ROW, INSERT_ROWS, DELETE_ROW, IMPORT_ROWS, LIST_TABLE, DELETE_TABLE
    }

    private static final String DEFAULT_BASE_URL = "https://www.googleapis.com/fusiontables/v1";
    private static final String DEFAULT_IMPORT_BASE_URL = "https://www.googleapis.com/upload/fusiontables/v1";
    /** Settings keys that point the service elsewhere; they default to the URLs above. */
    public static final String PREF_KEY_BASE_URL = "pref_key_ft_base_url";
    public static final String PREF_KEY_IMPORT_BASE_URL = "pref_key_ft_import_base_url";
    private final String BASE_URL;
    private final String IMPORT_BASE_URL;

    public static final String  SCOPE = "https://www.googleapis.com/auth/fusiontables";
    /**
     * The "oauth2:" prefix turns the scope into a token type that requests an OAuth2 token for
     * that scope.
     */
    public static final String  AUTH_TOKEN_TYPE = "oauth2:" + SCOPE;
    /**
     * SimpleDateFormat keeps internal state, so these shared static instances must not be used
     * from several threads at once.
     */
    public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
    public static final SimpleDateFormat SDF_DATETIME_FULL = new SimpleDateFormat("yyyyMMddHHmmssSSS");

    protected Context mContext;

    protected String mGoogleAccount;
    protected String mAccessToken;
    protected HashMap<String, String> mTableMap = new HashMap<String, String> ();

    public FusionRemoteDaoBase(Context context) {
        mContext = context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        BASE_URL = prefs.getString(PREF_KEY_BASE_URL, DEFAULT_BASE_URL);
        IMPORT_BASE_URL = prefs.getString(PREF_KEY_IMPORT_BASE_URL, DEFAULT_IMPORT_BASE_URL);
    }

    /**
     * create a table
     *
     * @param accessToken access token
     * @param table target table
     * @return tableId
     * @throws UnauthorizedException authentication exception
     * @throws IOException connection exception
     */
    protected String  createTable(String accessToken, FtTable table) throws UnauthorizedException, IOException {
        // The encoded table is the JSON body; only the id is taken from the decoded response.
        String param = table.encode();

        String res = sendRequestV1Base(accessToken, Operate.CREATE_TABLE, param);

        FtTable resTable = FtTable.decode(res);

        return resTable.getTableId();
    }

    /**
     * load table ids from remote tables
     *
     * @param accessToken access token
     * @param maxResults max result size
     * @param nextToken the next token
     * @throws UnauthorizedException authentication exception
     * @throws IOException connection exception
     */
    protected void loadTableIdsFromRemoteNext(String accessToken, int maxResults, String nextToken) throws UnauthorizedException, IOException {
        String strMaxResult = String.valueOf(maxResults);
        // nextToken becomes the pageToken parameter. getUri calls length() on it, so pass "" for
        // the first page, never null.
        String res = sendRequestV1Base(accessToken, Operate.LIST_TABLE, null, strMaxResult, nextToken);

        FtTableList tableList = FtTableList.decode(res);

        for (int i = 0; i < tableList.getItems().size(); i++) {
            FtTable table = tableList.getItems().get(i);

            // Only tables whose name starts with "STSYN_" are remembered. Keys are table names, so
            // a later table with the same name replaces the earlier id.
            if (table.getName().startsWith("STSYN_")) {
                mTableMap.put(table.getName(), table.getTableId());
            }
        }

        String retNextToken = tableList.getNextPageToken();
        // Recurses once per result page until the server sends no next page token, so the call
        // depth equals the number of pages.
        if (retNextToken != null) {
            loadTableIdsFromRemoteNext(accessToken, maxResults, retNextToken);
        }
    }

    /**
     * send request to a server on Google Server
     *
     * @param accessToken a access token
     * @param operate the operation
     * @param body the body text
     * @param params extra info
     * @return response body
     * @throws IOException if failed to retrieve data
     * @throws UnauthorizedException if failed to authorize.
     */
    protected String sendRequestV1Base(String accessToken, Operate operate,
                                       String body, String... params) throws IOException, UnauthorizedException {

        try {
            Map<String, String> headers = getHeaders(operate, accessToken);
            FtRequestHandler.Method method = getMethod(operate);
            String uri = getUri(operate, accessToken, params);
            Log.d("DietCommon", "operate " + operate);
            try {
                // Every request waits 100 ms first, whatever the operation. An interrupt is
                // logged, and the request still goes out.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.w("DietCommon", e.getMessage(), e);
            }
            return FtRequestHandler.sendHttpRequest(uri, method, body, headers);
        } catch (UnauthorizedException e) {
            Log.w("DietCommon", "UnauthorizedException. retry...");
            throw e;
        }
    }

    /**
     * get http headers
     *
     * @param operate operation
     * @param accessToken a access token
     * @return header
     */
    private Map<String, String> getHeaders(Operate operate, String accessToken) {
        Map<String, String> headers = new HashMap<String, String> ();
        // importing and inserting rows need special content-types
        if (operate == Operate.IMPORT_ROWS) {
            headers.put("Content-Type", "application/octet-stream");
        } else if (operate == Operate.INSERT_ROWS) {
            headers.put("Content-Type", "application/x-www-form-urlencoded");
        } else {
            headers.put("Content-Type", "application/json");
        }
        return headers;
    }

    /**
     * get method
     *
     * @param operate operation
     * @return method
     */
    private FtRequestHandler.Method getMethod(Operate operate) {
        FtRequestHandler.Method method;
        // Every row operation, including SELECT_ROW, is sent as POST; the SQL travels in the URL.
        switch(operate) {
        case CREATE_TABLE:
        case SELECT_ROW:
        case UPDATE_ROW:
        case INSERT_ROW:
        case INSERT_ROWS:
        case DELETE_ROW:
        case IMPORT_ROWS:
            method = FtRequestHandler.Method.POST;
            break;
        case LIST_TABLE:
            method = FtRequestHandler.Method.GET;
            break;
        case DELETE_TABLE:
            method = FtRequestHandler.Method.DELETE;
            break;
        default:
            method = FtRequestHandler.Method.GET;
            break;
        }
        return method;
    }

    /**
     * get uri
     *
     * @param operate operation
     * @param accessToken a access token
     * @param params extra info
     * @return url to get
     */
    protected String getUri(Operate operate, String accessToken, String... params)
        throws UnsupportedEncodingException {
        String uri;

        switch (operate) {
        case CREATE_TABLE:
            uri = String.format("%s/tables?access_token=%s", BASE_URL, accessToken);
            break;
        case SELECT_ROW:
        case UPDATE_ROW:
        case INSERT_ROW:
        case DELETE_ROW:
            // params[0] is the SQL statement, URL-encoded as UTF-8 into the sql parameter.
            uri = String.format("%s/query?access_token=%s&sql=%s", BASE_URL, accessToken, URLEncoder.encode(params[0], "UTF-8"));
            break;
        case INSERT_ROWS:
            uri = String.format("%s/query?access_token=%s", BASE_URL, accessToken, URLEncoder.encode(params[0], "UTF-8"));
            break;
        case IMPORT_ROWS:
            // params[0] is the table id and goes into the path without encoding.
            uri = String.format("%s/tables/%s/import?access_token=%s&encoding=UTF-8", IMPORT_BASE_URL, params[0], accessToken);
            break;
        case LIST_TABLE:
            String maxResults = params[0];
            String pageToken = params[1];
            // An empty page token means the first page, so pageToken is left out of the URL.
            if (pageToken.length() == 0) {
                uri = String.format("%s/tables?access_token=%s&maxResults=%s", BASE_URL, accessToken, maxResults);
            } else {
                uri = String.format("%s/tables?access_token=%s&maxResults=%s&pageToken=%s", BASE_URL, accessToken, maxResults, pageToken);
            }
            break;
        case DELETE_TABLE:
            // params[0] is the id of the table to delete.
            uri = String.format("%s/tables/%s?access_token=%s", BASE_URL, params[0], accessToken);
            break;
        default:
            throw new IllegalArgumentException("invalid operate: " + operate);
        }

        return uri;
    }

    /**
     * refresh access token by REST API
     *
     * @param clientId for Google App
     * @param clientSecret client secret
     * @param refreshToken to be refreshed
     * @return new token
     */
    protected String refreshToken(String clientId, String clientSecret, String refreshToken) {
        OAuth2ResponseData resp = OAuth2Handler.sendRequest(clientId, clientSecret, "refresh_token", null, refreshToken);
        return resp.getAccessToken();
    }

    /**
     * refresh Token by AccountAuth
     *
     * @param googleAccount the account
     * @param accessToken the old token
     * @return new token
     * @throws AuthenticatorException when failed to authorize google account.
     * @throws IOException when failed to connect to google service.
     * @throws OperationCanceledException when exception occurred.
     */
    protected String refreshTokenAm(String googleAccount, String accessToken) throws AuthenticatorException, IOException, OperationCanceledException  {
        AuthenticatorV5 auth = new AuthenticatorV5(mContext);
        auth.refreshToken(accessToken);
        return auth.blockingGetAuthToken(googleAccount, "", AUTH_TOKEN_TYPE);
    }

    /**
     * get map which is "fusion table name" vs "fusion table id"
     *
     * @return table map
     */
    public HashMap<String, String> getTableMap() {
        // Returns the live map, so changes made by the caller affect this object.
        return mTableMap;
    }

    /**
     * set map (which is "fusion table name" vs "fusion table id")
     *
     * @param tableMap target table map
     */
    public void setTableMap(HashMap<String, String> tableMap) {
        // Keeps the passed map itself; later changes to it through either reference are shared.
        this.mTableMap = tableMap;
    }
}
