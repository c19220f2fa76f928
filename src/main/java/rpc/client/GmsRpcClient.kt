/*
 * Holds the client-side state for five unrelated jobs, and which job an instance does depends on
 * the constructor that built it. The auth-setup constructor builds three endpoint clients that
 * share one lazily created token store, then registers the instance under its API key. The RPC
 * constructor backs `sendRequest`, which goes through a shared messenger IPC client on newer Play
 * services or falls back to `sendRequestViaIntent`; replies complete pending tasks through
 * `completeCallback`, or a 30-second timeout fires. `f` handles a user lookup response,
 * `drawParticles` draws each animation frame, and the session methods coordinate with a listener
 * hub under its lock. Every method casts the untyped fields to the types its own constructor
 * stored, so calling a method meant for another role throws `ClassCastException`.
 */
package rpc.client

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import render.SignatureCardRenderer
import api.ApiRequestContext
import app.AppInstance
import androidx.collection.SimpleArrayMap as CompactMap
import app.util.lerp
import com.google.android.gms.internal.firebase_auth_api.E_2
import com.google.android.gms.internal.firebase_auth_api.G_2
import com.google.android.gms.internal.firebase_auth_api.I_2
import com.google.android.gms.internal.firebase_auth_api.J3
import com.google.android.gms.internal.firebase_auth_api.L_2
import com.google.android.gms.internal.firebase_auth_api.r_2
import com.google.android.gms.internal.firebase_auth_api.t
import com.google.android.gms.internal.firebase_auth_api.w_2
import com.google.android.gms.internal.firebase_auth_api.x0_2
import com.google.android.gms.internal.firebase_auth_api.z_2
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.common.wrappers.Wrappers
import core.ClientVersion
import app.dispatch.TaskDispatcher as Dispatcher
import com.google.firebase.firestore.ListenerRegistration as WallListener
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.Objects
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kit.EntryLookup
import kit.SessionCallbacks
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import live.AccountCallback
import app.config.LayoutTimeline
import app.config.PendingBatch as ListenerHub
import model.AuthComponent
import model.ProfileExtras
import relay.ResendContinuation
import app.graphics.scene.GalaxyPose
import app.graphics.scene.GalaxyKeyframes as PoseKeyframes
import app.graphics.scene.SignatureInkRenderer
import app.graphics.scene.WallSignatureRecord
import kotlinx.coroutines.CoroutineScope as SessionChannel
import tasks.TimeoutTrigger
import com.google.android.gms.common.util.concurrent.NamedThreadFactory as LabeledThreadFactory
import util.StringUtil
import app.session2.HandleRemovable as ListenerHandle
import remote.RemoteRequest as RemoteWallRecord
import app.wall.SharedExecutors as WallExecutors

/**
 * Shared holder whose untyped fields take their meaning from the constructor used:
 * auth endpoint setup, Play services RPC, auth response handling, particle rendering
 * or session listeners.
 */
class GmsRpcClient : w_2 {

    /**
     * Auth setup: the client for the second endpoint. RPC: pending completions keyed by request
     * id. Response handling: the `w_2` that receives failures. Particles: the card renderer.
     * Session: the join code.
     */
    @JvmField
    var callbacks: Any? = null

    /**
     * Auth setup: the client for the third endpoint. RPC: the Android `Context`. Response
     * handling: the provider id to match. Particles: the featured signature's ink renderer.
     * Session: the session callbacks.
     */
    @JvmField
    var context: Any? = null

    /**
     * Auth setup: the client for the first endpoint. RPC: the `FpsCounter` that caches the Play
     * services version and implementation type. Response handling: the provider value to write.
     * Particles: the entrance timeline. Session: a plain object.
     */
    @JvmField
    var versionChecker: Any? = null

    /**
     * Auth setup: the `AppInstance`. RPC: the reply `Messenger`. Response handling: the profile
     * extras. Particles: the shared tinted `Paint`. No session field is set here.
     */
    @JvmField
    var messenger: Any? = null

    /**
     * Auth setup: the `ClientVersion`. RPC: the scheduler used for timeouts. Response handling:
     * the user flag. Particles: the signature list. Session: the listener hub.
     */
    @JvmField
    var executor: Any? = null

    /**
     * Auth setup: the API key. RPC: read in `sendRequestViaIntent` as an optional service
     * `Messenger`, but no constructor here sets it. Response handling: the `AccountCallback`.
     * Particles: the reused destination rectangle. Session: the list of incoming records.
     */
    @JvmField
    var sender: Any? = null

    /**
     * Auth setup: the lazily built `ApiRequestContext`. RPC: read as a `RequestHolder` when no
     * service messenger is set. Response handling: the auth request. Particles: the clock start
     * time. Session: the set of ids already returned.
     */
    @JvmField
    var tokenStore: Any? = null

