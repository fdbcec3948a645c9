/*
 * Bundles many unrelated roles in one class: the Int kind picked at construction decides what
 * first and second hold and which methods can run. Secondary constructors fix the kind and fill
 * both slots, for example a keystore alias, a messenger binder, a key channel with a combiner, or
 * an encoding buffer. Every role method casts first and second to the types it expects, so calling
 * a method meant for another kind fails with ClassCastException. The two fields are the only
 * shared state, and some methods replace second later: getBackendFactory caches a map there and
 * onListen stores the active sink. Order matters in places: the keystore constructor stores the
 * alias in second before buildKeySpec reads it.
 */
package app.platform

import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.MediaCodec
import android.net.Uri
import android.os.BaseBundle
import android.os.Bundle
import android.os.HandlerThread
import android.os.IBinder
import android.os.Messenger
import android.os.Parcel
import android.os.RemoteException
import android.os.Trace
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.text.Editable
import android.text.Selection
import android.util.Base64
import android.util.Log
import android.util.LongSparseArray
import android.view.KeyEvent

import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import com.google.gson.internal.ObjectConstructor
import com.google.gson.reflect.TypeToken

import io.flutter.plugin.platform.PlatformViewsAccessibilityDelegate
import io.flutter.plugin.platform.PlatformViewsController
import io.flutter.plugin.platform.PlatformViewsController2
import io.flutter.view.AccessibilityBridge

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.math.BigInteger
import java.net.URI
import java.nio.ByteBuffer
import java.security.Key
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.spec.AlgorithmParameterSpec
import java.util.Calendar
import java.util.Collections
import java.util.EnumMap
import java.util.EnumSet
import java.util.Locale
import java.util.PriorityQueue
import java.util.Queue
import java.util.SortedMap
import java.util.SortedSet
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.ConcurrentNavigableMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock

import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.GCMParameterSpec
import javax.inject.Provider
import javax.security.auth.x500.X500Principal

import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.ClassReference
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import org.json.JSONArray

import api.RemoteCall
import backends.BackendRegistry
import binding.Binding
import chains.Continuations
import cloudmessaging.MessengerCompat
import cloudmessaging.RequestPayload
import cloudmessaging.RpcSender
import codec.AsyncBufferEnqueuer
import codec.AsyncCodecAdapter
import codec.BufferEnqueuer
import codec.CodecAdapterFactory
import codec.CodecConfiguration
import codec.ThreadSupplier
import collectors.OwnedCollector
import common.MultiRoleConstructor
import datasource.DataSourceInputStream
import emoji.EmojiMetadata
import emoji.EmojiSpan
import emoji.GlyphChecker
import emojiwidget.EmojiEditableFactory
import emojiwidget.EmojiTextWatcher
import events.EventSink
import events.EventSinkImpl
import events.StreamHandler
import extractor.DiscardingTrackOutput
import extractor.Extractor
import extractor.TrackOutput
import factory.InstanceFactory
import flow.FilterCollector
import flowinternal.AbortFlowException
import flowinternal.SafeCollector
import format.MediaTypes
import functions.SuspendAction
import functions.SuspendBlock
import functions.SuspendPredicate
import gson.EnumTypeConstructor
import gson.FilterHelper
import hls.MediaPlaylist
import hls.MultivariantPlaylist
import hls.PlaylistParserFactory
import keyboard.CharacterCombiner
import keychannel.KeyEventChannel
import keyboard.OnKeyEventHandledCallback
import keyboard.Responder
import loader.ExtensionLoader
import media.DeviceInfo
import media.MediaLog
import messaging.ParcelHelper
import messaging.RpcClient
import messaging.RpcConnection
import messaging.ResultCallback
import messaging.ServiceProxy
import metadata.EventMessage
import module.ModuleOwner
import offline.FilterableManifest
import options.ConnectionConfig
import options.RequestOptions
import persistence.EventStore
import persistence.EventStoreConfig
import persistence.SchemaManager
import platformchannel.PlatformViewCreationRequest
import platformchannel.PlatformViewResizeRequest
import platformchannel.PlatformViewTouch
import platformchannel.PlatformViewsHandler
import reflection.ReflectionHelper
import app.ring.CachedRingLine
import app.ring.NativeRingConfig
import app.ring.RingCache
import app.ring.RingChoice
import app.ring.RingSource
import shared.MessageHolder
import shared.SharedChannel
import source.SampleQueue
import storage.StorageDirectory
import storage.StorageSource
import store.StateStore
import support.MultiRoleObject
import tasks.Continuation
import tasks.ContinuationListener
import tasks.Task
import tasks.TaskExecutors
import tasks.TaskImpl
import upstream.Parser
import widget.WatchedEditText

import us.dralemex.clarity_voice.IncomingCallForegroundService

/**
 * Shared implementation whose behaviour is selected by [kind]; [first] and [second] hold the
 * state of the selected role.
 */
