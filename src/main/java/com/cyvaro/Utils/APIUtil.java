/*
 * Sends authenticated HTTP requests for document attachments, previews and signatures through the
 * async-http library and hands each outcome to an AsyncResponse callback. Every method builds a
 * fresh AsyncHttpClient with two headers, portalID read from the GlobalData singleton and the
 * caller's token, then issues a GET, a multipart POST or a JSON POST. Both the success and failure
 * handlers wrap the status code, headers and raw body in an AsyncHttpClientResponse and pass it to
 * processFinish, so callers tell success from failure by the status code rather than by which
 * handler ran. Each method returns at once and the result arrives later through the callback.
 */
package com.cyvaro.Utils;

import android.content.Context;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyvaro.Attachment;
import com.cyvaro.GlobalData.GlobalData;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class APIUtil {
    // upload the file to server
    public static void uploadAttachment(final Context context, String url, String token, Attachment attachment, ReadableMap payload, final AsyncResponse asyncResponse) {
        AsyncHttpClient client = new AsyncHttpClient();
        // setTimeout takes milliseconds, so 40000 gives the request 40 seconds; every method here
        // uses the same value.
        client.setTimeout(40000);
        client.addHeader("portalID", GlobalData.getInstance().getPortalID());
        client.addHeader("token", token);

        // Add parameters
        RequestParams params = new RequestParams();
        // Only the stream is stored here; it is read when the request body is written, which
        // happens after this method returns.
        params.put("file", attachment.getInputStream(), attachment.getFileName());
        // A null payload sends only the file part.
        if (payload != null) {
            ReadableMapKeySetIterator iterator = payload.keySetIterator();
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                ReadableType type = payload.getType(key);
                // Nested arrays become Object[] and nested maps become HashMap through ArrayUtil
                // and MapUtil. Every number is read as a double, so a JS 5 is passed as Double
                // 5.0.
                switch (type) {
                    case Array:
                        params.put(key, ArrayUtil.toArray(payload.getArray(key)));
                        break;
                    case Boolean:
                        params.put(key, payload.getBoolean(key));
                        break;
                    case Map:
                        params.put(key, MapUtil.toMap(payload.getMap(key)));
                        break;
                    case Null:
                        // A key whose value is null is still sent, as an empty field, rather than
                        // dropped.
                        params.put(key, "");
                        break;
                    case Number:
                        params.put(key, payload.getDouble(key));
                        break;
                    case String:
                        params.put(key, payload.getString(key));
                        break;
                }
            }
        }

        client.post(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                asyncResponse.processFinish(new AsyncHttpClientResponse(statusCode, headers, responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                // A failed upload reaches the callback first and then opens a dialog on context,
                // so context must still be able to show a dialog when the reply arrives.
                asyncResponse.processFinish(new AsyncHttpClientResponse(statusCode, headers, responseBody));
                // Inform the user about the errors
                AppUtil.showAlertDialog(context, "Upload document fail");
            }
        });
    }

    /**
     * Fetches url with a GET and no query parameters; unlike the upload, a failure only reaches
     * the callback and shows no dialog.
     */
    public static void getAttachment(Context context, String url, String token, final AsyncResponse asyncResponse) {
        // Create HTTP client object
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(40000);
        client.addHeader("portalID", GlobalData.getInstance().getPortalID());
        client.addHeader("token", token);
        client.get(context, url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                asyncResponse.processFinish(new AsyncHttpClientResponse(statusCode, headers, responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                asyncResponse.processFinish(new AsyncHttpClientResponse(statusCode, headers, responseBody));
            }
        });
    }
    /**
     * Posts payload as a JSON body instead of form fields, so its values follow the rules of
     * MapUtil.toJSONObject rather than the form conversion used by the upload.
     */
    public static void getAttachmentWithJSONRequest(Context context, String url, String token, ReadableMap payload, final AsyncResponse asyncResponse) {
        // Create HTTP client object
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(40000);
        client.addHeader("portalID", GlobalData.getInstance().getPortalID());
        client.addHeader("token", token);

        // If building the JSON body throws, asyncResponse gets status 0, as for a failed connection.
        try {
            // Parameters
            JSONObject params = MapUtil.toJSONObject(payload);
            // StringEntity holds only the JSON text; the "application/json" content type is
            // supplied separately in the post call.
            StringEntity se = new StringEntity(params.toString());
            // Call the API
            client.post(context, url, se, "application/json", new AsyncHttpResponseHandler() {
                // Handle response
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    asyncResponse.processFinish(new AsyncHttpClientResponse(statusCode, headers, responseBody));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                    asyncResponse.processFinish(new AsyncHttpClientResponse(statusCode, headers, responseBody));
                }
            });
        }
        catch (Exception error) {
            asyncResponse.processFinish(new AsyncHttpClientResponse(0, null, null));
        }
    }

    /**
     * Same request shape as getAttachment: an authenticated GET whose result, success or failure,
     * goes only to the callback.
     */
    public static void getPreviewText(Context context, String url, String token, final AsyncResponse asyncResponse) {
        // Create HTTP client object
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(40000);
        client.addHeader("portalID", GlobalData.getInstance().getPortalID());
        client.addHeader("token", token);

        client.get(context, url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                asyncResponse.processFinish(new AsyncHttpClientResponse(statusCode, headers, responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                asyncResponse.processFinish(new AsyncHttpClientResponse(statusCode, headers, responseBody));
            }
        });
    }

    /**
     * Posts a signature record as form fields. docid, signedIP, signedName, remark and signedDate
     * are always sent, while the witness block is optional.
     */
    public static void signPreview(final Context context, String url, String token, long docid, String signedIP, String signedName, String remark, String signedDate, String witnessFirst, String witnessLast, String witnessEmail, String witnessPhone, final AsyncResponse asyncResponse) {
        // Create HTTP client object
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(40000);
        client.addHeader("portalID", GlobalData.getInstance().getPortalID());
        client.addHeader("token", token);

        // Add parameters
        RequestParams params = new RequestParams();
        params.put("docid", docid);
        params.put("signedIP", signedIP);
        params.put("signedName", signedName);
        params.put("remark", remark);
        params.put("signedDate", signedDate);
        // Witness fields are sent only as a full set: all four must be non-null and non-empty, and
        // then dtype 3 is added too. For example, with witnessPhone empty, none of wit_first,
        // wit_last, wit_email, wit_phone or dtype is sent.
        if (witnessFirst != null && !witnessFirst.isEmpty() && witnessLast != null && !witnessLast.isEmpty() && witnessEmail != null && !witnessEmail.isEmpty() && witnessPhone != null && !witnessPhone.isEmpty()) {
            params.put("wit_first", witnessFirst);
            params.put("wit_last", witnessLast);
            params.put("wit_email", witnessEmail);
            params.put("wit_phone", witnessPhone);
            params.put("dtype", 3);
        }

        // Call the API
        client.post(context, url, params,  new AsyncHttpResponseHandler() {
            // Handle response
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                asyncResponse.processFinish(new AsyncHttpClientResponse(statusCode, headers, responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                // As with uploads, a failed signing call both reaches the callback and shows the
                // same "Upload document fail" dialog.
                asyncResponse.processFinish(new AsyncHttpClientResponse(statusCode, headers, responseBody));
                // Inform the user about the errors
                AppUtil.showAlertDialog(context, "Upload document fail");
            }
        });
    }
}
