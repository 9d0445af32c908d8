/*
 * Keeps all tables in one in-memory SQLite connection, where ft_tables records each table's id,
 * name and column JSON; handle parses the query string, checks the token and dispatches to
 * createTable, listTables or query, and any exception turns into a 400 JSON error.
 */
package com.syrotro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A small working replacement of the Google Fusion Tables v1 REST service (which no longer exists), for tests
 * and local runs. It serves only the calls the app makes, on 127.0.0.1 at an ephemeral port:
 * POST /tables (create a table from its JSON), GET /tables?maxResults&amp;pageToken (list, paged by
 * nextPageToken) and POST /query?sql= (SELECT, INSERT, UPDATE, DELETE). Each table is a table of an
 * in-memory SQLite database, whose own ROWID serves as the Fusion ROWID. A request whose access_token is not
 * one of the accepted tokens gets 401. JSON goes through org.json from the test class path.
 */
public class FusionTablesServer {
    private final HttpServer mServer;
    private final Connection mDb;
    private final Set<String> mTokens;

    private FusionTablesServer(String... acceptedTokens) throws IOException, SQLException {
        mTokens = new HashSet<String>(Arrays.asList(acceptedTokens));
        mDb = DriverManager.getConnection("jdbc:sqlite::memory:");
        sql("CREATE TABLE ft_tables (table_id TEXT, name TEXT, columns TEXT)");
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/fusiontables/v1/", this::handle);
        mServer.start();
    }

    public static FusionTablesServer start(String... acceptedTokens) throws IOException, SQLException {
        return new FusionTablesServer(acceptedTokens);
    }

    /** The value for the app's base-URL setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/fusiontables/v1";
    }

    public void stop() throws SQLException {
        mServer.stop(0);
        mDb.close();
    }

    /**
     * Creates a table as POST /tables does.
     *
     * @param columns column names and Fusion types (STRING, NUMBER), in turn
     * @return the table id, which is also its SQLite name
     */
    public synchronized String createTable(String name, String... columns) throws SQLException {
        String tableId = "ft" + UUID.randomUUID().toString().replace("-", "");
        StringBuilder defs = new StringBuilder();
        JSONArray jsonColumns = new JSONArray();
        for (int i = 0; i < columns.length; i += 2) {
            defs.append(i == 0 ? "" : ", ").append('"').append(columns[i]).append("\" ")
                .append("NUMBER".equals(columns[i + 1]) ? "REAL" : "TEXT");
            jsonColumns.put(new JSONObject(Map.of("columnId", i / 2, "name", columns[i], "type", columns[i + 1])));
        }
        sql("CREATE TABLE " + tableId + " (" + defs + ")");
        try (PreparedStatement st = mDb.prepareStatement("INSERT INTO ft_tables VALUES (?, ?, ?)")) {
            st.setString(1, tableId);
            st.setString(2, name);
            st.setString(3, jsonColumns.toString());
            st.executeUpdate();
        }
        return tableId;
    }

    /**
     * Runs one SQLite statement (for tests that seed or read remote rows).
     *
     * @return the rows of a SELECT, [[rowid]] of an INSERT, [[affected rows]] of other changes
     */
    public List<String[]> sql(String sql) throws SQLException {
        List<String[]> result = execute(sql);
        return result.subList(1, result.size());
    }

