/*
 * Serves three roles from one class: a ValueSupplier whose get() returns a flag value chosen by
 * kind, a ViewModelProvider.Factory, and, through its companion, helpers for hex and byte strings,
 * DrawMode lookup and the wall control layout. The companion pre-builds one instance for each kind
 * from 0 to 17. get() casts each result to Long, Int, String or Boolean, so a caller must know
 * which type its kind yields. calculate hands its arguments to computeTileLayout, which clamps
 * every size to the padded view.
 */
package app.config

import com.google.android.gms.internal.measurement.A1_2
import com.google.android.gms.internal.measurement.B1_2
import com.google.android.gms.internal.measurement.F1_2
import com.google.android.gms.internal.measurement.G1_2
import com.google.android.gms.internal.measurement.H1_2
import com.google.android.gms.internal.measurement.S1_2
import com.google.android.gms.internal.measurement.U1_2
import com.google.android.gms.internal.measurement.V1_2
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.gms.internal.measurement.X1_2
import com.google.android.gms.internal.measurement.Y1_2
import com.google.android.gms.internal.measurement.Z1_2
import com.google.android.gms.internal.measurement.a2
import com.google.android.gms.internal.measurement.b2_2
import com.google.android.gms.internal.measurement.c2_2
import com.google.android.gms.internal.measurement.d1_2
import com.google.android.gms.internal.measurement.d2_2
import com.google.android.gms.internal.measurement.f1
import com.google.android.gms.internal.measurement.k2_2
import com.google.android.gms.internal.measurement.l2_2
import com.google.android.gms.internal.measurement.m2_2
import com.google.android.gms.internal.measurement.r2_2
import com.google.android.gms.internal.measurement.s2_2
import com.google.android.gms.internal.measurement.t2_2
import com.google.android.gms.internal.measurement.w1_2
import com.google.android.gms.internal.measurement.x1_2
import com.google.android.gms.internal.measurement.y1_2
import com.google.android.gms.internal.measurement.z1_2
import androidx.fragment.app.newFragmentManagerViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.bytes.ByteChecks
import okio.ByteString as ByteSequence
import okio.ByteString.Companion.encodeUtf8
import app.hex.HexDigits
import app.jobs.Job
import app.graphics.scene.DrawMode as LayoutMode
import app.markers.Marker
import app.wall.handlers.WallControlBounds
import app.wall.handlers.WallControlLayout
import kotlin.math.roundToInt

/** Multi-purpose supplier: [kind] selects which measurement flag [get] reads. */
class LayoutCalculator(val kind: Int) : ValueSupplier, ViewModelProvider.Factory, Marker {

  /**
   * The marker is not used. Kind 23 matches no numbered case, so get() takes the else branch.
   */
  constructor(marker: Job) : this(23)

  /** The app's instance: its kind selects no flag; it lays out the wall's controls. */
  constructor() : this(27)

  /** The padding and the remote panel, settings button and settings card for a view of [width] x [height]. */
  fun calculate(density: Float, width: Int, height: Int): WallControlLayout = computeTileLayout(density, width, height)

