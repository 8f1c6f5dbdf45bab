/*
 * Runs one HTTP request on an AsyncTask background thread and reports the outcome as a broadcast
 * limited to the app's own package. The broadcast action is the one given to the constructor. Its
 * extras httpResponse, httpResponseStatus, networkFailure and requestTag are the ones
 * NetworkReceiver reads. Each task gets its own DefaultHttpClient, which is shut down after the
 * request, so a task serves a single request.
 */
package me.dalnoro.http;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import me.dalnoro.R;

public final class HttpRequestTask extends AsyncTask<HttpUriRequest, Void, HttpResponse> {
    private String action;
    private String requestTag;
    private AbstractHttpClient httpClient;
    private Context context;

    @Override
    protected final HttpResponse doInBackground(HttpUriRequest... params) {
        // Only the first request passed to execute is sent.
        return this.executeRequest(params);
    }

    @Override
    protected final void onPostExecute(HttpResponse result) {
        BasicResponseHandler responseHandler = new BasicResponseHandler();

        Intent broadcastIntent = new Intent(this.action);
        // setPackage keeps the broadcast inside this app's package.
        broadcastIntent.setPackage(this.context.getPackageName());

        try {
            // A null result means executeRequest caught an exception; the broadcast then carries
            // networkFailure and no status.
            if (result != null) {
                HttpEntity entity = result.getEntity();
                // The body was buffered in doInBackground, so this reads it from memory.
                String res = entity == null ? null : EntityUtils.toString(entity);

                broadcastIntent.putExtra("httpResponse", res);
                broadcastIntent.putExtra("httpResponseStatus", result.getStatusLine().getStatusCode());
            }
            else {
                broadcastIntent.putExtra("networkFailure", true);
            }
        } catch (IOException e) {
            // If reading the body fails, the status extra has not been added yet, so the receiver
            // sees status 0 with networkFailure true.
            e.printStackTrace();
            broadcastIntent.putExtra("networkFailure", true);
        }

        if (requestTag != null)
            broadcastIntent.putExtra("requestTag", requestTag);

        this.context.sendBroadcast(broadcastIntent);
    }

    public HttpRequestTask(Context context, String action, UsernamePasswordCredentials credentials) {
        this.context = context;
        this.action = action;
        this.httpClient = new DefaultHttpClient();

        if (credentials != null) {
            // The credentials are offered only to the app's own server, at its host and port.
            Uri server = Uri.parse(context.getString(R.string.api_base_url));
            // A base URL without an explicit port gives -1, which AuthScope treats as any port.
            httpClient.getCredentialsProvider().setCredentials(new AuthScope(server.getHost(), server.getPort()), credentials);
        }
    }

    private HttpResponse executeRequest(HttpUriRequest... params) {
        HttpResponse response = null;
        try {
            HttpResponse executed = this.httpClient.execute(params[0]);
            // The body is read here, off the main thread, so the connection can be shut down.
            if (executed.getEntity() != null)
                executed.setEntity(new BufferedHttpEntity(executed.getEntity()));
            response = executed;
        } catch (ClientProtocolException e) {
            // Protocol and I/O errors are printed and leave response null, which onPostExecute
            // reports as a network failure.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike; the buffered body stays readable after the
            // shutdown.
            this.httpClient.getConnectionManager().shutdown();
        }
        return response;
    }
}