    /**
     * `messenger` and `executor` must be assigned before the first `getTokenStore()` call, because
     * that method reads both. The three endpoint fields are set to null first, so each `== null`
     * check below always builds a new `r_2`.
     */
    constructor(appInstance: AppInstance, version: ClientVersion) {
        messenger = appInstance
        // The app must still be alive before its options are read.
        appInstance.checkAlive()
        val apiKey = appInstance.options.apiKey
        sender = apiKey
        appInstance.checkAlive()
        executor = version
        versionChecker = null
        callbacks = null
        context = null
        // For each endpoint, a non-empty value from the lookup overrides the URL and is logged. An
        // empty or null value falls back to the built-in default.
        var secureTokenUrl: String? = J3.C("firebear.secureToken")
        if (TextUtils.isEmpty(secureTokenUrl)) {
            val overrides = z_2.a
            synchronized(overrides) {
                if (overrides.get(apiKey) != null) {
                    throw ClassCastException()
                }
                secureTokenUrl = "https://securetoken.googleapis.com/v1"
            }
        } else {
            Log.e("LocalClient", "Found hermetic configuration for secureToken URL: $secureTokenUrl")
        }
        // All three endpoint clients are built with the same `ApiRequestContext`, because
        // `getTokenStore()` creates it only once.
        if (versionChecker == null) {
            versionChecker = r_2(secureTokenUrl, getTokenStore())
        }
        var identityToolkitUrl: String? = J3.C("firebear.identityToolkit")
        if (TextUtils.isEmpty(identityToolkitUrl)) {
            z_2.b(apiKey)
            identityToolkitUrl = "https://www.googleapis.com/identitytoolkit/v3/relyingparty"
        } else {
            Log.e("LocalClient", "Found hermetic configuration for identityToolkit URL: $identityToolkitUrl")
        }
        if (callbacks == null) {
            callbacks = r_2(identityToolkitUrl, getTokenStore())
        }
        var identityToolkitV2Url: String? = J3.C("firebear.identityToolkitV2")
        if (TextUtils.isEmpty(identityToolkitV2Url)) {
            val overrides = z_2.a
            synchronized(overrides) {
                if (overrides.get(apiKey) != null) {
                    throw ClassCastException()
                }
                identityToolkitV2Url = "https://identitytoolkit.googleapis.com/v2"
            }
        } else {
            Log.e("LocalClient", "Found hermetic configuration for identityToolkitV2 URL: $identityToolkitV2Url")
        }
        if (context == null) {
            context = r_2(identityToolkitV2Url, getTokenStore())
        }
        appInstance.getComponent(AuthComponent::class.java)
        // Registers this client under its API key.
        val registry = z_2.b
        // The registry holds, for each API key, a list of weak references. Clients built with the
        // same key share one list, and the weak references let the registry hold instances without
        // keeping them reachable.
        synchronized(registry) {
            if (registry.containsKey(apiKey)) {
                (registry.get(apiKey) as MutableList<Any?>).add(WeakReference(this))
            } else {
                val list = ArrayList<Any?>()
                list.add(WeakReference(this))
                registry.put(apiKey, list)
            }
        }
    }

    /**
     * RPC role. `callbacks` maps request-id strings to completion sources. `versionChecker` caches
     * package metadata. Replies to the `Messenger` are handled on the main looper by a
     * `MessageHandler` that holds this instance.
     */
    constructor(context: Context) {
        this.callbacks = CompactMap<String, TaskCompletionSource<Bundle>>(0)
        this.context = context
        this.versionChecker = FpsCounter(context)
        this.messenger = Messenger(MessageHandler(this, Looper.getMainLooper()))

        // A single-thread scheduler that runs only the 30-second request timeouts.
        val pool: ThreadPoolExecutor = ScheduledThreadPoolExecutor(1)
        // The keep-alive is set before core-thread timeout is enabled, because
        // `ThreadPoolExecutor` rejects core timeout while the keep-alive is zero. With both set,
        // the idle thread exits after 60 seconds.
        pool.setKeepAliveTime(60L, TimeUnit.SECONDS)
        pool.allowCoreThreadTimeOut(true)
        executor = pool
    }

    /**
     * Response-handling role. It only stores its arguments for `f` and `zza`.
     */
    constructor(
        request: x0_2?,
        delegate: w_2?,
        providerId: String?,
        providerValue: String?,
        userFlag: Boolean?,
        extras: ProfileExtras?,
        accountCallback: AccountCallback?,
        authRequest: I_2?
    ) {
        this.callbacks = delegate
        this.context = providerId
        this.versionChecker = providerValue
        this.executor = userFlag
        this.messenger = extras
        this.sender = accountCallback
        this.tokenStore = authRequest
        // This runs after the fields are assigned, so a null `request` throws
        // `NullPointerException` only after the fields are set.
        Objects.requireNonNull(request)
    }

