/*
 * Serves several unrelated callbacks from one class and also hosts pure geometry helpers for
 * placing entries on a rotating sphere. getValue switches on index to read one flag value, while
 * the other overrides ignore index. The shared companion instances fix each index once. On the
 * sphere path, goldenSpiralPoint assigns each slot a fixed angle pair, and layoutEntries then
 * rotates, tilts, projects, filters and sorts those positions into a caller-owned output list. The
 * remaining overrides wrap registered components, build and close a pooled executor, and create a
 * connector registrar.
 */
package app.config

import app.graphics.scene.ProjectedSphereSignature
import app.graphics.scene.SphereEntry
import app.graphics.scene.SphereGuidePoint
import app.graphics.scene.SpherePosition
import app.graphics.scene.SpherePreset
import app.util.lerp
import com.google.android.gms.internal.measurement.A1_2
import com.google.android.gms.internal.measurement.B1_2
import com.google.android.gms.internal.measurement.F1_2
import com.google.android.gms.internal.measurement.G1_2
import com.google.android.gms.internal.measurement.H1_2
import com.google.android.gms.internal.measurement.I1_2
import com.google.android.gms.internal.measurement.J1_2
import com.google.android.gms.internal.measurement.K1_2
import com.google.android.gms.internal.measurement.S1_2
import com.google.android.gms.internal.measurement.U1_2
import com.google.android.gms.internal.measurement.d1_2
import com.google.android.gms.internal.measurement.e2_2
import com.google.android.gms.internal.measurement.f1
import com.google.android.gms.internal.measurement.f2_2
import com.google.android.gms.internal.measurement.g1_2
import com.google.android.gms.internal.measurement.g2
import com.google.android.gms.internal.measurement.h1_2
import com.google.android.gms.internal.measurement.h2
import com.google.android.gms.internal.measurement.i1_2
import com.google.android.gms.internal.measurement.i2_2
import com.google.android.gms.internal.measurement.j2_2
import com.google.android.gms.internal.measurement.z1_2
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar
import com.google.firebase.components.ComponentRegistrar
import component.Component
import component.InstanceFactory
import container.DependencyContainer
import factory.DispatchFactory
import androidx.core.math.MathUtils
import io.grpc.internal.SharedResourceHolder.Resource as SharedResource
import io.grpc.internal.GrpcUtil
import supplier.ValueSupplier
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Shared implementation of several small callbacks selected by [index]: measurement flag values,
 * component post-processing, the transport executor resource and the analytics connector factory.
 * The companion also holds the sphere layout helpers.
 */
