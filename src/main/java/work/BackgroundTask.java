package work;

import app.ring.CachedRingLine;
import app.ring.CallEndReason;
import app.ring.NativeRingConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;

import us.dralemex.clarity_voice.IncomingCallForegroundService;

/**
 * Variant 4 is the ringtone prefetch, on the service's background thread: it asks the status URL
 * for the call's state and line, and applies the answer on the main looper while the call is
 * still the active one. No answer, an error status or bad JSON changes nothing.
 */
public final class BackgroundTask implements Runnable {

    public final IncomingCallForegroundService service;
    public final NativeRingConfig config;
    public final String callId;
    // Selects which work this task does.
    public final int variant;

    public BackgroundTask(final IncomingCallForegroundService service, final NativeRingConfig config, final String callId, final int variant) {
        this.service = service;
        this.config = config;
        this.callId = callId;
        this.variant = variant;
    }

    @Override
    public final void run() {
        final JSONObject status;
        try {
            final String separator = this.config.statusUrl.contains("?") ? "&" : "?";
            final HttpURLConnection connection = (HttpURLConnection) new URL(this.config.statusUrl + separator + "call_id=" + URLEncoder.encode(this.callId, "UTF-8")).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("Authorization", this.config.authorization);
            try {
                if (connection.getResponseCode() / 100 != 2) {
                    return;
                }
                final ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream input = connection.getInputStream()) {
                    input.transferTo(body);
                }
                status = new JSONObject(body.toString(StandardCharsets.UTF_8.name()));
            } finally {
                connection.disconnect();
            }
        } catch (Exception exception) {
            return;
        }
        this.service.mainHandler.post(() -> apply(status));
    }

    public final void apply(final JSONObject status) {
        if (!this.callId.equals(this.service.controller.activeCallId)) {
            return;
        }

        // A state other than ringing ends the call as a companion would.
        if (!"ringing".equals(status.optString("state", "ringing"))) {
            this.service.endCall(this.callId, CallEndReason.CALL_CANCELLED);
            return;
        }

        final List lines = this.service.controller.lines;

        if (!status.has("called_line_id") || lines == null) {
            return;
        }

        final long lineId = status.optLong("called_line_id");

        for (final Object line : lines) {
            if (((CachedRingLine) line).id == lineId) {
                this.service.controller.applyRingChoice(this.callId, ((CachedRingLine) line).choice);
                return;
            }
        }
    }
}