  /**
   * Kinds 0 to 8 and kind 13 pass a name and a default to a lookup and convert the result to Long,
   * Int (via toInt) or String; the other kinds read a Boolean. Kinds 0 to 15 touch
   * FlagRegistry.all first, while kind 16 and the else branch do not. Any kind outside 0 to 16,
   * including 23 and 27, lands in else.
   */
  override fun get(): Any? {
    when (kind) {
      0 -> {
        FlagRegistry.all
        d1_2.b.get()
        return f1.a.f(
            "measurement.sdk.attribution.cache.ttl",
            604800000L,
            61,
          )
          .get() as Long
      }

      // The value is read as Long and narrowed with toInt, so a value above Int.MAX_VALUE wraps.
      1 -> {
        FlagRegistry.all
        d1_2.b.get()
        return (f1.a.f(
              "measurement.rb.attribution.client.min_ad_services_version",
              7L,
              26,
            )
            .get() as Long)
          .toInt()
      }

      2 -> {
        FlagRegistry.all
        d1_2.b.get()
        return f1.a.i(
            56,
            "measurement.rb.attribution.uri_authority",
            "google-analytics.com",
          )
          .get() as String
      }

      3 -> {
        FlagRegistry.all
        d1_2.b.get()
        return f1.a.i(
            32,
            "measurement.rb.attribution.app_allowlist",
            "",
          )
          .get() as String
      }

      4 -> {
        FlagRegistry.all
        d1_2.b.get()
        return f1.a.i(
            59,
            "measurement.rb.attribution.query_parameters_to_remove",
            "",
          )
          .get() as String
      }

      5 -> {
        FlagRegistry.all
        d1_2.b.get()
        return (f1.a.f(
              "measurement.rb.attribution.max_retry_delay_seconds",
              16L,
              54,
            )
            .get() as Long)
          .toInt()
      }

      6 -> {
        FlagRegistry.all
        d1_2.b.get()
        return (f1.a.f(
              "measurement.rb.max_trigger_registrations_per_day",
              1000L,
              24,
            )
            .get() as Long)
          .toInt()
      }

      7 -> {
        FlagRegistry.all
        d1_2.b.get()
        return (f1.a.f(
              "measurement.rb.attribution.notify_app_delay_millis",
              3000L,
              30,
            )
            .get() as Long)
          .toInt()
      }

      8 -> {
        FlagRegistry.all
        d1_2.b.get()
        return (f1.a.f(
              "measurement.upload.max_bundle_size",
              65536L,
              66,
            )
            .get() as Long)
          .toInt()
      }

      9 -> {
        FlagRegistry.all
        val flagHolder = z1_2.b.a.a as A1_2
        return B1_2.c.get() as Boolean
      }

      10 -> {
        FlagRegistry.all
        val flagHolder = r2_2.b.a.a as s2_2
        return t2_2.a.get() as Boolean
      }

      11 -> {
        FlagRegistry.all
        val flagHolder = w1_2.b.a.a as x1_2
        return y1_2.b.get() as Boolean
      }

      12 -> {
        FlagRegistry.all
        val flagHolder = k2_2.b.a.a as l2_2
        return m2_2.a.get() as Boolean
      }

      13 -> {
        FlagRegistry.all
        S1_2.b.get()
        return U1_2.a
          .b(
            8,
            "measurement.rb.attribution.uuid_generation",
            true,
          )
          .get() as Boolean
      }

      14 -> {
        FlagRegistry.all
        val flagHolder = V1_2.b.a.a as W1_2
        return X1_2.a.get() as Boolean
      }

      15 -> {
        FlagRegistry.all
        val flagHolder = Y1_2.b.a.a as Z1_2
        return a2.a.get() as Boolean
      }

      16 -> {
        val flagHolder = F1_2.b.a.a as G1_2
        val booleanValue = H1_2.a.get() as Boolean
        return booleanValue
      }

      else -> {
        // Reached by kind 17 and by every kind outside 0 to 16.
        val flagHolder = b2_2.b.a.a as c2_2
        val booleanValue = d2_2.a.get() as Boolean
        return booleanValue
      }
    }
  }

  /**
   * modelClass is ignored; every call gets a new FragmentManagerViewModel(true).
   */
  override fun <T : ViewModel> create(modelClass: Class<T>): T = newFragmentManagerViewModel(true) as T