class Transition(@JvmField val index: Int) : RainFrame, ValueSupplier, InstanceFactory, SharedResource<Executor> {
    /**
     * Each branch evaluates one or two leading expressions whose results are discarded and returns
     * only its last expression. The casts in branches 8 to 11, 16 and the else branch throw
     * ClassCastException if the value has another type. Any index above 16 or below 0 falls to the
     * else branch.
     */
    override fun getValue(): Any {
        return when (index) {
            0 -> {
                MeasurementFlags.all
                d1_2.b.get()
                // Branches 0 to 7 and 15 read MeasurementFlags.all and d1_2.b first, then cast the
                // fetched value to the type the branch returns.
                f1.a.f("measurement.redaction.app_instance_id.ttl", 7_200_000L, 62).get() as Long
            }
            // The Long is narrowed with toInt(), which keeps only the low 32 bits, so a value
            // above Int.MAX_VALUE would wrap rather than fail. Branches 4, 5, 10 and 15 narrow the
            // same way.
            1 -> {
                MeasurementFlags.all
                d1_2.b.get()
                (f1.a.f("measurement.dma_consent.max_daily_dcu_realtime_events", 1L, 18).get() as Long).toInt()
            }
            2 -> {
                MeasurementFlags.all
                d1_2.b.get()
                f1.a.i(58, "measurement.rb.attribution.uri_path", "privacy-sandbox/register-app-conversion").get() as String
            }
            3 -> {
                MeasurementFlags.all
                d1_2.b.get()
                f1.a.i(80, "measurement.rb.attribution.user_properties", "_npa,npa|_fot,fot").get() as String
            }
            4 -> {
                MeasurementFlags.all
                d1_2.b.get()
                (f1.a.f("measurement.upload.max_batch_size", 65_536L, 75).get() as Long).toInt()
            }
            5 -> {
                MeasurementFlags.all
                d1_2.b.get()
                (f1.a.f("measurement.rb.attribution.client.min_time_after_boot_seconds", 90L, 55).get() as Long).toInt()
            }
            6 -> {
                MeasurementFlags.all
                d1_2.b.get()
                f1.a.b(2, "measurement.config.bundle_for_all_apps_on_backgrounded", true).get() as Boolean
            }
            7 -> {
                MeasurementFlags.all
                d1_2.b.get()
                f1.a.b(10, "measurement.config.default_flag_values", true).get() as Boolean
            }
            8 -> {
                MeasurementFlags.all
                z1_2.b.a.a as A1_2
                B1_2.b.get() as Boolean
            }
            9 -> {
                MeasurementFlags.all
                I1_2.b.a.a as J1_2
                K1_2.a.get() as Boolean
            }
            10 -> {
                MeasurementFlags.all
                g1_2.b.a.a as h1_2
                (i1_2.a.get() as Long).toInt()
            }
            11 -> {
                MeasurementFlags.all
                e2_2.b.a.a as f2_2
                g2.a.get() as Boolean
            }
            // Branches 12 to 14 go through S1_2 and U1_2 instead of d1_2 and f1, with the same
            // read-then-cast pattern.
            12 -> {
                MeasurementFlags.all
                S1_2.b.get()
                U1_2.a.b(6, "measurement.rb.attribution.service", true).get() as Boolean
            }
            13 -> {
                MeasurementFlags.all
                S1_2.b.get()
                U1_2.a.b(7, "measurement.rb.attribution.enable_trigger_redaction", true).get() as Boolean
            }
            14 -> {
                MeasurementFlags.all
                S1_2.b.get()
                U1_2.a.b(2, "measurement.rb.attribution.service.trigger_uris_high_priority", true).get() as Boolean
            }
            15 -> {
                MeasurementFlags.all
                d1_2.b.get()
                (f1.a.f("measurement.upload.max_events_per_day", 100_000L, 71).get() as Long).toInt()
            }
            // Unlike every other numbered branch, this one does not touch MeasurementFlags.all,
            // and neither does the else branch.
            16 -> {
                F1_2.b.a.a as G1_2
                H1_2.b.get() as Boolean
            }
            else -> {
                h2.b.a.a as i2_2
                j2_2.a.get() as Boolean
            }
        }
    }

