/*
 * Draws a wall of signature cards in one of several layout modes and keeps its own indexes in step
 * with the signature store. Cards enter in two ways. setSignatures replaces the whole list and
 * assigns slots. addSignature appends one card, then pins it in graph layouts or starts a fly-in
 * from the tap point. rebuildSignatures then rebuilds signatureById and signatureNodes from the
 * store list. onDraw paints the background for the current mode and then runs that mode's drawing.
 * Most animated modes ask for their own next frame. setLayoutMode and onDetachedFromWindow tear
 * down mode state, such as timelines, galaxy loader work and the card renderer, so nothing from an
 * old mode carries over.
 */
package app.graphics.scene

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.os.Build
import android.os.SystemClock
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import app.config.HashNoise
import app.config.Transition
import app.config.LayoutTimeline
import app.signature.Draft
import app.frames.SceneFrameCallback
import rpc.client.GmsRpcClient
import render.SignatureCardRenderer
import app.labels.toDescription
import app.ordering.ComparatorChain
import app.select.FrameSelector
import app.session2.Background
import app.sorting.SortKey
import app.storage.SignatureStore
import app.util.clamp01
import android.content.Context
import com.quatetix.wall.R
import app.util.lerp
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt
import app.graphics.scene.FallingSignaturePosition as FallingCard
import app.graphics.scene.SphereGuideRing as SphereBounds
import app.graphics.scene.SphereInk as DrawItem
import app.graphics.scene.SphereInkBounds as SphereBounds2
import app.graphics.scene.SpinState as SphereRotation

class WallLayoutView(activity: Context) : View(activity) {

    /**
     * The store reports deletes and clears through onStoreChanged. The list starts empty, so
     * nothing is drawn until setSignatures or addSignature fills it.
     */
    val signatureStore = SignatureStore(activity, ::onStoreChanged).apply {
        signatures = ArrayList()
    }

    /**
     * angle is the tilt passed to layoutEntries, and speed plus rotationOffset is the spin. Drags
     * change both, but the idle spin in onDraw advances only angle.
     */
    private val sphereRotation = SphereRotation().apply {
        angle = SphereRotation.normalizeAngle(0f)
        speed = SphereRotation.normalizeAngle(0f)
    }

    /**
     * Recomputed every sphere frame as 0.55 × sin over a 116 000 ms period, so the extra spin
     * sways within ±0.55.
     */
    private var rotationOffset = 0f

    /**
     * The one card renderer shared by every mode. All card bitmaps come from its cardFor, and it
     * is cleared on detach.
     */
    private val cardRenderer = SignatureCardRenderer(220, 120, 16)

    private val galaxyLayout = GmsRpcClient(cardRenderer)

    private val bubbleLayout = BubbleRenderer(cardRenderer)

    /**
     * 4500 ms matches the end of the leaves fly-in in drawFallingScene, where settling starts at
     * 2600 ms and lasts 1900 ms.
     */
    private val leavesTimeline = LayoutTimeline(4500L)

    private val leafTree by lazy { ForestScene() }

    /**
     * 4050 ms is the same length that the rain landing fade in drawFallingScene counts down from.
     */
    private val rainTimeline = LayoutTimeline(4050L)

    /**
     * Posted to the Choreographer only from the GALAXY branch of onDraw. frameCallbackPending
     * stops a second post and tells teardown whether a removal is needed.
     */
    private val frameCallback = SceneFrameCallback(this, 1)

    private val rainStorm by lazy { ScenePainter() }

    var defaultBackground: Background? = null

    var defaultBackgroundBitmap: Bitmap? = null

    var layoutMode: DrawMode = DrawMode.GRID
        private set

    private var frameCallbackPending = false

    /**
     * Millisecond frame time stored by onSceneFrame. While it is null, the GALAXY branch falls
     * back to the current uptime.
     */
    private var animationStartTime: Long? = null

    /**
     * Uptime of the previous sphere frame. 0 means the next frame applies no idle spin, so a gap
     * after a drag, a reload or a mode switch does not cause a jump.
     */
    private var lastFrameTime = 0L

    private var lastTouchX = 0f

    private var lastTouchY = 0f

    /**
     * Set only when a drag actually moves. An ACTION_UP with this still false is treated as a
     * click.
     */
    private var touchMoved = false

    /**
     * Fly-in of a newly added card in non-graph modes. Only the SPHERE branch of onDraw draws it
     * and clears it when finished; setSignatures also clears it.
     */
    private var pendingTransition: SphereSignatureAnimator? = null

    /**
     * Tap position the fly-in starts from. It is cleared together with pendingTransition.
     */
    private var tapPoint: JoinAnimationStart? = null

    // Galaxy backdrop, decoded on first use and dropped on detach.
    private var galaxyBackground: Bitmap? = null

    /**
     * Uptime of the first sphere frame that showed the current logo. setSphereLogo resets it, so a
     * new logo starts its turn from the front.
     */
    private var logoStartTime: Long? = null

    /**
     * frameCount, fpsWindowStart and fps are maintained by updateFps and shown only in the
     * diagnostics pill. setDiagnosticsEnabled resets them.
     */
    private var frameCount = 0

    private var fpsWindowStart = 0L

    private var fps = 0f

    private val preset: SpherePreset = SpherePreset.MEDIUM

    private val imagePaint = Paint(Paint.FILTER_BITMAP_FLAG)

    private val backgroundPaint = Paint().apply {
        color = Color.rgb(0, 8, 18)
        style = Paint.Style.FILL
    }

