/*
 * Sends one HTTP request with the Apache HttpClient and returns the response body as a string.
 * sendHttpRequest builds a POST, GET or DELETE request from the Method enum, copies the headers
 * and runs it through a response handler that accepts only 200 and 204. Any other status raises a
 * ClientProtocolException whose message is the status code, and a 401 is turned into
 * UnauthorizedException. Each call makes its own client with 60-second timeouts and shuts it down
 * afterwards, so calls share no state.
 */
package com.syrotro.common.export;

import com.syrotro.common.exception.UnauthorizedException;
import com.syrotro.common.utils.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 *
 * FtRequestHandler
 *
 */
public class FtRequestHandler {
    private static final String TAG = FtRequestHandler.class.getSimpleName();

    private final FtRequestHandler self = this;

    /**
     * sendHttpRequest (use Apache)
     *
     * @param uri uri
     * @param method method
     * @param body body
     * @param headers headers
     * @return result
     * @throws UnauthorizedException authentication exception
     * @throws IOException connection exception
     */
    public static String sendHttpRequest(String uri,
                                         Method method,
                                         String body,
                                         Map<String, String> headers) throws UnauthorizedException, IOException {

        HttpUriRequest request;
        // 60000 ms gives 60 seconds for reading from the socket and 60 seconds for connecting.
        DefaultHttpClient client = getNewHttpClient(60000, 60000);
        String ret = null;

        try {
            if (method == Method.POST) {
                HttpPost httpPost = new HttpPost(uri);

                // A null body sends a POST with no entity; otherwise the body is encoded as UTF-8.
                if (body != null) {
                    HttpEntity requestBody = new StringEntity(body, "UTF-8");
                    httpPost.setEntity(requestBody);
                }
                request = httpPost;
            } else if (method == Method.GET) {
                request = new HttpGet(uri);
            } else if (method == Method.DELETE) {
                // The body argument is used only for POST.
                request = new HttpDeleteWithBody(uri);
            } else {
                // A null method also ends here, because every comparison fails. The finally block
                // still shuts the client down.
                throw new IllegalArgumentException("Does not support the method " + method);
            }

            // With null headers, no extra headers are set.
            if (headers != null) {
                setHeaders(headers, request);
            }

            ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
                    @Override
                    public String handleResponse(final HttpResponse response)
                        throws ClientProtocolException, IOException {
                        int status = response.getStatusLine().getStatusCode();
                        // A 204 answer carries no entity, so its body is null.
                        String resBody = (response.getEntity() == null) ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
                        String result = null;

                        switch (status) {
                        case HttpStatus.SC_OK:
                        case HttpStatus.SC_NO_CONTENT:
                            result = resBody;
                            break;
                        default:
                            // The body of a failed response is logged before the status is thrown.
                            Log.e("DietCommon", "body " + resBody);
                            // The message is just the status number, for example "404", which the
                            // catch below compares against.
                            throw new ClientProtocolException(String.valueOf(status));
                        }
                        return result;
                    }
                };

            // execute returns the handler's result; for 204 this is null.
            ret = client.execute(request, responseHandler);
        } catch (ClientProtocolException e) {
            // Compares the message with the status code set by the handler above. A 401 becomes
            // UnauthorizedException; every other status, and the client's own errors, are rethrown
            // unchanged.
            if (String.valueOf(HttpStatus.SC_UNAUTHORIZED).equals(e.getMessage())) {
                throw new UnauthorizedException("");
            } else {
                throw e;
            }
        } finally {
            // Runs on success and on failure, so the connections of this one-off client are always
            // released.
            client.getConnectionManager().shutdown();
        }

        // Null when the response had no entity.
        return ret;
    }

    /**
     * @param soTimeout
     *        http socket time out time
     * @param conTimeout
     *        http connection time out time
     * @return The Default HTTP Client.
     */
    private static DefaultHttpClient getNewHttpClient(int soTimeout, int conTimeout) {
        DefaultHttpClient client = null;
        try {
            HttpParams params = getHttpConnectionParams(soTimeout, conTimeout);
            client = new DefaultHttpClient(params);
        } catch (Exception e) {
            // If building the timeout parameters fails, a default client without these timeouts is
            // used.
            client = new DefaultHttpClient();
        }
        return client;
    }

    private static void setHeaders(Map<String, String> headers, HttpUriRequest request) {
        Set<String> keys = headers.keySet();
        for (Iterator<String> i = keys.iterator(); i.hasNext();) {
            String header = i.next();
            // setHeader replaces any earlier value of the same name, so each header name is sent
            // once.
            request.setHeader(header, headers.get(header));
        }
    }

    private static HttpParams getHttpConnectionParams(int soTimeout, int conTimeout) {
        HttpParams httpParams = new BasicHttpParams();
        // The socket timeout limits the wait for data on an open connection, and the connection
        // timeout limits connecting.
        HttpConnectionParams.setSoTimeout (httpParams, soTimeout);
        HttpConnectionParams.setConnectionTimeout(httpParams, conTimeout);
        return httpParams;
    }

    /**
     * The verbs sendHttpRequest can build; any other value is rejected there.
     */
    public static enum Method {
        GET, POST, DELETE
    }
}
