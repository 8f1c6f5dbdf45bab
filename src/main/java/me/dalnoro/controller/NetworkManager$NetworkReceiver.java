package me.dalnoro.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.UUID;

/**
 * Receives exactly one response broadcast for its id, dispatches it to the callback, then
 * unregisters itself.
 */
public class NetworkManager$NetworkReceiver extends BroadcastReceiver {
	private BaseCallback callback;
	private boolean trackingActivity;
	private boolean done;
	private Context context;
    private static boolean assertionsDisabled = !NetworkManager.class.desiredAssertionStatus();
	private PowerManager.WakeLock wakeLock;

    private String receiverId;

    /**
     * The byte parameter only selects the tracked constructor; its value is unused.
     */
    public NetworkManager$NetworkReceiver(Context context, BaseCallback callback, byte blah) {
        initialize(context, callback, true);
    }

    public NetworkManager$NetworkReceiver(Context context, BaseCallback callback) {
        initialize(context, callback, false);
    }

    private void initialize(Context context, BaseCallback callback, boolean trackingActivity) {
        if (!assertionsDisabled && context == null) {
            throw new AssertionError();
        }

        this.context = context;
        this.trackingActivity = trackingActivity;
        if (callback == null) {
            // A null callback becomes a default BaseCallback, so dispatch never checks for null.
            this.callback = new BaseCallback();
        }
        else {
            this.callback = callback;
        }
        // A random UUID is the intent action, so each response reaches only this receiver.
        receiverId = UUID.randomUUID().toString();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The wake lock is created here but never acquired in this class.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, NetworkManager.class.getName());
    }

    public final String getReceiverId() {
        return receiverId;
    }

    @Override
    public void onReceive(Context receiverContext, Intent responseIntent) {
        synchronized (this) {
            if (trackingActivity) {
                // Decrements before the done check, so a repeated delivery would decrement twice.
                NetworkManager.decrementActivity();
            }

            if (!done) {
                int responseCode = responseIntent.getIntExtra("httpResponseStatus", 0);
                String response = responseIntent.getStringExtra("httpResponse");
                boolean networkFailure = responseIntent.getBooleanExtra("networkFailure", false);

                this.callback.isFinished();

                // Status 300 itself, and codes below 200 without a network failure, call no
                // outcome handler, but onComplete still runs.
                if (responseCode >= 200 && responseCode < 300) {
                    this.callback.onSuccess(receiverContext, response);
                }
                else if (responseCode > 300) {
                    this.callback.onError(receiverContext, responseCode, response);
                }
                else if (networkFailure) {
                    this.callback.showNetworkFailure(receiverContext);
                }
                this.callback.onComplete();
                unregister();
            }
        }
    }

	private void unregister() {
		synchronized (this) {
			if (!done) {
				context.unregisterReceiver(this);
				done = true;
			}
		}
	}

    /**
     * Unregisters if the receiver is collected without ever getting a response.
     */
    @Override
    public void finalize() {
        unregister();
    }
}