    private val dimPaint = Paint()

    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * 24 is the base alpha. The DRIFT branch changes it for each ghost copy and sets it back to 24
     * afterwards, so the SPHERE tint pass sees the same value.
     */
    private val tintPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        colorFilter = PorterDuffColorFilter(Color.rgb(36, 196, 255), PorterDuff.Mode.SRC_IN)
        alpha = 24
        isFilterBitmap = true
    }

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(84, 8, 16, 54)
        style = Paint.Style.STROKE
        strokeWidth = 1f
    }

    private val debugPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 22f
    }

    private val leafHelper = HashNoise(27)

    private val layoutHelper = HashNoise(26)

    private val bitmapRenderer = RainDropRenderer()

    private val backgroundRect = RectF()

    private val pathScratch = Path()

    /**
     * One entry per record, kept in step with the store by addSignature and rebuildSignatures.
     * Each sphere frame, layoutEntries fills orbitPositions from these entries.
     */
    private val signatureNodes = ArrayList<SphereEntry>(200)

    private val orbitPositions = ArrayList<ProjectedSphereSignature>(200)

    /**
     * Cards that passed the occlusion test in the current sphere frame. It is cleared before and
     * after each use, so it holds nothing between frames.
     */
    private val drawQueue = ArrayList<DrawItem>()

    private val meshTransform = SphereMeshBuilder()

    /**
     * 9 × 2 vertices with two floats each, which is the (8+1) × (1+1) grid of the 8-column, 1-row
     * logo mesh drawn in onDraw.
     */
    private val meshVertices = FloatArray(9 * 2 * 2)

    /**
     * When non-null, it replaces both defaultBackground and defaultBackgroundBitmap in onDraw.
     */
    private var localBackground: Selection? = null

    private val layoutCalculator = Transition

    /**
     * Id lookup over every record in the store. All draw paths skip any id that is not in it.
     */
    private val signatureById = HashMap<String, WallSignatureRecord>(200)

    private var sphereLogo: Bitmap? = null

    private val diagnostics = DiagnosticsSwitch()

    companion object {
        const val ZERO = 0
    }

    /**
     * Clickable and focusable, so taps reach performClick. The content description is set at once,
     * so accessibility announces the starting GRID mode.
     */
    init {
        isClickable = true
        isFocusable = true
        updateContentDescription()
    }

    fun addSignature(
        id: String,
        authorHandle: Long,
        draft: Draft,
        photo: SpherePosition?,
        tapX: Float,
        tapY: Float,
        imageUrl: String?
    ) {
        val store = signatureStore
        // The hash of the draft travels with the id into every cardFor call for this record.
        val vectorHash = draft.hashCode()
        // A known slot keeps its place on the wall; otherwise the store hands out the next free one.
        val wallPos = if (photo != null) {
            val index = photo.slot
            // A saved slot index is turned into a wall position with the same (index, index + 1)
            // call that setSignatures uses.
            Transition.goldenSpiralPoint(index, index + 1)
        } else {
            store.nextPosition()
        }

        val signature = WallSignatureRecord(id, draft, authorHandle, vectorHash, wallPos, imageUrl)

        val signatures = store.signatures
        signatures.add(signature)
        // Bumping the revision makes getContentRevision report a change to anyone polling it.
        store.revision += 1L
        signatureById[id] = signature
        signatureNodes.add(SphereEntry(id, wallPos))

        // Bubble state is synced after signatureById has the new id, so the following pinSignature
        // finds the id in recentIds.
        if (layoutMode == DrawMode.BUBBLE) {
            updateBubbleState()
        }

        if (layoutMode.usesGraphLayout()) {
            if (layoutMode == DrawMode.GALAXY) {
                // The galaxy gets a fresh copy of the list and syncs its timeline to the ids
                // before the pin, so the pinned id is one the timeline already knows.
                galaxyLayout.signatures = signatures.toList()
                galaxyLayout.timeline.sync(signatureById.keys)
            }
            pinSignature(id, tapX, tapY)
        } else {
            // computeLayoutFor returns null when the view has no size, and then no fly-in is
            // started. pendingTransition is drawn and cleared only by the SPHERE branch of
            // onDraw.
            val projected = computeLayoutFor(signature)
            if (projected != null) {
                tapPoint = JoinAnimationStart(tapX, tapY)
                val now = SystemClock.uptimeMillis()
                pendingTransition = SphereSignatureAnimator(id, tapX, tapY, projected.x, projected.y, now)
            }
        }

        invalidate()
    }

    /**
     * Draws a bitmap centred on (centerX, centerY), scaled by layoutScale and the device scale,
     * with stretch applied to x only. Alpha is opacity × the paint's alpha, then × 0.8. For
     * example, opacity 0.5 on alpha 255 gives 128, then 102. The paint's alpha is put back
     * afterwards, so shared paints keep their base value.
     */
    fun Canvas.drawScaledBitmap(
        bitmap: Bitmap,
        centerX: Float,
        centerY: Float,
        layoutScale: Float,
        stretch: Float,
        opacity: Float,
        paint: Paint
    ) {
        val previousAlpha = paint.alpha
        paint.alpha = ((opacity * previousAlpha).roundToInt().coerceIn(0, 255) * 0.8f).roundToInt().coerceIn(0, 255)
        // Sizes are given against a 3840 × 2160 design, so on a 1920 × 1080 view the device factor
        // is 0.5.
        val device = getScale()
        save()
        translate(centerX, centerY)
        scale(stretch * layoutScale * device, layoutScale * device)
        drawBitmap(
            bitmap,
            -bitmap.width / 2f,
            -bitmap.height / 2f,
            paint,
        )
        restore()
        paint.alpha = previousAlpha
    }

    /**
     * Lays the cards out in a centred grid whose column count follows the usable aspect ratio.
     * Example at 1920 × 1080 with 10 cards: unit 0.5, margin 40, usable area 1840 × 1000. Columns
     * = ceil(sqrt(1.84 × 10)) = 5, rows = 2, and cells are 368 × 500. Card 7 sits in row 1, column
     * 2, centred at (960, 790).
     */
    fun drawGrid(canvas: Canvas) {
        val count = signatureStore.signatures.toList().size
        val viewWidth = width
        val viewHeight = height
        var positions: Iterable<WallPosition> = emptyList()
        if (count > 0 && viewWidth > 0 && viewHeight > 0) {
            val unit = if (viewWidth > 0 && viewHeight > 0) min(viewWidth / 3840f, viewHeight / 2160f) else 1f
            val margin = (80 * unit).roundToInt()
            val doubled = margin * 2L
            // The grid only appears when the margins still leave room on both axes.
            if (doubled < viewWidth && doubled < viewHeight) {
                val inset = doubled.toInt()
                val usableWidth = (viewWidth - inset).toFloat()
                val usableHeight = (viewHeight - inset).toFloat()
                val countF = count.toFloat()
                var columns = ceil(sqrt(usableWidth / usableHeight * countF)).toInt()
                if (columns < 1) {
                    columns = 1
                }
                val columnsF = columns.toFloat()
                val rows = ceil(countF / columnsF).toInt()
                val cellWidth = usableWidth / columnsF
                val cellHeight = usableHeight / (if (rows >= 1) rows else 1)
                val list = ArrayList<WallPosition>(count)
                for (i in 0 until count) {
                    val row = i / columns
                    val col = i % columns
                    val offset = margin.toFloat()
                    list.add(WallPosition((col + 0.5f) * cellWidth + offset, (row + 0.5f) * cellHeight + offset, 1f, 1f))
                }
                positions = list
            }
        }
        // zip stops at the shorter list, so when the margins leave no room and positions stays
        // empty, nothing is drawn.
        val signatures = signatureStore.signatures.toList()
        for ((signature, position) in signatures.zip(positions)) {
            // A card whose bitmap is null leaves its cell empty, but the other cards keep their
            // cells.
            val bitmap = cardRenderer.cardFor(signature.id, signature.vectorHash, signature.draft) ?: continue
            canvas.drawScaledBitmap(
                bitmap,
                position.x,
                position.y,
                position.scale,
                1f,
                position.alpha,
                gridPaint,
            )
        }
    }

    /**
     * Draws whatever vertices meshTransform holds now, so buildMesh must run for this card first.
     * Alpha is paint alpha × opacity, then × 0.8. Tint alpha 24 at opacity 0.5, for example, gives
     * 12, then 10. Vertex colours are passed only when the transform reports alpha.
     */
    fun drawMesh(
        canvas: Canvas,
        bitmap: Bitmap,
        paint: Paint,
        opacity: Float,
    ) {
        val base = paint.alpha
        paint.alpha = ((base * opacity).roundToInt() * 0.8f).roundToInt().coerceIn(0, 255)
        val dx = if (!meshTransform.hasAlpha) null else meshTransform.colors
        // An 8 × 6 grid of cells, read from meshTransform.vertices starting at offset 0.
        canvas.drawBitmapMesh(
            bitmap,
            8,
            6,
            meshTransform.vertices,
            0,
            dx,
            0,
            paint,
        )
        paint.alpha = base
    }

    /**
     * Returns the smaller of width/3840 and height/2160, so a 1920 × 1200 view gives min(0.5,
     * 0.556) = 0.5. A zero-sized view gives 1.
     */
    fun getScale(): Float {
        val width = getWidth()
        val height = getHeight()
        if (width <= 0 || height <= 0) return 1f
        val horizontal = width / 3_840f
        val vertical = height / 2_160f
        return minOf(horizontal, vertical)
    }

    /**
     * Projects a single record with the same tilt and the same spin (speed plus rotationOffset)
     * the sphere uses, so the result lands where that card would sit in the current frame. Returns
     * null before layout gives the view a size.
     */
    fun computeLayoutFor(signature: WallSignatureRecord): ProjectedSphereSignature? {
        if (width > 0 && height > 0) {
            val entries = listOf(SphereEntry(signature.id, signature.spherePosition))
            val tilt = sphereRotation.angle
            val spin = sphereRotation.speed + rotationOffset
            val count = min(entries.size, preset.maxEntries)
            val result = ArrayList<ProjectedSphereSignature>(count)
            layoutCalculator.layoutEntries(result, entries, width, height, tilt, spin, preset, false)
            return result.firstOrNull()
        }
        return null
    }

    fun getContentRevision(): Long = signatureStore.revision

    /** A delete or clear in the store: the wall follows it. */
    private fun onStoreChanged() {
        rebuildSignatures()
        invalidate()
    }

    /**
     * Rebuilds signatureById and signatureNodes from the store and empties orbitPositions, then
     * resyncs only the mode now active. With duplicate ids, the map keeps the last record while
     * signatureNodes gets an entry for each.
     */
    fun rebuildSignatures() {
        signatureById.clear()
        signatureNodes.clear()
        orbitPositions.clear()
        for (signature in signatureStore.signatures.toList()) {
            signatureById[signature.id] = signature
            signatureNodes.add(SphereEntry(signature.id, signature.spherePosition))
        }
        if (layoutMode == DrawMode.GALAXY) {
            galaxyLayout.signatures = signatureStore.signatures.toList()
            galaxyLayout.timeline.sync(signatureById.keys)
        }
        if (layoutMode == DrawMode.LEAVES) leavesTimeline.sync(signatureById.keys)
        if (layoutMode == DrawMode.RAIN) rainTimeline.sync(signatureById.keys)
        if (layoutMode == DrawMode.BUBBLE) updateBubbleState()
    }

    /**
     * Replaces the store's records with the inputs in sorted order, giving each one a slot index
     * and its wall position. It then clears any fly-in and rebuilds the indexes.
     */
    fun setSignatures(signatures: ArrayList<WallSignatureInput>) {
        val store = signatureStore
        val sorted = signatures.sortedWith(ComparatorChain(SortKey(14), 3))
        val used = HashSet<Int>()
        // next starts one above the highest non-negative saved slot, or at 0 if there is none.
        // Inputs without a usable slot are therefore numbered above every saved slot. Example, in
        // sorted order, with slots [2, 2, null, null]: next = 3; the first keeps 2, the duplicate
        // gets 3, and the two nulls get 4 and 5.
        var next = (sorted.mapNotNull { it.spherePosition?.slot }.filter { it >= 0 }.maxOrNull() ?: -1) + 1
        val records = store.signatures
        records.clear()
        // Saved slots win unless taken; the rest fill the lowest free index.
        val rebuilt = sorted.map { input ->
            val preferred = input.spherePosition?.slot?.takeIf { it >= 0 && !used.contains(it) }
            val index = if (preferred != null) {
                preferred
            } else {
                while (used.contains(next)) {
                    next++
                }
                next
            }
            used.add(index)
            val following = index + 1
            // Keeps next past every index handed out, so the while loop above only has to skip
            // saved slots.
            next = max(next, following)
            val draft = input.draft
            val vectorHash = draft.hashCode()
            val slot = Transition.goldenSpiralPoint(index, following)
            WallSignatureRecord(input.id, draft, input.createdAt, vectorHash, slot, input.bubblePhotoBase64)
        }
        records.addAll(rebuilt)
        // Drops the fly-in and tap point of any old card and zeroes lastFrameTime, so the first
        // sphere frame after a reload applies no idle spin.
        pendingTransition = null
        tapPoint = null
        lastFrameTime = 0L
        rebuildSignatures()
        invalidate()
    }

    /**
     * Works only in graph layouts and for known ids. The tap is turned into a fraction of the
     * view: x 960 on a 1920-wide view becomes 0.5. A zero-sized view falls back to (0.85, 0.50).
     * BUBBLE ignores the tap and pins at the centre.
     */
    fun pinSignature(id: String, x: Float, y: Float) {
        if (!layoutMode.usesGraphLayout() || id !in signatureById) return

        val screenX = x.takeIf { width > 0 }?.div(width) ?: 0.85f
        val screenY = y.takeIf { height > 0 }?.div(height) ?: 0.50f
        when (layoutMode) {
            DrawMode.GALAXY -> galaxyLayout.timeline.pin(id, screenX, screenY)
            DrawMode.LEAVES -> leavesTimeline.pin(id, screenX, screenY)
            DrawMode.RAIN -> rainTimeline.pin(id, screenX, screenY)
            DrawMode.BUBBLE -> bubbleLayout.recentIds.pin(id, 0.5f, 0.5f)
            else -> return
        }
        invalidate()
    }

    /**
     * Hands the current list to bubbleLayout and syncs recentIds to the known ids. startTime is
     * cleared when the newest id changes, such as after an append. layoutKey is cleared when the
     * count differs or any position holds a different id.
     */
    fun updateBubbleState() {
        val signatures = signatureStore.signatures.toList()
        val ids = signatureById.keys
        val bubble = bubbleLayout
        if (bubble.emojis.lastOrNull()?.id != signatures.lastOrNull()?.id) {
            bubble.startTime = null
        }
        if (bubble.emojis.size == signatures.size) {
            for (index in bubble.emojis.indices) {
                if (bubble.emojis[index].id != signatures[index].id) {
                    bubble.layoutKey = null
                    break
                }
            }
        } else {
            bubble.layoutKey = null
        }
        bubble.emojis = signatures
        bubble.recentIds.sync(ids)
    }

    /**
     * stateDescription exists only from API level R, so older devices get only the content
     * description.
     */
    fun updateContentDescription() {
        contentDescription = "Wall layout: ${layoutMode.toDescription()}"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            stateDescription = layoutMode.toDescription()
        }
    }

    /**
     * Counts frames and publishes a rate every 500 ms or more. Example: 31 frames in a 516 ms
     * window gives 1000 × 31 / 516 ≈ 60.1. A zero window start means the window restarts at the
     * current call.
     */
    fun updateFps(now: Long) {
        if (fpsWindowStart == 0L) {
            fpsWindowStart = now
            frameCount = 0
        }
        frameCount++
        val elapsed = now - fpsWindowStart
        if (elapsed >= 500L) {
            fps = 1_000f * frameCount / elapsed.toFloat()
            frameCount = 0
            fpsWindowStart = now
        }
    }

    /**
     * Bubble and galaxy state are dropped on detach, so they are rebuilt here if their mode is
     * still active on reattach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (layoutMode == DrawMode.BUBBLE) updateBubbleState()
        if (layoutMode == DrawMode.GALAXY) {
            galaxyLayout.signatures = signatureStore.signatures.toList()
            galaxyLayout.timeline.sync(signatureById.keys)
        }
    }

    /**
     * The same galaxy teardown as in setLayoutMode, plus clearing of every timeline, the bubble
     * state, the decoded galaxy image and the card renderer. Any pending frame callback is
     * removed, so no callback runs for a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (frameCallbackPending) {
            Choreographer.getInstance().removeFrameCallback(frameCallback)
        }
        frameCallbackPending = false
        animationStartTime = null
        galaxyLayout.timeline.clear()
        galaxyLayout.signatures = emptyList()
        val loader = galaxyLayout.loader
        loader.future?.cancel(false)
        loader.future = null
        loader.mesh = null
        loader.input = null
        galaxyLayout.current = null
        leavesTimeline.clear()
        rainTimeline.clear()
        bubbleLayout.reset()
        galaxyBackground = null
        cardRenderer.clear()
    }

    /**
     * Draws the LEAVES or RAIN mode. First come the field of cards, then the card from the
     * timeline's current entry with its own fly-in, and for rain the cloud band, lightning and the
     * hanging card. With animators off, time is frozen at 0, the timeline is cleared and the cards
     * sit in a static grid.
     */
    fun drawFallingScene(canvas: Canvas) {
        val signatures = signatureStore.signatures.toList()
        val animated = ValueAnimator.areAnimatorsEnabled()
        val now = if (animated) SystemClock.uptimeMillis() else 0L
        if (animated) {
            updateFps(now)
        }
        val deviceScale = getScale()
        val leaves = layoutMode == DrawMode.LEAVES
        val timeline = if (leaves) leavesTimeline else rainTimeline
        if (!animated) {
            timeline.clear()
        }
        // active comes from the mode's timeline. When it is non-null, that card gets the fly-in
        // drawing further down.
        val active = timeline.current(now, FrameSelector(16))
        // An empty wall still shows placeholder cards.
        val count = if (signatures.isEmpty()) 14 else signatures.size
        val viewWidth = width
        val viewHeight = height
        val mode = layoutMode
        val slots: Collection<FallingCard>
        if (count > 0 && viewWidth > 0 && viewHeight > 0) {
            // Only LEAVES and RAIN may reach this path. Any other mode fails the require.
            require(mode == DrawMode.LEAVES || mode == DrawMode.RAIN)
            val leavesMode = mode == DrawMode.LEAVES
            val unit = if (viewWidth > 0 && viewHeight > 0) min(viewWidth / 3840f, viewHeight / 2160f) else 1f
            if (!animated) {
                // Static grid when animations are disabled.
                val top = if (leavesMode) 0f else viewHeight * 0.2777778f
                val usableHeight = viewHeight - top
                val usableWidth = viewWidth.toFloat()
                // Example: 5 cards in a 1920 × 1080 leaves view gives ceil(sqrt(1.78 × 5)) = 3
                // columns and 2 rows. The short last row is centred through inRow, so cards 3 and
                // 4 sit half a cell left and right of the middle.
                val columns = ceil(sqrt(usableWidth / usableHeight * count)).toInt().coerceIn(1, count)
                val rows = (count - 1) / columns + 1
                val cellWidth = usableWidth / columns
                val cellHeight = usableHeight / rows
                val cardScale = min(1.6f, min(cellWidth / (310f * unit), cellHeight / (unit * 255f)))
                val list = ArrayList<FallingCard>(count)
                for (i in 0 until count) {
                    val row = i / columns
                    val inRow = min(columns, count - row * columns)
                    val x = (i % columns + 0.5f - inRow / 2f) * cellWidth + usableWidth / 2f
                    list.add(FallingCard(x, (row + 0.5f) * cellHeight + top, cardScale, 0.9f, 0f, 1f, i))
                }
                slots = list
            } else {
                // A negative uptime is treated as 0 before it is turned into seconds.
                val seconds = (if (now < 0L) 0L else now) / 1000.0
                if (!leavesMode) {
                    val heightF = viewHeight.toFloat()
                    val margin = min(208f * unit, heightF * 0.2f)
                    val travel = margin * 2f + heightF
                    // At most 39 cards fall at once. Scale is sized as if no more than 9 share a
                    // lane.
                    val visible = min(count, 39)
                    val widthF = viewWidth.toFloat()
                    val drift = min(heightF * 0.15f, widthF * 0.16f)
                    val lane = widthF - drift
                    val cardScale = min(1.55f, lane * 0.55f / (160f * unit * min(9, visible)))
                    val list = ArrayList<FallingCard>(visible)
                    for (i in 0 until visible) {
                        val seed = -1640531527 * i
                        // Each card cycles every 6.9 s, offset by its index and a little noise.
                        // The whole part counts finished falls, and the fraction is the progress
                        // through this one.
                        val phase = seconds / 6.9 + (HashNoise.noise(seed + 3) * 0.08 + i * 0.381966) % 1.0
                        val cycle = phase.toLong()
                        val progress = (phase - cycle).toFloat()
                        // Each fall cycle reseeds the card's jitter and which signature it shows.
                        val cycleSeed = seed xor (cycle.toInt() * 73244475)
                        val fall = lerp(1f, progress, (HashNoise.noise(cycleSeed + 4) - 0.5f) * 0.3f * progress, progress)
                        // Rotates a lane through signatures i, i + visible, i + 2·visible and so
                        // on. Example with 100 cards, 39 visible and i = 5: there are 94/39 + 1 =
                        // 3 choices, so the lane shows signatures 5, 44 and 83 in turn.
                        val index = (cycle % ((count - 1 - i) / visible + 1)).toInt() * visible + i
                        val jitter = HashNoise.noise(cycleSeed + 5)
                        val y = fall * travel - margin
                        val scale = (0.23f * jitter + 0.77f) * cardScale
                        val inset = min(132f * scale * unit, lane * 0.2f)
                        val laneX = (lane - inset * 2f) *
                            ((HashNoise.noise(cycleSeed + 6) - 0.5f) * 0.042f + (i + 0.5f) / visible).coerceIn(0f, 1f) + inset
                        // Cards shift right by up to drift near the top and by nothing once y
                        // reaches the bottom, giving a slanted fall.
                        val x = (1f - (y / heightF).coerceIn(0f, 1f)) * drift + laneX
                        list.add(FallingCard(x, y, scale, jitter * 0.29f + 0.55f, 7f, 1f, index))
                    }
                    slots = list
                } else {
                    // Leaves use up to 9 columns. Cards wrap over a travel of the height plus 640
                    // design units above and below.
                    val columns = min(count, 9)
                    val widthF = viewWidth.toFloat()
                    val columnsF = columns.toFloat()
                    val cellWidth = widthF / columnsF
                    val margin = 640f * unit
                    val travel = margin * 2f + viewHeight
                    val rows = ceil(count / columnsF).toInt()
                    val sway = 0.55 * seconds
                    val cardScale = min(
                        cellWidth / (252f * unit) * 0.82f,
                        min(travel / rows / (312f * unit * 1.2f) * 0.9f, 2.4f),
                    )
                    val drops = ArrayList<WallPosition>(count)
                    for (i in 0 until count) {
                        val col = i % columns
                        val row = i / columns
                        // Index of the last row in this card's column, so rows spread evenly over
                        // travel whatever the column length.
                        val lastRow = (count - 1 - col) / columns
                        val speed = (col % 5 * 18f + 72f) * unit
                        val colF = col.toFloat()
                        val seed = i * 5 % 7 / 6f
                        drops.add(
                            WallPosition(
                                (colF + 0.5f) * cellWidth,
                                ((speed * sway + (row.toFloat() / (lastRow + 1) + 0.6180339f * colF % 1f) * travel) % travel).toFloat() - margin,
                                (0.4f * seed + 0.8f) * cardScale,
                                seed * 0.6f + 0.35f,
                            ),
                        )
                    }
                    // Adds a sideways swing and a tilt from two sines with different rates. The
                    // squash runs from 0.8 at no tilt to 1.0 at full tilt.
                    slots = drops.mapIndexed { i, drop ->
                        val angle = i * 2.3999631 + (i % 3 * 0.08 + 0.7) * seconds
                        val swing = sin(angle).toFloat()
                        val tilt = sin(angle * 0.6 + 0.8).toFloat()
                        val offset = min(cellWidth * 0.18f, unit * 90f) * swing
                        val inset = min(drop.scale * 202f * unit, widthF * 0.45f)
                        // Keeps the card at least inset from each side wall.
                        val x = (drop.x + offset).coerceIn(inset, widthF - inset)
                        val squash = abs(tilt) * 0.2f + 0.8f
                        FallingCard(x, drop.y, drop.scale, drop.alpha, 5f * tilt + swing * 16f, squash, i)
                    }
                }
            }
        } else {
            slots = emptyList()
        }

        // Rain keeps the cards below the storm clouds.
        val saveCount: Int? = if (leaves) {
            null
        } else {
            // The save lets the clip be undone before the clouds are drawn, so the cloud band
            // itself is not clipped.
            canvas.save().also {
                canvas.clipRect(0f, height * 0.16f, width.toFloat(), height.toFloat())
            }
        }
        // Field cards are drawn in the order the sort key gives, so later cards paint over earlier
        // ones.
        for (slot in slots.sortedWith(SortKey(11))) {
            val signature = signatures.getOrNull(slot.signatureIndex)
            // A signature present in the timeline's active map is left out of the field, so a card
            // still arriving is not also shown in the field.
            if (signature != null && timeline.active.containsKey(signature.id)) continue
            val shape = if (leaves) {
                SignatureShape.CLASSIC
            } else {
                // Rain picks a card shape from the id's hash, so a signature keeps its shape from
                // frame to frame. Placeholders use their slot index instead.
                SignatureShape.entries[(signature?.id?.hashCode() ?: slot.signatureIndex).mod(SignatureShape.entries.size)]
            }
            val bitmap = signature?.let { cardRenderer.cardFor(it.id, it.vectorHash, it.draft) }
            // Leaves lift from 0 at 24% of the height to 1 at 86%. A card at 55% gets (0.31 /
            // 0.62) = 0.5.
            val lift = if (leaves) {
                ((slot.y / height - 0.24f) / 0.62f).coerceIn(0f, 1f)
            } else {
                0f
            }
            bitmapRenderer.draw(canvas, slot, layoutMode, deviceScale, lift, bitmap, false, shape)
        }

        if (leaves) {
            if (active != null) {
                val heldWidth = width
                val heldHeight = height
                val elapsed = active.elapsed
                // Growth runs over the first 1450 ms and settling from 2600 ms to 4500 ms, each
                // through the smoothstep (3 − 2g)·g². At 725 ms, grow 0.5 gives eased 0.5.
                val grow = (elapsed / 1450f).coerceIn(0f, 1f)
                val eased = (3f - grow * 2f) * (grow * grow)
                val settle = ((elapsed - 2600L) / 1900f).coerceIn(0f, 1f)
                val settled = (3f - settle * 2f) * (settle * settle)
                // arc and wobble are 0 at both ends of the growth, so the flight starts and ends
                // smoothly.
                val arc = sin(grow * PI).toFloat()
                val wobble = sin(grow * 2 * PI).toFloat() * arc
                val widthF = heldWidth.toFloat()
                val heightF = heldHeight.toFloat()
                val cardScale = min(0.58f * widthF / 280f, 0.57f * heightF / 190f) / deviceScale
                val originX = active.fromX
                val x = (0.14f * settled + (0.065f * wobble + lerp(0.5f, originX, eased, originX))) * widthF
                val originY = active.fromY
                val startY = lerp(0.5f, originY, eased, originY)
                val lift = 0.12f * arc
                val card = FallingCard(
                    x,
                    (0.66f * settled + (startY - arc * lift)) * heightF,
                    (-0.77f * settled + 1f) * ((0.8f * eased + 0.2f) * cardScale),
                    (1f - settled) * (0.25f * eased + 0.75f),
                    26f * settled + (wobble * 16f + (1f - eased) * -13f),
                    1f - lift,
                    -1,
                )
                // Passed in the lift slot, so the glow builds as the card grows and settles.
                val glow = settled * 0.76f + eased * 0.24f
                val signature = signatureById[active.id]
                if (signature != null) {
                    val bitmap = cardRenderer.cardFor(signature.id, signature.vectorHash, signature.draft)
                    bitmapRenderer.draw(canvas, card, layoutMode, deviceScale, glow, bitmap, true, SignatureShape.CLASSIC)
                }
            }
        } else {
            val strike: LightningStrike?
            if (active != null) {
                val heldWidth = width
                val heldHeight = height
                val hash = active.id.hashCode()
                val targets = RainMotion.targets
                // The hash is mixed with itself shifted by 7, so a signature always lands on the
                // same rain target.
                val target = targets[(hash xor (hash ushr 7)).mod(targets.size)]
                val widthF = heldWidth.toFloat()
                val startX = ((active.fromX - 0.5f) * 0.04f + target.x) * widthF
                val heightF = heldHeight.toFloat()
                val top = (target.y - 0.135f) * heightF
                val ground = heightF * 0.64f
                val boltX = 0.15f * top + startX
                val cardScale = min(widthF * 0.38f / 224f, heightF * 0.48f / 210f) / deviceScale
                val elapsed = active.elapsed
                // The card fades in between 55 ms and 220 ms.
                val appear = RainMotion.ease(((elapsed - 55L) / 165f).coerceIn(0f, 1f))
                val start = RainMotion.cardAt(boltX, top, ground, cardScale, 0.5f, 0f, heldHeight)
                val held = FallingCard(start.x, start.y, start.scale, start.alpha * appear, 7f, 1f, -1)
                // The card hangs in the flash first, then falls to its target.
                strike = if (elapsed < 620L) {
                    // The flash reaches full within 38 ms. The fade stays at 1 until 85 ms,
                    // because (620 − 85) / 535 = 1, then drops to 0 at 620 ms.
                    val flash = (elapsed / 38f).coerceIn(0f, 1f)
                    val fade = RainMotion.ease(((620L - elapsed) / 535f).coerceIn(0f, 1f))
                    LightningStrike(boltX, start.x, flash * fade, null, held)
                } else {
                    // After 620 ms the card falls over the target's fallDuration. Its fade is
                    // counted back from 4050 ms over fadeDuration.
                    val fall = RainMotion.ease(((elapsed - 620L).toFloat() / target.fallDuration).coerceIn(0f, 1f))
                    val landing = RainMotion.cardAt(
                        boltX,
                        top,
                        ground,
                        cardScale,
                        fall,
                        RainMotion.ease((1f - (4050L - elapsed).toFloat() / target.fadeDuration).coerceIn(0f, 1f)),
                        heldHeight,
                    )
                    // Once the fall passes halfway, the hanging copy is dropped.
                    LightningStrike(boltX, start.x, 0f, landing, if (fall < 0.5f) held else null)
                }
            } else {
                strike = null
            }
            val signature = if (active != null) signatureById[active.id] else null
            val bitmap = signature?.let { cardRenderer.cardFor(it.id, it.vectorHash, it.draft) }
            val shape = SignatureShape.entries[(signature?.id?.hashCode() ?: 0).mod(SignatureShape.entries.size)]
            if (strike != null) {
                val card = strike.card
                if (card != null) {
                    // The landing card gets the signature's bitmap only after the hanging copy is
                    // gone. Until then it is drawn with a null bitmap.
                    bitmapRenderer.draw(
                        canvas,
                        card,
                        layoutMode,
                        deviceScale,
                        0f,
                        if (strike.strikeCard == null) bitmap else null,
                        true,
                        shape,
                    )
                }
            }
            if (saveCount != null) {
                canvas.restoreToCount(saveCount)
            }
            val storm = rainStorm
            // The cloud band covers the top 0.2777778 of the view and is drawn over the field,
            // which is clipped only from 0.16 down.
            storm.cloudRect.set(0f, 0f, width.toFloat(), height * 0.2777778f)
            canvas.drawBitmap(storm.cloud.value, null, storm.cloudRect, storm.cloudPaint)
            if (strike != null) {
                val boltWidth = width
                val boltHeight = height
                val flash = strike.flash
                // The flash and bolt are drawn only while flash is above zero, which means only in
                // the first 620 ms.
                if (!(flash <= 0f)) {
                    val save = canvas.save()
                    val heightF = boltHeight.toFloat()
                    val topX = strike.topX
                    canvas.translate(topX, heightF * 0.18f)
                    val widthF = boltWidth.toFloat()
                    // The unit circle is stretched to an ellipse 0.6 of the width wide and 0.48 of
                    // the height tall, centred at the top of the bolt.
                    canvas.scale(widthF * 0.3f, 0.24f * heightF)
                    val flashPaint = storm.flashPaint
                    flashPaint.alpha = (flash * 255f).toInt()
                    canvas.drawCircle(0f, 0f, 1f, flashPaint)
                    canvas.restoreToCount(save)
                    val bolt = storm.bolt
                    bolt.rewind()
                    // The bolt zigzags down from topX to bottomX, using offsets that are fractions
                    // of the view size, so its shape scales with the view.
                    bolt.moveTo(0.025f * widthF + topX, heightF * 0.065f)
                    val kinkX = topX - 0.024f * widthF
                    val kinkY = 0.126f * heightF
                    bolt.lineTo(kinkX, kinkY)
                    bolt.lineTo(0.014f * widthF + topX, 0.119f * heightF)
                    bolt.lineTo(topX - 0.031f * widthF, 0.212f * heightF)
                    val bottomX = strike.bottomX
                    val forkX = 0.021f * widthF + bottomX
                    val forkY = heightF * 0.192f
                    bolt.lineTo(forkX, forkY)
                    val lowX = bottomX - 0.018f * widthF
                    val lowY = heightF * 0.264f
                    bolt.lineTo(lowX, lowY)
                    bolt.lineTo(0.009f * widthF + bottomX, heightF * 0.248f)
                    bolt.lineTo(bottomX, heightF * 0.325f)
                    val branches = storm.branches
                    branches.rewind()
                    // Three side branches start from the first kink, the fork and the low point of
                    // the main bolt.
                    branches.moveTo(kinkX, kinkY)
                    branches.lineTo(topX - 0.084f * widthF, 0.143f * heightF)
                    branches.lineTo(topX - 0.067f * widthF, 0.161f * heightF)
                    branches.lineTo(topX - 0.146f * widthF, 0.196f * heightF)
                    branches.moveTo(forkX, forkY)
                    branches.lineTo(0.077f * widthF + bottomX, 0.193f * heightF)
                    branches.lineTo(0.061f * widthF + bottomX, 0.217f * heightF)
                    branches.lineTo(0.127f * widthF + bottomX, 0.247f * heightF)
                    branches.moveTo(lowX, lowY)
                    branches.lineTo(bottomX - 0.057f * widthF, heightF * 0.277f)
                    branches.lineTo(bottomX - 0.071f * widthF, heightF * 0.299f)
                    // Layered strokes from a wide dim glow to a thin bright core.
                    ScenePainter.strokeBolt(storm, flash, boltHeight, canvas, bolt, -10381068, 50, 0.031f)
                    ScenePainter.strokeBolt(storm, flash, boltHeight, canvas, branches, -9065473, 84, 0.01f)
                    ScenePainter.strokeBolt(storm, flash, boltHeight, canvas, bolt, -6565633, 155, 0.013f)
                    ScenePainter.strokeBolt(storm, flash, boltHeight, canvas, branches, -3085569, 210, 0.0028f)
                    ScenePainter.strokeBolt(storm, flash, boltHeight, canvas, bolt, -853249, 255, 0.005f)
                }
                val falling = strike.strikeCard
                // The hanging card is drawn at its own position and rotation, and only when both a
                // bitmap and a positive alpha are present.
                if (falling != null && bitmap != null) {
                    if (!(falling.alpha <= 0f)) {
                        val size = falling.scale * deviceScale
                        val save = canvas.save()
                        canvas.translate(falling.x, falling.y)
                        canvas.rotate(falling.rotationDegrees)
                        bitmapRenderer.drawShape(
                            canvas,
                            bitmap,
                            2.8f * size * shape.widthScale,
                            size * 2.2f * shape.heightScale,
                            false,
                            falling.alpha,
                            false,
                        )
                        canvas.restoreToCount(save)
                    }
                }
            }
        }
        // Frames continue only while animators are on and the view is shown. A static grid draws
        // once.
        if (animated && isShown) {
            postInvalidateOnAnimation()
        }
    }

    /**
     * Paints the background first, then the dim overlay, then the current mode's content, then the
     * diagnostics pill if it is enabled.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val selection = localBackground
        val forest = layoutMode == DrawMode.LEAVES
        val scene = layoutMode == DrawMode.RAIN
        // LEAVES and RAIN always paint their own scenery and ignore any selected background.
        val legacyBackground = if (forest || scene) {
            null
        } else {
            selection?.background ?: defaultBackground
        }
        val backgroundBitmap = if (selection != null) selection.image else defaultBackgroundBitmap
        val paint = imagePaint

        // A "plain" background skips the image and falls through to the mode's own backdrop, but
        // its brightness still dims it below.
        if (legacyBackground != null && legacyBackground.kind != "plain") {
            val fit = legacyBackground.fit
            // Colour shows underneath unless a fully opaque image fills the whole view.
            if (backgroundBitmap == null || backgroundBitmap.hasAlpha() || fit != "fill") {
                // An unparseable colour string falls back to black instead of failing the draw.
                val color = runCatching { Color.parseColor(legacyBackground.color) }.getOrDefault(Color.BLACK)
                canvas.drawColor(color)
            }
            val image = backgroundBitmap
            if (image != null) {
                // "fill" covers the view and anything else fits inside it. A 1000 × 1000 image on
                // 1920 × 1080 fills at 1.92, which is 1920 × 1920 cropped 420 at top and bottom.
                // Fitted, it scales by 1.08 to 1080 × 1080 with 420 free on each side.
                val scale = if (fit == "fill") {
                    maxOf(width.toFloat() / image.width, height.toFloat() / image.height)
                } else {
                    minOf(width.toFloat() / image.width, height.toFloat() / image.height)
                }
                val drawWidth = image.width * scale
                val drawHeight = image.height * scale
                val left = width - drawWidth
                val top = height - drawHeight
                backgroundRect.set(left / 2f, top / 2f, (width + drawWidth) / 2f, (height + drawHeight) / 2f)
                canvas.drawBitmap(image, null, backgroundRect, paint)
            }
        } else {
            if (layoutMode == DrawMode.GALAXY) {
                // Decoded on first GALAXY draw and kept until detach. It is then scaled to cover
                // the view and centred.
                val galaxy = galaxyBackground ?: BitmapFactory.decodeResource(resources, R.drawable.graphics_bg).also {
                    galaxyBackground = it
                }
                val scale = max(width.toFloat() / galaxy.width, height.toFloat() / galaxy.height)
                val drawWidth = galaxy.width * scale
                val drawHeight = galaxy.height * scale
                backgroundRect.set(
                    width / 2f - drawWidth / 2f,
                    height / 2f - drawHeight / 2f,
                    width / 2f + drawWidth / 2f,
                    height / 2f + drawHeight / 2f,
                )
                canvas.drawBitmap(galaxy, null, backgroundRect, paint)
            } else if (forest) {
                val tree = leafTree
                tree.rect.set(0f, 0f, width.toFloat(), height.toFloat())
                canvas.drawBitmap(tree.image.value, null, tree.rect, tree.paint)
            } else if (scene) {
                // With animators off, the rain phase stays at 0 and the drops freeze.
                val now = if (ValueAnimator.areAnimatorsEnabled()) SystemClock.uptimeMillis() else 0L
                val storm = rainStorm
                val saved = canvas.save()
                // The rain backdrop is drawn in a 1600 × 900 space stretched to the view, so its
                // aspect follows the view.
                canvas.scale(width / 1_600f, height / 900f)
                canvas.drawRect(0f, 0f, 1_600f, 900f, storm.background)
                canvas.restoreToCount(saved)

                // Every lane repeats over 1.7 s, offset by its own phase. Each drop moves left by
                // 0.11 of the width and down from 0.17 to 1.03 of the height, and dropLines holds
                // four floats per lane.
                val phase = (now % 1_700L) / 1_700f
                val dropLength = height * .024f
                storm.dropPaint.strokeWidth = (height / 960f).coerceAtLeast(1f)
                for (index in storm.lanes.indices) {
                    val localPhase = (storm.phases[index] + phase) % 1f
                    val x = width * (storm.lanes[index] + .055f - localPhase * .11f)
                    val y = height * (.17f + localPhase * .86f)
                    val base = index * 4
                    storm.dropLines[base] = x
                    storm.dropLines[base + 1] = y
                    storm.dropLines[base + 2] = x - dropLength * .34f
                    storm.dropLines[base + 3] = y + dropLength
                }
                canvas.drawLines(storm.dropLines, storm.dropPaint)
            } else {
                canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)
            }
        }

        if (legacyBackground != null) {
            // Brightness 0.75 gives a black overlay of alpha 64. Brightness 1 or more gives 0 and
            // skips it.
            val alpha = ((1.0 - legacyBackground.brightness.clamp01()) * 255).roundToInt()
            if (alpha != 0) {
                dimPaint.color = Color.argb(alpha, 0, 0, 0)
                canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), dimPaint)
            }
        }

        when (layoutMode) {
            DrawMode.GRID -> drawGrid(canvas)

            DrawMode.SPHERE -> {
                // The sphere redraws every frame through the postInvalidateOnAnimation at the end
                // of this branch.
                val drawTime = SystemClock.uptimeMillis()
                updateFps(drawTime)

                // Slow idle spin while the sphere is not being dragged.
                if (lastFrameTime > 0L) {
                    // The idle spin adds 8e-05 per millisecond, so a 16 ms frame adds 0.00128 to
                    // angle. It pauses while the sphere is marked settled.
                    val delta = drawTime - lastFrameTime
                    if (!sphereRotation.settled && delta > 0L) {
                        sphereRotation.angle = SphereRotation.normalizeAngle(
                            delta * 8e-05f + sphereRotation.angle,
                        )
                    }
                }
                lastFrameTime = drawTime

                val period = 116_000f
                // The sway period repeats every 116 000 ms.
                rotationOffset = sin((drawTime % period.toLong()) / period * 6.2831855f) * 0.55f

                val wallSpin = sphereRotation.speed + rotationOffset
                val sw = width
                val sh = height

                // The mesh transform is centred on the view, with its zoom at 36% of the shorter
                // side and never below 1.
                meshTransform.offsetX = sw / 2f
                meshTransform.offsetY = sh / 2f
                meshTransform.zoom = (minOf(sw, sh) * 0.36f).coerceAtLeast(1f)
                meshTransform.tilt = cos(wallSpin)
                meshTransform.spin = sin(wallSpin)
                // Fills orbitPositions with this frame's projections of every entry, which the
                // occlusion pass reads next.
                layoutCalculator.layoutEntries(
                    orbitPositions,
                    signatureNodes,
                    width,
                    height,
                    sphereRotation.angle,
                    wallSpin,
                    preset,
                    true,
                )

                val sphereSw = getWidth()
                val sphereSh = getHeight()
                val sphereTilt = sphereRotation.angle
                val sphereSpin = sphereRotation.speed + rotationOffset
                // Builds 18 guide lines of 73 points each, projected with the same tilt and spin
                // as the cards so they turn together.
                val sphereGuideMesh = if (sphereSw > 0 && sphereSh > 0) {
                    val cx = sphereSw / 2f
                    val cy = sphereSh / 2f
                    val radius = minOf(sphereSw, sphereSh) * 0.36f
                    val scale = radius * 3.2f
                    val steps = 72
                    val lines = ArrayList<SphereGuideLine>(18)
                    // Six latitude rings, then twelve meridians.
                    for (i in 1 until 7) {
                        val lat = i * PI.toFloat() / 7
                        lines.add(SphereGuideLine(List(steps + 1) { j ->
                            layoutCalculator.projectPoint(j.toFloat() / steps * 6.2831855f, lat, sphereTilt, sphereSpin, cx, cy, radius, scale)
                        }))
                    }
                    for (i in 0 until 12) {
                        val lon = i.toFloat() / 12 * 6.2831855f
                        lines.add(SphereGuideLine(List(steps + 1) { j ->
                            layoutCalculator.projectPoint(lon, j.toFloat() / steps * 6.2831855f, sphereTilt, sphereSpin, cx, cy, radius, scale)
                        }))
                    }
                    SphereGuideMesh(cx, cy, radius, lines)
                } else {
                    null
                }
                if (sphereGuideMesh != null) {
                    // Guide strokes are 1 design unit wide, which is 0.5 px at 1920 × 1080.
                    strokePaint.strokeWidth = getScale() * 1f
                    for (line in sphereGuideMesh.lines) {
                        val first = line.points.firstOrNull() ?: continue
                        pathScratch.reset()
                        pathScratch.moveTo(first.x, first.y)
                        for (point in line.points.drop(1)) {
                            pathScratch.lineTo(point.x, point.y)
                        }
                        canvas.drawPath(pathScratch, strokePaint)
                    }
                }

                val logo = sphereLogo
                if (logo != null) {
                    val logoWidth = width
                    val logoHeight = height
                    val geometry = if (logoWidth > 0 && logoHeight > 0) {
                        val radius = minOf(logoWidth, logoHeight) * 0.36f
                        SphereBounds(logoWidth / 2f, logoHeight / 2f, radius)
                    } else {
                        null
                    }
                    if (geometry != null) {
                        // The logo's clock starts at its first drawn frame. With animators off,
                        // elapsed stays 0 and the logo faces front.
                        val started = logoStartTime ?: drawTime.also { logoStartTime = it }
                        val animationElapsed = if (ValueAnimator.areAnimatorsEnabled()) drawTime - started else 0L
                        val logoSw = logo.width
                        val logoSh = logo.height
                        val verts = meshVertices
                        // One full turn every 16 s. At 4000 ms the rotation is a quarter turn,
                        // which is edge-on and skipped.
                        val logoRotY = -(animationElapsed % 16_000L) / 16_000f * 6.2831855f

                        val cosY = cos(logoRotY)
                        val absCosY = abs(cosY)
                        // Skip the frames where the logo is seen edge-on.
                        if (!(absCosY < 0.005f)) {
                            val sinY = sin(logoRotY)
                            val yawSign = if (cosY < 0f) -1f else 1f

                            val fov = geometry.radius * 3.2f
                            val fillRatio = 0.58f
                            val intrinsic = 0.93f
                            // The logo fits within 0.93 of the radius wide and 0.58 of the radius
                            // tall, whichever limit is tighter.
                            val s = minOf(intrinsic * geometry.radius / logoSw.toFloat(), geometry.radius * fillRatio / logoSh.toFloat())
                            val pw = logoSw * s
                            val ph = logoSh * s

                            val cols = 8
                            val rows = 1
                            var idx = 0
                            for (row in 0..rows) {
                                val py = (row.toFloat() / rows - 0.5f) * ph
                                for (col in 0..cols) {
                                    val tx = (col.toFloat() / cols - 0.5f) * pw
                                    // Perspective grows on the side turned toward the viewer. At
                                    // tx·sinY = fov/4, for example, persp = 4/3. Horizontal
                                    // positions are also squeezed by |cos|.
                                    val persp = fov / (fov - tx * yawSign * sinY)
                                    verts[idx++] = tx * absCosY * persp + geometry.centerX
                                    verts[idx++] = persp * py + geometry.centerY
                                }
                            }

                            canvas.drawBitmapMesh(logo, cols, rows, meshVertices, 0, null, 0, gridPaint)
                        }
                    }
                }

                val pending = pendingTransition
                // A card still flying in is left out of the normal pass, so it is not drawn twice.
                val killAnimId = pending?.stateAt(drawTime)?.takeUnless { it.isFinished }?.id
                drawQueue.clear()
                val assetScale = getScale()
                // Walk from the back; cards already queued fade out the ones they cover.
                for (i in orbitPositions.indices.reversed()) {
                    val projected = orbitPositions[i]
                    if (projected.id == killAnimId) continue
                    val signature = signatureById[projected.id] ?: continue
                    val bitmap = cardRenderer.cardFor(signature.id, signature.vectorHash, signature.draft) ?: continue
                    val scale = projected.scale * assetScale
                    val halfWidth = projected.stretch * (bitmap.width * scale) * 0.42f
                    val halfHeight = bitmap.height * scale * 0.42f
                    val box = SphereBounds2(projected.x, projected.y, halfWidth, halfHeight)
                    var visible = 1f
                    for (closer in drawQueue) {
                        val other = closer.bounds
                        val overlapX = minOf(box.x + box.halfWidth, other.x + other.halfWidth) -
                            maxOf(box.x - box.halfWidth, other.x - other.halfWidth)
                        val overlapY = minOf(box.y + box.halfHeight, other.y + other.halfHeight) -
                            maxOf(box.y - box.halfHeight, other.y - other.halfHeight)
                        // Cover is the overlap area over four times the smaller half-box area,
                        // with a ramp from 0.12 to 0.45. Two equal boxes of half-size 100 × 50
                        // that share 100 × 100 give ratio 0.5, so occlusion is 1. If the earlier
                        // card has alpha of 0.75 or more, this card is hidden.
                        val cover = if (!(overlapX <= 0f) && !(overlapY <= 0f)) {
                            val shared = overlapY * overlapX
                            val reference = minOf(box.halfWidth * box.halfHeight, other.halfWidth * other.halfHeight) * 4f
                            val occlusion = ((shared / reference - 0.12f) / 0.33f).coerceIn(0f, 1f)
                            1f - (closer.projection.alpha / 0.75f).coerceIn(0f, 1f) *
                                ((3f - occlusion * 2f) * (occlusion * occlusion))
                        } else {
                            1f
                        }
                        visible = minOf(visible, cover)
                        // Once fully hidden, no later overlaps can change it.
                        if (visible <= 0f) break
                    }
                    val alpha = projected.alpha * visible
                    // Cards fainter than 0.015 are left out of the queue, so they neither draw nor
                    // dim cards behind them.
                    if (alpha >= 0.015f) {
                        val faded = ProjectedSphereSignature(
                            projected.id,
                            projected.x,
                            projected.y,
                            projected.depth,
                            projected.scale,
                            alpha,
                            projected.stretch,
                        )
                        drawQueue.add(DrawItem(faded, bitmap, box))
                    }
                }
                // Drawing runs the queue backwards, so the cards queued first, which dimmed the
                // others, paint last and on top.
                for (index in drawQueue.indices.reversed()) {
                    val item = drawQueue[index]
                    val scale = getScale()
                    val bitmap = item.bitmap
                    val projected = item.projection
                    meshTransform.buildMesh(projected, bitmap.width * scale, bitmap.height * scale, 1f)
                    // The tint pass is scaled about the card centre by the first pulse scale. The
                    // normal pass then draws unscaled over it.
                    val stretch = PulseConstants.pulseScales.first()
                    val save = canvas.save()
                    canvas.scale(stretch, stretch, projected.x, projected.y)
                    drawMesh(canvas, bitmap, tintPaint, projected.alpha)
                    canvas.restoreToCount(save)
                    drawMesh(canvas, bitmap, gridPaint, projected.alpha)
                }
                drawQueue.clear()

                val transition = pendingTransition
                if (transition != null) {
                    val animState = transition.stateAt(drawTime)
                    if (animState.isFinished) {
                        pendingTransition = null
                        tapPoint = null
                    } else {
                        val signature = signatureById[animState.id]
                        val bitmap = signature?.let {
                            cardRenderer.cardFor(it.id, it.vectorHash, it.draft) }
                        if (signature != null && bitmap != null) {
                            val onSphere = orbitPositions.firstOrNull { it.id == animState.id }
                            // The target is the card's current place on the sphere. If the card
                            // was not in this frame's projections, a fresh single-card projection
                            // is used.
                            val projected = onSphere ?: computeLayoutFor(signature)
                            val maxScaleMultiplier = projected?.scale ?: 1f
                            val projectedStretch = projected?.stretch ?: 1f

                            val start = tapPoint
                            val elapsedFrac = animState.progress
                            val remaining = 1f - elapsedFrac
                            // Ease-out cubic: at progress 0.5, t = 1 − 0.125 = 0.875.
                            val t = 1f - remaining * remaining * remaining

                            // Fly from the tap point towards the card's place on the sphere.
                            val drawX = if (start != null && projected != null) {
                                lerp(projected.x, start.startX, t, start.startX)
                            } else {
                                animState.x
                            }
                            val drawY = if (start != null && projected != null) {
                                lerp(projected.y, start.startY, t, start.startY)
                            } else {
                                animState.y
                            }

                            if (animState.glowAlpha > 0f) {
                                // Glow alpha scales with the preset's glow strength and the 0.8
                                // factor, and is clamped to 0..255. Its radius is 0.42 of the
                                // bitmap's larger side.
                                val glowBaseAlpha = (animState.glowAlpha * 110f * preset.glowStrength).roundToInt().coerceIn(0, 255)
                                val glowAlpha = (glowBaseAlpha * .8f).roundToInt().coerceIn(0, 255)
                                glowPaint.color = Color.argb(glowAlpha, 132, 210, 255)
                                glowPaint.style = Paint.Style.FILL
                                val scaledRadius = max(bitmap.width, bitmap.height) * .42f * maxScaleMultiplier
                                canvas.drawCircle(drawX, drawY, getScale() * scaledRadius, glowPaint)
                            }
                            // The card starts blending into its sphere mesh at 65% progress and
                            // finishes at 100%. At 82.5% the blend is 0.5.
                            val projection = ((elapsedFrac - .65f) / .35f).coerceIn(0f, 1f)
                            val currentStretch = lerp(onSphere?.alpha ?: 0f, 1f, projection, 1f)

                            if (onSphere != null && projection > 0f) {
                                val scale = getScale()
                                meshTransform.buildMesh(
                                    onSphere,
                                    bitmap.width * scale,
                                    bitmap.height * scale,
                                    projection,
                                )
                                val save = canvas.save()
                                // The sphere mesh is built at the card's place on the sphere, so
                                // it is shifted to the flying position before drawing.
                                canvas.translate(drawX - onSphere.x, drawY - onSphere.y)
                                drawMesh(canvas, bitmap, gridPaint, currentStretch)
                                canvas.restoreToCount(save)
                            } else {
                                canvas.drawScaledBitmap(bitmap, drawX, drawY, maxScaleMultiplier, projectedStretch, currentStretch, gridPaint)
                            }
                        }
                    }
                }

                postInvalidateOnAnimation()
            }

            // Cards fall in up to 9 columns with sideways offsets, each wrapping over a cycle of
            // the height plus two slot widths.
            DrawMode.DRIFT -> {
                val now = SystemClock.uptimeMillis()
                val signatures = signatureStore.signatures.toList()
                val n = signatures.size
                val canvasWidth = width
                val canvasHeight = height

                var positions: Iterable<WallPosition> = emptyList()
                if (n > 0 && canvasWidth > 0 && canvasHeight > 0) {
                    val scale = getScale()
                    val slotWidth = 220f * scale
                    val cycleHeight = slotWidth * 2f + canvasHeight

                    val items = ArrayList<WallPosition>(n)
                    for (i in 0 until n) {
                        val columnCount = n.coerceAtMost(9).coerceAtLeast(1)
                        val col = i % columnCount
                        // Speeds cycle through 72, 90, 108, 126 and 144 design units per second,
                        // and sway runs from −20 to +20 units.
                        val slotSpeed = (i % 5 * 18f + 72f) * scale
                        val slotSway = (i * 37 % 41 - 20f) * scale
                        val seed = i * 5 % 7 / 6f
                        items.add(
                            WallPosition(
                                (col + .5f) * (canvasWidth.toFloat() / columnCount) + slotSway,
                                (now / 1_000f * slotSpeed + i * cycleHeight / n) % cycleHeight - slotWidth,
                                .62f * seed + .58f,
                                seed * .6f + .35f,
                            ),
                        )
                    }
                    positions = items
                }

                // Cards are drawn in the order the sort key gives, so later ones paint over
                // earlier ones.
                for ((signature, position) in signatures.zip(positions).sortedWith(SortKey(12))) {
                    val bitmap = cardRenderer.cardFor(signature.id, signature.vectorHash, signature.draft) ?: continue
                    val x = position.x
                    // Tinted ghost copies trail behind each card.
                    for ((i, trailScale) in PulseConstants.pulseScales.withIndex()) {
                        tintPaint.alpha = (24 * PulseConstants.pulseWeights[i] * position.alpha).roundToInt().coerceIn(0, 255)
                        val itemScale = position.scale * trailScale
                        canvas.drawScaledBitmap(bitmap, x, position.y, itemScale, 1f * trailScale, 1f, tintPaint)
                    }
                    // Puts back the base alpha the SPHERE tint pass relies on.
                    tintPaint.alpha = 24
                    canvas.drawScaledBitmap(bitmap, position.x, position.y, position.scale, 1f, position.alpha, gridPaint)
                }

                postInvalidateOnAnimation()
            }

            // Cards stream down in up to 10 columns. With 20 cards: ceil(sqrt(32)) = 6 columns.
            DrawMode.CASCADE -> {
                val signatures = signatureStore.signatures.toList()
                val now = SystemClock.uptimeMillis()
                updateFps(now)
                val n = signatures.size
                val canvasWidth = width
                val canvasHeight = height

                var positions: Iterable<MatrixWallPosition> = emptyList()
                if (n > 0 && canvasWidth > 0 && canvasHeight > 0) {
                    val scale = getScale()
                    var columnCount = min(10, ceil(sqrt(n * 1.6f)).toInt())
                    if (columnCount < 1) {
                        columnCount = 1
                    }
                    val widthF = canvasWidth.toFloat()
                    val columnsF = columnCount.toFloat()
                    val rowHeight = 0.74f * widthF / columnsF
                    val slotHeight = 180f * scale
                    val cycleHeight = slotHeight * 2f + canvasHeight

                    val items = ArrayList<MatrixWallPosition>(n)
                    for (i in 0 until n) {
                        val col = i % columnCount
                        val row = i / columnCount
                        // Number of cards in this card's column. Spacing is the smaller of 240
                        // units and the cycle split evenly among them.
                        val rows = ((n - 1 - col) / columnCount + 1).toFloat()
                        val spacing = min(scale * 240f, cycleHeight / rows)
                        val speed = (col % 5 * 28f + 115f) * scale
                        val colF = col.toFloat()
                        val rowF = row.toFloat()
                        val cycle = cycleHeight.toDouble()
                        val slotScale = min(col % 3 / 2f * 0.2f + 0.8f, rowHeight / (270f * scale))
                        // The first row is fully opaque. Later rows drop from 0.9 by up to 0.3
                        // across the column.
                        val slotAlpha = if (row == 0) 1f else 0.9f - rowF * 0.3f / rows
                        // Later rows are pulled back by spacing, which can make motion negative.
                        // The double modulo below keeps y inside one cycle.
                        val motion = now / 1_000.0 * speed + colF * cycleHeight / columnsF - rowF * spacing
                        items.add(
                            MatrixWallPosition(
                                (colF + .5f) * rowHeight + .22f * widthF,
                                ((motion % cycle + cycle) % cycle).toFloat() - slotHeight,
                                slotScale,
                                slotAlpha,
                                i,
                            ),
                        )
                    }
                    positions = items
                }

                for (position in positions) {
                    val signature = signatures.getOrNull(position.index) ?: continue
                    val bitmap = cardRenderer.cardFor(signature.id, signature.vectorHash, signature.draft) ?: continue
                    canvas.drawScaledBitmap(bitmap, position.x, position.y, position.scale, 1f, position.alpha, gridPaint)
                }

                postInvalidateOnAnimation()
            }

            DrawMode.GALAXY -> {
                // Uses the Choreographer frame time when one has arrived, otherwise the current
                // uptime.
                val animationTime = animationStartTime ?: SystemClock.uptimeMillis()
                val enabled = ValueAnimator.areAnimatorsEnabled()
                updateFps(SystemClock.uptimeMillis())
                galaxyLayout.drawParticles(canvas, width, height, animationTime, signatureById, enabled)
                // The next frame is requested only while animators are on, there are cards, the
                // view is attached and no request is pending.
                if (enabled && signatureById.isNotEmpty() && isAttachedToWindow && !frameCallbackPending) {
                    frameCallbackPending = true
                    Choreographer.getInstance().postFrameCallback(frameCallback)
                }
            }

            DrawMode.LEAVES, DrawMode.RAIN -> drawFallingScene(canvas)

            DrawMode.BUBBLE -> {
                val enabled = ValueAnimator.areAnimatorsEnabled()
                val now = SystemClock.uptimeMillis()
                updateFps(now)
                bubbleLayout.drawFrame(canvas, width, height, now, enabled)
                // Bubbles keep animating only with animators on, cards present and the view shown.
                if (enabled && signatureById.isNotEmpty() && isShown) {
                    postInvalidateOnAnimation()
                }
            }
        }

        if (diagnostics.enabled) {
            val message = "FPS ${fps.roundToInt()}  ${signatureStore.signatures.toList().size} signatures"
            val margin = 32f * getScale()
            val padding = 18f * getScale()
            val pillHeight = 54f * getScale()
            val radius = 8f * getScale()
            debugPaint.textSize = 22f * getScale()
            val width = margin + padding * 2f + debugPaint.measureText(message)
            debugPaint.style = Paint.Style.FILL
            debugPaint.color = Color.argb(170, 4, 18, 32)
            canvas.drawRoundRect(margin, margin, width, margin + pillHeight, radius, radius, debugPaint)
            debugPaint.color = Color.argb(235, 205, 238, 255)
            // The text is centred vertically in the pill using the font's ascent and descent.
            val baseline = margin + pillHeight / 2f - (debugPaint.descent() + debugPaint.ascent()) / 2f
            canvas.drawText(message, margin + padding, baseline, debugPaint)
        }
    }

    /**
     * Touch handling is used only in SPHERE mode. Other modes fall through to the default view
     * handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (layoutMode == DrawMode.SPHERE) {
                    // settled marks a drag in progress. It stops the idle spin in onDraw and
                    // routes MOVE and UP here.
                    sphereRotation.settled = true
                    lastTouchX = event.x
                    lastTouchY = event.y
                    touchMoved = false
                    return true
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (sphereRotation.settled) {
                    val dx = event.x - lastTouchX
                    val dy = event.y - lastTouchY
                    if (dx != 0f || dy != 0f) {
                        val canvasWidth = width
                        val canvasHeight = height
                        if (sphereRotation.settled && canvasWidth > 0 && canvasHeight > 0) {
                            // A drag across the full width adds 6.2831855 to angle, and a drag
                            // down the full height adds the same to speed. Both are normalized.
                            sphereRotation.angle = SphereRotation.normalizeAngle(
                                sphereRotation.angle + dx / canvasWidth * 6.2831855f,
                            )
                            sphereRotation.speed = SphereRotation.normalizeAngle(
                                sphereRotation.speed + dy / canvasHeight * 6.2831855f,
                            )
                        }
                        lastTouchX = event.x
                        lastTouchY = event.y
                        touchMoved = true
                        // Zeroed so the first frame after a drag applies no idle spin for the time
                        // spent dragging.
                        lastFrameTime = 0L
                        invalidate()
                    }
                    return true
                }
            }
            MotionEvent.ACTION_UP -> {
                if (sphereRotation.settled) {
                    sphereRotation.settled = false
                    // A press that never moved counts as a click.
                    if (!touchMoved) super.performClick()
                    return true
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled gesture ends the drag without a click.
                sphereRotation.settled = false
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Always reports the click as handled.
     */
    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    /**
     * Resets the FPS window so the first reading after enabling counts only new frames.
     */
    fun setDiagnosticsEnabled(enabled: Boolean) {
        diagnostics.enabled = enabled
        frameCount = 0
        fpsWindowStart = 0L
        fps = 0f
        invalidate()
    }

    /**
     * Tears down state that belongs to the outgoing mode, then switches and syncs what the
     * incoming mode needs. Switching to the mode already active does nothing.
     */
    fun setLayoutMode(nextMode: DrawMode) {
        val current = layoutMode
        if (current == nextMode) return
        if (current == DrawMode.GALAXY) {
            if (frameCallbackPending) {
                Choreographer.getInstance().removeFrameCallback(frameCallback)
            }
            frameCallbackPending = false
            animationStartTime = null
            galaxyLayout.timeline.clear()
            galaxyLayout.signatures = emptyList()
            val loader = galaxyLayout.loader
            loader.future?.cancel(false)
            loader.future = null
            loader.mesh = null
            loader.input = null
            galaxyLayout.current = null
        }
        // layoutMode still holds the old mode here, so each check clears the outgoing mode's
        // state.
        if (layoutMode == DrawMode.LEAVES) leavesTimeline.clear()
        if (layoutMode == DrawMode.RAIN) rainTimeline.clear()
        if (layoutMode == DrawMode.BUBBLE) bubbleLayout.reset()
        layoutMode = nextMode
        if (nextMode == DrawMode.BUBBLE) {
            updateBubbleState()
        }
        if (nextMode == DrawMode.GALAXY) {
            galaxyLayout.signatures = signatureStore.signatures.toList()
            galaxyLayout.timeline.sync(signatureById.keys)
        }
        // The first sphere frame after a switch applies no idle spin for the time spent in another
        // mode.
        lastFrameTime = 0L
        updateContentDescription()
        // Announces the change to accessibility services after the description was updated.
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)
        invalidate()
    }

    /** Galaxy vsync: the next draw uses this frame's time. */
    internal fun onSceneFrame(frameTimeNanos: Long) {
        frameCallbackPending = false
        // Frame nanoseconds become milliseconds, so 2 500 000 000 ns becomes 2500 ms.
        animationStartTime = frameTimeNanos / 1_000_000L
        invalidate()
    }

    internal fun setLocalBackground(selection: Selection?) {
        localBackground = selection
        invalidate()
    }

    internal fun setSphereLogo(bitmap: Bitmap?) {
        // The same bitmap again keeps the logo's current turn. A new one restarts it from the
        // front.
        if (sphereLogo === bitmap) return
        sphereLogo = bitmap
        logoStartTime = null
        invalidate()
    }
}