    /**
     * FLAG_DEFAULT, FLAG_24 and FLAG_25 all reach the else branch of getValue, so they perform the
     * same read there.
     */
    companion object {
        @JvmField val APP_INSTANCE_ID_TTL = Transition(0)
        @JvmField val DMA_DAILY_DCU_LIMIT = Transition(1)
        @JvmField val ATTRIBUTION_URI_PATH = Transition(2)
        @JvmField val ATTRIBUTION_USER_PROPERTIES = Transition(3)
        @JvmField val MAX_UPLOAD_BATCH_SIZE = Transition(4)
        @JvmField val MIN_TIME_AFTER_BOOT = Transition(5)
        @JvmField val BUNDLE_FOR_BACKGROUND_APPS = Transition(6)
        @JvmField val DEFAULT_FLAG_VALUES = Transition(7)
        @JvmField val FLAG_8 = Transition(8)
        @JvmField val FLAG_9 = Transition(9)
        @JvmField val FLAG_10 = Transition(10)
        @JvmField val FLAG_11 = Transition(11)
        @JvmField val ATTRIBUTION_SERVICE = Transition(12)
        @JvmField val ATTRIBUTION_TRIGGER_REDACTION = Transition(13)
        @JvmField val ATTRIBUTION_TRIGGER_URIS_HIGH_PRIORITY = Transition(14)
        @JvmField val MAX_EVENTS_PER_DAY = Transition(15)
        @JvmField val FLAG_16 = Transition(16)
        @JvmField val FLAG_DEFAULT = Transition(17)
        @JvmField val FLAG_24 = Transition(24)
        @JvmField val FLAG_25 = Transition(25)

        /**
         * Maps a slot to fixed sphere angles. phi comes from the bit-reversed fraction t of slot +
         * 1 via y = 1 − 2t, and theta steps by a fixed constant per slot. The result depends only
         * on slot, and count is used only by the checks, so adding entries never moves existing
         * ones.
         */
        @JvmStatic
        fun goldenSpiralPoint(
            slot: Int,
            count: Int,
        ): SpherePosition {
            require(slot >= 0) { "slot must be non-negative" }
            require(count > 0) { "count must be positive" }
            require(slot < count) { "slot must be less than count" }

            // Base-2 radical inverse (van der Corput) of slot + 1
            var bits = slot + 1
            // For slot 2, bits = 3 gives t = 0.5 + 0.25 = 0.75, so y = −0.5 and phi = acos(−0.5) ≈
            // 2.094. Slot 0 gives t = 0.5, y = 0 and phi ≈ 1.571. Since bits ≥ 1, t lies in (0, 1)
            // and y in (−1, 1), keeping acos in its domain.
            var t = 0f
            var weight = 0.5f
            while (bits > 0) {
                if ((bits and 1) != 0) {
                    t += weight
                }
                bits = bits ushr 1
                weight *= 0.5f
            }
            val y = 1f - 2f * t
            val phi = acos(y.toDouble()).toFloat()
            // The remainder keeps the sign of its left operand, so the next line shifts a negative
            // angle up by the modulus to land in [0, modulus).
            val angle = slot * 2.3999631f % 6.2831855f
            val theta = if (angle != 0f && sign(angle) != sign(6.2831855f)) angle + 6.2831855f else angle
            return SpherePosition(theta, phi, slot)
        }

        /**
         * Spins a point on a sphere of the given radius by rotation around its polar axis, tilts
         * it by tiltX around the x axis, then scales it by depth / (depth − rotatedZ). For depth =
         * 3.2r, a point at rotatedZ = r scales by 3.2 / 2.2 ≈ 1.45 and one at −r by 3.2 / 4.2 ≈
         * 0.76. The divisor reaches zero only when rotatedZ equals depth.
         */
        @JvmStatic
        fun projectPoint(
            theta: Float,
            phi: Float,
            rotation: Float,
            tiltX: Float,
            centerX: Float,
            centerY: Float,
            radius: Float,
            depth: Float,
        ): SphereGuidePoint {
            val projectedTheta = theta + rotation
            val ringRadius = radius * sin(phi)
            val x = ringRadius * cos(projectedTheta)
            val z = radius * cos(phi)
            val y = ringRadius * sin(projectedTheta)

            val cosX = cos(tiltX)
            val sinX = sin(tiltX)
            val rotatedY = z * cosX - y * sinX
            val rotatedZ = y * cosX + z * sinX
            val scale = depth / (depth - rotatedZ)

            return SphereGuidePoint(
                centerX + x * scale,
                centerY + rotatedY * scale,
            )
        }

        /**
         * Rebuilds output from entries using the same rotation, tilt and perspective as
         * projectPoint, with center and radius derived from the view size. Entries are skipped
         * once output holds preset.maxEntries, when their depth falls below preset.minDepth, or,
         * with reduceMotion, when they sit too far back. Survivors get depth-based scale, alpha
         * and stretch, and the list ends sorted by depth.
         */
        @JvmStatic
        fun layoutEntries(
            output: ArrayList<ProjectedSphereSignature>,
            entries: List<SphereEntry>,
            width: Int,
            height: Int,
            rotation: Float,
            tiltX: Float,
            preset: SpherePreset,
            reduceMotion: Boolean,
        ) {
            // Cleared before the size checks so a zero-sized view or empty entry list leaves an
            // empty result instead of the previous call's items.
            output.clear()
            if (width <= 0 || height <= 0 || entries.isEmpty()) {
                return
            }

            val cx = width * 0.5f
            val cy = height * 0.5f
            // For a 1000 × 500 view: cx = 500, cy = 250, radius = 180 and depth = 576. Since
            // |projectedZ| ≤ radius, depth − projectedZ stays at least 2.2 × radius and never
            // divides by zero.
            val radius = min(width, height) * 0.36f
            val depth = 3.2f * radius
            // With reduceMotion, sprite size shrinks with entry count: 58 entries give 1, 100 give
            // sqrt(0.58) ≈ 0.76, and 232 or more hit the 0.5 floor. Fewer than 58 are capped at 1.
            val densityScale =
                if (reduceMotion) {
                    MathUtils.clamp(sqrt((58f / entries.size).toDouble()).toFloat(), 0.5f, 1f)
                } else {
                    1f
                }

            entries.forEach { entry ->
                if (output.size >= preset.maxEntries) {
                    return@forEach
                }

                val pos = entry.position
                val theta = pos.theta + rotation
                val ringRadius = radius * sin(pos.phi)
                val x = ringRadius * cos(theta)
                val z = radius * cos(pos.phi)
                val y = ringRadius * sin(theta)

                val cosX = cos(tiltX)
                val sinX = sin(tiltX)
                val projectedY = z * cosX - y * sinX
                val projectedZ = y * cosX + z * sinX
                // Dividing by radius maps projectedZ to [−1, 1], where 1 is the point facing the
                // viewer with the largest perspective scale.
                val normalizedDepth = MathUtils.clamp(projectedZ / radius, -1f, 1f)
                // Written as a negated >= so a NaN depth, for which every comparison is false, is
                // also rejected.
                if (!(normalizedDepth >= preset.minDepth)) {
                    return@forEach
                }

                val depthVisibility =
                    if (reduceMotion) {
                        // Fades entries in between normalizedDepth 0.3125 and 0.5425: 0.4275 gives
                        // 0.5, and anything at or below 0.3125 gives 0 and is dropped on the next
                        // check.
                        MathUtils.clamp((normalizedDepth - 0.3125f) / 0.23f, 0f, 1f)
                    } else {
                        1f
                    }
                if (depthVisibility <= 0f) {
                    return@forEach
                }

                val projectedScale = depth / (depth - projectedZ)
                // depthPhase remaps normalizedDepth to [0, 1], 0 at the back and 1 at the front.
                // It drives the lerp result used as an alpha factor and the stretch, which rises
                // linearly from 0.68 at the back to 1 at the front, e.g. 0.84 at phase 0.5.
                val depthPhase = MathUtils.clamp((normalizedDepth + 1f) * 0.5f, 0f, 1f)
                val scale = lerp(preset.frontAlpha, preset.backAlpha, depthPhase, preset.backAlpha)
                val horizontalScale = max(0.52f, depthPhase * 0.32f + 0.68f)
                // Smoothstep of depthVisibility: 0.5 gives 0.25 × 2 = 0.5 and 0.25 gives 0.0625 ×
                // 2.5 ≈ 0.156, so the fade eases in and out. Without reduceMotion it is 1.
                val alphaEntry = depthVisibility * depthVisibility * (3f - 2f * depthVisibility)
                val alpha = MathUtils.clamp(scale * alphaEntry, 0f, 1f)

                output.add(
                    ProjectedSphereSignature(
                        id = entry.id,
                        x = cx + x * projectedScale,
                        y = cy + projectedY * projectedScale,
                        depth = projectedZ,
                        scale = projectedScale * densityScale,
                        alpha = alpha,
                        stretch = horizontalScale,
                    ),
                )
            }
            // Ascending projectedZ puts the farthest entries first and the nearest last. sortBy is
            // stable, so equal depths keep input order.
            output.sortBy { it.depth }
        }
    }

