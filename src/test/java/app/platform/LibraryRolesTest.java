package app.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.widget.TextView;
import backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import com.google.gson.JsonIOException;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import emoji.*;
import emojiwidget.EmojiEditableFactory;
import factory.InstanceFactory;
import flowinternal.AbortFlowException;
import functions.*;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.concurrent.*;
import javax.inject.Provider;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.Flow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import persistence.*;
import widget.WatchedEditText;

@RunWith(RobolectricTestRunner.class)
public class LibraryRolesTest {
    static class Made { boolean built = true; private Made() {} }
    static class Bare { boolean built = true; Bare(int x) {} }

    static Type p(Class<?> raw, Type... args) {
        return TypeToken.getParameterized(raw, args).getType();
    }

    static Object make(MultiRoleHelper h, Type t) {
        return h.getConstructor(TypeToken.get(t)).construct();
    }

    @Test
    public void constructorsBuildOrFailWithMessage() {
        MultiRoleHelper h = new MultiRoleHelper(0, new HashMap<>(), new ArrayList<>());
        assertTrue(make(h, p(EnumSet.class, TimeUnit.class)) instanceof EnumSet);
        assertTrue(make(h, p(EnumMap.class, TimeUnit.class, String.class)) instanceof EnumMap);
        assertTrue(((Made) make(h, Made.class)).built);
        assertFalse(((Bare) make(h, Bare.class)).built);
        Object[][] defaults = {{SortedSet.class, TreeSet.class}, {Set.class, LinkedHashSet.class},
            {Queue.class, ArrayDeque.class}, {List.class, ArrayList.class},
            {ConcurrentNavigableMap.class, ConcurrentSkipListMap.class}, {ConcurrentMap.class, ConcurrentHashMap.class},
            {SortedMap.class, TreeMap.class}, {p(Map.class, Integer.class, String.class), LinkedHashMap.class},
            {p(Map.class, String.class, Integer.class), LinkedTreeMap.class}};
        for (Object[] d : defaults) {
            assertEquals(d[1], make(h, (Type) d[0]).getClass());
        }
        Object[][] failures = {{Collections.class, "Failed making constructor 'java.util.Collections()' accessible"},
            {Runnable.class, "Interfaces can't be instantiated!"}, {Number.class, "Abstract classes can't"}};
        for (Object[] f : failures) {
            try {
                make(h, (Type) f[0]);
                fail();
            } catch (JsonIOException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith((String) f[1]));
            }
        }
        HashMap<Object, Object> creators = new HashMap<>();
        creators.put(p(List.class, Integer.class), 1);
        creators.put(Set.class, 1);
        MultiRoleHelper registered = new MultiRoleHelper(0, creators, new ArrayList<>());
        assertNull(registered.getConstructor(TypeToken.get(p(List.class, Integer.class))));
        assertNull(registered.getConstructor(TypeToken.get(p(Set.class, Integer.class))));
    }

    @Test
    public void backendsFromManifestAndGet() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        PackageManager pm = c.getPackageManager();
        ServiceInfo si = pm.getServiceInfo(new ComponentName(c, TransportBackendDiscovery.class), PackageManager.GET_META_DATA);
        si.metaData.putString("backend:x.Missing", "gone");
        shadowOf(pm).addOrUpdateService(si);
        MultiRoleHelper h = new MultiRoleHelper(0, c, null);
        assertNotNull(h.getBackendFactory("cct"));
        assertNull(h.getBackendFactory("none"));
        assertNull(h.getBackendFactory("gone"));

        InstanceFactory context = new InstanceFactory(c);
        BackendRegistry r = (BackendRegistry) new MultiRoleHelper(9, context, new MultiRoleProvider(context)).get();
        assertSame(c, r.context);
        assertSame(c, r.contextFactory.context);
        SchemaManager schema = new SchemaManager();
        Provider<Object> names = () -> "pkg";
        EventStore e = (EventStore) new MultiRoleHelper(1, (Provider<Object>) () -> schema, names).get();
        assertSame(schema, e.schema);
        assertSame(names, e.packageName);
        assertSame(EventStoreConfig.DEFAULT, e.config);
        assertEquals(25, e.wallClock.kind);
        assertEquals(24, e.monotonicClock.kind);
    }

    static List<Object> collect(Flow<Object> f) throws Exception {
        List<Object> out = new ArrayList<>();
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
            (s, k) -> f.collect((v, k2) -> out.add(v) ? Unit.INSTANCE : null, k));
        return out;
    }

    @Test
    public void flowsOfEachKind() throws Exception {
        Flow<Object> up = (c, k) -> {
            c.emit(2, k);
            return c.emit(3, k);
        };
        MultiRoleHelper base = new MultiRoleHelper(5, (SuspendBlock) (c, k) -> c.emit(1, k), up);
        assertEquals(List.of(1, 2, 3), collect(base));
        assertEquals(List.of(1, 3), collect(new MultiRoleHelper(6, base, (SuspendPredicate) (v, k) -> (int) v != 2)));
        SuspendAction upTo2 = (v, c, k) -> {
            c.emit(v, (kotlin.coroutines.Continuation) k);
            return !v.equals(2);
        };
        assertEquals(List.of(1, 2), collect(new MultiRoleHelper(7, base, upTo2)));
        MultiRoleHelper foreign = new MultiRoleHelper(5, (SuspendBlock) (c, k) -> {
            throw new AbortFlowException("other");
        }, up);
        try {
            collect(new MultiRoleHelper(7, foreign, upTo2));
            fail();
        } catch (AbortFlowException e) {
            assertEquals("other", e.owner);
        }
    }

    @Test
    public void emojiGlyphEditTextAndSpans() throws Exception {
        int[] calls = {0};
        TextPaint paint = new TextPaint() {
            @Override
            public boolean hasGlyph(String s) {
                calls[0]++;
                return s.equals("ab");
            }
        };
        MultiRoleHelper checker = new MultiRoleHelper(13, null, new GlyphChecker(paint));
        EmojiMetadata m = new EmojiMetadata(new EmojiMetadata.Item(ByteBuffer.allocate(8), 0));
        assertTrue(checker.hasGlyph("xaby", 1, 3, m));
        assertTrue(checker.hasGlyph("xaby", 1, 3, m));
        assertEquals(1, calls[0]);

        Context c = RuntimeEnvironment.getApplication();
        WatchedEditText a = new WatchedEditText(c), b = new WatchedEditText(c);
        MultiRoleHelper ha = new MultiRoleHelper(a);
        new MultiRoleHelper(b);
        assertNotNull(EmojiEditableFactory.instance);
        assertSame(EmojiEditableFactory.instance, field(a, "mEditableFactory"));
        assertSame(EmojiEditableFactory.instance, field(b, "mEditableFactory"));
        assertTrue(((List<?>) field(a, "mListeners")).contains(ha.second));

        SpannableStringBuilder t = new SpannableStringBuilder("abcdef");
        t.setSpan(new EmojiSpan(), 2, 4, 33);
        KeyEvent del = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        KeyEvent shift = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, KeyEvent.META_SHIFT_ON);
        Selection.setSelection(t, 2);
        assertFalse(MultiRoleHelper.deleteSpanAtCursor(t, del, false));
        Selection.setSelection(t, 2, 3);
        assertFalse(MultiRoleHelper.deleteSpanAtCursor(t, del, true));
        Selection.setSelection(t, 3);
        assertFalse(MultiRoleHelper.deleteSpanAtCursor(t, shift, true));
        assertEquals("abcdef", t.toString());
        assertTrue(MultiRoleHelper.deleteSpanAtCursor(t, del, true));
        assertEquals("abef", t.toString());
    }

    static Object field(TextView v, String name) throws Exception {
        java.lang.reflect.Field f = TextView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(v);
    }

    @Test
    public void toStringOfKinds1And11() {
        assertEquals("a, 2", new MultiRoleHelper(1, "a", 2).toString());
        assertEquals("{k=v}", new MultiRoleHelper(11, new HashMap<>(Map.of("k", "v")), null).toString());
    }
}