class MultiRoleHelper(
    @JvmField val kind: Int,
    @JvmField var first: Any?,
    @JvmField var second: Any?
) : StreamHandler,
    RemoteCall,
    Flow<Any?>, Provider<Any>,
    PlaylistParserFactory, CodecAdapterFactory, PlatformViewsAccessibilityDelegate, PlatformViewsHandler, Parser,
    Responder, StorageSource,
    Continuation {

    /**
     * For kind 26, first is the Context. The constructor stores the derived alias in second and
     * creates an RSA key pair under it in the Android keystore unless one exists. Other kinds
     * passed here only get first set to the context.
     */
    constructor(context: Context, kind: Int) : this(kind, context, null) {
        if (kind == 26) {
            // The alias must be in second before buildKeySpec runs, because buildKeySpec reads it
            // from there.
            val alias = storageKeyAlias
            second = alias
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            // An AndroidKeyStore instance must be loaded, with a null parameter, before keys can
            // be queried.
            keyStore.load(null)
            // An existing key is reused rather than regenerated, so keys wrapped earlier with it
            // can still be unwrapped.
            if (keyStore.getKey(alias, null) == null) {
                // The key pair is generated under an English locale, then the previous locale is restored
                val locale = Locale.getDefault()
                try {
                    setAppLocale(Locale.ENGLISH)
                    val start = Calendar.getInstance()
                    val end = Calendar.getInstance()
                    // The end date is 25 years after the start, so a key made during year Y gets a
                    // certificate valid until the same moment in year Y+25.
                    end.add(Calendar.YEAR, 25)
                    val generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
                    generator.initialize(buildKeySpec(start, end))
                    generator.generateKeyPair()
                } finally {
                    // Being in finally, the restore also runs when key generation throws.
                    setAppLocale(locale)
                }
            }
        }
    }

    /**
     * Builds kind 27 from a binder. Exactly one slot ends up non-null: first holds a platform
     * Messenger and second holds a MessengerCompat, chosen by the binder's interface descriptor.
     * Any other descriptor is logged and raises RemoteException.
     */
    @Throws(RemoteException::class)
    constructor(binder: IBinder) : this(27, null, null) {
        val interfaceDescriptor = binder.interfaceDescriptor
        if (interfaceDescriptor == "android.os.IMessenger") {
            first = Messenger(binder)
            second = null
        } else {
            if (interfaceDescriptor != "com.google.android.gms.iid.IMessengerCompat") {
                Log.w("MessengerIpcClient", "Invalid interface descriptor: $interfaceDescriptor")
                throw RemoteException()
            }
            second = MessengerCompat(binder)
            first = null
        }
    }

    /**
     * Kind 18 responder: handleEvent sends on first's channel and passes each event's character
     * through the CharacterCombiner in second.
     */
    constructor(channel: KeyEventChannel) : this(18, channel, CharacterCombiner())

    /**
     * The owner is not kept; kind 23 stores only the store and the binding.
     */
    constructor(owner: ModuleOwner, store: StateStore, binding: Binding) : this(23, store, binding)

    /**
     * Kind 20: first is a private-mode SharedPreferences (mode 0) that loadRingConfig reads.
     */
    constructor(service: IncomingCallForegroundService) : this(
        20,
        service.getSharedPreferences("clarity_native_incoming_ring", 0),
        MultiRoleObject(18)
    )

    /**
     * Kind 25 pairs the directory with a kind-22 helper, whose byte constructor gives it a
     * ReentrantLock and an empty LinkedHashMap.
     */
    constructor(directory: StorageDirectory) : this(25, directory, MultiRoleHelper(22, 0.toByte()))

    /**
     * The tag is never read; it only selects this overload, and both slots stay null.
     */
    constructor(kind: Int, tag: Char) : this(kind, null, null)

    /**
     * Kind 12 codec factory: createAdapter takes the AsyncCodecAdapter's thread from first and,
     * when needed, the AsyncBufferEnqueuer's thread from second.
     */
    constructor(trackType: Int) : this(12, ThreadSupplier(trackType, 0), ThreadSupplier(trackType, 1))

    /**
     * Fills both slots with empty containers chosen by kind. Any kind other than 3, 19 or 22 gets
     * an empty ArrayList in first and a null second, which is the shape onListen expects.
     */
    constructor(kind: Int, tag: Byte) : this(kind, null, null) {
        when (kind) {
            3 -> {
                // The 512-byte starting capacity grows as needed. The DataOutputStream writes
                // through to this buffer, so encode can reset it and read the bytes back.
                val stream = ByteArrayOutputStream(512)
                first = stream
                second = DataOutputStream(stream)
            }
            19 -> {
                first = LongSparseArray<Any?>()
                second = PriorityQueue<Any?>()
            }
            22 -> {
                first = ReentrantLock()
                second = LinkedHashMap<Any?, Any?>()
            }
            else -> first = ArrayList<Any?>()
        }
    }

    /**
     * Kind 13: support is not kept, and second is the GlyphChecker that hasGlyph uses.
     */
    constructor(channel: SharedChannel, support: MultiRoleObject, checker: GlyphChecker) : this(13, channel, checker)

    /**
     * Kind 16 attaches a text watcher to the edit text and installs a process-wide editable
     * factory, created on first use.
     */
    constructor(editText: WatchedEditText) : this(16, editText, null) {
        val watcher = EmojiTextWatcher(editText)
        second = watcher
        editText.addTextChangedListener(watcher)
        if (EmojiEditableFactory.instance == null) {
            // The null check is repeated inside the lock, so a thread that waited on the lock
            // reuses the factory the first thread stored.
            synchronized(EmojiEditableFactory.lock) {
                if (EmojiEditableFactory.instance == null) {
                    val factory = EmojiEditableFactory()
                    try {
                        // Passing false to Class.forName looks the class up without initialising
                        // it. If the lookup fails, watcherClass is left unset and the factory is
                        // still installed.
                        EmojiEditableFactory.watcherClass = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher", false,
                            EmojiEditableFactory::class.java.classLoader
                        )
                    } catch (e: Throwable) {
                        // The watcher class is optional
                    }
                    EmojiEditableFactory.instance = factory
                }
            }
        }
        // Every edit text built through this constructor gets the same shared factory instance.
        editText.setEditableFactory(EmojiEditableFactory.instance)
    }

    /**
     * Kind 29: the flag starts false and is set to true when the extension class is missing. From
     * then on createExtractor returns null without trying again.
     */
    constructor(loader: ExtensionLoader) : this(29, loader, AtomicBoolean(false))

    /**
     * Kind 9 builds a BackendRegistry from the Context held by first's InstanceFactory and the
     * factory that second's provider returns. Every other kind builds an EventStore. Each call
     * creates a new object, and nothing is cached.
     */
    override fun get(): Any {
        return when (kind) {
            9 -> (first as InstanceFactory).let {
                val context = it.instance as Context
                val plugin = (second as MultiRoleProvider).get() as BackendContextFactory
                BackendRegistry(context, plugin)
            }
            else -> {
                val regularFuture = MultiRoleObject(25)

                val scheduledExecutor = MultiRoleObject(24)

                // first's provider is invoked on every call, and its value must be a SchemaManager
                // or the cast below fails. second's provider is handed over without being invoked.
                val clock = (first as Provider<*>).get()
                val supplier = second as Provider<Any>

                EventStore(
                    regularFuture,
                    scheduledExecutor,
                    EventStoreConfig.DEFAULT,
                    clock as SchemaManager,
                    supplier
                )
            }
        }
    }

    /**
     * Detaches the bridge from both controllers, first and then second.
     */
    override fun detachAccessibilityBridge() {
        (first as PlatformViewsController).detachAccessibilityBridge()
        (second as PlatformViewsController2).detachAccessibilityBridge()
    }

    /**
     * first holds events queued while no listener was attached. A sink that is not an
     * EventSinkImpl fails the cast before any event is drained.
     */
    override fun onListen(arguments: Any?, events: EventSink) {
        events as EventSinkImpl

        // Deliver the events queued before a listener was attached
        with(first as ArrayList<Any?>) {
            forEach { events.success(it) }
            clear()
        }
        // second holds the active sink only between onListen and onCancel.
        second = events
    }

    override fun onCancel(arguments: Any?) {
        second = null
    }

    /**
     * Sends one request to the cloud messaging service. The parcel carries an interface token, a
     * callback binder, the payload with this package's versionCode, and the request options, and
     * goes out as transaction 1. The callback wraps the RpcClient in first and the completion
     * source passed in.
     */
    override fun accept(connection: Any?, completion: Any?) {
        val plugin = first as RpcClient
        val messaging = completion as TaskCompletionSourceAlias
        val resolvedSenderId = connection as RpcConnection
        val getTokenSubtypeProxy = ResultCallback(plugin, messaging)

        val context = plugin.context
        var versionCode = 0
        try {
            val wrapper = wrappers.Wrappers.packageManager(context)
            val packageName = context.packageName
            // If the package cannot be found, versionCode stays 0 and the request is still sent.
            versionCode = wrapper.context.packageManager.getPackageInfo(packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
        }

        val payload = second as RequestPayload
        payload.versionCode = versionCode

        val service = resolvedSenderId.getService() as ServiceProxy
        // The options are built in two steps: a base with enabled set to false, then a copy with
        // the second flag true that keeps enabled false.
        val config = ConnectionConfig(-1, -1, 0, true)
        val creator = RequestOptions.CREATOR
        val baseOptions = RequestOptions(config, false)
        baseOptions.enabled = false
        val enabled = baseOptions.enabled
        val options = RequestOptions(baseOptions.config, true)
        options.enabled = enabled

        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken("com.google.android.gms.cloudmessaging.internal.ICloudMessagingService")
        val marker = ParcelHelper.marker
        parcel.writeStrongBinder(getTokenSubtypeProxy)
        // Each 1 written before a parcelable marks it as non-null, and the receiver reads this
        // marker before unparcelling.
        parcel.writeInt(1)
        payload.writeToParcel(parcel, 0)
        parcel.writeInt(1)
        options.writeToParcel(parcel, 0)
        val reply = Parcel.obtain()
        try {
            // Flags 0 make the call synchronous. readException rethrows any exception the remote
            // side wrote into the reply.
            service.remote.transact(1, parcel, reply, 0)
            reply.readException()
        } finally {
            parcel.recycle()
            reply.recycle()
        }
    }

    /**
     * Each view-id call first goes through second's getPlatformViewById with the id, then through
     * first's handler, and that order holds for every view call below.
     */
    override fun offset(viewId: Int, top: Double, left: Double) {
        (second as PlatformViewsController2).getPlatformViewById(viewId)
        (first as PlatformViewsController).channelHandler.offset(viewId, top, left)
    }

    /**
     * The flag is set on the controller reached through first's channel handler, not on first
     * itself. second is not touched.
     */
    override fun synchronizeToNativeViewHierarchy(enabled: Boolean) {
        ((first as PlatformViewsController).channelHandler.controller as PlatformViewsController).synchronizeToNativeViewHierarchy = enabled
    }

    /**
     * The same bridge instance is attached to the delegates of both controllers.
     */
    override fun attachAccessibilityBridge(bridge: AccessibilityBridge) {
        with(first as PlatformViewsController) {
            accessibilityEventsDelegate.accessibilityBridge = bridge
        }
        (second as PlatformViewsController2).accessibilityEventsDelegate.accessibilityBridge = bridge
    }

    override fun onTouch(touch: PlatformViewTouch) {
        (second as PlatformViewsController2).getPlatformViewById(touch.viewId)
        (first as PlatformViewsController).channelHandler.onTouch(touch)
    }

    override fun dispose(viewId: Int) {
        (second as PlatformViewsController2).getPlatformViewById(viewId)
        (first as PlatformViewsController).channelHandler.dispose(viewId)
    }

    override fun setDirection(viewId: Int, direction: Int) {
        (second as PlatformViewsController2).getPlatformViewById(viewId)
        (first as PlatformViewsController).channelHandler.setDirection(viewId, direction)
    }

    /**
     * The answer comes from first alone. The lookup on second is done only for its ordering, and
     * its result is dropped.
     */
    override fun usesVirtualDisplay(viewId: Int): Boolean {
        (second as PlatformViewsController2).getPlatformViewById(viewId)
        return (first as PlatformViewsController).usesVirtualDisplay(viewId)
    }

    override fun getPlatformViewById(viewId: Int) {
        (second as PlatformViewsController2).getPlatformViewById(viewId)
        (first as PlatformViewsController).getPlatformViewById(viewId)
    }

    override fun clearFocus(viewId: Int) {
        (second as PlatformViewsController2).getPlatformViewById(viewId)
        (first as PlatformViewsController).channelHandler.clearFocus(viewId)
    }

    override fun createForTextureLayer(request: PlatformViewCreationRequest): Long {
        (first as PlatformViewsController).channelHandler.createForTextureLayer(request)
        throw NullPointerException()
    }

    override fun createForPlatformViewLayer(request: PlatformViewCreationRequest) {
        val registry = ((second as PlatformViewsController2).channelHandler.controller as PlatformViewsController2).registry
        val viewType = request.viewType
        // A view type with no registered factory fails here, with a message that names the type.
        if (registry.factories[viewType] == null) {
            throw IllegalStateException("Trying to create a platform view of unregistered type: $viewType")
        }
        throw ClassCastException()
    }

    /**
     * Only key-down and key-up events are forwarded; any other action is reported as unhandled at
     * once. A forwarded event becomes a map sent on the channel, and the callback travels with it
     * inside two adapters.
     */
    override fun handleEvent(event: KeyEvent, callback: OnKeyEventHandledCallback) {
        if (event.action != KeyEvent.ACTION_DOWN && event.action != KeyEvent.ACTION_UP) {
            callback.onKeyEventHandled(false)
            return
        }

        // The combiner runs on every forwarded event, key-up events included, and its result is
        // sent as "character".
        val unicodeAccent = (second as CharacterCombiner).applyCombiningCharacterToBaseCharacter(event.unicodeChar)
        // Given the check above, any event that is not a key-down here is a key-up.
        val isUpEvent = event.action != KeyEvent.ACTION_DOWN

        val channel = (first as KeyEventChannel).channel as SharedChannel
        channel.send(
            // Map the Android KeyEvent into the map format so it can be forwarded to framework.
            hashMapOf(
                "type" to if (isUpEvent) "keyup" else "keydown",
                "keymap" to "android",
                "flags" to event.flags,
                "plainCodePoint" to event.getUnicodeChar(0),
                "codePoint" to event.unicodeChar,
                "keyCode" to event.keyCode,
                "scanCode" to event.scanCode,
                "metaState" to event.metaState,
                "character" to unicodeAccent.toString(),
                "source" to event.source,
                "deviceId" to event.deviceId,
                "repeatCount" to event.repeatCount
            ),
            MultiRoleAdapter(18, MultiRoleAdapter(14, callback))
        )
    }

    override fun resize(request: PlatformViewResizeRequest, callback: ExtensionLoader) {
        (second as PlatformViewsController2).getPlatformViewById(request.viewId)
        (first as PlatformViewsController).channelHandler.resize(request, callback)
    }

    override fun createPlatformView(request: PlatformViewCreationRequest) {
        (first as PlatformViewsController).channelHandler.createPlatformView(request)
        throw NullPointerException()
    }

    /**
     * Returns false when second has no JNI handle; otherwise JNI decides.
     */
    override fun isSurfaceControlEnabled(): Boolean {
        val jni = (second as PlatformViewsController2).flutterJNI ?: return false
        return jni.IsSurfaceControlEnabled()
    }

    /**
     * Kind 5 runs first's block against a checked wrapper around the collector, then forwards all
     * of second's flow. Kind 6 collects first's flow through a filter using second's predicate.
     * Other kinds feed every value of first's flow to second's action and end quietly when that
     * action aborts.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            5 -> {
                // Runs the block on a checked collector, then emits everything from the upstream flow
                val safeCollector = SafeCollector(collector, coroutineContext)
                try {
                    (first as SuspendBlock).invoke(safeCollector)
                } finally {
                    // Releasing in finally means the wrapper is released even when the block
                    // throws, and in that case the upstream flow is not collected.
                    safeCollector.releaseIntercepted()
                }
                (second as Flow<Any?>).collect(collector)
            }
            6 -> {
                // A fresh Ref is made for each collection, so separate collections never share it.
                val flowChannel = Ref.ObjectRef<Any?>()
                (first as MultiRoleHelper).collect(FilterCollector(flowChannel, collector, second as SuspendPredicate))
            }
            else -> {
                // A new OwnedCollector is made per call. Its identity is what tells this
                // collection's own abort apart from one raised by a nested collector.
                val received = OwnedCollector(second as SuspendAction, collector)
                try {
                    (first as MultiRoleHelper).collect(received)
                } catch (e: AbortFlowException) {
                    // Only an abort raised by this collector ends the flow quietly
                    if (e.owner !== received) throw e
                }
            }
        }
    }

    /**
     * Each parser created is a kind-15 wrapper that shares the same second list.
     */
    override fun createPlaylistParser(): Parser {
        return MultiRoleHelper(15, (first as PlaylistParserFactory).createPlaylistParser(), second)
    }

    override fun createPlaylistParser(multivariantPlaylist: MultivariantPlaylist, previousPlaylist: MediaPlaylist): Parser {
        return MultiRoleHelper(15, (first as PlaylistParserFactory).createPlaylistParser(multivariantPlaylist, previousPlaylist), second)
    }

    @Throws(IOException::class)
    override fun parse(uri: Uri, input: DataSourceInputStream): Any {
        // The wrapped parser's result must be a FilterableManifest or the cast fails.
        val source = (first as Parser).parse(uri, input) as FilterableManifest
        // A null or empty second returns the manifest unchanged; a non-empty list is applied
        // through copy.
        val parsers = second as List<*>?
        return if (parsers != null && !parsers.isEmpty()) source.copy(parsers) else source
    }

    /**
     * Creates the codec by name inside a trace section, picks the async callback mode (0 or 4),
     * and initialises the adapter. On any failure it releases what was created so far and
     * rethrows.
     */
    @Throws(IOException::class)
    override fun createAdapter(configuration: CodecConfiguration): AsyncCodecAdapter {
        val name = configuration.codecInfo.name
        var adapter: AsyncCodecAdapter? = null
        var codec: MediaCodec? = null
        try {
            Trace.beginSection("createCodec:$name")
            codec = MediaCodec.createByCodecName(name)
            val format = configuration.format
            val sdkInt = DeviceInfo.sdkInt
            // Worked cases: SDK 33 gives 0; SDK 34 with an audio type gives 0; SDK 34 with a video
            // type gives 4; SDK 35 or higher gives 4.
            val asyncCallbackSupport =
                if (sdkInt < 34 || sdkInt < 35 && !MediaTypes.isVideo(format.sampleMimeType)) 0 else 4
            // In mode 4 the enqueuer wraps the codec with no extra thread. In mode 0, second's
            // thread is fetched for an AsyncBufferEnqueuer.
            val callback: BufferEnqueuer =
                if (asyncCallbackSupport != 0) MultiRoleDelegate(19, codec) else AsyncBufferEnqueuer(
                    codec,
                    (second as ThreadSupplier).get() as HandlerThread
                )
            adapter = AsyncCodecAdapter(
                codec,
                (first as ThreadSupplier).get() as HandlerThread,
                callback
            )
            Trace.endSection()
            AsyncCodecAdapter.initialize(
                adapter, configuration.mediaFormat, configuration.surface, configuration.crypto, asyncCallbackSupport
            )
            return adapter
        } catch (ex: Exception) {
            // If the failure came before the adapter existed, only the bare codec is released;
            // once the adapter exists, release goes through it. A failure in initialize therefore
            // takes the adapter path.
            if (adapter == null) {
                codec?.release()
            } else {
                adapter.release()
            }
            throw ex
        }
    }

    /**
     * Serialises the message into the shared buffer in this order: scheme id, a 0 byte, value
     * (empty when null), a 0 byte, duration and id as 8-byte big-endian longs, then the raw data.
     * For example, scheme "ab", a null value and 3 data bytes give 2+1+0+1+8+8+3 = 23 bytes.
     */
    fun encode(message: EventMessage): ByteArray? {
        val output = second as DataOutputStream
        val stream = first as ByteArrayOutputStream
        // Every call reuses one buffer, so calls must not overlap. toByteArray returns a copy that
        // later calls do not change.
        stream.reset()
        try {
            // writeBytes keeps only the low byte of each char.
            output.writeBytes(message.schemeIdUri)
            output.writeByte(0)
            val value = message.value
            output.writeBytes(value ?: "")
            output.writeByte(0)
            output.writeLong(message.durationMs)
            output.writeLong(message.id)
            output.write(message.messageData)
            output.flush()
            return stream.toByteArray()
        } catch (e: IOException) {
            MultiRoleConstructor.rethrow(e)
            return null
        }
    }

    /**
     * On the first call this builds a map from backend name to class name, taken from the
     * discovery service's meta-data, and caches it in second. Each call then instantiates the
     * mapped class through its no-arg constructor. Lookup and instantiation failures are logged
     * and return null.
     */
    fun getBackendFactory(name: String): CctBackendFactory? {
        if (second as Map<*, *>? == null) {
            val context = first as Context
            val bundle: BaseBundle? = try {
                val packageManager = context.packageManager
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.")
                    null
                } else {
                    val serviceInfo = packageManager.getServiceInfo(
                        ComponentName(context, TransportBackendDiscovery::class.java),
                        PackageManager.GET_META_DATA
                    )
                    if (serviceInfo != null) {
                        serviceInfo.metaData
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.")
                        null
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w("BackendRegistry", "Application info not found.")
                null
            }
            val backends: Map<*, *>
            if (bundle == null) {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.")
                // The empty map is cached too, so later lookups return null without reading the
                // meta-data again.
                backends = Collections.EMPTY_MAP
            } else {
                // Entries look like "backend:<class name>" -> "<name>,<name>,..."
                val byName = HashMap<String, String>()
                for (key in bundle.keySet()) {
                    val value = bundle.get(key)
                    // Only String values under keys with the prefix count.
                    if (value is String && key.startsWith("backend:")) {
                        for (part in value.split(",")) {
                            val backendName = part.trim()
                            if (backendName.isNotEmpty()) {
                                // substring(8) removes the 8-character "backend:" prefix. For
                                // example, the key "backend:a.B" with the value "x, y" maps both x
                                // and y to a.B. When a name appears under two keys, which one wins
                                // depends on the bundle's key order.
                                byName[backendName] = key.substring(8)
                            }
                        }
                    }
                }
                backends = byName
            }
            second = backends
        }
        // A name not in the map returns null.
        val className = (second as Map<*, *>)[name] as String? ?: return null
        try {
            // asSubclass throws ClassCastException for a class that is not a CctBackendFactory,
            // and none of the catches below handles it.
            return Class.forName(className).asSubclass(CctBackendFactory::class.java)
                .getDeclaredConstructor().newInstance()
        } catch (e: ClassNotFoundException) {
            Log.w("BackendRegistry", "Class $className is not found.", e)
        } catch (e: IllegalAccessException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
        } catch (e: InstantiationException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
        } catch (e: NoSuchMethodException) {
            Log.w("BackendRegistry", "Could not instantiate $className", e)
        } catch (e: InvocationTargetException) {
            Log.w("BackendRegistry", "Could not instantiate $className", e)
        }
        return null
    }

    /**
     * Picks how to create instances of a type, in this order: a registered creator in first for
     * the exact type and then the raw type (either match ends the lookup with null); EnumSet or
     * EnumMap; an accessible no-arg constructor; a default collection or map implementation; an
     * error holder for interfaces and abstract classes; otherwise a kind-9 adapter for the raw
     * type.
     */
    fun getConstructor(typeToken: TypeToken<*>): ObjectConstructor<*>? {
        val type = typeToken.type
        val rawType = typeToken.rawType
        val instanceCreators = first as HashMap<*, *>
        if (instanceCreators[type] != null) {
            Unsupported.report()
            return null
        }
        if (instanceCreators[rawType] != null) {
            Unsupported.report()
            return null
        }
        val enumConstructor = when {
            // EnumSet is matched with isAssignableFrom, so subclasses match too; EnumMap matches
            // only the exact class.
            EnumSet::class.java.isAssignableFrom(rawType) -> EnumTypeConstructor(type, 0)
            rawType == EnumMap::class.java -> EnumTypeConstructor(type, 1)
            else -> null
        }
        if (enumConstructor != null) {
            return enumConstructor
        }
        FilterHelper.check(second as ArrayList<*>)
        var defaultConstructor: ObjectConstructor<*>? = null
        // Abstract classes skip the no-arg constructor path entirely.
        if (!Modifier.isAbstract(rawType.modifiers)) {
            val declaredConstructor = try {
                rawType.getDeclaredConstructor()
            } catch (e: NoSuchMethodException) {
                null
            }
            if (declaredConstructor != null) {
                // A failure to make the constructor accessible does not throw here. It becomes a
                // kind-3 MessageHolder that carries the message.
                val error = try {
                    declaredConstructor.isAccessible = true
                    null
                } catch (e: Exception) {
                    "Failed making constructor '" + ReflectionHelper.constructorToString(declaredConstructor) +
                        "' accessible; either increase its visibility or write a custom InstanceCreator or TypeAdapter for its declaring type: " +
                        e.message + ReflectionHelper.getInaccessibleTroubleshootingSuffix(e)
                }
                defaultConstructor = if (error != null) MessageHolder(error, 3) else MultiRoleAdapter(8, declaredConstructor)
            }
        }
        if (defaultConstructor != null) {
            return defaultConstructor
        }
        // More specific interfaces are checked first, because every SortedSet is a Set and every
        // ConcurrentNavigableMap is a ConcurrentMap. For example, List<String> gives kind 7,
        // Map<Integer, String> gives kind 2, and Map<String, X> or a raw Map gives kind 3.
        val collectionConstructor: MultiRoleConstructor? = when {
            Collection::class.java.isAssignableFrom(rawType) -> when {
                SortedSet::class.java.isAssignableFrom(rawType) -> MultiRoleConstructor(4)
                Set::class.java.isAssignableFrom(rawType) -> MultiRoleConstructor(5)
                Queue::class.java.isAssignableFrom(rawType) -> MultiRoleConstructor(6)
                else -> MultiRoleConstructor(7)
            }
            Map::class.java.isAssignableFrom(rawType) -> when {
                ConcurrentNavigableMap::class.java.isAssignableFrom(rawType) -> MultiRoleConstructor(8)
                ConcurrentMap::class.java.isAssignableFrom(rawType) -> MultiRoleConstructor(9)
                SortedMap::class.java.isAssignableFrom(rawType) -> MultiRoleConstructor(10)
                // Maps whose key type is not a String
                type is ParameterizedType &&
                    !String::class.java.isAssignableFrom(TypeToken.get(type.actualTypeArguments[0]).rawType) ->
                    MultiRoleConstructor(2)
                else -> MultiRoleConstructor(3)
            }
            else -> null
        }
        if (collectionConstructor != null) {
            return collectionConstructor
        }
        // This point is reached by types with no usable no-arg constructor that are neither
        // collections nor maps.
        val error = getInstantiationError(rawType)
        if (error != null) {
            return MessageHolder(error, 4)
        }
        return MultiRoleAdapter(9, rawType)
    }

    /**
     * Looks up the extension constructor under a lock on the flag. A missing class sets the flag,
     * so this call and all later calls return null. Other lookup errors are wrapped in
     * RuntimeException, and construction errors in IllegalStateException.
     */
    fun createExtractor(vararg args: Any?): Extractor? {
        val failed = second as AtomicBoolean
        val constructor: Constructor<*>? = synchronized(failed) {
            if (!(second as AtomicBoolean).get()) {
                try {
                    (first as ExtensionLoader).getConstructor()
                } catch (e: ClassNotFoundException) {
                    // The extension is not available; do not try again
                    (second as AtomicBoolean).set(true)
                    null
                } catch (e: Exception) {
                    throw RuntimeException("Error instantiating extension", e)
                }
            } else {
                null
            }
        }
        if (constructor == null) {
            return null
        }
        try {
            // The arguments must match the constructor's parameters; a mismatch is reported
            // through the IllegalStateException below.
            return constructor.newInstance(*args) as Extractor
        } catch (e: Exception) {
            throw IllegalStateException("Unexpected error creating extractor", e)
        }
    }

    /**
     * The result is cached in metadata.glyphStatus, so the paint is asked about a given metadata
     * only while its status is 0.
     */
    fun hasGlyph(text: CharSequence, start: Int, end: Int, metadata: EmojiMetadata): Boolean {
        // 0 = not checked yet, 1 = no glyph, 2 = has glyph
        if (metadata.glyphStatus == 0) {
            val checker = second as GlyphChecker
            val item = metadata.getMetadataItem()
            val offset = item.fieldOffset(8)
            if (offset != 0) {
                (item.buffer as ByteBuffer).getShort(offset + item.position)
            }
            // Each thread gets one StringBuilder, created lazily and cleared before every use.
            val builders = GlyphChecker.stringBuilder
            if (builders.get() == null) {
                builders.set(StringBuilder())
            }
            val builder = builders.get() as StringBuilder
            builder.setLength(0)
            // Copies the half-open range: start 2 and end 4 copy text[2] and text[3].
            for (i in start until end) {
                builder.append(text[i])
            }
            metadata.glyphStatus = if (checker.textPaint.hasGlyph(builder.toString())) 2 else 1
        }
        return metadata.glyphStatus == 2
    }

    /**
     * second's queues line up by index with first's track types, and the first matching type wins.
     * A type with no match is logged and gets a new discarding output, so its samples are dropped.
     */
    fun track(type: Int): TrackOutput {
        val trackTypes = first as IntArray
        for (i in trackTypes.indices) {
            if (type == trackTypes[i]) {
                return (second as Array<SampleQueue>)[i]
            }
        }
        MediaLog.warn("BaseMediaChunkOutput", "Unmatched track of type: $type")
        return DiscardingTrackOutput()
    }

    /**
     * Loads the private key stored under the alias in second and uses it to unwrap an AES secret
     * key with an RSA cipher. A missing alias, or a key that is not private, throws an Exception
     * with a message.
     */
    @Throws(Exception::class)
    fun unwrapKey(wrappedKey: ByteArray): Key {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        val key = keyStore.getKey(second as String, null)
            ?: throw Exception("No key found under alias: $second")
        if (key !is PrivateKey) throw Exception("Not an instance of a PrivateKey")

        return createRsaCipher().also { it.init(Cipher.UNWRAP_MODE, key, spec) }
            .unwrap(wrappedKey, "AES", Cipher.SECRET_KEY)
    }

    /**
     * The getter returns null, so the cipher is initialised with a null parameter spec, which
     * means provider defaults.
     */
    val spec: AlgorithmParameterSpec?
        get() = null

    /**
     * Describes an encrypt/decrypt RSA key for the alias in second, using the same ECB and PKCS1
     * settings that createRsaCipher asks for. The certificate has subject CN=alias, serial 1, and
     * is valid from start to end.
     */
    fun buildKeySpec(start: Calendar, end: Calendar): KeyGenParameterSpec {
        val alias = second as String
        return KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .apply {
                setCertificateSubject(X500Principal("CN=$alias"))
                setDigests("SHA-256")
                setBlockModes("ECB")
                setEncryptionPaddings("PKCS1Padding")
                setCertificateSerialNumber(BigInteger.valueOf(1))
                setCertificateNotBefore(start.time)
                setCertificateNotAfter(end.time)
            }
            .build()
    }

    /**
     * Reads first's preferences: the base and status URLs, an optional encrypted token, and a JSON
     * array of lines, then derives the ring timeout from those lines.
     */
    fun loadRingConfig(): NativeRingConfig {
        val sp = first as SharedPreferences

        val baseUrl = sp.getString("base_url", "") ?: ""
        val statusUrl = sp.getString("status_url", "") ?: ""
        val tokenEnc = sp.getString("authorization_encrypted", null)
        // The stored token is a 12-byte GCM IV followed by the ciphertext
        val token = if (tokenEnc != null) {
            try {
                val enc = Base64.decode(tokenEnc, Base64.NO_WRAP)
                // Twelve bytes or fewer means there is no ciphertext, so the token is null.
                // doFinal also checks the 128-bit tag at the end of the data.
                if (enc.size <= 12) {
                    null
                } else {
                    val iv = enc.copyOfRange(0, 12)
                    val data = enc.copyOfRange(12, enc.size)
                    val key = MultiRoleObject.loadSecretKey()
                    val c = Cipher.getInstance("AES/GCM/NoPadding")
                    c.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, iv))
                    String(c.doFinal(data), Charsets.UTF_8)
                }
            } catch (e: Exception) {
                // A decode, key or tag failure gives a null token, and the config is still built.
                null
            }
        } else null

        // A missing key falls back to "[]", which gives an empty list.
        val jsonStr = sp.getString("lines", "[]") ?: "[]"
        val lines = ArrayList<CachedRingLine>()
        var maxDur: Int? = null
        try {
            val arr = JSONArray(jsonStr)
            var i = 0
            while (i < arr.length()) {
                val o = arr.optJSONObject(i)
                if (o != null) {
                    val id = o.optLong("id", 0L)
                    // A missing or unknown choice falls back to SYSTEM.
                    when (o.optString("choice", "system")) {
                        "silent" -> lines.add(CachedRingLine(id, RingChoice(RingSource.SILENT, null)))
                        "url" -> {
                            val raw = o.optString("uri", "")
                            // Relative ring URIs are resolved against the base URL
                            val resolved = try {
                                // A relative value is resolved against base_url by standard URI
                                // rules and an absolute value is kept as is. If parsing fails, the
                                // trimmed raw text is used.
                                val s = URI(raw.trim())
                                if (s.isAbsolute) s.toString()
                                else URI(baseUrl).resolve(s).toString()
                            } catch (e: Exception) {
                                raw.trim()
                            }
                            lines.add(CachedRingLine(id, RingChoice(RingSource.URL, resolved.trim())))
                        }
                        else -> lines.add(CachedRingLine(id, RingChoice(RingSource.SYSTEM, null)))
                    }
                    // Only timeouts from 5 to 120 seconds count, and the largest is kept. For
                    // example, 30, 200 and 60 give 60.
                    val d = o.optInt("ring_timeout_seconds", 0)
                    if (d in 5..120 && (maxDur == null || d > maxDur!!)) maxDur = d
                }
                i++
            }
        } catch (_: Exception) { }

        // The timeout is the largest valid value plus 2 seconds, in milliseconds: 60 gives 62000.
        // With no valid value it is 45000.
        val timeoutMs = if (maxDur != null) ((maxDur + 2).toLong() * 1000L) else 45_000L
        return NativeRingConfig(
            RingCache(lines), baseUrl, statusUrl, token, timeoutMs
        )
    }

    /**
     * The alias is built from the package name, so each app package gets its own key.
     */
    val storageKeyAlias: String
        get() {
            return (first as Context).packageName + "." + "FlutterSecureStoragePluginKey"
        }

    /**
     * Locale.setDefault changes the process-wide value that Locale.getDefault returns, which is
     * the value the constructor saves and restores.
     */
    fun setAppLocale(locale: Locale) {
        Locale.setDefault(locale)
        val context = first as Context
        val resources = context.resources
        val config: Configuration = resources.configuration
        config.setLocale(locale)
        context.createConfigurationContext(config)
    }

    @Throws(NoSuchAlgorithmException::class, NoSuchProviderException::class, NoSuchPaddingException::class)
    fun createRsaCipher(): Cipher  {
        // The transformation matches the key spec. If the named provider is not present,
        // NoSuchProviderException is thrown.
        return Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidKeyStoreBCWorkaround")
    }

    /**
     * Kind 1 prints both slots, kind 11 prints first's map, and every other kind uses Object's
     * default.
     */
    override fun toString(): String {
        return when (kind) {
            1 -> "$first, $second"
            11 -> (first as HashMap<*, *>).toString()
            else -> super.toString()
        }
    }

    /**
     * A failed task is returned unchanged. A successful result that holds "google.messenger" makes
     * this resend second's bundle through first's sender and return a new task that a pass-through
     * continuation completes. Any other result returns the original task.
     */
    override fun then(task: Task): Any? {
        val os = first as RpcSender
        val data = second as Bundle

        if (!task.isSuccessful) return task
        val result = task.result as Bundle?
        // A messenger in the result means the request has to be sent again
        if (result != null && result.containsKey("google.messenger")) {
            val sent = os.send(data)
            val executor = TaskExecutors.immediate
            val passThrough = Continuations.passThrough
            val deliverer = TaskImpl()
            val listener = ContinuationListener(executor, passThrough, deliverer)
            // The listener is queued before flushIfComplete, so a send that has already finished
            // still notifies it.
            sent.listenerQueue.add(listener)
            sent.flushIfComplete()
            return deliverer
        }
        return task
    }

    fun createViewModel(store: ClassReference, key: String): androidx.lifecycle.ViewModel {
        val modelClass = store.jClass
        throw NullPointerException()
    }

    companion object {
        @JvmField
        var instance: MultiRoleHelper? = null

        /**
         * Interfaces are checked first because their modifiers also carry the abstract flag.
         * Concrete classes return null.
         */
        @JvmStatic fun getInstantiationError(ref: Class<*>): String? {
            val modifiers = ref.modifiers
            return when {
                Modifier.isInterface(modifiers) -> "Interfaces can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Interface name: ${ref.name}"
                Modifier.isAbstract(modifiers) -> "Abstract classes can't be instantiated! Adjust the R8 configuration or register an InstanceCreator or a TypeAdapter for this type. Class name: ${ref.name}\nSee " + "https://github.com/google/gson/blob/main/Troubleshooting.md#".plus("r8-abstract-class")
                else -> null
            }
        }

        /**
         * With no modifier keys and a collapsed cursor, this deletes a whole emoji span the cursor
         * touches. When isDel is true, that is a span starting at the cursor; when false, a span
         * ending at the cursor; in either case, any span with the cursor strictly inside. For
         * example, a span from 3 to 5 with the cursor at 5 and isDel false deletes 3 to 5. Only
         * the first matching span is deleted.
         */
        @JvmStatic fun deleteSpanAtCursor(editable: Editable, event: KeyEvent, isDel: Boolean): Boolean {
            if (KeyEvent.metaStateHasNoModifiers(event.metaState)) {
                val selStart = Selection.getSelectionStart(editable)
                val selEnd = Selection.getSelectionEnd(editable)
                // A missing selection (-1) or a non-empty range returns false and deletes nothing.
                if (selStart == -1 || selEnd == -1 || selStart != selEnd)
                    return false

                val spans = editable.getSpans(
                    selStart,
                    selEnd, EmojiSpan::class.java
                )

                spans ?: return false
                for (span in spans) {
                    val spanStart = editable.getSpanStart(span)
                    val spanEnd = editable.getSpanEnd(span)
                    if (
                        isDel && spanStart == selStart || !isDel && spanEnd == selStart || selStart > spanStart && selStart < spanEnd
                    ) {
                        editable.delete(spanStart, spanEnd)
                        return true
                    }
                }
            }
            return false
        }
    }
}

/**
 * Shorter name used for the completion cast in accept.
 */
private typealias TaskCompletionSourceAlias = tasks.TaskCompletionSource