  companion object {
    /**
     * Each instance fixes the kind that get() switches on. The names give the flag that kinds 0 to
     * 8 and kind 13 read.
     */
    val ATTRIBUTION_CACHE_TTL = LayoutCalculator(0)
    val ATTRIBUTION_MIN_SERVICES_VERSION = LayoutCalculator(1)
    val ATTRIBUTION_URI_AUTHORITY = LayoutCalculator(2)
    val ATTRIBUTION_APP_ALLOWLIST = LayoutCalculator(3)
    val ATTRIBUTION_QUERY_PARAMETERS = LayoutCalculator(4)
    val ATTRIBUTION_MAX_RETRY_DELAY = LayoutCalculator(5)
    val TRIGGER_REGISTRATIONS_PER_DAY = LayoutCalculator(6)
    val ATTRIBUTION_NOTIFY_APP_DELAY = LayoutCalculator(7)
    val UPLOAD_MAX_BUNDLE_SIZE = LayoutCalculator(8)
    val FLAG_INDEX_9 = LayoutCalculator(9)
    val FLAG_INDEX_10 = LayoutCalculator(10)
    val FLAG_INDEX_11 = LayoutCalculator(11)
    val FLAG_INDEX_12 = LayoutCalculator(12)
    val ATTRIBUTION_UUID_GENERATION = LayoutCalculator(13)
    val FLAG_INDEX_14 = LayoutCalculator(14)
    val FLAG_INDEX_15 = LayoutCalculator(15)
    val FLAG_INDEX_16 = LayoutCalculator(16)
    val FLAG_INDEX_17 = LayoutCalculator(17)

    /** Decodes a string of hex digit pairs into bytes. */
    fun decodeHex(hex: String): ByteSequence {
      // An odd length throws before any byte is written, because every byte needs two digits.
      if (hex.length % 2 != 0) {
        throw IllegalArgumentException("Unexpected hex string: $hex")
      }
      val byteCount = hex.length / 2
      val bytes = ByteArray(byteCount)
      for (i in 0 until byteCount) {
        val index = i * 2
        // Each pair combines a high digit and a low digit. For "1f", if decodeDigit gives 1 and
        // 15, the byte is 16 + 15 = 31; a sum above 127 wraps negative on toByte.
        val high = HexDigits.decodeDigit(hex[index]) shl 4
        bytes[i] = (HexDigits.decodeDigit(hex[index + 1]) + high).toByte()
      }
      return ByteSequence.of(*bytes)
    }

    fun encodeUtf8(text: String): ByteSequence {
      val bytes = text.toByteArray(Charsets.UTF_8)
      val result = text.encodeUtf8()
      return result
    }

    fun findById(id: String): LayoutMode? {
      // Returns the first DrawMode entry whose id equals the argument, or null when no entry
      // matches.
      return LayoutMode.entries.firstOrNull { it.id.equals(id) }
    }

    fun fromBytes(bytes: ByteArray): ByteSequence {
      val empty = ByteSequence.EMPTY
      val length = bytes.size
      // copyOfRange makes a separate array, so later writes to bytes do not reach the result.
      ByteChecks.checkOffsetAndCount(bytes.size, 0, length)
      val copy = bytes.copyOfRange(0, length)
      return ByteSequence.of(*copy)
    }

    /**
     * Computes the padding and three control rectangles for a view of [width] x [height] pixels.
     */
    fun computeTileLayout(density: Float, width: Int, height: Int): WallControlLayout {
      // A non-positive size or density throws IllegalArgumentException before any arithmetic runs.
      require(width > 0)
      require(height > 0)
      require(density > 0f)
      // Padding is 24 dp, capped at half of the short side minus one, so each table side stays at
      // least 1. Density 3 on a 10 x 10 view gives 72, which is capped to 9 / 2 = 4 and leaves a 2
      // x 2 table.
      var padPx = (24 * density).roundToInt()
      val shortSide = minOf(width, height) - 1
      val maxPad = (if (shortSide < 0) 0 else shortSide) / 2
      if (padPx > maxPad) padPx = maxPad
      val tableWidth = (width - (padPx * 2)).let { if (it < 0) 0 else it }
      val tableHeight = (height - (padPx * 2)).let { if (it < 0) 0 else it }
      // With density 2 on 1080 x 1920, the pad is 48 and the table is 984 x 1824. Twenty percent
      // of the short side is 216, and the area bound is sqrt(207360) = 455, so the button stays
      // 216.
      var buttonSize = (minOf(width, height) * 0.2f).roundToInt()
      // Square root of a tenth of the view area.
      val scale =
        kotlin.math
          .sqrt((width.toLong() * height / 10L).toDouble())
          .toInt()
      // The remote panel side is the smallest of four values: 20% of the short side, the table
      // width, the table height and the area bound.
      buttonSize = minOf(buttonSize, minOf(tableWidth, tableHeight, scale))
      if (buttonSize < 0) buttonSize = 0
      // Density used for the button sizes is capped at 2.
      val shrinkRatio = if (density > 2f) 2f else density
      // The button is 96 dp wide and 48 dp tall. Each side is clamped into 1..table size, or set
      // to 0 when that table side is 0. Because density is capped, density 2 and density 3 both
      // give 192 x 96.
      var backward = (96 * shrinkRatio).roundToInt()
      if (tableWidth <= 0) backward = 0 else backward = backward.coerceIn(1, tableWidth)

      var forward = (48 * shrinkRatio).roundToInt()
      if (tableHeight <= 0) forward = 0 else forward = forward.coerceIn(1, tableHeight)

      // The settings panel is 58% of the width and 55% of the height, clamped like the button;
      // 1080 x 1920 gives 626 x 1056.
      var rulerWidth = (width * 0.58f).roundToInt()
      if (tableWidth <= 0) rulerWidth = 0 else rulerWidth = rulerWidth.coerceIn(1, tableWidth)

      var rulerHeight = (height * 0.55f).roundToInt()
      if (tableHeight <= 0) rulerHeight = 0 else rulerHeight = rulerHeight.coerceIn(1, tableHeight)

      // The remote panel sits at the top right inside the padding, the settings button at the
      // bottom right, and the settings panel is centred. For 1080 x 1920 at density 2 they are
      // (816, 48, 216, 216), (840, 1776, 192, 96) and (227, 432, 626, 1056).
      val rightEdge = width - padPx
      return WallControlLayout(
        margin = padPx,
        remotePanel = WallControlBounds(rightEdge - buttonSize, padPx, buttonSize, buttonSize),
        settingsButton = WallControlBounds(rightEdge - backward, (height - padPx) - forward, backward, forward),
        settingsPanel = WallControlBounds((width - rulerWidth) / 2, (height - rulerHeight) / 2, rulerWidth, rulerHeight),
      )
    }
  }
}
