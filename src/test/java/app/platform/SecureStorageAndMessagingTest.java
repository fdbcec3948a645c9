/*
 * Checks the storage-key, binder and cloud-messaging roles of MultiRoleHelper against
 * Robolectric's Android runtime and an installed Android keystore provider. The storage test shows
 * that the helper creates an RSA key entry once per package and unwraps AES keys wrapped with its
 * public half. The messaging tests use in-process Binders that stand in for remote services. They
 * read the request parcel field by field and answer it synchronously, so each result is known
 * before the helper call returns.
 */
package app.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;
import cloudmessaging.MessengerCompat;
import cloudmessaging.RequestPayload;
import cloudmessaging.RpcSender;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Locale;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import keystore.AndroidKeyStoreProvider;
import messaging.RpcClient;
import messaging.RpcConnection;
import messaging.ServiceProxy;
import options.RequestOptions;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import tasks.Task;
import tasks.TaskCompletionSource;

@RunWith(RobolectricTestRunner.class)
public class SecureStorageAndMessagingTest {
    /**
     * Application context shared by every helper built here; its package name forms the keystore
     * alias.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storageKeyIsMadeOnceAndUnwrapsAesKeys() throws Exception {
        // The provider must be installed before the helper or the test opens the AndroidKeyStore
        // type.
        AndroidKeyStoreProvider.install();
        // A non-English default is set so that the check below can show that building the helper
        // leaves the default locale as it was.
        Locale.setDefault(Locale.GERMANY);
        MultiRoleHelper helper = new MultiRoleHelper(context, 26);
        assertEquals(Locale.GERMANY, Locale.getDefault());
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        String alias = context.getPackageName() + ".FlutterSecureStoragePluginKey";
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) store.getKey(alias, null);
        // A second helper for the same alias must reuse the existing entry, so the key read back
        // is the same object.
        new MultiRoleHelper(context, 26);
        assertSame(key, store.getKey(alias, null));

        // Rebuilds the public key from the stored key's modulus and public exponent, so only that
        // keystore entry can open the wrapped bytes.
        Cipher wrap = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        wrap.init(Cipher.WRAP_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())));
        SecretKeySpec aes = new SecretKeySpec("0123456789abcdef".getBytes(), "AES");
        assertEquals(aes, helper.unwrapKey(wrap.wrap(aes)));
        // A helper built for an alias with no entry fails in unwrapKey, and the message names the
        // alias.
        Exception e = assertThrows(Exception.class, () -> new MultiRoleHelper(26, null, "none").unwrapKey(new byte[8]));
        assertEquals("No key found under alias: none", e.getMessage());
    }

    @Test
    public void binderDescriptorPicksItsMessenger() throws Exception {
        // The interface descriptor decides which field is filled: the platform messenger
        // descriptor fills first, the compat descriptor fills second, and any other descriptor
        // throws RemoteException.
        assertTrue(new MultiRoleHelper(binder("android.os.IMessenger")).first instanceof Messenger);
        assertTrue(new MultiRoleHelper(binder("com.google.android.gms.iid.IMessengerCompat")).second
                instanceof MessengerCompat);
        assertThrows(RemoteException.class, () -> new MultiRoleHelper(binder("other")));
    }

    /**
     * A null owner sets only the descriptor, so queryLocalInterface returns null and the helper
     * has only the descriptor to go by.
     */
    private static Binder binder(String descriptor) {
        Binder binder = new Binder();
        binder.attachInterface(null, descriptor);
        return binder;
    }

    @Test
    public void acceptSendsOneRequestAndTheCallbackCompletesIt() throws Exception {
        // The package version code set here is what the request carries; the fake service records
        // it in seen[0].
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 7;
        Bundle answer = new Bundle();
        answer.putString("token", "t");
        // seen[0] receives the version code and seen[1] the request options' enabled flag.
        Object[] seen = new Object[2];
        TaskCompletionSource completion = new TaskCompletionSource();
        call(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                data.enforceInterface("com.google.android.gms.cloudmessaging.internal.ICloudMessagingService");
                IBinder callback = data.readStrongBinder();
                // The values skipped here are still part of the request layout; every read must
                // stay in sequence, or the version code and the options would be read from the
                // wrong place.
                data.readInt();
                seen[0] = data.readInt();
                data.readBundle();
                data.readInt();
                seen[1] = RequestOptions.CREATOR.createFromParcel(data).enabled;
                Parcel result = Parcel.obtain();
                // The callback parcel starts with the callback's own interface token and a
                // no-exception header, followed by the answer bundle.
                result.writeInterfaceToken("messaging.ResultCallback");
                result.writeNoException();
                result.writeBundle(answer);
                callback.transact(IBinder.FIRST_CALL_TRANSACTION, result, null, 0);
                reply.writeNoException();
                return true;
            }
        }, completion);
        // 7 is the version code set above, and false shows that the request options are sent
        // disabled.
        assertArrayEquals(new Object[] {7, false}, seen);
        assertEquals("t", ((Bundle) completion.task.getResult()).getString("token"));

        // When the service replies with an exception, accept throws it with the same type and
        // message instead of completing the task.
        Exception e = assertThrows(IllegalStateException.class, () -> call(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeException(new IllegalStateException("busy"));
                return true;
            }
        }, new TaskCompletionSource()));
        assertEquals("busy", e.getMessage());
    }

    private void call(Binder service, TaskCompletionSource completion) throws Exception {
        // Builds a helper for a single request and connects it to the given Binder through a
        // ServiceProxy; accept sends the request and links completion to the reply callback.
        new MultiRoleHelper(28, new RpcClient(context), new RequestPayload(new Bundle()))
                .accept(new RpcConnection(new ServiceProxy(service)), completion);
    }

    @Test
    public void thenResendsOnlyForAMessenger() throws Exception {
        TaskCompletionSource resend = new TaskCompletionSource();
        Bundle data = new Bundle();
        Bundle[] sent = new Bundle[1];
        // The sender records the bundle it is asked to send and returns resend.task, so the test
        // decides when the resend finishes.
        MultiRoleHelper helper = new MultiRoleHelper(24, (RpcSender) d -> {
            sent[0] = d;
            return resend.task;
        }, data);
        // A failed task's result cannot be read.
        Task failed = new Task() {
            @Override public boolean isComplete() { return true; }
            @Override public boolean isSuccessful() { return false; }
            @Override public Object getResult() { throw new IllegalStateException("failed"); }
            @Override public Exception getException() { return new RemoteException(); }
        };
        // then hands the failed task back unchanged and never reaches the getResult call that
        // would throw.
        assertSame(failed, helper.then(failed));
        Task plain = done(new Bundle());
        // A result bundle without a google.messenger entry is also passed through unchanged.
        assertSame(plain, helper.then(plain));

        // With a messenger entry, then sends the original data bundle again and returns a task
        // that completes with the resend's answer.
        Bundle withMessenger = new Bundle();
        withMessenger.putString("google.messenger", "m");
        Task next = (Task) helper.then(done(withMessenger));
        assertSame(data, sent[0]);
        Bundle answer = new Bundle();
        resend.setResult(answer);
        assertSame(answer, next.getResult());
    }

    /**
     * Returns an already completed, successful task that holds result.
     */
    private static Task done(Bundle result) {
        TaskCompletionSource source = new TaskCompletionSource();
        source.setResult(result);
        return source.task;
    }
}
