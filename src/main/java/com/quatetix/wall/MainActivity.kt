/*
 * Runs a TV signature wall whose whole view tree is built in code: a full-screen showcase wall, a
 * slidable signing panel with canvas, buttons and ink swatches, a remote-join panel, a settings
 * card, a lucky-draw overlay and a status line. onCreate builds the views, then wires a
 * TvSessionController and ManagedControls to handler objects constructed with this activity, so
 * later work reaches the UI by calling back into its public fields and methods. Remote signing is
 * guarded by remoteSessionId and sessionGeneration: finishRemote bumps the generation, and work
 * that captured an older value sees isCurrentRemote turn false and stops touching the screen. All
 * sizes go through uiScale via dp(), textSize and roundedDrawable, and onViewportChanged
 * recomputes the scale and reapplies it across the tree. The settings card is not updated in
 * place; every state change that affects it calls rebuildSettings, which discards and rebuilds the
 * page.
 */
package com.quatetix.wall

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import codes.CodeGenerator
import drawing.InkPalette
import app.signature.SignatureView
import ink.InkColor
import input.InputMode
import input.InputModeFlags
import input.InputModeState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.background.BackgroundLoader
import app.session2.ActivityHost
import app.session2.LogScrollView
import app.session2.LuckyDrawView
import app.session2.ManagedControls
import managed.ManagedStore
import app.session2.SessionConfig
import app.session2.TvSessionController
import app.config.LayoutCalculator
import metrics.LayoutMetrics
import remote.RemoteRequest
import remote.RemoteRequestValidator
import remote.RemoteSession
import app.wall.RemoteSignatureRepository
import remote.RemoteSubmission
import remote.RequestDecision
import remote.SessionCodeTakenException
import app.wall.SignLinks
import rpc.client.GmsRpcClient
import screen.RootLayout
import screen.ScreenPoint
import screen.SignaturePreview
import screen.TextSizeTag
import app.wall.handlers.WallControlState
import app.graphics.scene.DrawMode
import app.graphics.scene.Selection
import app.graphics.scene.SignatureManagementItem
import app.graphics.scene.SphereCodec
import app.graphics.scene.UnitConstants
import app.graphics.scene.WallLayoutView
import snapshot.ManagedSnapshot
import state.RegistrationState
import app.signature2.WallBackupTarget as BackupTarget
import app.signature2.SignaturePngDecoder
import app.signature2.SessionMetadata
import app.signature2.SignatureBackupCodec
import app.signature2.SignatureCodec
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import app.graphics.scene.ImageFileStore
import app.graphics.scene.LocalBackgroundStore
import app.wall.handlers.BackgroundApplyJob
import app.wall.handlers.BackgroundLoadCoroutine
import app.wall.handlers.BackupOperationTask
import app.wall.handlers.ClearPanelListener
import app.wall.handlers.DeleteSignatureClickListener
import app.wall.handlers.DocumentPickerCallback
import app.wall.handlers.DocumentPickerClickListener
import app.wall.handlers.LogoApplyJob
import app.wall.handlers.MainDialogClickListener
import app.wall.handlers.RemoteRequestTask
import app.wall.handlers.ModeSelectListener
import app.wall.handlers.ShowcaseUpdateAction
import app.wall.handlers.ToolbarActionListener
import app.wall.handlers.WallLoadTask
import app.wall.handlers.CloseRemoteSessionCoroutine
import screen.SavedSignature
import app.session2.ManagedBackend
import app.wall.handlers.ManagedStartupFallback
import app.wall.handlers.SessionSetupCoroutine
import app.wall.handlers.ShowcaseWaitAction
import app.wall.handlers.WallSessionHandler
import app.wall.handlers.WallUpdateHandler

/**
 * Almost all state is public and mutable, and the handler objects built in onCreate and the
 * settings page all take this activity as a constructor argument.
 */
class MainActivity : ComponentActivity() {

    // ─── STATE ────────────────────────────────────────────────

