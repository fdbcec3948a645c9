package app.platform;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import events.EventSinkImpl;
import io.flutter.plugin.platform.PlatformViewsController;
import io.flutter.plugin.platform.PlatformViewsController2;
import io.flutter.view.AccessibilityBridge;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import keychannel.KeyEventChannel;
import loader.ExtensionLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowKeyCharacterMap;
import platformchannel.PlatformViewCreationRequest;
import platformchannel.PlatformViewResizeRequest;
import platformchannel.PlatformViewTouch;
import shared.SharedChannel;

@RunWith(RobolectricTestRunner.class)
public class EngineRolesTest {
    private final List<Object> sent = new ArrayList<>();
    private final List<Boolean> handled = new ArrayList<>();
    // The Dart side: keeps what it is sent and handles only the character "a".
    private final SharedChannel dart = new SharedChannel((m, r) -> {
        sent.add(m);
        if (r != null) r.reply(Map.of("handled", "a".equals(((Map<?, ?>) m).get("character"))));
    });
    private final MultiRoleHelper keys = new MultiRoleHelper(new KeyEventChannel(dart));
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final PlatformViewsController2.Registry registry = new PlatformViewsController2.Registry();
    private final PlatformViewsController first = new PlatformViewsController(registry);
    private final PlatformViewsController2 second = new PlatformViewsController2(registry);
    private final MultiRoleHelper views = new MultiRoleHelper(0, first, second);

    private Object sentAt(int i, String key) {
        return ((Map<?, ?>) sent.get(i)).get(key);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void queuedEventsReachTheListenerInOrderAndNoneAfterCancel() {
        MultiRoleHelper stream = new MultiRoleHelper(0, (byte) 0);
        List<Object> queue = (List<Object>) stream.first;
        queue.add(1);
        queue.add(2);
        EventSinkImpl sink = new EventSinkImpl(dart);
        stream.onListen(null, sink);
        assertEquals(List.of(1, 2), sent);
        assertTrue(queue.isEmpty());
        assertSame(sink, stream.second);
        stream.onCancel(null);
        assertNull(stream.second);
    }

    @Test
    public void keyEventsAreSentAndTheFrameworksAnswerReachesTheCallback() {
        keys.handleEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A), handled::add);
        keys.handleEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B), handled::add);
        assertEquals("keydown", sentAt(0, "type"));
        assertEquals("android", sentAt(0, "keymap"));
        assertEquals("a", sentAt(0, "character"));
        assertEquals("keyup", sentAt(1, "type"));
        assertEquals(List.of(true, false), handled);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void deadAcuteThenEGivesEAcute() throws Exception {
        Field keymap = ShadowKeyCharacterMap.class.getDeclaredField("KEY_CODE_TO_CHAR");
        keymap.setAccessible(true);
        ((Map<Integer, Character>) keymap.get(null)).put(KeyEvent.KEYCODE_BUTTON_16, '\u0301');
        keys.handleEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_16), handled::add);
        keys.handleEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_E), handled::add);
        assertEquals("é", sentAt(1, "character"));
    }

    @Test
    public void otherActionsAreAnsweredFalseAndNotSent() {
        keys.handleEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 2), handled::add);
        assertEquals(List.of(false), handled);
        assertTrue(sent.isEmpty());
    }

    @Test
    public void viewCallsReachTheFirstControllerForTheViewAsked() {
        ctx.getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        View other = new View(ctx);
        View view = new View(ctx);
        first.views.put(1, other);
        first.views.put(2, view);
        List<MotionEvent> touches = new ArrayList<>();
        view.setOnTouchListener((v, e) -> touches.add(e));
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        assertTrue(view.isFocused());
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        views.offset(2, 10, 20);
        views.onTouch(new PlatformViewTouch(2, touch));
        views.setDirection(2, View.LAYOUT_DIRECTION_RTL);
        views.clearFocus(2);
        views.resize(new PlatformViewResizeRequest(2, 30, 40), new ExtensionLoader("none"));
        assertTrue(views.usesVirtualDisplay(2));
        views.dispose(2);
        assertEquals(20f, view.getTranslationX(), 0);
        assertEquals(10f, view.getTranslationY(), 0);
        assertEquals(List.of(touch), touches);
        assertEquals(View.LAYOUT_DIRECTION_RTL, view.getLayoutDirection());
        assertFalse(view.isFocused());
        assertEquals(30, view.getLayoutParams().width);
        assertNull(first.views.get(2));
        assertSame(other, first.views.get(1));
        assertEquals(0f, other.getTranslationX(), 0);
    }

    @Test
    public void bridgeIsSetOnBothAndRemovedFromBothAndFlagsReachTheControllers() {
        AccessibilityBridge bridge = new AccessibilityBridge();
        views.attachAccessibilityBridge(bridge);
        assertSame(bridge, first.accessibilityEventsDelegate.accessibilityBridge);
        assertSame(bridge, second.accessibilityEventsDelegate.accessibilityBridge);
        views.detachAccessibilityBridge();
        assertNull(first.accessibilityEventsDelegate.accessibilityBridge);
        assertNull(second.accessibilityEventsDelegate.accessibilityBridge);
        views.synchronizeToNativeViewHierarchy(true);
        assertTrue(first.synchronizeToNativeViewHierarchy);
        assertFalse(views.isSurfaceControlEnabled());
        second.flutterJNI = () -> true;
        assertTrue(views.isSurfaceControlEnabled());
    }

    @Test
    public void creationReachesTheControllerAndAnUnregisteredTypeFails() {
        registry.factories.put("map", id -> new View(ctx));
        assertThrows(NullPointerException.class, () -> views.createPlatformView(new PlatformViewCreationRequest(3, "map")));
        assertNotNull(first.views.get(3));
        Exception e = assertThrows(IllegalStateException.class,
            () -> views.createForPlatformViewLayer(new PlatformViewCreationRequest(4, "chart")));
        assertEquals("Trying to create a platform view of unregistered type: chart", e.getMessage());
    }
}
