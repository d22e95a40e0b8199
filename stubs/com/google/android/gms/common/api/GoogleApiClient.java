/*
 * connect() always succeeds one main-looper turn later. The Builder ignores the failure listener,
 * whereas Play services reports failed connections to it.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for the Google API client: connect() signs the local player in and reports it on the
 * main looper, as the service would answer later. It never fails.
 */
public class GoogleApiClient {
    private static final String TAG = "GoogleApiClient";
    private final ConnectionCallbacks callbacks;
    private boolean connected;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private GoogleApiClient(ConnectionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void connect() {
        Log.i(TAG, "connect");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connected) {
                connected = true;
                Log.i(TAG, "connected");
                callbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        Log.i(TAG, "disconnect");
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final ConnectionCallbacks callbacks;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failureListener) {
            this.callbacks = callbacks;
        }

        public Builder addApi(Object api, Object options) {
            return this;
        }

        public Builder addScope(Object scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks);
        }
    }
}