    lateinit var luckyDrawView: LuckyDrawView
    lateinit var rootView: RootLayout
    lateinit var statusView: TextView
    lateinit var canvasView: SignatureView
    lateinit var showcaseWallView: WallLayoutView
    lateinit var signaturePanelContainer: FrameLayout
    lateinit var eventLogoView: ImageView
    lateinit var signaturePanelContent: LinearLayout
    lateinit var signaturePanelHandle: Button
    lateinit var signaturePanelControls: LinearLayout
    lateinit var colorPaletteView: LinearLayout
    lateinit var remoteJoinPanelView: ActivityHost
    lateinit var settingsButton: Button
    var settingsCard: FrameLayout? = null
    var viewWidth = 0
    var viewHeight = 0
    /**
     * 340 is a raw starting value set before any scale is known; onViewportChanged replaces it
     * with the scaled panel width in pixels, so a locked panel slides off by exactly its own
     * width.
     */
    val panelState = WallControlState().apply { slideDistance = 340f }
    val layoutMetrics = LayoutMetrics()
    val layoutCalculator = LayoutCalculator()
    /**
     * Starts in LOCAL mode; updateInputMode turns this value into panel visibility through
     * InputModeFlags.
     */
    val inputModeState = InputModeState(InputMode.LOCAL)
    val codec = CodeGenerator()
    val requestValidator = RemoteRequestValidator()
    /**
     * Holds the ids of rejected remote requests. handleRemoteRequest tells the validator whether
     * an id is already here, so a repeated request can be told apart from a new one. finishRemote
     * empties the set whenever a session ends.
     */
    val handledRequestIds = LinkedHashSet<String>()
    /**
     * Every ink swatch built in onCreate, each carrying its InkColor as its view tag;
     * refreshSwatches and the rescale pass in onViewportChanged walk this list instead of
     * searching the palette.
     */
    val colorSwatches = ArrayList<View>()
    /**
     * The open remote session, or null when there is none; handleRemoteRequest does nothing while
     * it is null, and finishRemote clears it.
     */
    var remoteSessionId: String? = null
    var rpcClient: GmsRpcClient? = null
    var sessionPending = false
    /**
     * Raised by one in each finishRemote call. Async work captures the value it started with and
     * checks it through isCurrentRemote; for example, a request captured at generation 3 and
     * finished after a teardown that moved the counter to 4 is no longer current.
     */
    var sessionGeneration = 0L
    /**
     * Multiplier used by dp(), textSize and every corner radius. It starts at 1, so views built in
     * onCreate get raw pixel sizes until onViewportChanged computes the real scale and redoes
     * them.
     */
    var uiScale = 1f
    var inkColor = InkColor.DEFAULT
    /**
     * While true, rebuildRegistrationForm keeps the signing canvas disabled.
     */
    var joinInProgress = false
    /** Set while the pad's drawing is being saved or submitted, so another tap is ignored. */
    var isSubmitting = false
    val lastSavedSignature = SavedSignature()
    // This TV is never itself a guest pad of another wall's remote session.
    val remoteConnection: Any? get() = null
    val isRemoteGuest get() = false
    /**
     * Starts true and is set by the coordinator's loading callback; while true, dialogs are
     * refused and the backup, delete and clear-all buttons stay disabled.
     */
    var sessionLoading = true
    lateinit var managedCoordinator: TvSessionController
    val storeLazy = lazy { ManagedStore(applicationContext) }
    /**
     * Built on first use by WallLoadTask selector 2 and cast to ManagedBackend; onCreate triggers
     * it when it passes the backend to the coordinator.
     */
    val managedBackend by lazy { WallLoadTask(this, 2)() as ManagedBackend }
    lateinit var managedControls: ManagedControls
    lateinit var registrationView: LogScrollView
    val registrationState = RegistrationState()
    var activeRegistration: SessionConfig? = null
    var previousRegistration: SessionConfig? = null
    /**
     * A second CodeGenerator used only for its ids collection, the queue of signature ids that
     * showPendingRemoteSignatures may pin onto the wall.
     */
    val pendingSignatures = CodeGenerator()
    var remoteJoinHidden = false
    /**
     * "default-session" marks the local wall; any other value means a managed event is shown. Mode
     * buttons, delete, clear all and remote request handling only work on the default value.
     */
    var pendingSessionId = "default-session"
    /**
     * Raised on every onStop and every applyLocalDocument call. A launched appearance load
     * compares it with the value it captured and gives up if either event happened in between.
     */
    var stopCounter = 0L
    var layoutMode = DrawMode.GRID
    /**
     * Private preferences of this activity; the "document" key holds the encoded local appearance
     * written by saveLocalDocument.
     */
    val preferencesLazy = lazy { getPreferences(MODE_PRIVATE) }
    /**
     * Decoded from preferences in onCreate and replaced only after saveLocalDocument has stored
     * it.
     */
    var localDocument: SessionMetadata? = null
    var managedBackgroundStore: BackgroundLoader? = null
    var background: Selection? = null
    var loadingBackground = false
    /** This display's own background and rotating logo, kept across restarts. */
    @JvmField val backgroundStore = lazy(WallLoadTask(this, 4))
    /**
     * Each read casts the lazy value, so the first read runs the WallLoadTask selector 4
     * initializer.
     */
    val localBackgroundStore get() = backgroundStore.value as LocalBackgroundStore
    @JvmField val imageStore = lazy(WallLoadTask(this, 5))
    /**
     * Same pattern as the background store: the first read runs the WallLoadTask selector 5
     * initializer.
     */
    val sphereLogoStore get() = imageStore.value as ImageFileStore
    /**
     * All result launchers are created as field initializers because registerForActivityResult
     * must run before the activity is started. Each one forwards its Uri to DocumentPickerCallback
     * with its own selector, 0 to 5, so one callback class serves background, logo, export and
     * restore.
     */
    val backgroundDocumentPicker: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            DocumentPickerCallback(this, 0).onActivityResult(uri)
        }
    val backgroundContentPicker: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            DocumentPickerCallback(this, 1).onActivityResult(uri)
        }
    var localLogo: Bitmap? = null
    var eventLogo: Bitmap? = null
    var loadingLogo = false
    val logoDocumentPicker: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            DocumentPickerCallback(this, 2).onActivityResult(uri)
        }
    val logoContentPicker: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            DocumentPickerCallback(this, 3).onActivityResult(uri)
        }
    var settingsBusy = false
    /**
     * Shown at the bottom of the backup section whenever it is not empty, so progress and results
     * appear on the next rebuild of the settings page.
     */
    @JvmField var statusMessage = ""
    /**
     * Only one confirmation dialog is kept; showDialog dismisses the old one before showing a new
     * one, and onDestroy dismisses it so no dialog outlives the window.
     */
    var activeDialog: AlertDialog? = null
    /**
     * The event chosen as backup target. It is set from ManagedControls or selectSession, and each
     * change rebuilds the settings card so the target button shows it.
     */
    var selectedBackupEventId: String? = null
    var pendingExportKey: String? = null
    // The startup cover, faded out once the wall shows its content; the wall is ready when loaded.
    var overlay: View? = null
    var ready = false
    val backupExportPicker: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.CreateDocument("*/*")) { uri ->
            DocumentPickerCallback(this, 4).onActivityResult(uri)
        }
    var pendingRestoreKey: String? = null
    val backupRestorePicker: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            DocumentPickerCallback(this, 5).onActivityResult(uri)
        }

    // ─── ON CREATE ───────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key yields null; a stored value that fails to decode is swallowed by
        // runCatching and also leaves null, and then applyLocalDocument falls back to defaults.
        localDocument = runCatching {
            preferencesLazy.value.getString("document", null)?.let { SignatureBackupCodec.decode(it).session }
        }.getOrNull()
        // Draws edge to edge and keeps the screen on for as long as the wall is in front;
        // applySystemBars then hides the status and navigation bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        applySystemBars()

        canvasView = SignatureView(this).apply { showFps = false }
        showcaseWallView = WallLayoutView(this)
        // Starts the background load before the rest of the tree exists. settingsCard is still
        // null here, so only the loading flag is set and the job is launched.
        loadBackground { WallLoadTask(this, 0)() as Selection? }
        // Wall diagnostics are on only for builds whose package name ends in ".debug".
        showcaseWallView.setDiagnosticsEnabled(packageName.endsWith(".debug"))

        // Root container
        val root = RootLayout(this)
        root.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)

        // Showcase fills background
        root.addView(showcaseWallView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))

        val container = FrameLayout(this)
        signaturePanelContainer = container
        container.clipToPadding = false
        val content = LinearLayout(this)
        signaturePanelContent = content
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER
        // Fill is ARGB 228, 4, 18, 32 with a 12 corner radius and a 1-wide stroke of ARGB 116, 35,
        // 205, 230; since uiScale is still 1, 20.dp() here is 20 px.
        content.background = roundedDrawable(228, 4, 18, 32, 12, 116, 35, 205, 230, 1)
        val padding = 20.dp()
        content.setPadding(padding, padding, padding, padding)
        val logo = ImageView(this)
        logo.scaleType = ImageView.ScaleType.FIT_CENTER
        logo.contentDescription = "Event logo"
        logo.visibility = View.GONE
        eventLogoView = logo
        // Hidden until refreshEventLogo finds an event logo and the wall is not in SPHERE mode.
        content.addView(logo, LinearLayout.LayoutParams(MATCH_PARENT, 88.dp()))
        val form = LogScrollView(this)
        form.visibility = View.GONE
        registrationView = form
        // The registration form stays hidden until rebuildRegistrationForm finds an open
        // registration; it then takes the place of the canvas, buttons and palette.
        content.addView(form, LinearLayout.LayoutParams(MATCH_PARENT, 320))
        // Canvas area
        content.addView(canvasView, LinearLayout.LayoutParams(300.dp(), 180.dp()))

        // Buttons
        val controls = LinearLayout(this)
        signaturePanelControls = controls
        controls.orientation = LinearLayout.HORIZONTAL
        controls.gravity = Gravity.CENTER
        val clear = Button(controls.context)
        styleButton(clear)
        clear.text = "Clear"
        // Clear and Submit hand their clicks to ToolbarActionListener selectors 2 and 3. lpWeight
        // gives each button its weight from UnitConstants and puts a gap before every button after
        // the first.
        clear.setOnClickListener(ToolbarActionListener(this, 2))
        controls.addView(clear, lpWeight(0))
        val submit = Button(controls.context)
        styleButton(submit, accent = true)
        submit.text = "Submit"
        submit.setOnClickListener(ToolbarActionListener(this, 3))
        controls.addView(submit, lpWeight(1))
        val settings = Button(controls.context)
        styleButton(settings)
        settings.text = "Settings"
        settings.setOnClickListener { showSettingsOverlay() }
        controls.addView(settings, lpWeight(2))
        content.addView(controls, LinearLayout.LayoutParams(MATCH_PARENT, 48.dp()).apply { topMargin = 14.dp() })

        // Color palette sits directly under Clear / Submit / Settings.
        colorSwatches.clear()
        val palette = LinearLayout(this)
        colorPaletteView = palette
        palette.orientation = LinearLayout.VERTICAL
        // Up to 8 swatches per row; two rows of 36 fill the 72-high palette set below it.
        for (rowColors in InkPalette.colors.chunked(8)) {
            val row = LinearLayout(palette.context)
            row.orientation = LinearLayout.HORIZONTAL
            row.gravity = Gravity.CENTER_VERTICAL
            for (color in rowColors) {
                val swatch = View(this)
                // The tag is how refreshSwatches recovers the colour later. These are plain Views,
                // so textSize never overwrites this tag.
                swatch.tag = color
                swatch.isClickable = true
                swatch.isFocusable = true
                swatch.contentDescription = "Ink color ${color.red}, ${color.green}, ${color.blue}"
                swatch.background = buildSwatchDrawable(color, color == inkColor)
                // A tap updates both the activity's colour and the canvas's colour, then rebuilds
                // every swatch background so only the chosen one has the thick white border.
                swatch.setOnClickListener {
                    inkColor = color
                    canvasView.inkColor = color
                    refreshSwatches()
                }
                colorSwatches.add(swatch)
                row.addView(swatch, LinearLayout.LayoutParams(28.dp(), 28.dp()).apply { marginEnd = 8.dp() })
            }
            palette.addView(row, LinearLayout.LayoutParams(MATCH_PARENT, 36.dp()))
        }
        content.addView(palette, LinearLayout.LayoutParams(MATCH_PARENT, 72.dp()).apply { topMargin = 14.dp() })

        // Panel container
        container.addView(content, FrameLayout.LayoutParams(340.dp(), WRAP_CONTENT, Gravity.START or Gravity.CENTER_VERTICAL))
        val handle = Button(this)
        signaturePanelHandle = handle
        // The arrow is locked XOR onRight and shows which way the next tap moves the panel. For
        // example, an unlocked left panel shows "←" because tapping locks it off the left edge,
        // and a locked left panel shows "→".
        handle.text = if (panelState.locked != panelState.onRight) "\u2192" else "\u2190"
        styleHandle(handle)
        // Each tap flips the lock and animates the container to its new offset.
        handle.setOnClickListener {
            panelState.locked = !panelState.locked
            applyPanelState(animated = true)
        }
        container.addView(handle, FrameLayout.LayoutParams(72.dp(), 72.dp(), Gravity.END or Gravity.CENTER_VERTICAL))
        // Sets the starting translation before the container is attached, so it never shows at the
        // wrong offset.
        applyPanelState(animated = false)
        root.addView(container, signaturePanelLayoutParams())

        val joinPanel = ActivityHost(this)
        remoteJoinPanelView = joinPanel
        // Added at 0 by 0; onViewportChanged gives it a real size and margins once the root has
        // been measured.
        root.addView(joinPanel, FrameLayout.LayoutParams(0, 0, Gravity.END or Gravity.TOP))
        val settingsShortcut = Button(this)
        settingsButton = settingsShortcut
        styleSettingsButton(settingsShortcut)
        settingsShortcut.text = "Settings"
        settingsShortcut.setOnClickListener { showSettingsOverlay() }
        // The settings shortcut also starts at 0 by 0 and is sized by onViewportChanged.
        root.addView(settingsShortcut, FrameLayout.LayoutParams(0, 0, Gravity.END or Gravity.BOTTOM))
        rootView = root
        // Loads the rotating logo through WallLoadTask selector 8; loadingLogo blocks a second
        // load until this one is done.
        loadRotatingLogo { WallLoadTask(this, 8)() as Bitmap? }

        // Lucky draw overlay
        val luckyDraw = LuckyDrawView(this)
        luckyDraw.visibility = View.GONE
        luckyDrawView = luckyDraw
        // Added after the signing panel so it draws above it; the status line added next draws
        // above everything.
        rootView.addView(luckyDraw, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        val status = TextView(this)
        status.setTextColor(Color.WHITE)
        status.setBackgroundColor(0xCC202020.toInt())
        status.textSize = 16f
        status.setPadding(16, 8, 16, 8)
        status.visibility = View.GONE
        statusView = status
        rootView.addView(status, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL))

        setContentView(rootView)
        // Posted so that it runs after the first layout pass, when the root's width and height are
        // known; without it, sizes stay at their onCreate values until some other resize.
        rootView.post { onViewportChanged(rootView.width, rootView.height) }

        val store = storeLazy.value
        packageName.endsWith(".debug")
        // The signature DAO comes from the application's database.
        val signatureDao = (application as AuroraApp).database().signatureDao()
        // The coordinator gets the backend, store, DAO, this lifecycle scope and the registration
        // state, plus handler objects for its updates. Its loading callback records sessionLoading
        // and rebuilds an open settings card so buttons enable or disable, and its message
        // callback redraws the registration form.
        managedCoordinator = TvSessionController(
            managedBackend,
            store,
            signatureDao,
            lifecycleScope,
            registrationState,
            WallUpdateHandler(this, 0),
            WallUpdateHandler(this, 1),
            WallUpdateHandler(this, 2),
            WallUpdateHandler(this, 3),
            WallUpdateHandler(this, 6),
            WallSessionHandler(this, 2),
            { loading ->
                sessionLoading = loading
                settingsCard?.let { rebuildSettings(it) }
            },
            { message -> rebuildRegistrationForm(message) },
            WallLoadTask(this, 1),
        )
        // Managed backgrounds are cached in a "managed-backgrounds" folder under the app's cache
        // directory.
        managedBackgroundStore = BackgroundLoader(managedBackend, File(cacheDir, "managed-backgrounds"))
        // The event-selection callback stores the chosen event id and rebuilds an open settings
        // card; the message callback shows the text as a short toast.
        managedControls = ManagedControls(
            managedCoordinator,
            managedBackgroundStore!!,
            lifecycleScope,
            { sessionId, version -> ShowcaseWaitAction(this)(sessionId, version) },
            WallSessionHandler(this, 0),
            WallSessionHandler(this, 1),
            WallUpdateHandler(this, 5),
            { eventId, _ ->
                selectedBackupEventId = eventId
                settingsCard?.let { rebuildSettings(it) }
            },
            { message -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show() },
        )
    }

    override fun onDestroy() {
        // Dismissing first keeps a dialog from outliving the destroyed window; finishRemote(true)
        // then closes the RPC client and ends any open remote session.
        activeDialog?.dismiss()
        finishRemote(true)
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The setup coroutine finishes before the startup fallback runs, because both run in order
        // in one launch. The launch happens on each start, and onStop stops the controllers again.
        lifecycleScope.launch {
            SessionSetupCoroutine(this@MainActivity).invoke()
            ManagedStartupFallback(this@MainActivity)()
        }
    }

    override fun onStop() {
        // Raising the counter invalidates any appearance load that applyLocalDocument launched and
        // has not yet run.
        stopCounter += 1
        managedControls.stop()
        managedCoordinator.stop()
        // The lucky-draw overlay is marked detached and its state and description are cleared, so
        // it shows nothing until state is set again.
        luckyDrawView.detached = true
        luckyDrawView.state = null
        luckyDrawView.contentDescription = null
        luckyDrawView.invalidate()
        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Hides the system bars again whenever focus returns, for instance after a swipe showed
        // them or a dialog closed.
        if (hasFocus) applySystemBars()
    }

    // ─── MODE ────────────────────────────────────────────────

    fun updateInputMode() {
        // The signing panel is shown only in a mode with local input and only while no settings
        // card is open. The join panel follows the remote flag only when there is no active
        // registration and the join panel is not hidden; otherwise it is always visible.
        val flags = InputModeFlags.forMode(inputModeState.mode)
        signaturePanelContainer.visibility = if (flags.local && settingsCard == null) View.VISIBLE else View.GONE
        if (activeRegistration == null && !remoteJoinHidden) {
            remoteJoinPanelView.visibility = if (flags.remote) View.VISIBLE else View.GONE
            return
        }
        remoteJoinPanelView.visibility = View.VISIBLE
    }

    fun rebuildRegistrationForm(message: String) {
        val registration = activeRegistration
        // A form is shown only when a registration exists, the visitor is not yet registered and
        // no registration is pending; in that case it replaces the canvas, the buttons and the
        // palette.
        val hasRegistration = registration != null &&
            !registrationState.value.registered && registrationState.value.pending == null
        registrationView.visibility = if (hasRegistration) View.VISIBLE else View.GONE
        canvasView.visibility = if (hasRegistration) View.GONE else View.VISIBLE
        signaturePanelControls.visibility = if (hasRegistration) View.GONE else View.VISIBLE
        colorPaletteView.visibility = if (hasRegistration) View.GONE else View.VISIBLE
        // The canvas stays disabled while a registration is pending or a join is in progress, even
        // when it is visible.
        canvasView.isEnabled = registrationState.value.pending == null && !joinInProgress
        if (hasRegistration) {
            val session = registration!!
            // The form is filled with the answers kept so far and the latest message; submitting
            // it passes the answers to the coordinator for this session.
            registrationView.show(session, registrationState.value.answers, message) { answers ->
                managedCoordinator.register(session, answers)
            }
        }
    }

    /**
     * True only while REMOTE mode is active and no finishRemote has run since the generation was
     * captured.
     */
    fun isCurrentRemote(generation: Long): Boolean =
        inputModeState.mode == InputMode.REMOTE && sessionGeneration == generation

    /**
     * The container is 412 wide, leaving room for the 340-wide content and the handle beside it,
     * with a 24 margin on every side; its side follows panelState.onRight.
     */
    fun signaturePanelLayoutParams(): FrameLayout.LayoutParams {
        val margin = 24.dp()
        val params = FrameLayout.LayoutParams(
            412.dp(),
            FrameLayout.LayoutParams.WRAP_CONTENT,
            (if (panelState.onRight) Gravity.RIGHT else Gravity.START) or Gravity.CENTER_VERTICAL,
        )
        params.setMargins(margin, margin, margin, margin)
        return params
    }

    fun refreshEventLogo() {
        // In SPHERE mode the panel's logo is hidden and the wall draws the logo itself, using the
        // local logo if there is one and the event logo otherwise.
        val sphere = showcaseWallView.layoutMode == DrawMode.SPHERE
        eventLogoView.visibility = if (sphere || eventLogo == null) View.GONE else View.VISIBLE
        showcaseWallView.setSphereLogo(localLogo ?: eventLogo)
    }

    fun refreshSwatches() {
        for (swatch in colorSwatches) {
            // Views whose tag is not an InkColor are skipped.
            val color = swatch.tag as? InkColor ?: continue
            swatch.background = buildSwatchDrawable(color, color == inkColor)
        }
    }

    fun setLayoutModeAndRefresh(next: DrawMode) {
        showcaseWallView.setLayoutMode(next)
        refreshEventLogo()
        // Only GALAXY puts the panel on the right; if the side does not change, only the wall mode
        // and logo are updated.
        val onRight = next == DrawMode.GALAXY
        if (onRight == panelState.onRight) return
        panelState.onRight = onRight
        // A running slide is cancelled first so it cannot write a stale translation after the
        // panel has been repositioned.
        signaturePanelContainer.animate().cancel()
        signaturePanelContainer.layoutParams = signaturePanelLayoutParams()
        (signaturePanelContent.layoutParams as FrameLayout.LayoutParams).let { params ->
            params.gravity = (if (onRight) Gravity.RIGHT else Gravity.START) or Gravity.CENTER_VERTICAL
            signaturePanelContent.layoutParams = params
        }
        (signaturePanelHandle.layoutParams as FrameLayout.LayoutParams).let { params ->
            params.gravity = (if (onRight) Gravity.LEFT else Gravity.END) or Gravity.CENTER_VERTICAL
            signaturePanelHandle.layoutParams = params
        }
        applyPanelState(animated = false)
    }

    fun applyPanelState(animated: Boolean) {
        signaturePanelHandle.text = if (panelState.locked != panelState.onRight) "\u2192" else "\u2190"
        // Unlocked panels sit at 0. Locked ones slide off their own side: +slideDistance on the
        // right and -slideDistance on the left, for example ±340 px.
        val offset = when {
            !panelState.locked -> 0f
            panelState.onRight -> panelState.slideDistance
            else -> -panelState.slideDistance
        }
        if (animated) {
            // Animates over 180 ms and returns, so the offset is not also set at once, which would
            // skip the animation.
            signaturePanelContainer.animate().translationX(offset).setDuration(180L).start()
            return
        }
        signaturePanelContainer.translationX = offset
    }

    // ─── SUBMIT ────────────────────────────────────────────

    fun showPendingRemoteSignatures() {
        // The active registration counts only when it belongs to the event being shown.
        val registration = activeRegistration?.takeIf { it.id == pendingSessionId }
        val previous = previousRegistration
        val queued = pendingSignatures.ids
        var pending: List<String> = emptyList()
        // Queued ids are pinned only when the registration's wall style accepts signatures, the
        // registration is not closed, and previousRegistration has the same id and config version.
        // If the style does not accept signatures or the registration is closed, the queue is
        // dropped; if only the versions differ, it is kept for a later call.
        if (queued.isNotEmpty() && registration != null) {
            val mode = DrawMode.fromKey(registration.wallStyle)
            if (mode != null && mode.acceptsSignatures() && registration.state != "closed") {
                if (previous != null && previous.id == registration.id && previous.configVersion == registration.configVersion) {
                    pending = queued.toList()
                    queued.clear()
                }
            } else {
                queued.clear()
            }
        }
        if (pending.isNotEmpty()) {
            // Every flushed signature is pinned at one point: the centre of the canvas when it is
            // shown, otherwise the centre of the join panel, both in wall coordinates.
            val targetPoint = if (canvasView.isShown) computeCanvasPoint() else computeRemotePoint()
            for (id in pending) showcaseWallView.pinSignature(id, targetPoint.x, targetPoint.y)
        }
    }

    // ─── REMOTE SIGNING ──────────────────────────────────────

    suspend fun handleRemoteRequest(request: RemoteRequest) {
        // Remote requests are handled only on the default wall and only while a remote session is
        // open.
        if (pendingSessionId != "default-session") return
        val sessionId = remoteSessionId ?: return
        val generation = sessionGeneration
        // Generation and session id are captured before any suspension; isCurrent re-checks both
        // later, so a request that finishes after the session ended or changed does not update
        // this screen.
        val isCurrent = { isCurrentRemote(generation) && remoteSessionId == sessionId }
        val repository = remoteRepository()
        val alreadyHandled = handledRequestIds.contains(request.id)
        when (val decision = requestValidator.validate(request, alreadyHandled)) {
            is RequestDecision.Accepted -> {
                // Reserves the next free position in the signature store for the new signature.
                val position = showcaseWallView.signatureStore.nextPosition()
                // The attached image is kept only if it decodes as a PNG; otherwise the entity is
                // created without one.
                val image = request.image?.takeIf { SignaturePngDecoder.decodePng(it) != null }
                val entity = SignatureCodec.createEntity(
                    request.id,
                    decision.signature,
                    request.submittedAt,
                    SphereCodec.encode(position),
                    image,
                )
                // The save, the currency check, the wall update and the acknowledgement are passed
                // as separate steps, so RemoteSubmission decides their order and whether later
                // steps still run.
                RemoteSubmission.submit(
                    { showcaseWallView.signatureStore.save(entity) },
                    isCurrent,
                    ShowcaseUpdateAction(this, request, image, decision, request.submittedAt, position),
                    { repository.acknowledge(sessionId, request) },
                )
                // The status text is reset only if the session is still the current one.
                if (isCurrent()) remoteJoinPanelView.showStatus("Waiting for signatures")
            }
            RequestDecision.Rejected -> {
                // Recording the id lets the validator recognise the same request if it arrives
                // again; the repository is told it was rejected.
                handledRequestIds.add(request.id)
                repository.updateStatus(sessionId, request.id, "rejected")
            }
            RequestDecision.Ignored -> Unit
        }
    }

    // Retries with a fresh join code when the generated one is already taken.
    suspend fun createRemoteSession(repository: RemoteSignatureRepository): RemoteSession {
        // Up to 8 attempts, each with a new code from the generator. Expiry is 43,200,000 ms,
        // which is 12 hours after creation, and the repository gets both the code and its
        // SignLinks hash.
        repeat(8) {
            val code = codec.next()
            val createdAt = System.currentTimeMillis()
            val expiresAt = 43_200_000L + createdAt
            try {
                return repository.createSession(code, SignLinks.hash(code), createdAt, expiresAt)
            } catch (e: SessionCodeTakenException) {
            }
        }
        // Reached only after 8 codes in a row were taken; any other exception from createSession
        // leaves the loop at once.
        throw IllegalStateException("Unable to create a unique remote signing session")
    }

    fun finishRemote(hidePanel: Boolean) {
        // The generation is raised before anything else, so work already running sees it is stale.
        // With no open session the call only does this, resets the flags and clears the handled
        // ids.
        sessionGeneration += 1L
        sessionPending = false
        rpcClient?.close()
        rpcClient = null
        val sessionId = remoteSessionId
        remoteSessionId = null
        handledRequestIds.clear()
        // The panel is hidden only when the caller asks for it and the join panel is not hidden,
        // so onRemoteUnavailable can keep it visible to show the error.
        if (hidePanel && !remoteJoinHidden) remoteJoinPanelView.visibility = View.GONE
        if (sessionId != null) {
            // Uses the id captured before it was nulled. The close runs in the background, on the
            // repository's scope so that it outlives a destroyed activity, and its failure is
            // swallowed, so teardown never throws.
            remoteRepository().scope.launch { CloseRemoteSessionCoroutine(this@MainActivity, sessionId).invoke(this) }
        }
    }

    fun onRemoteUnavailable(error: Throwable) {
        // Ends the session but leaves the panel visible so the error message can be seen.
        Log.w("AuroraWall", "Remote signing session unavailable", error)
        finishRemote(false)
        remoteJoinPanelView.showError("Remote session unavailable")
    }

    /** Each request of the remote session is handled in turn; a failure ends the session it belongs to. */
    fun onRemoteSubmission(request: RemoteRequest) {
        // The generation is read when the task is launched, so the task can tell if the session
        // ended while it ran.
        lifecycleScope.launch { RemoteRequestTask(this@MainActivity, request, sessionGeneration)() }
    }

    /**
     * The repository is owned by the application object and outlives this activity, which
     * finishRemote relies on for closing sessions.
     */
    fun remoteRepository(): RemoteSignatureRepository = (application as AuroraApp).remoteRepository

    /**
     * Gives the centre of the join panel relative to the wall's top-left corner, measured from
     * screen positions. For example, a 360 by 400 panel at (1500, 40) over a wall at (0, 0) gives
     * (1680, 240).
     */
    fun computeRemotePoint(): ScreenPoint {
        val panelLocation = IntArray(2)
        val wallLocation = IntArray(2)
        remoteJoinPanelView.getLocationOnScreen(panelLocation)
        showcaseWallView.getLocationOnScreen(wallLocation)
        val x = remoteJoinPanelView.width / 2f + (panelLocation[0] - wallLocation[0]).toFloat()
        val y = remoteJoinPanelView.height / 2f + (panelLocation[1] - wallLocation[1]).toFloat()
        return ScreenPoint(x, y)
    }

    /**
     * Same calculation as computeRemotePoint, using the signing canvas as the reference view.
     */
    fun computeCanvasPoint(): ScreenPoint {
        val canvasLocation = IntArray(2)
        val wallLocation = IntArray(2)
        canvasView.getLocationOnScreen(canvasLocation)
        showcaseWallView.getLocationOnScreen(wallLocation)
        val x = canvasView.width / 2f + (canvasLocation[0] - wallLocation[0]).toFloat()
        val y = canvasView.height / 2f + (canvasLocation[1] - wallLocation[1]).toFloat()
        return ScreenPoint(x, y)
    }

    // ─── MANAGED EVENTS ───────────────────────────────────

    fun managedSnapshot(): ManagedSnapshot {
        val sessionId = pendingSessionId
        // The current session counts only if it is the event being shown; otherwise the snapshot
        // carries null.
        val current = managedCoordinator.currentSession()?.takeIf { it.id == pendingSessionId }
        val state = managedCoordinator.state
        val closed = managedCoordinator.closedSessions()
        val loading = managedCoordinator.loading
        val connected = managedCoordinator.isConnected()
        // True if at least one queued upload is still pending in the coordinator.
        val hasQueued = managedCoordinator.queuedUploads().any { managedCoordinator.isPending(it) }
        return ManagedSnapshot(sessionId, current, closed, loading, connected, hasQueued)
    }

    fun requireBackupTarget(key: String): BackupTarget {
        // Resolves the target again from a fresh snapshot and requires it to match the key
        // captured when the file picker was opened; if the event changed in between, it throws
        // with a message asking the user to choose again.
        val target = managedSnapshot().backupTarget(selectedBackupEventId)?.takeIf { it.sessionIdOrDefault() == key }
        return target ?: throw IllegalStateException("Backup target changed. Select the event and file again.")
    }

    fun fadeOverlay(view: View) {
        // The overlay reference is cleared at once, while the view itself is removed from the root
        // only when its fade ends.
        view.animate().alpha(0f).withEndAction { rootView.removeView(view) }
        overlay = null
    }

    fun selectSession(id: String?) {
        selectedBackupEventId = id
        settingsCard?.let { rebuildSettings(it) }
    }

    // ─── SETTINGS ─────────────────────────────────────────

    fun showSettingsOverlay() {
        // Does nothing if a card is already attached or the viewport has not been measured yet,
        // which is the case before the first onViewportChanged.
        if (settingsCard?.parent != null) return
        val width = viewWidth
        if (width <= 0) return
        val height = viewHeight
        if (height <= 0) return
        val density = resources.displayMetrics.density
        val layout = layoutCalculator.calculate(density, width, height)
        val card = FrameLayout(this)
        card.isClickable = true
        card.isFocusable = true
        val cardBackground = GradientDrawable()
        cardBackground.shape = GradientDrawable.RECTANGLE
        cardBackground.cornerRadius = card.resources.displayMetrics.density * 8f
        cardBackground.setColor(Color.argb(232, 4, 18, 32))
        // The stroke is twice the density in pixels, with a minimum of 1.
        val stroke = (card.resources.displayMetrics.density * 2f).toInt()
        cardBackground.setStroke(if (stroke >= 1) stroke else 1, Color.rgb(35, 205, 230))
        card.background = cardBackground
        card.addView(buildSettingsPage(card))
        settingsCard = card
        val panel = layout.settingsPanel
        rootView.addView(card, FrameLayout.LayoutParams(panel.width, panel.height, Gravity.CENTER))
        // The shortcut is hidden while the card is open, and updateInputMode hides the signing
        // panel because settingsCard is now set.
        settingsButton.visibility = View.GONE
        updateInputMode()
        applySystemBars()
    }

    /**
     * Clearing settingsCard before updateInputMode lets the signing panel come back in local mode.
     */
    fun closeSettings(card: FrameLayout) {
        rootView.removeView(card)
        settingsCard = null
        settingsButton.visibility = View.VISIBLE
        updateInputMode()
    }

    fun rebuildSettings(card: FrameLayout) {
        // A card that has been detached is not rebuilt.
        if (card.parent == null) return
        // Reads the scroll position by tag before the old page is discarded, then restores it
        // after the new page has laid out. For example, a page scrolled to 420 comes back at 420;
        // at 0 nothing is posted.
        val scrollY = card.findViewWithTag<ScrollView>("wall-settings-scroll")?.scrollY ?: 0
        card.removeAllViews()
        card.addView(buildSettingsPage(card))
        if (scrollY > 0) {
            val scroll = card.findViewWithTag<ScrollView>("wall-settings-scroll")
            scroll?.post { scroll.scrollTo(0, scrollY) }
        }
    }

    /**
     * Builds the whole page from current state, so enabled flags, labels and selections are only
     * as fresh as the last rebuild.
     */
    fun buildSettingsPage(card: FrameLayout): LinearLayout {
        val page = LinearLayout(this)
        page.orientation = LinearLayout.VERTICAL
        val pagePadding = 24.dp()
        page.setPadding(pagePadding, pagePadding, pagePadding, pagePadding)

        val header = LinearLayout(this)
        header.orientation = LinearLayout.HORIZONTAL
        header.gravity = Gravity.CENTER_VERTICAL
        val back = Button(header.context)
        styleButton(back)
        back.text = "Back"
        back.setOnClickListener(ClearPanelListener(this, card, 0))
        header.addView(back, LinearLayout.LayoutParams(WRAP_CONTENT, 48.dp()))
        val title = TextView(header.context)
        title.text = "Wall settings"
        textSize(title, 28f)
        title.setTextColor(Color.rgb(248, 252, 255))
        title.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
        title.gravity = Gravity.CENTER_VERTICAL
        header.addView(title, LinearLayout.LayoutParams(0, 88.dp(), 1f).apply { marginStart = 16.dp() })
        val clearAll = Button(header.context)
        styleButton(clearAll, danger = true)
        clearAll.text = "Clear all"
        // Clear all works only on the default wall, with no busy operation and no session loading.
        clearAll.isEnabled = !settingsBusy && !sessionLoading && pendingSessionId == "default-session"
        clearAll.setOnClickListener(ClearPanelListener(this, card, 1))
        header.addView(clearAll, LinearLayout.LayoutParams(WRAP_CONTENT, 48.dp()))
        page.addView(header)

        val sections = LinearLayout(page.context)
        sections.orientation = LinearLayout.VERTICAL
        sections.addView(sectionTitle("WALL DESIGN"))
        val modes = LinearLayout(this)
        modes.orientation = LinearLayout.VERTICAL
        modes.setPadding(0, 18.dp(), 0, 0)
        // Four mode buttons per row, each with equal weight.
        for (rowModes in DrawMode.entries.toList().chunked(4)) {
            val row = LinearLayout(modes.context)
            row.orientation = LinearLayout.HORIZONTAL
            for (mode in rowModes) {
                val button = Button(modes.context)
                // Modes can be changed only on the default wall; the current mode is drawn with
                // the accent style.
                button.isEnabled = pendingSessionId == "default-session"
                button.isSelected = showcaseWallView.layoutMode == mode
                styleButton(button, accent = button.isSelected)
                button.text = mode.label
                button.setOnClickListener(ModeSelectListener(this, mode, card, 0))
                row.addView(button, LinearLayout.LayoutParams(0, 48.dp(), 1f).apply { marginEnd = 10.dp() })
            }
            modes.addView(row, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = 10.dp() })
        }
        sections.addView(modes)

        val backgroundButton = Button(this)
        val currentMode = showcaseWallView.layoutMode
        // LEAVES and RAIN use their own built-in background. For other modes the label reports, in
        // this order, loading, local image, solid colour, or no choice yet.
        val customBackground = currentMode != DrawMode.LEAVES && currentMode != DrawMode.RAIN
        styleButton(backgroundButton)
        backgroundButton.text = when {
            !customBackground -> "Background: built in for this style"
            loadingBackground -> "Loading background\u2026"
            background?.image != null -> "Background: local image"
            background != null -> "Background: solid colour"
            else -> "Change background"
        }
        backgroundButton.isEnabled = customBackground && !loadingBackground
        backgroundButton.setOnClickListener(ToolbarActionListener(this, 7))
        sections.addView(backgroundButton)
        // The rotating-logo button exists only in SPHERE mode, the one mode that draws the logo on
        // the wall.
        if (showcaseWallView.layoutMode == DrawMode.SPHERE) {
            val logoButton = Button(this)
            styleButton(logoButton)
            logoButton.text = when {
                loadingLogo -> "Loading rotating logo\u2026"
                localLogo != null -> "Rotating logo: local image"
                eventLogo != null -> "Rotating logo: event logo"
                else -> "Choose rotating logo"
            }
            logoButton.isEnabled = !loadingLogo
            logoButton.setOnClickListener(ToolbarActionListener(this, 6))
            sections.addView(logoButton)
        }

        sections.addView(sectionTitle("SIGNING"))
        val inputRow = LinearLayout(this)
        inputRow.orientation = LinearLayout.HORIZONTAL
        inputRow.gravity = Gravity.CENTER_VERTICAL
        inputRow.setPadding(0, 18.dp(), 0, 18.dp())
        val inputLabel = TextView(inputRow.context)
        inputLabel.text = "Signature input mode"
        textSize(inputLabel, 20f)
        inputLabel.setTextColor(Color.rgb(235, 248, 255))
        inputRow.addView(inputLabel, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        inputRow.addView(inputModeButton(card, InputMode.LOCAL, "Local pad"))
        val remoteButton = inputModeButton(card, InputMode.REMOTE, "Remote pad")
        inputRow.addView(remoteButton, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { marginStart = 10.dp() })
        sections.addView(inputRow)
        val sessionButton = Button(sections.context)
        styleButton(sessionButton)
        // The label names the wall the toggle switches to, not the one being shown.
        sessionButton.text = if (pendingSessionId == "default-session") "Show managed event" else "Show Legacy wall"
        sessionButton.setOnClickListener { managedControls.toggleSession() }
        sections.addView(sessionButton)

        val backup = LinearLayout(this)
        backup.orientation = LinearLayout.VERTICAL
        // The target comes from the selected event id; with no match the export and restore
        // buttons stay disabled.
        val target = managedSnapshot().backupTarget(selectedBackupEventId)
        val targetButton = Button(backup.context)
        styleButton(targetButton)
        targetButton.text = "Backup target: " + (target?.displayName() ?: "Choose a wall")
        targetButton.isEnabled = !settingsBusy && !sessionLoading
        targetButton.setOnClickListener(ToolbarActionListener(this, 8))
        backup.addView(targetButton)
        val backupActions = LinearLayout(backup.context)
        backupActions.orientation = LinearLayout.HORIZONTAL
        // Index 0 is export and 1 is restore. Restore also needs SignatureBackupCodec to match the
        // target's session and config as a closed session, and the listener gets the index to know
        // which action it runs.
        listOf("Export backup", "Restore backup").forEachIndexed { index, label ->
            val button = Button(backupActions.context)
            styleButton(button)
            button.text = label
            button.isEnabled = !settingsBusy && !sessionLoading && target != null &&
                (index == 0 || SignatureBackupCodec.matchesClosedSession(target.sessionIdOrDefault(), target.config))
            button.setOnClickListener(DocumentPickerClickListener(target, this, index))
            backupActions.addView(button, LinearLayout.LayoutParams(0, 48.dp(), 1f))
        }
        backup.addView(backupActions)
        if (statusMessage.isNotEmpty()) {
            val message = TextView(backup.context)
            message.text = statusMessage
            message.setTextColor(Color.WHITE)
            textSize(message, 18f)
            // A polite live region lets screen readers announce status changes after a rebuild.
            message.accessibilityLiveRegion = View.ACCESSIBILITY_LIVE_REGION_POLITE
            backup.addView(message)
        }
        sections.addView(backup)

        sections.addView(sectionTitle("Saved signatures"))
        val savedList = LinearLayout(this)
        savedList.orientation = LinearLayout.VERTICAL
        // Rows follow the store's order and are numbered from 1; that number is also passed to the
        // delete listener.
        val saved = showcaseWallView.signatureStore.signatures.map { SignatureManagementItem(it.id, it.createdAt, it.draft) }
        if (saved.isEmpty()) {
            val empty = TextView(savedList.context)
            empty.text = "No saved signatures"
            textSize(empty, 22f)
            empty.setTextColor(Color.rgb(180, 214, 232))
            empty.gravity = Gravity.CENTER_VERTICAL
            savedList.addView(empty, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        } else {
            // One renderer is shared by every preview on the page.
            val previewRenderer = render.SignatureCardRenderer(160, 76, 6)
            saved.forEachIndexed { index, item ->
                val number = index + 1
                val row = LinearLayout(this)
                row.orientation = LinearLayout.HORIZONTAL
                row.gravity = Gravity.CENTER_VERTICAL
                row.setPadding(0, 18.dp(), 0, 18.dp())
                val preview = SignaturePreview(this, previewRenderer, item.draft)
                preview.contentDescription = "Signature $number preview"
                preview.background = roundedDrawable(255, 0, 8, 18, 8, 0, 0, 8, 18, 0)
                row.addView(preview, LinearLayout.LayoutParams(112.dp(), 52.dp()).apply { marginEnd = 16.dp() })
                val label = TextView(row.context)
                val savedAt = savedAtFormat.format(Date(item.createdAt))
                label.text = "Signature $number\n$savedAt"
                textSize(label, 20f)
                label.setTextColor(Color.rgb(248, 252, 255))
                row.addView(label, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
                val delete = Button(row.context)
                styleButton(delete, danger = true)
                delete.text = "Delete"
                delete.isEnabled = !settingsBusy && !sessionLoading && pendingSessionId == "default-session"
                delete.setOnClickListener(DeleteSignatureClickListener(this, number, item, card))
                row.addView(delete, LinearLayout.LayoutParams(WRAP_CONTENT, 48.dp()))
                savedList.addView(row)
            }
        }
        sections.addView(savedList)

        // The tag is how rebuildSettings finds this view again; a height of 0 with weight 1 lets
        // the scroll area fill the space below the header.
        val scroll = ScrollView(page.context)
        scroll.tag = "wall-settings-scroll"
        scroll.addView(sections)
        page.addView(scroll, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        return page
    }

    fun sectionTitle(title: String): TextView {
        val view = TextView(this)
        view.text = title
        textSize(view, 18f)
        view.setTextColor(Color.rgb(35, 205, 230))
        view.setPadding(0, 12.dp(), 0, 0)
        return view
    }

    /**
     * Uses the same ModeSelectListener as the wall-mode buttons, with selector 1 instead of 0.
     */
    fun inputModeButton(card: FrameLayout, mode: InputMode, label: String): Button {
        val button = Button(this)
        button.isSelected = inputModeState.mode == mode
        styleButton(button, accent = button.isSelected)
        button.text = label
        button.setOnClickListener(ModeSelectListener(this, mode, card, 1))
        return button
    }

    // Tries the document picker first and falls back to a generic content picker.
    fun launchImagePicker(documentPicker: ActivityResultLauncher<Array<String>>, contentPicker: ActivityResultLauncher<String>) {
        try {
            // The document picker is limited to JPEG, PNG and WebP; the fallback asks for any
            // image type, and if neither picker exists a long toast explains why nothing opened.
            documentPicker.launch(arrayOf("image/jpeg", "image/png", "image/webp"))
        } catch (e: android.content.ActivityNotFoundException) {
            try {
                contentPicker.launch("image/*")
            } catch (e: android.content.ActivityNotFoundException) {
                Toast.makeText(this, "No image picker is available on this display.", Toast.LENGTH_LONG).show()
            }
        }
    }

    // ─── EVENT LOGO / BACKDROP ────────────────────────────

    fun loadBackground(loader: () -> Selection?) {
        // A second request while one load is running is dropped. The flag is set before the
        // rebuild so the button shows the loading label and is disabled.
        if (loadingBackground) return
        loadingBackground = true
        settingsCard?.let { rebuildSettings(it) }
        lifecycleScope.launch {
            BackgroundApplyJob(this@MainActivity, loader).run()
        }
    }

    fun loadRotatingLogo(loader: () -> Bitmap?) {
        // Same guard and flow as loadBackground, for the rotating logo and its loadingLogo flag.
        if (loadingLogo) return
        loadingLogo = true
        settingsCard?.let { rebuildSettings(it) }
        lifecycleScope.launch {
            LogoApplyJob(this@MainActivity, loader).run()
        }
    }

    fun applyLocalDocument() {
        // Raises the counter and keeps the new value. With no stored document, the wall's default
        // background is cleared and the saved layout mode is applied at once.
        val generation = ++stopCounter
        val document = localDocument
        if (document == null) {
            showcaseWallView.defaultBackgroundBitmap = null
            showcaseWallView.defaultBackground = null
            showcaseWallView.invalidate()
            setLayoutModeAndRefresh(layoutMode)
            return
        }
        lifecycleScope.launch {
            // If onStop or another call raised the counter before this launch ran, the load is
            // dropped; for example, a load captured at 5 does nothing once the counter is 6.
            if (generation != stopCounter) return@launch
            BackgroundLoadCoroutine(this@MainActivity, document, generation)(this)
        }
    }

    fun saveLocalDocument(document: SessionMetadata) {
        // Stores only the appearance, with an empty signature list. commit writes synchronously,
        // and a failed write throws an IllegalStateException before localDocument is replaced.
        val body = SignatureBackupCodec.encode(emptyList(), document)
        check(preferencesLazy.value.edit().putString("document", body).commit()) { "Could not save local appearance" }
        localDocument = document
    }

    // ─── LAYOUT ───────────────────────────────────────────

    fun onViewportChanged(width: Int, height: Int) {
        // Zero sizes are ignored, so a call from an unmeasured view changes nothing.
        if (width <= 0 || height <= 0) return
        viewWidth = width
        viewHeight = height
        val density = resources.displayMetrics.density
        val layout = layoutCalculator.calculate(density, width, height)
        val joinPanel = layout.remotePanel
        remoteJoinPanelView.layoutParams = FrameLayout.LayoutParams(
            joinPanel.width,
            joinPanel.height,
            Gravity.END or Gravity.TOP,
        ).apply {
            topMargin = layout.margin
            marginEnd = layout.margin
        }
        // The join panel gets the shorter side of its box as its size, with a minimum of 0.
        remoteJoinPanelView.setPanelSize(minOf(joinPanel.width, joinPanel.height).coerceAtLeast(0))
        val shortcut = layout.settingsButton
        settingsButton.layoutParams = FrameLayout.LayoutParams(
            shortcut.width,
            shortcut.height,
            Gravity.END or Gravity.BOTTOM,
        ).apply {
            bottomMargin = layout.margin
            marginEnd = layout.margin
        }
        // The join panel, the shortcut and the settings card are repositioned on every call; the
        // rest of this method runs only when the scale changes.
        settingsCard?.layoutParams = FrameLayout.LayoutParams(
            layout.settingsPanel.width,
            layout.settingsPanel.height,
            Gravity.CENTER,
        )
        val scale = layoutMetrics.scaleFor(resources.displayMetrics.density, width, height)
        if (scale == uiScale) return
        uiScale = scale
        // Computed after uiScale has been updated, so these use the new scale; at 1.5, 300.dp() is
        // 450 and 340.dp() is 510.
        val canvasWidth = 300.dp()
        val canvasHeight = 180.dp()
        val panelWidth = 340.dp()
        val handleWidth = 72.dp()
        val handleHeight = 72.dp()
        val contentPadding = 20.dp()
        val controlGap = 10.dp()
        (canvasView.layoutParams as LinearLayout.LayoutParams).let { params ->
            params.width = canvasWidth
            params.height = canvasHeight
            canvasView.layoutParams = params
        }
        (signaturePanelContent.layoutParams as FrameLayout.LayoutParams).let { params ->
            params.width = panelWidth
            signaturePanelContent.layoutParams = params
        }
        // Drawables keep the pixel corner radius and stroke they were built with, so the panel
        // background is rebuilt for the new scale.
        signaturePanelContent.background = roundedDrawable(228, 4, 18, 32, 12, 116, 35, 205, 230, 1)
        signaturePanelContent.setPadding(contentPadding, contentPadding, contentPadding, contentPadding)
        (signaturePanelControls.layoutParams as LinearLayout.LayoutParams).let { params ->
            params.height = 48.dp()
            params.topMargin = 14.dp()
            signaturePanelControls.layoutParams = params
        }
        (colorPaletteView.layoutParams as LinearLayout.LayoutParams).let { params ->
            params.height = 72.dp()
            params.topMargin = 14.dp()
            colorPaletteView.layoutParams = params
        }
        for (i in 0 until colorPaletteView.childCount) {
            val row = colorPaletteView.getChildAt(i)
            val params = row.layoutParams as LinearLayout.LayoutParams
            params.height = 36.dp()
            row.layoutParams = params
        }
        for (swatch in colorSwatches) {
            val params = swatch.layoutParams as LinearLayout.LayoutParams
            params.width = 28.dp()
            params.height = 28.dp()
            params.marginEnd = 8.dp()
            swatch.layoutParams = params
        }
        // Rebuilds the swatch drawables, whose radius and stroke width also depend on the scale.
        refreshSwatches()
        for (i in 0 until signaturePanelControls.childCount) {
            val control = signaturePanelControls.getChildAt(i)
            val params = control.layoutParams as LinearLayout.LayoutParams
            // Only the first control has no start gap.
            params.marginStart = if (i == 0) 0 else controlGap
            control.layoutParams = params
        }
        (signaturePanelHandle.layoutParams as FrameLayout.LayoutParams).let { params ->
            params.width = handleWidth
            params.height = handleHeight
            signaturePanelHandle.layoutParams = params
        }
        signaturePanelContainer.layoutParams = signaturePanelLayoutParams()
        // The slide distance becomes the panel's pixel width, so a locked panel moves off by its
        // own width at any scale.
        panelState.slideDistance = panelWidth.toFloat()
        val card = settingsCard
        if (card != null) {
            // A card that is no longer attached is forgotten; an attached one is rebuilt at the
            // new scale.
            if (card.parent == null) settingsCard = null else rebuildSettings(card)
        }
        // Restyling and then rescaling the whole tree updates every button and tagged text,
        // including the settings page just built.
        restyleButtons(rootView)
        rescaleText(rootView)
        // Puts the container back at its offset using the new slide distance, without animating.
        applyPanelState(animated = false)
    }

    // ─── HELPERS ──────────────────────────────────────────

    fun showDialog(title: String, message: String, onConfirm: () -> Unit) {
        // Confirmations are ignored while busy or sessionLoading. The positive button reads
        // "Delete" for every confirmation, including Clear all.
        if (settingsBusy || sessionLoading) return
        // Any dialog still open is replaced by the new one.
        activeDialog?.dismiss()
        activeDialog = AlertDialog.Builder(this).setTitle(title).setMessage(message)
            .setNegativeButton("Cancel", null).setPositiveButton("Delete", MainDialogClickListener(onConfirm, 2)).show()
    }

    fun runBusy(message: String, action: suspend () -> Unit) {
        // Only one busy operation runs at a time; the flag and message are set and the card is
        // rebuilt so its buttons disable before the work is launched.
        if (settingsBusy) return
        settingsBusy = true
        statusMessage = message
        settingsCard?.let { rebuildSettings(it) }
        lifecycleScope.launch {
            BackupOperationTask(action, this@MainActivity, message)()
        }
    }

    fun restyleButtons(view: View) {
        if (view is Button) {
            // Buttons keep no record of their style, so it is worked out again from identity or
            // label. The checks run in order: handle arrows, the settings shortcut, selected
            // buttons, Submit, plain labels, and finally the danger labels "Clear all" and
            // "Delete".
            if (view == signaturePanelHandle || view.text == "\u2190" || view.text == "\u2192") {
                styleHandle(view)
            } else if (view == settingsButton) {
                styleSettingsButton(view)
            } else if (view.isSelected) {
                styleButton(view, accent = true)
            } else if (view.text == "Submit") {
                styleButton(view, accent = true)
            } else if (view.text != "Clear all" && view.text != "Delete") {
                styleButton(view)
            } else {
                styleButton(view, danger = true)
            }
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) restyleButtons(view.getChildAt(i))
        }
    }

    fun lpWeight(index: Int): LinearLayout.LayoutParams {
        // Weights come from UnitConstants.controlWeights by index, and every button after the
        // first gets a 10 gap before it.
        val params = LinearLayout.LayoutParams(0, MATCH_PARENT, UnitConstants.controlWeights[index])
        if (index > 0) params.marginStart = 10.dp()
        return params
    }

    fun styleSettingsButton(button: Button) {
        // Applies the standard style first, then overrides size, padding, colour and background
        // with the shortcut's dim look.
        styleButton(button)
        textSize(button, 16f)
        button.setPadding(0, 0, 0, 0)
        button.setTextColor(Color.rgb(125, 139, 151))
        val drawable = GradientDrawable()
        drawable.cornerRadius = 8f * uiScale
        drawable.setColor(Color.argb(80, 20, 29, 38))
        button.background = drawable
        button.contentDescription = "Settings"
    }

    fun styleButton(button: Button, accent: Boolean = false, danger: Boolean = false) {
        button.isAllCaps = false
        button.minWidth = 88.dp()
        button.minHeight = 0
        button.stateListAnimator = null
        // Accent wins over danger: an accent button is bold with white text on a solid teal fill,
        // whatever danger says. Danger gives red text and a red stroke; otherwise the text is
        // light blue with a cyan stroke.
        button.typeface = Typeface.create(Typeface.DEFAULT, if (accent) Typeface.BOLD else Typeface.NORMAL)
        textSize(button, 18f)
        val padding = 8.dp()
        button.setPadding(padding, 0, padding, 0)
        button.setTextColor(
            if (accent) Color.rgb(248, 252, 255)
            else if (danger) Color.rgb(210, 74, 88) else Color.rgb(180, 214, 232),
        )
        button.background = if (accent) roundedDrawable(255, 13, 148, 170, 8, 0, 13, 148, 170, 0)
        else roundedDrawable(
            170, 4, 18, 32, 8, 116,
            if (danger) 210 else 35,
            if (danger) 74 else 205,
            if (danger) 88 else 230,
            1,
        )
    }

    fun styleHandle(button: Button) {
        // Handles have no minimum size, so they fill their square frame, and they show a bold 28
        // arrow in cyan.
        button.isAllCaps = false
        button.minWidth = 0
        button.minHeight = 0
        button.stateListAnimator = null
        button.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        textSize(button, 28f)
        button.setPadding(0, 0, 0, 0)
        button.setTextColor(Color.rgb(35, 205, 230))
        button.background = roundedDrawable(228, 4, 18, 32, 8, 116, 35, 205, 230, 1)
    }

    fun buildSwatchDrawable(color: InkColor, selected: Boolean): GradientDrawable {
        // A selected swatch gets a 3-wide white border; the others get a 1-wide translucent cyan
        // one.
        val strokeColor = if (selected) Color.rgb(248, 252, 255) else Color.argb(116, 35, 205, 230)
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius = 6f * uiScale
        drawable.setColor(Color.rgb(color.red, color.green, color.blue))
        drawable.setStroke((if (selected) 3 else 1).dp(), strokeColor)
        return drawable
    }

    // Remembers the unscaled size on the view so it can be rescaled later.
    fun textSize(view: TextView, size: Float) {
        // The size is applied in pixels times uiScale, so 18 at scale 1.5 becomes 27 px; setting
        // the tag replaces any tag the view had.
        view.tag = TextSizeTag(size)
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * uiScale)
    }

    fun rescaleText(view: View) {
        if (view is TextView) {
            // Only text views tagged by textSize are rescaled, which includes buttons; the walk
            // goes down every child group.
            val tag = view.tag as? TextSizeTag
            if (tag != null) view.setTextSize(TypedValue.COMPLEX_UNIT_PX, tag.size * uiScale)
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) rescaleText(view.getChildAt(i))
        }
    }

    /**
     * Scales by uiScale rather than by display density, rounds, and never returns less than 1; for
     * example 28 at scale 1.25 gives 35, and 0 gives 1.
     */
    fun Int.dp(): Int = (this * uiScale).roundToInt().coerceAtLeast(1)

    fun roundedDrawable(
        fillAlpha: Int,
        fillRed: Int,
        fillGreen: Int,
        fillBlue: Int,
        radiusDp: Int,
        strokeAlpha: Int,
        strokeRed: Int,
        strokeGreen: Int,
        strokeBlue: Int,
        strokeDp: Int,
    ): GradientDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        // The radius is scaled without rounding, while the stroke width goes through dp(); a
        // strokeDp of 0 or less leaves no stroke.
        cornerRadius = radiusDp * uiScale
        setColor(Color.argb(fillAlpha, fillRed, fillGreen, fillBlue))
        if (strokeDp > 0) setStroke(strokeDp.dp(), Color.argb(strokeAlpha, strokeRed, strokeGreen, strokeBlue))
    }

    fun applySystemBars() {
        // Hides both system bars; a swipe brings them back for a moment, and onWindowFocusChanged
        // hides them again.
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    companion object {
        /**
         * Shared by every saved-signature row and uses the device locale captured when the class
         * loads.
         */
        @JvmField val savedAtFormat = SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault())

        /** Shows [selection] as this display's background, or else the one it keeps. */
        @JvmStatic
        suspend fun loadWall(activity: MainActivity, selection: Selection?) =
            BackgroundApplyJob(activity) { selection ?: activity.localBackgroundStore.load() }.run()
    }
}