    /** Runs one statement; the first entry holds the column names. */
    private synchronized List<String[]> execute(String sql) throws SQLException {
        List<String[]> result = new ArrayList<String[]>();
        try (Statement st = mDb.createStatement()) {
            if (st.execute(sql)) {
                ResultSet rs = st.getResultSet();
                String[] columns = new String[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < columns.length; i++) {
                    columns[i] = rs.getMetaData().getColumnLabel(i + 1).toLowerCase(Locale.ROOT);
                }
                result.add(columns);
                while (rs.next()) {
                    String[] row = new String[columns.length];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getString(i + 1);
                    }
                    result.add(row);
                }
            } else if (sql.trim().toUpperCase(Locale.ROOT).startsWith("INSERT")) {
                result.add(new String[] {"rowid"});
                try (ResultSet rs = st.executeQuery("SELECT last_insert_rowid()")) {
                    result.add(new String[] {rs.getString(1)});
                }
            } else {
                result.add(new String[] {"affected_rows"});
                result.add(new String[] {String.valueOf(st.getUpdateCount())});
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject res;
        try {
            Map<String, String> params = new HashMap<String, String>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : (query == null ? "" : query).split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String path = exchange.getRequestURI().getPath().substring("/fusiontables/v1".length());
            String method = exchange.getRequestMethod();
            // Only the access_token query parameter is read, unlike the Fusion Tables service,
            // which like other Google APIs also takes the token from an Authorization Bearer
            // header; a request with only the header gets 401 here.
            if (!mTokens.contains(params.get("access_token"))) {
                status = 401;
                res = error(401, "Invalid Credentials");
            } else if (path.equals("/tables") && method.equals("POST")) {
                res = createTable(new JSONObject(read(exchange.getRequestBody())));
            } else if (path.equals("/tables") && method.equals("GET")) {
                res = listTables(Integer.parseInt(params.get("maxResults")), params.get("pageToken"));
            } else if (path.equals("/query") && method.equals("POST")) {
                res = query(params.get("sql"));
            } else {
                status = 404;
                res = error(404, "Not Found");
            }
        } catch (Exception e) {
            status = 400;
            res = error(400, String.valueOf(e.getMessage()));
        }
        byte[] out = res.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject createTable(JSONObject body) throws Exception {
        JSONArray columns = body.getJSONArray("columns");
        String[] pairs = new String[columns.length() * 2];
        for (int i = 0; i < columns.length(); i++) {
            pairs[2 * i] = columns.getJSONObject(i).getString("name");
            pairs[2 * i + 1] = columns.getJSONObject(i).getString("type");
        }
        String tableId = createTable(body.getString("name"), pairs);
        return table(sql("SELECT table_id, name, columns FROM ft_tables WHERE table_id = '" + tableId + "'").get(0));
    }

    private JSONObject listTables(int maxResults, String pageToken) throws Exception {
        int offset = pageToken == null ? 0 : Integer.parseInt(pageToken);
        List<String[]> rows = sql("SELECT table_id, name, columns FROM ft_tables ORDER BY ROWID LIMIT "
            + (maxResults + 1) + " OFFSET " + offset);
        JSONObject res = new JSONObject().put("kind", "fusiontables#tableList");
        for (int i = 0; i < rows.size() && i < maxResults; i++) {
            res.append("items", table(rows.get(i)));
        }
        if (rows.size() > maxResults) {
            res.put("nextPageToken", String.valueOf(offset + maxResults));
        }
        return res;
    }

    private static JSONObject table(String[] row) throws Exception {
        return new JSONObject().put("kind", "fusiontables#table").put("tableId", row[0]).put("name", row[1])
            .put("columns", new JSONArray(row[2])).put("isExportable", true);
    }

    private JSONObject query(String fusionSql) throws Exception {
        String verb = fusionSql.trim().split("\\s+")[0].toUpperCase(Locale.ROOT);
        // The Fusion Tables service also accepted SHOW TABLES, DESCRIBE and CREATE VIEW
        // statements; here they all fail with a 400 error.
        if (!Arrays.asList("SELECT", "INSERT", "UPDATE", "DELETE").contains(verb)) {
            throw new SQLException("unsupported statement: " + verb);
        }
        List<String[]> result = execute(toSqlite(fusionSql));
        JSONObject res = new JSONObject().put("kind", "fusiontables#sqlresponse")
            .put("columns", new JSONArray(Arrays.asList(result.get(0))));
        for (String[] row : result.subList(1, result.size())) {
            res.append("rows", new JSONArray(Arrays.asList(row)));
        }
        return res;
    }

    /** Fusion Tables escapes a quote inside a text literal as \' and a backslash as \\; SQLite doubles the quote. */
    private static String toSqlite(String sql) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\\' && i + 1 < sql.length()) {
                c = sql.charAt(++i);
                if (c == '\'') {
                    sb.append('\'');
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
