/*
 * Handles the incoming-ring broadcasts. The cache action saves the lines JSON, the trimmed base
 * and status URLs and an encrypted authorization into a private preference file. The start,
 * companion and stop actions forward a copy of the intent to ServiceStarter. The clear action
 * wipes that file and then sends a stop-all intent, and actions not listed are ignored.
 */
package us.dralemex.clarity_voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;

import launch.ServiceStarter;
import kotlin.jvm.internal.Intrinsics;
import support.MultiRoleObject;
import kotlin.text.StringsKt;

public final class IncomingRingingCommandReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (action == null) {
      return;
    }

    switch (action) {
      case "us.dralemex.clarity_voice.INCOMING_RING_CACHE": {
        SharedPreferences preferences =
            context.getSharedPreferences("clarity_native_incoming_ring", Context.MODE_PRIVATE);
        String linesJson = intent.getStringExtra("lines_json");
        // Missing extras are stored as empty strings rather than skipped, so each cache broadcast
        // overwrites all three keys.
        if (linesJson == null) {
          linesJson = "";
        }
        String baseUrl = intent.getStringExtra("base_url");
        if (baseUrl == null) {
          baseUrl = "";
        }
        String statusUrl = intent.getStringExtra("status_url");
        if (statusUrl == null) {
          statusUrl = "";
        }
        String authorization = intent.getStringExtra("authorization");
        String encryptedAuthorization = null;
        if (authorization != null) {
          // A blank authorization is treated the same as a missing one, which leads to the stored
          // value being removed.
          String cleaned = StringsKt.isBlank(authorization) ? null : authorization;
          if (cleaned != null) {
            try {
              Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
              cipher.init(Cipher.ENCRYPT_MODE, MultiRoleObject.loadSecretKey());
              // No parameters are given at init, so the cipher generates a fresh IV for each
              // encryption, and that IV must be kept in order to decrypt.
              byte[] iv = cipher.getIV();
              byte[] encrypted = cipher.doFinal(cleaned.getBytes(StandardCharsets.UTF_8));
              // Stored form is the IV followed by the ciphertext.
              byte[] combined = Arrays.copyOf(iv, iv.length + encrypted.length);
              System.arraycopy(encrypted, 0, combined, iv.length, encrypted.length);
              // NO_WRAP keeps the Base64 text on a single line with no newlines.
              encryptedAuthorization = Base64.encodeToString(combined, Base64.NO_WRAP);
            } catch (Exception ignored) {
              // On failure the stored value is removed below.
            }
          }
        }
        SharedPreferences.Editor editor = preferences.edit()
            .putString("lines", linesJson)
            .putString("base_url", StringsKt.trim(baseUrl).toString())
            .putString("status_url", StringsKt.trim(statusUrl).toString());
        // Removing the key means an earlier token never survives a cache update that arrives
        // without a usable authorization.
        if (encryptedAuthorization == null) {
          editor.remove("authorization_encrypted");
        } else {
          editor.putString("authorization_encrypted", encryptedAuthorization);
        }
        editor.apply();
        break;
      }
      case "us.dralemex.clarity_voice.INCOMING_RING_START":
      case "us.dralemex.clarity_voice.INCOMING_RING_COMPANION":
      case "us.dralemex.clarity_voice.INCOMING_RING_STOP":
      case "us.dralemex.clarity_voice.INCOMING_RING_STOP_ALL": {
        // Copies the action and extras but clears the component that pointed at this receiver.
        Intent serviceIntent = new Intent(intent).setComponent(null);
        // The last argument is true only for start and companion, and both stop actions pass
        // false.
        ServiceStarter.start(
            context,
            serviceIntent,
            Intrinsics.areEqual(intent.getAction(), "us.dralemex.clarity_voice.INCOMING_RING_START")
                || Intrinsics.areEqual(intent.getAction(), "us.dralemex.clarity_voice.INCOMING_RING_COMPANION"));
        break;
      }
      case "us.dralemex.clarity_voice.INCOMING_RING_CLEAR": {
        context
            .getSharedPreferences("clarity_native_incoming_ring", Context.MODE_PRIVATE)
            .edit()
            .clear()
            .apply();
        // Clearing drops every key, including the lines and the encrypted authorization, and then
        // a new stop-all intent is started with false, like the other stop actions.
        Intent stopIntent = new Intent("us.dralemex.clarity_voice.INCOMING_RING_STOP_ALL");
        ServiceStarter.start(context, stopIntent, false);
        break;
      }
    }
  }
}