    /**
     * Particle role. The signature list stays empty until `signatures` is set, and `current` stays
     * null until the first frame.
     */
    constructor(bitmapCache: SignatureCardRenderer) {
        this.callbacks = bitmapCache
        this.context = SignatureInkRenderer()
        this.versionChecker = LayoutTimeline(7400L)
        this.executor = emptyList<Any>()
        // Anti-aliasing and bitmap filtering smooth the cards, which are always drawn scaled.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        // `SRC_IN` keeps each card's own alpha but replaces its colours, so every particle is
        // drawn in one tint.
        paint.colorFilter = PorterDuffColorFilter(Color.rgb(80, 214, 255), PorterDuff.Mode.SRC_IN)
        this.messenger = paint
        // One rectangle is reused for every particle so that drawing allocates nothing.
        this.sender = RectF()
    }

    /**
     * Session role. The hub wraps the channel, a new dispatcher and the hub callbacks. The record
     * list starts empty and the seen-id set persists across calls.
     */
    constructor(
        sessionCode: String,
        channel: SessionChannel,
        sessionCallbacks: SessionCallbacks,
        hubCallbacks: SessionCallbacks
    ) {
        this.callbacks = sessionCode
        this.context = sessionCallbacks
        this.versionChecker = Any()
        // Reads the shared wall scheduler; the value itself is not used.
        val scheduler = WallExecutors.scheduler
        val dispatcher = Dispatcher()
        this.executor = ListenerHub(channel, dispatcher, hubCallbacks)
        this.sender = emptyList<Any>()
        this.tokenStore = LinkedHashSet<Any>()
    }

    /**
     * Queues the listener on the hub while the hub is still open. If the hub has already finished,
     * the handle is removed right away through the dispatcher.
     */
    fun addListener(listener: WallListener) {
        val hub = executor as ListenerHub
        val handle = ListenerHandle(listener)
        // `finished` is checked and `pending` is appended under the same lock, so a concurrent
        // finish cannot miss a newly added handle.
        val closed = synchronized(hub.lock!!) {
            if (hub.finished) {
                true
            } else {
                (hub.pending as ArrayList<ListenerHandle>).add(handle)
                false
            }
        }
        // The removal is dispatched after the lock is released, so it never runs while the hub
        // lock is held.
        if (closed) {
            (hub.listener as Dispatcher).dispatch(handle::remove)
        }
    }

    /**
     * Returns the records in `sender` whose ids have not been returned by any earlier call,
     * keeping their order. For example, [a(id1), b(id2), c(id1)] gives [a, b]; a later call with
     * [c(id1), d(id3)] gives only [d]. It returns an empty list when `messenger` is null.
     */
    fun collectUniqueRecords(): List<Any?> {
        if (messenger == null) return emptyList()

        val source = sender as List<*>
        val output = ArrayList<Any?>()
        for (item in source) {
            val record = item as RemoteWallRecord
            // `add` returns false for an id already in the set, so duplicates are dropped both
            // within one list and across calls.
            if ((tokenStore as LinkedHashSet<Any?>).add(record.id)) {
                output.add(item)
            }
        }

        return output
    }

    /** The join code of a session listener. */
    val sessionId: String
        get() = callbacks as String

    /** Stops a session listener: removes its listeners and its expiry, without reporting a failure. */
    fun close() {
        val hub = executor as ListenerHub
        // The hub is drained only if it has not finished, so a second `close` finds it finished
        // and does nothing. The cancel and release calls run outside the lock.
        val stopped = synchronized(hub.lock!!) { if (hub.finished) null else hub.drain() }
        stopped?.task?.cancel()
        stopped?.release()
    }

    /** The galaxy's signatures; the particle constructor keeps them in executor. */
    var signatures: List<WallSignatureRecord>
        get() = executor as List<WallSignatureRecord>
        set(value) {
            // Replacing the list does not reset `current`, so the particle clock keeps running
            // across the swap.
            executor = value
        }

    /** The galaxy's entrance queue (versionChecker). */
    val timeline: LayoutTimeline
        get() = versionChecker as LayoutTimeline

    /** The featured signature's mesh builder (context). */
    val loader: SignatureInkRenderer
        get() = context as SignatureInkRenderer

    /** The first animation time drawn (tokenStore); null restarts the particle clock. */
    var current: Long?
        get() = tokenStore as Long?
        set(value) {
            tokenStore = value
        }

