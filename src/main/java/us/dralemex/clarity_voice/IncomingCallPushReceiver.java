/*
 * Turns an incoming push broadcast into a start of IncomingCallForegroundService. A non-blank
 * metadata extra is treated as a full ring: its call_id is read and, when present, sent with the
 * raw metadata as INCOMING_RING_START. Without metadata, a push whose kind is "call" is repacked
 * into a companion JSON of known fields and sent as INCOMING_RING_COMPANION, together with a flag
 * saying whether it is still ringing. Any other push is ignored.
 */
package us.dralemex.clarity_voice;

import launch.ServiceStarter;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;

import calls.CallRegistry;

import kotlin.collections.CollectionsKt;

import java.util.List;

import org.json.JSONObject;

import kotlin.text.StringsKt;

public final class IncomingCallPushReceiver extends BroadcastReceiver {
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        try {
            Object value;

            final String metadata;
            String callId;

            BaseBundle extras;
            JSONObject companionJson;

            extras = intent.getExtras();

            // Extras are read with get and toString, so values of any type become strings; null or
            // blank metadata selects the companion branch.
            metadata = extras != null && (value = extras.get("metadata")) != null ? value.toString() : null;

            if (metadata == null || StringsKt.isBlank(metadata)) {
                extras = intent.getExtras();
                final String kind = extras != null && (value = extras.get("kind")) != null ? value.toString() : null;
                if ("call".equals(kind)) {
                    companionJson = new JSONObject();

                    // Only these keys are copied, each in string form, and missing keys are left
                    // out so the service's defaults apply to them.
                    final List<String> keys = CollectionsKt.listOf(new String[]{"kind", "state", "call_id", "called_line_id", "called_number", "called_label", "ringtone", "ring_timeout_seconds"});
                    for (final String key : keys) {
                        extras = intent.getExtras();
                        final String extraValue = extras != null && (value = extras.get(key)) != null ? value.toString() : null;
                        if (extraValue != null) companionJson.put(key, extraValue);
                    }
                    String stateValue = companionJson.optString("state", "ringing");
                    // A non-ringing push is marked ended in CallRegistry here, before the service
                    // handles it; a missing call_id marks "".
                    if (!"ringing".equals(stateValue)) {
                        String callIdForEnd = companionJson.optString("call_id", "");
                        CallRegistry.markEnded(context, callIdForEnd);
                    }
                    Intent serviceIntent = new Intent("us.dralemex.clarity_voice.INCOMING_RING_COMPANION")
                            .putExtra("companion", companionJson.toString());
                    stateValue = companionJson.optString("state", "ringing");
                    boolean ringing = "ringing".equals(stateValue);
                    ServiceStarter.start(context, serviceIntent, ringing);
                }
            } else {
                callId = "";

                try {
                    companionJson = new JSONObject(metadata);
                    callId = StringsKt.trim(companionJson.optString("call_id", "")).toString();
                } catch (Exception exception) {
                    // Malformed metadata leaves the call id empty
                }

                final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    notificationManager.canUseFullScreenIntent();
                }

                callId = StringsKt.trim(callId).toString();

                // Nothing is started without a call id, so a push with malformed or id-less
                // metadata is dropped.
                if (callId.length() != 0) {
                    Intent serviceIntent = new Intent("us.dralemex.clarity_voice.INCOMING_RING_START").putExtra("call_id", callId).putExtra("metadata", metadata);
                    ServiceStarter.start(context, serviceIntent, true);
                }
            }
        } catch (Throwable throwable) {
            // Any failure, checked or unchecked, leaves onReceive exactly as thrown.
            throw rethrow(throwable);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