    /**
     * Returns one component per registered component, in the same order. Any with a non-null key
     * is rebuilt with identical fields except that its factory becomes a DispatchFactory holding
     * that key and the original component. Keyless ones pass through unchanged.
     */
    override fun wrapComponents(registrar: ComponentRegistrar): List<Component<*>> {
        val components = ArrayList<Component<*>>()
        for (component in registrar.components) {
            val key = component.key
            components.add(
                if (key != null) {
                    Component(
                        key,
                        component.providedInterfaces,
                        component.dependencies,
                        component.instantiation,
                        component.type,
                        DispatchFactory(6, key, component),
                        component.publishedEvents,
                    )
                } else {
                    component
                },
            )
        }
        return components
    }

    /**
     * Each call builds a new cached pool whose threads are created on demand, named from the
     * grpc-okhttp-%d pattern and marked daemon, so idle pool threads do not keep the JVM alive.
     * close is the matching release.
     */
    override fun create(): Executor =
        Executors.newCachedThreadPool(
            GrpcUtil.getThreadFactory(
                "grpc-okhttp-%d", true,
            ),
        )

    /**
     * Hands the container to AnalyticsConnectorRegistrar and returns its result untyped.
     */
    override fun createConnectorRegistrar(connector: DependencyContainer): Any =
        AnalyticsConnectorRegistrar.zza(connector)

    /**
     * Requires an ExecutorService, such as the pool from create, or the cast throws. shutdown lets
     * queued tasks finish but rejects new ones and does not wait.
     */
    override fun close(executor: Executor) {
        (executor as ExecutorService).shutdown()
    }
}