    /**
     * Draws one frame. First it draws up to 24 fading signature cards that drift outward from the
     * centre. Then, if the timeline has a current entry, it draws that signature as an extruded 3D
     * strip plus a perspective face.
     */
    fun drawParticles(
        canvas: Canvas, width: Int, height: Int, animationTime: Long,
        byId: HashMap<String, WallSignatureRecord>, isPageVisible: Boolean
    ) {
        val particles = executor as List<WallSignatureRecord>
        // With no signatures, or a zero-sized canvas, nothing is drawn at all, including the
        // featured signature.
        if (particles.isEmpty() || width <= 0 || height <= 0) return

        val storedStart = tokenStore as Long?
        val startTime: Long
        // The first frame after `current` is null becomes time zero for every particle cycle.
        if (storedStart != null) {
            startTime = storedStart
        } else {
            tokenStore = animationTime
            startTime = animationTime
        }

        val timeline = versionChecker as LayoutTimeline
        // While the page is hidden, the timeline is cleared on every frame.
        if (isPageVisible.not()) {
            timeline.clear()
        }
        val state = timeline.current(animationTime, EntryLookup(7, byId, this))

        // galaxy pose, eased between the surrounding keyframes
        val galaxy: GalaxyPose?
        if (state != null) {
            val frames = PoseKeyframes.keyframes
            // Finds the first keyframe at or after the elapsed time. Index −1 means past the last
            // keyframe, so the last pose is held. Index 0 means at or before the first keyframe,
            // so the first pose is used.
            val index = frames.indexOfFirst { it.time >= state.elapsed }
            val elapsed = state.elapsed
            galaxy = if (index < 0) {
                frames.last().pose
            } else if (index == 0) {
                frames.first().pose
            } else {
                val previousIndex = index - 1
                val previous = frames[previousIndex]
                val next = frames[index]
                val span = (next.time - previous.time).toFloat()
                val progress = (elapsed - previous.time) / span
                // A smoothstep curve on progress. For keyframes at 1000 and 2000 with 1250
                // elapsed, progress is 0.25 and smooth is (3 − 0.5) × 0.0625 = 0.15625. At 1500
                // elapsed, both values are 0.5.
                val smooth = (3.0f - progress * 2.0f) * (progress * progress)
                val remaining = 1.0f - progress
                GalaxyPose(
                    PoseKeyframes.interpolate(previous, next, span, previousIndex, index, smooth, progress, remaining) { it.centerProgress },
                    PoseKeyframes.interpolate(previous, next, span, previousIndex, index, smooth, progress, remaining) { it.width },
                    PoseKeyframes.interpolate(previous, next, span, previousIndex, index, smooth, progress, remaining) { it.angle },
                    PoseKeyframes.interpolate(previous, next, span, previousIndex, index, smooth, progress, remaining) { it.fieldAlpha },
                    PoseKeyframes.interpolate(previous, next, span, previousIndex, index, smooth, progress, remaining) { it.inkAlpha }
                )
            }
        } else {
            galaxy = null
        }

        // Particle time stays at zero while the page is hidden, or when the clock is behind the
        // recorded start.
        var delta = 0L
        if (isPageVisible) {
            val sinceStart = animationTime - startTime
            if (sinceStart >= 0L) {
                delta = sinceStart
            }
        }
        // The featured signature is skipped among the particles so that it is not drawn twice.
        val fixedSignatureId = state?.id
        // The pose's field alpha fades every particle. Without a pose the factor is 1. A value of
        // zero or less skips the whole particle pass.
        val pixelScale = galaxy?.fieldAlpha ?: 1.0f
        if (!(pixelScale <= 0.0f)) {
            val particleLayers = 24
            // Each of the at most 24 layers shows one particle at a time, taken from the
            // signatures whose index is congruent to the layer modulo the layer count.
            val particleCount = particles.size
                .coerceAtMost(particleLayers)
            repeat(particleCount) { layer ->
                val period = 16000 + (layer * 3647) % 9000
                val shift = layer * 0.618034f
                val offset = shift + 0.39f
                // The fractional part of the golden-ratio offset staggers each layer's start.
                // Layer 0 is shifted by 0.39 × 16000 = 6240 ms. Layer 1 uses the fraction of
                // 1.008034, a shift of about 158 ms.
                val shiftedTime = delta + ((offset - offset.toInt()) * period.toFloat()).toLong()
                // `phase` runs from 0 to 1 within the current cycle. `zAxis` counts the cycles
                // completed so far.
                val phase = (shiftedTime % period).toFloat() / period.toFloat()
                val zAxis = shiftedTime / period
                // With 30 signatures and 24 layers, layer 3 has (29 − 3) / 24 + 1 = 2 candidates,
                // indices 3 and 27, and it switches between them every cycle. Layer 10 has only
                // index 10. When there are 24 signatures or fewer, every pool has size 1.
                val poolSize = (particles.lastIndex - layer) / particleCount + 1
                val poolIndex = (zAxis % poolSize).toInt() * particleCount + layer
                val source = particles[poolIndex]
                if (source.id == fixedSignatureId) return@repeat
                // `edge` rises from 0 to 1 over the first twelfth of the cycle and falls over the
                // last twelfth, and `ease` smoothsteps it. At phase 0.04, edge is 0.48 and ease is
                // about 0.47.
                val edge = min(1.0f, min(phase * 12.0f, (1.0f - phase) * 12.0f))
                val ease = edge * edge * (3.0f - 2.0f * edge)
                // The base alpha rises from 191 to 255 across the cycle. At phase 0.5 with full
                // ease and a field alpha of 1, alpha is (191 + 32) = 223.
                val alpha = (
                    (191.0f + phase * 64.0f) *
                    ease *
                    pixelScale
                ).toInt().coerceIn(0, 255)
                if (alpha == 0) return@repeat
                // A null card means the renderer has no bitmap for this signature, so the layer
                // draws nothing this frame.
                val particleTexture = (callbacks as SignatureCardRenderer).cardFor(
                    source.id,
                    source.vectorHash,
                    source.draft
                ) ?: return@repeat
                val horizontalSeed = shift + 0.74f
                val verticalSeed = layer * 0.414214f + 0.21f
                val galaxyScale = 0.55f + phase * 0.66f
                // The seed fractions give each layer a fixed direction from the centre, and
                // `galaxyScale` grows from 0.55 to 1.21, so the particle drifts outward. Layer 0
                // starts at 0.24 × 0.55 + 0.5 = 0.632 of the width. The sine term adds a wobble of
                // up to 1.8% of the height.
                val x = width * ((horizontalSeed - horizontalSeed.toInt() - 0.5f) * galaxyScale + 0.5f)
                val y = height * ((verticalSeed - verticalSeed.toInt() - 0.5f) * galaxyScale + 0.5f +
                    sin(layer + phase * 5.0f) * 0.018f)
                // sizing
                val scale = min(
                    (0.117f * phase * phase + 0.043f) * width / particleTexture.width,
                    height * 0.13f / particleTexture.height
                )
                val halfWidth = particleTexture.width * scale * 0.5f
                val halfHeight = particleTexture.height * scale * 0.5f
                val dstRect = sender as RectF
                dstRect.set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight)
                val paint = messenger as Paint
                // Alpha must be set for each particle because the same `Paint` is shared by all of
                // them.
                paint.alpha = alpha
                canvas.drawBitmap(particleTexture, null, dstRect, paint)
            }
        }
        // end particle

        // signature
        if (state != null && galaxy != null) {
            // The signature is drawn only when the entry exists in `byId` and the ink renderer
            // accepts it.
            val entry = byId.get(state.id)
            if (entry != null) {
                val ink = context as SignatureInkRenderer
                if (ink.prepare(entry)) {
                    val anchorX = state.fromX
                    val blend = galaxy.centerProgress
                    val anchorY = state.fromY
                    val centerY = lerp(0.5f, anchorY, blend, anchorY)
                    val widthF = width.toFloat()
                    // As `centerProgress` goes from 0 to 1, the horizontal position moves from the
                    // entry's `fromX` toward 43% of the width. For example, `fromX` 0.2 with blend
                    // 0.5 gives 0.315.
                    val signatureX = ((0.43f - anchorX) * blend + anchorX) * widthF
                    val heightF = height.toFloat()
                    val signatureY = centerY * heightF
                    val poseScale = galaxy.width
                    val maxWidth = widthF * poseScale
                    // The fit box is the pose width wide and 1.55 times the pose width high, but
                    // never more than 77% of the canvas height.
                    val maxHeight = min(0.77f * heightF, heightF * poseScale * 1.55f)
                    val signatureAlpha = galaxy.inkAlpha
                    if (!(signatureAlpha <= 0.0f) && !(maxWidth <= 0.0f) && !(maxHeight <= 0.0f)) {
                        val mesh = ink.mesh
                        if (mesh != null) {
                            val bounds = mesh.bounds
                            val meshWidth = bounds.width()
                            val meshHeight = bounds.height()
                            // A single scale fits the whole mesh inside the box.
                            val fit = min(maxWidth / meshWidth, maxHeight / meshHeight)
                            // The focal distance and extrusion depth scale with the mesh size. For
                            // a 400×100 mesh, focal is 1080 and depth is min(15.6, 15) = 15.
                            val focal = max(meshWidth, meshHeight) * 2.7f
                            var depth = min(max(meshWidth, meshHeight) * 0.039f, min(meshWidth, meshHeight) * 0.15f)
                            val radians = Math.toRadians(galaxy.angle.toDouble())
                            val sinA = sin(radians).toFloat()
                            val cosA = cos(radians).toFloat()
                            // Restoring to this count at the end undoes the translate, the scale,
                            // any alpha layer and the face matrix together.
                            val save = canvas.save()
                            canvas.translate(signatureX, signatureY)
                            canvas.scale(fit, fit)
                            // A partly faded signature is drawn into one offscreen layer, so
                            // overlapping strip and face pixels fade as a single image instead of
                            // stacking.
                            if (signatureAlpha < 1.0f) {
                                val extent = max(meshWidth, meshHeight) * 0.72f
                                val negativeExtent = -extent
                                canvas.saveLayerAlpha(
                                    negativeExtent, negativeExtent, extent, extent,
                                    (255.0f * signatureAlpha).roundToInt()
                                )
                            }
                            // The eye's horizontal position in mesh space, used below to decide
                            // which segments face the viewer.
                            val eyeX = -focal * sinA
                            val segments = mesh.strokes
                            val size = segments.size
                            val vertices = mesh.vertices
                            val colors = mesh.colors
                            var vertexIndex = 0
                            var colorIndex = 0
                            // Back-to-front extrusion strip of the visible segments.
                            for (step in 0 until size) {
                                // The walk order flips with the sign of the rotation, so segments
                                // farther from the eye are drawn first.
                                val segment = segments[if (sinA > 0.0f) size - 1 - step else step]
                                val endX = segment.x2
                                val startX = segment.x1
                                val endY = segment.y2
                                val startY = segment.y1
                                // A segment is kept only when this facing test is positive.
                                // Segments seen edge-on or from behind are skipped.
                                if (!((endX - startX) * startY + (eyeX - startX) * (endY - startY) <= 0.0f)) {
                                    val nearStart = startX * sinA + focal
                                    val depthCos = depth * cosA
                                    // Each endpoint is projected twice: on the front side (depth
                                    // subtracted) and on the back side (depth added). With no
                                    // rotation, focal 1080 and depth 15, the front scale is about
                                    // 1.014 and the back scale about 0.986.
                                    val frontStartScale = focal / (nearStart - depthCos)
                                    val nearEnd = endX * sinA + focal
                                    val frontEndScale = focal / (nearEnd - depthCos)
                                    val backStartScale = focal / (nearStart + depthCos)
                                    val backEndScale = focal / (nearEnd + depthCos)
                                    val startCos = startX * cosA
                                    val depthSin = depth * sinA
                                    val frontStartX = (startCos + depthSin) * frontStartScale
                                    val frontStartY = frontStartScale * startY
                                    val endCos = endX * cosA
                                    val frontEndX = (endCos + depthSin) * frontEndScale
                                    val frontEndY = frontEndScale * endY
                                    val backEndX = (endCos - depthSin) * backEndScale
                                    val backEndY = endY * backEndScale
                                    val backStartX = (startCos - depthSin) * backStartScale
                                    val backStartY = startY * backStartScale
                                    val startColor = segment.nearColor
                                    // The repeated previous vertex and current front vertex create
                                    // zero-area triangles. This joins separate segments into one
                                    // triangle strip.
                                    if (vertexIndex > 0) {
                                        // Degenerate quad joining this segment to the previous one.
                                        val previousX = vertices[vertexIndex - 2]
                                        val previousY = vertices[vertexIndex - 1]
                                        val previousColor = colors[colorIndex - 1]
                                        vertices[vertexIndex] = previousX
                                        vertices[vertexIndex + 1] = previousY
                                        vertices[vertexIndex + 2] = previousX
                                        vertices[vertexIndex + 3] = previousY
                                        vertices[vertexIndex + 4] = frontStartX
                                        vertices[vertexIndex + 5] = frontStartY
                                        vertices[vertexIndex + 6] = frontStartX
                                        vertices[vertexIndex + 7] = frontStartY
                                        vertexIndex += 8
                                        colors[colorIndex] = previousColor
                                        colors[colorIndex + 1] = previousColor
                                        colors[colorIndex + 2] = startColor
                                        colors[colorIndex + 3] = startColor
                                        colorIndex += 4
                                    }
                                    // Each segment adds two rows of two vertices, front and back,
                                    // at its start and its end. The start colour goes on the start
                                    // row and the end colour on the end row.
                                    vertices[vertexIndex] = frontStartX
                                    vertices[vertexIndex + 1] = frontStartY
                                    vertices[vertexIndex + 2] = backStartX
                                    vertices[vertexIndex + 3] = backStartY
                                    vertices[vertexIndex + 4] = frontEndX
                                    vertices[vertexIndex + 5] = frontEndY
                                    vertices[vertexIndex + 6] = backEndX
                                    vertices[vertexIndex + 7] = backEndY
                                    vertexIndex += 8
                                    colors[colorIndex] = startColor
                                    val endColor = segment.farColor
                                    colors[colorIndex + 1] = endColor
                                    colors[colorIndex + 2] = startColor
                                    colors[colorIndex + 3] = endColor
                                    colorIndex += 4
                                }
                            }
                            if (vertexIndex > 0) {
                                // A mesh one column wide needs 2 × (rows + 1) vertices.
                                // `vertexIndex` counts floats, so rows = vertexIndex / 4 − 1. One
                                // segment gives 8 floats and 1 row. Two segments, with the joining
                                // quad between them, give 24 floats and 5 rows.
                                val meshRows = vertexIndex / 4 - 1
                                canvas.drawBitmapMesh(ink.meshTexture, 1, meshRows, vertices, 0, colors, 0, ink.meshPaint)
                            }
                            // The flat face is drawn only when it is not seen nearly edge-on. When
                            // it is turned away, depth is negated so the face sits on the other
                            // side of the extrusion.
                            val faceDepth = focal * cosA
                            if (faceDepth > depth || faceDepth < -depth) {
                                if (!(faceDepth > 0.0f)) {
                                    depth = -depth
                                }
                                // Perspective matrix for the flat face of the signature.
                                val values = ink.matrixValues
                                // These entries rotate around the vertical axis, centre the mesh
                                // bitmap and add the perspective divide by focal. Entries 1, 3 and
                                // 7 are not written here and keep whatever `matrixValues` already
                                // holds.
                                values[0] = cosA
                                val halfMeshWidth = meshWidth * 0.5f
                                values[2] = depth * sinA - halfMeshWidth * cosA
                                values[4] = 1.0f
                                values[5] = -meshHeight * 0.5f
                                values[6] = sinA / focal
                                values[8] = 1.0f - (depth * cosA + halfMeshWidth * sinA) / focal
                                val matrix = ink.matrix
                                matrix.setValues(values)
                                canvas.concat(matrix)
                                val facePaint = ink.facePaint
                                // The side facing front gets white with the mesh gradient. The
                                // reverse side gets a flat fixed colour with no shader.
                                facePaint.color = if (depth > 0.0f) Color.WHITE else -13329954
                                facePaint.shader = if (depth > 0.0f) mesh.gradient else null
                                canvas.drawBitmap(mesh.bitmap, null, bounds, facePaint)
                            }
                            canvas.restoreToCount(save)
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends an RPC bundle to Play services and returns a task for the reply bundle. Which path it
     * takes depends on the installed Play services version and implementation type.
     */
    fun sendRequest(bundle: Bundle): Task<Bundle> {
        val metadata = versionChecker as FpsCounter
        val versionCode = synchronized(metadata) {
            // A cached version code of 0 means not yet known. A failed lookup leaves it at 0, so
            // the lookup is tried again on the next call.
            if (metadata.versionCode == 0) {
                var info: PackageInfo?
                try {
                    info = Wrappers.packageManager(metadata.context).getPackageInfo("com.google.android.gms", 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    Log.w("Metadata", "Failed to find package $e")
                    info = null
                }
                if (info != null) {
                    metadata.versionCode = info.versionCode
                }
            }
            metadata.versionCode
        }
        // At or above this version, requests go through one process-wide `MessengerIpcClient`,
        // created lazily under its class lock with its own single-thread scheduler.
        if (versionCode >= 12000000) {
            val appContext = context as Context
            val ipcClient = synchronized(MessengerIpcClient::class.java) {
                if (MessengerIpcClient.instance == null) {
                    val service = Executors.unconfigurableScheduledExecutorService(
                        Executors.newScheduledThreadPool(1, LabeledThreadFactory("MessengerIpcClient"))
                    )
                    MessengerIpcClient.instance = MessengerIpcClient(appContext, service)
                }
                MessengerIpcClient.instance!!
            }
            val requestId = synchronized(ipcClient) {
                // Request ids increase under the client's lock, so concurrent callers get distinct
                // ids.
                ipcClient.nextRequestId++
            }
            val request = IpcRequest(requestId, bundle)
            val task = synchronized(ipcClient) {
                if (Log.isLoggable("MessengerIpcClient", 3)) {
                    Log.d("MessengerIpcClient", "Queueing $request")
                }
                // If the current connection refuses the request, a new connection replaces it and
                // takes the request. Later requests then queue on the new connection.
                if (!(ipcClient.connection as IpcConnection).enqueue(request)) {
                    val connection = IpcConnection(ipcClient)
                    ipcClient.connection = connection
                    connection.enqueue(request)
                }
                request.completion.task
            }
            return task.continueWith(ResultFactory.executor, ResultUnwrapper.instance)
        }
        // Older installs that still report an implementation type use the intent path, with a
        // `ResendContinuation` chained onto the result. A type of 0 fails at once with an
        // `IOException`.
        if ((versionChecker as FpsCounter).implementationType() != 0) {
            return sendRequestViaIntent(bundle)
                .continueWithTask(ResultFactory.executor, ResendContinuation(2, this, bundle))
        }
        return Tasks.forException(IOException("MISSING_INSTANCEID_SERVICE"))
    }

    /**
     * Completes the pending task whose id matches the reply's signature. Removing the entry first
     * means a second reply with the same id finds nothing and is only logged, which for a null
     * signature includes the text "null".
     */
    fun completeCallback(bundle: Bundle, signature: String?) {
        val pending = callbacks as CompactMap<String, TaskCompletionSource<Bundle>>
        synchronized(pending) {
            val task = pending.remove(signature)
            if (task != null) {
                task.setResult(bundle)
                return
            }
            val valueOf = signature.toString()
            Log.w("Rpc", if (valueOf.isNotEmpty()) "Missing callback for ".plus(valueOf) else String("Missing callback for ".toCharArray()))
        }
    }

    /**
     * Takes the first user in the response. If `providerId` is empty, the provider value is
     * written onto the first provider. Otherwise it is written onto the first provider whose `d`
     * equals `providerId`; if none matches, no provider is changed. The user then gets the flag
     * and extras and is passed to the account callback with the stored request. A missing or empty
     * user list is reported to the delegate as a failure.
     */
    override fun f(response: t?) {
        val users = (response as E_2).a.a
        if (users != null && !users.isEmpty()) {
            var i = 0
            val user = users.get(0) as G_2
            val profile = user.f
            val providers = if (profile != null) profile.a else null
            if (providers != null && !providers.isEmpty()) {
                val providerId = context as String?
                val empty = TextUtils.isEmpty(providerId)
                val providerValue = versionChecker as String?
                if (!empty) {
                    while (i < providers.size) {
                        if ((providers.get(i) as L_2).d.equals(providerId)) {
                            (providers.get(i) as L_2).e = providerValue
                            break
                        }
                        i++
                    }
                } else {
                    (providers.get(0) as L_2).e = providerValue
                }
            }
            user.j = executor as Boolean?
            user.k = messenger as ProfileExtras?
            (sender as AccountCallback).onUser(tokenStore as I_2?, user)
            return
        }
        (callbacks as w_2).zza("No users.")
    }

    /**
     * Builds the `ApiRequestContext` once and returns the same one afterwards. It needs the
     * auth-setup fields: `executor` must hold a `ClientVersion` and `messenger` an `AppInstance`.
     * A version number of 5 gives the string "X5".
     */
    fun getTokenStore(): ApiRequestContext {
        if (tokenStore == null) {
            val clientVersion = StringUtil.concat("X", Integer.toString((executor as ClientVersion).number))
            val appInstance = messenger as AppInstance
            appInstance.checkAlive()
            val appContext = appInstance.context
            tokenStore = ApiRequestContext(appContext, appInstance, clientVersion)
        }
        return tokenStore as ApiRequestContext
    }

    /**
     * The intent-based RPC path. It registers a pending task under a new id, sends the request
     * intent with that id, and starts a 30-second timeout.
     */
    fun sendRequestViaIntent(bundle: Bundle): Task<Bundle> {
        // The counter and its lock are class-wide, so ids are unique across all instances in the
        // process.
        val id = synchronized(GmsRpcClient::class.java) {
            Integer.toString(requestCounter++)
        }
        val task = TaskCompletionSource<Bundle>()
        val pending = callbacks as CompactMap<String, TaskCompletionSource<Bundle>>
        synchronized(pending) {
            pending.put(id, task)
        }

        val intent = Intent()
        intent.`package` = "com.google.android.gms"

        // Implementation type 2 chooses both the token-request action here and delivery by
        // broadcast below.
        if ((versionChecker as FpsCounter).implementationType() == 2) {
            intent.action = "com.google.iid.TOKEN_REQUEST"
        } else {
            intent.action = "com.google.android.c2dm.intent.REGISTER"
        }

        intent.putExtras(bundle)
        val appContext = context as Context
        // The `PendingIntent` is created once per process and attached to every request.
        synchronized(GmsRpcClient::class.java) {
            if (placeholderPendingIntent == null) {
                val placeholder = Intent()
                placeholder.`package` = "com.google.example.invalidpackage"
                placeholderPendingIntent = PendingIntent.getBroadcast(appContext, 0, placeholder, 0)
            }
            intent.putExtra("app", placeholderPendingIntent)
        }
        // The id travels wrapped in delimiters: id 7 becomes "|ID|7|".
        intent.putExtra("kid", "|ID|$id|")
        if (Log.isLoggable("Rpc", 3)) {
            val extras = intent.extras
            Log.d("Rpc", "Sending $extras")
        }

        intent.putExtra("google.messenger", messenger as Messenger)

        run {
            // A service messenger is tried first, then the holder's messenger. A `RemoteException`
            // from either falls through to a broadcast or `startService`.
            if (sender != null || tokenStore != null) {
                val message = Message.obtain()
                message.obj = intent
                try {
                    val serviceMessenger = sender as Messenger?
                    if (serviceMessenger != null) {
                        serviceMessenger.send(message)
                        return@run
                    }
                    (tokenStore as RequestHolder).messenger.send(message)
                    return@run
                } catch (e: RemoteException) {
                    if (Log.isLoggable("Rpc", 3)) {
                        Log.d("Rpc", "Messenger failed, fallback to startService")
                    }
                }
            }
            if ((versionChecker as FpsCounter).implementationType() == 2) {
                (context as Context).sendBroadcast(intent)
            } else {
                (context as Context).startService(intent)
            }
        }

        // The timeout is scheduled on this instance's single-thread scheduler.
        val scheduledFuture = (executor as ScheduledThreadPoolExecutor)
            .schedule(TimeoutTrigger(task, 1), 30L, TimeUnit.SECONDS)

        // The cleanup listener is given the id and the timeout future, and runs on
        // `ResultFactory.executor` once the task completes in any way.
        task.task.addOnCompleteListener(ResultFactory.executor,
            PendingCleanup(this, id, scheduledFuture)
        )
        return task.task
    }

    /**
     * Passes the failure message to the delegate stored by the response-handling constructor.
     */
    override fun zza(s: String?) {
        (callbacks as w_2).zza(s)
    }

    companion object {
        /**
         * Shared by every instance and changed only under the class lock. On `Int` overflow it
         * wraps to negative ids.
         */
        @JvmField
        var requestCounter = 0

        /**
         * Created lazily under the class lock in `sendRequestViaIntent`, then reused for all later
         * requests.
         */
        @JvmField
        var placeholderPendingIntent: PendingIntent? = null
    }
}
