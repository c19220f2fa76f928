/*
 * Evaluates one unary builtin operation on a protobuf Value, with opcode choosing the branch
 * inside invoke and some branches handed to private helpers. Each call casts its argument to
 * EvalInput, runs source on it and maps the EvalResult it gets back. In most opcodes an error
 * result stays EvalError, a missing value or a NULL_VALUE kind gives EvalResult.NULL, and any kind
 * the branch does not handle gives EvalError. Results are built through ResultFactory,
 * ValueFactory or EvalValue. The two constructor fields are the only state, so calls do not depend
 * on each other.
 */
package expr.functions

import android.icu.lang.UCharacter
import com.google.protobuf.ByteString
import expr.core.Function
import expr.eval.EvalInput
import expr.eval.ValueFactory
import expr.math.Arithmetic
import expr.proto.Value
import expr.util.Trimmer
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.sqrt

/**
 * A single shared ScalarFunction class for scalar builtin operations.
 * The opcode parameter selects the specific operation at runtime.
 */
class ScalarFunction(
    val source: Function,
    val opcode: Int
) : Function {

    /**
     * Opcodes 0 to 20 are matched explicitly, and every other value, including negatives, falls to
     * the timestamp-to-seconds branch at the end. The cast of arg to EvalInput sits outside every
     * try, so a wrong argument type reaches the caller as an exception and does not become
     * EvalError.
     */
    override fun invoke(arg: Any?): Any {
        return when (opcode) {
            // Square root; a negative number is an error
            0 -> {
                arg as EvalInput
                // In opcodes 0 to 3 and 8 to 10, the source call and the cast of its result are
                // outside any try, so exceptions from them reach the caller. Only the per-kind
                // work is wrapped.
                val v = source(arg) as EvalResult
                if (v.isError) EvalError
                else {
                    val value = v.value
                    val kind = value?.kindCase
                    if (kind == null || kind == Value.KindCase.NULL_VALUE) EvalResult.NULL
                    else when (kind) {
                        Value.KindCase.INT_VALUE -> try {
                            // The int is widened to double, so the result is always a double, for
                            // example 9 gives 3.0. Any value below zero gives EvalError before
                            // sqrt is reached.
                            val d = value!!.intValue.toDouble()
                            if (d < 0.0) EvalError else ResultFactory.fromDouble(sqrt(d))
                        } catch (e: Exception) { EvalError }
                        Value.KindCase.DOUBLE_VALUE -> try {
                            val d = value!!.doubleValue
                            if (d < 0.0) EvalError else ResultFactory.fromDouble(sqrt(d))
                        } catch (e: Exception) { EvalError }
                        else -> EvalError
                    }
                }
            }
            // Ceiling
            1 -> {
                arg as EvalInput
                val v = source(arg) as EvalResult
                if (v.isError) EvalError
                else {
                    val value = v.value
                    val kind = value?.kindCase
                    if (kind == null || kind == Value.KindCase.NULL_VALUE) EvalResult.NULL
                    else when (kind) {
                        Value.KindCase.INT_VALUE -> try {
                            // An int is returned unchanged as a long, and ceil is applied only to
                            // doubles, for example 2.1 gives 3.0 and -2.1 gives -2.0.
                            ResultFactory.fromLong(value!!.intValue)
                        } catch (e: Exception) { EvalError }
                        Value.KindCase.DOUBLE_VALUE -> try {
                            ResultFactory.fromDouble(ceil(value!!.doubleValue))
                        } catch (e: Exception) { EvalError }
                        else -> EvalError
                    }
                }
            }
            // Floor
            2 -> {
                arg as EvalInput
                val v = source(arg) as EvalResult
                if (v.isError) EvalError
                else {
                    val value = v.value
                    val kind = value?.kindCase
                    if (kind == null || kind == Value.KindCase.NULL_VALUE) EvalResult.NULL
                    else when (kind) {
                        Value.KindCase.INT_VALUE -> try {
                            ResultFactory.fromLong(value!!.intValue)
                        } catch (e: Exception) { EvalError }
                        Value.KindCase.DOUBLE_VALUE -> try {
                            // For doubles the result moves toward negative infinity, for example
                            // -2.1 gives -3.0 and 2.9 gives 2.0.
                            ResultFactory.fromDouble(floor(value!!.doubleValue))
                        } catch (e: Exception) { EvalError }
                        else -> EvalError
                    }
                }
            }
            // Round
            3 -> {
                arg as EvalInput
                val v = source(arg) as EvalResult
                if (v.isError) EvalError
                else {
                    val value = v.value
                    val kind = value?.kindCase
                    if (kind == null || kind == Value.KindCase.NULL_VALUE) EvalResult.NULL
                    else when (kind) {
                        Value.KindCase.INT_VALUE -> try {
                            // An int has no fractional part, so it comes back unchanged as a long.
                            ResultFactory.fromLong(value!!.intValue)
                        } catch (e: Exception) { EvalError }
                        Value.KindCase.DOUBLE_VALUE -> try {
                            // Rounds half away from zero
                            var x = value!!.doubleValue
                            // Infinite and NaN inputs skip the arithmetic and come back as they
                            // are, because x % 1 would turn them into NaN.
                            if (!x.isInfinite() && !x.isNaN()) {
                                // Kotlin's % keeps the sign of x, so rem has the sign of the input
                                // and r is x cut toward zero. For example, 2.5 gives rem 0.5 and r
                                // 2.0, so the result is 3.0. For 2.4 the result is 2.0.
                                val rem = x % 1
                                val r = x - rem
                                x = if (abs(rem) >= 0.5) {
                                    // For a negative input the step goes away from zero, for
                                    // example -2.5 gives rem -0.5 and r -2.0, so the result is
                                    // -3.0.
                                    r + (if (x < 0.0) -1 else 1)
                                } else {
                                    r
                                }
                            }
                            ResultFactory.fromDouble(x)
                        } catch (e: Exception) { EvalError }
                        else -> EvalError
                    }
                }
            }
            // Number of elements of a list
            4 -> {
                arg as EvalInput
                try {
                    // Here the whole body, including the source call, is inside the try, so any
                    // exception becomes EvalError. Only top-level elements are counted, and an
                    // empty list gives 0.
                    val result = source(arg) as EvalResult
                    val value = result.value
                    if (result.isError) EvalError
                    else if (value == null) EvalResult.NULL
                    else when (value.kindCase) {
                        Value.KindCase.NULL_VALUE -> EvalResult.NULL
                        Value.KindCase.LIST_VALUE ->
                            EvalValue(ValueFactory.fromLong(value.listValue.valuesList.size.toLong()))
                        else -> EvalError
                    }
                } catch (e: Exception) { EvalError }
            }
            // Logical not
            5 -> {
                arg as EvalInput
                try {
                    val v = source(arg) as EvalResult
                    if (v.isError) EvalError
                    else {
                        val value = v.value
                        val kind = value?.kindCase
                        if (kind == null || kind == Value.KindCase.NULL_VALUE) EvalResult.NULL
                        else if (kind == Value.KindCase.BOOL_VALUE) {
                            try {
                                // Only a BOOL_VALUE is negated. Ints, strings and other kinds give
                                // EvalError and are not coerced to a boolean.
                                ResultFactory.fromBoolean(!value!!.boolValue)
                            } catch (e: Exception) { EvalError }
                        } else EvalError
                    }
                } catch (e: Exception) { EvalError }
            }
            // Whether the argument is an error
            6 -> {
                arg as EvalInput
                try {
                    val r = source(arg) as EvalResult
                    // This is the only opcode that turns an error from source into a non-error
                    // result, a boolean that is true exactly when source failed.
                    ResultFactory.fromBoolean(r.isError)
                } catch (e: Exception) { EvalError }
            }
            // Whether the argument holds a value
            7 -> {
                arg as EvalInput
                try {
                    val result = source(arg) as EvalResult
                    // The when has no else branch, so it relies on these three cases covering
                    // every EvalResult. An error is passed through as the same object.
                    when (result) {
                        EvalError -> result
                        EvalEmpty -> EvalResult.EMPTY
                        is EvalValue -> EvalResult.VALUE
                    }
                } catch (e: Exception) { EvalError }
            }
            // Whether a number is NaN
            8 -> {
                arg as EvalInput
                val v = source(arg) as EvalResult
                if (v.isError) EvalError
                else {
                    val value = v.value
                    val kind = value?.kindCase
                    if (kind == null || kind == Value.KindCase.NULL_VALUE) EvalResult.NULL
                    else when (kind) {
                        Value.KindCase.INT_VALUE -> try {
                            // The int is read and then discarded, so every int input yields
                            // EvalResult.EMPTY whatever its value.
                            value!!.intValue
                            EvalResult.EMPTY  // int is never NaN
                        } catch (e: Exception) { EvalError }
                        Value.KindCase.DOUBLE_VALUE -> try {
                            ResultFactory.fromBoolean(value!!.doubleValue.isNaN())
                        } catch (e: Exception) { EvalError }
                        else -> EvalError
                    }
                }
            }
            // Whether a number is not NaN
            9 -> {
                arg as EvalInput
                val v = source(arg) as EvalResult
                if (v.isError) EvalError
                else {
                    val value = v.value
                    val kind = value?.kindCase
                    if (kind == null || kind == Value.KindCase.NULL_VALUE) EvalResult.NULL
                    else when (kind) {
                        Value.KindCase.INT_VALUE -> try {
                            // As in opcode 8, the int is read only for its kind, and every int
                            // input yields EvalResult.VALUE.
                            value!!.intValue
                            EvalResult.VALUE  // true for int (not NaN)
                        } catch (e: Exception) { EvalError }
                        Value.KindCase.DOUBLE_VALUE -> try {
                            ResultFactory.fromBoolean(!value!!.doubleValue.isNaN())
                        } catch (e: Exception) { EvalError }
                        else -> EvalError
                    }
                }
            }
            // Length in bytes
            10 -> {
                arg as EvalInput
                val v = source(arg) as EvalResult
                if (v.isError) EvalError
                else {
                    val value = v.value
                    val kind = value?.kindCase
                    if (kind == null || kind == Value.KindCase.NULL_VALUE) EvalResult.NULL
                    else when (kind) {
                        Value.KindCase.BYTES_VALUE -> try {
                            val b = value!!.bytesValue
                            // For bytes, the count is the ByteString size. An empty ByteString
                            // gives 0.
                            EvalValue(ValueFactory.fromLong(b.size().toLong()))
                        } catch (e: Exception) { EvalError }
                        Value.KindCase.STRING_VALUE -> try {
                            val s = value!!.stringValue
                            // A string is measured by its UTF-8 encoding, not by its char count.
                            // For example, a string of one two-byte UTF-8 character gives 2.
                            EvalValue(ValueFactory.fromLong(s.toByteArray(Charsets.UTF_8).size.toLong()))
                        } catch (e: Exception) { EvalError }
                        else -> EvalError
                    }
                }
            }
            // Length of a string in code points
            11 -> {
                arg as EvalInput
                try {
                    val v = source(arg) as EvalResult
                    if (v.isError) EvalError
                    else {
                        val value = v.value
                        val kind = value?.kindCase
                        if (kind == null || kind == Value.KindCase.NULL_VALUE) EvalResult.NULL
                        else if (kind == Value.KindCase.STRING_VALUE) {
                            try {
                                val s = value!!.stringValue
                                // codePointCount counts a surrogate pair once, so a character
                                // outside the Basic Multilingual Plane has length 2 but counts as
                                // 1.
                                EvalValue(ValueFactory.fromLong(s.codePointCount(0, s.length).toLong()))
                            } catch (e: Exception) { EvalError }
                        } else EvalError
                    }
                } catch (e: Exception) { EvalError }
            }
            // Lowercase
            12 -> {
                arg as EvalInput
                try {
                    val v = source(arg) as EvalResult
                    if (v.isError) EvalError
                    else {
                        val kind = v.value?.kindCase
                        if (kind == null || kind == Value.KindCase.NULL_VALUE) EvalResult.NULL
                        else {
                            val value = v.value!!
                            when (value.kindCase) {
                                // Kotlin's lowercase() uses the invariant locale, so the result
                                // does not change with the device locale.
                                Value.KindCase.STRING_VALUE ->
                                    EvalValue(ValueFactory.fromString(value.stringValue.lowercase()))
                                Value.KindCase.BYTES_VALUE -> {
                                    // Lowercases byte by byte
                                    val bytes = value.bytesValue.toByteArray()
                                    // toByteArray gives a fresh array, so the input ByteString is
                                    // not altered. Each byte is passed to UCharacter as its signed
                                    // int value and narrowed back with toByte.
                                    for (i in bytes.indices) {
                                        bytes[i] = if (UCharacter.isUpperCase(bytes[i].toInt())) {
                                            UCharacter.toLowerCase(bytes[i].toInt()).toByte()
                                        } else {
                                            bytes[i]
                                        }
                                    }
                                    ResultFactory.fromValue(ValueFactory.fromBytes(bytes))
                                }
                                else -> EvalError
                            }
                        }
                    }
                } catch (e: Exception) { EvalError }
            }
            // Uppercase
            13 -> {
                arg as EvalInput
                try {
                    val v = source(arg) as EvalResult
                    if (v.isError) EvalError
                    else {
                        val kind = v.value?.kindCase
                        if (kind == null || kind == Value.KindCase.NULL_VALUE) EvalResult.NULL
                        else {
                            val value = v.value!!
                            when (value.kindCase) {
                                // uppercase() also uses the invariant locale, and the bytes branch
                                // below mirrors opcode 12 with the case tests swapped.
                                Value.KindCase.STRING_VALUE ->
                                    EvalValue(ValueFactory.fromString(value.stringValue.uppercase()))
                                Value.KindCase.BYTES_VALUE -> {
                                    // Uppercases byte by byte
                                    val bytes = value.bytesValue.toByteArray()
                                    for (i in bytes.indices) {
                                        bytes[i] = if (UCharacter.isLowerCase(bytes[i].toInt())) {
                                            UCharacter.toUpperCase(bytes[i].toInt()).toByte()
                                        } else {
                                            bytes[i]
                                        }
                                    }
                                    ResultFactory.fromValue(ValueFactory.fromBytes(bytes))
                                }
                                else -> EvalError
                            }
                        }
                    }
                } catch (e: Exception) { EvalError }
            }
            // Opcodes 14 and 15 use private helpers, which share the same error and null handling
            // but return early.
            14 -> decodeValue(arg)
            15 -> trimValue(arg)
            // Unix microseconds to timestamp
            16 -> {
                arg as EvalInput
                try {
                    val v = source(arg) as EvalResult
                    if (v.isError) EvalError
                    else {
                        val value = v.value
                        val kind = value?.kindCase
                        if (kind == null || kind == Value.KindCase.NULL_VALUE) EvalResult.NULL
                        else if (kind == Value.KindCase.INT_VALUE) {
                            try {
                                val micros = value!!.intValue
                                // Check range: timestamp must be in [0001-01-01, 9999-12-31]
                                if (micros >= -62135596800000000L && micros <= 253402300799999999L) {
                                    // floorDiv and floorMod keep the nanosecond part in [0,
                                    // 999999000] for negative inputs. For example, micros -1 gives
                                    // seconds -1 and remainder 999999, which is 999999000 nanos.
                                    val s = Math.floorDiv(micros, 1000000L)
                                    // fromTimestamp takes the nanos first and the seconds second.
                                    // The microsecond remainder is scaled by 1000 into nanos.
                                    ResultFactory.fromTimestamp(Math.floorMod(micros, 1000000L).toInt() * 1000, s)
                                } else {
                                    EvalError
                                }
                            } catch (e: Exception) { EvalError }
                        } else EvalError
                    }
                } catch (e: Exception) { EvalError }
            }
            17 -> toTimestampMillis(arg)
            18 -> toTimestampSeconds(arg)
            // Opcodes 19 and 20 take a TIMESTAMP, not an int, and turn it back into a long count.
            19 -> toDurationNanos(arg)
            20 -> toDurationMicros(arg)
            // Timestamp to Unix seconds
            else -> {
                // This branch takes a TIMESTAMP and returns its seconds field as a long, dropping
                // the nanos. For example, seconds -1 with nanos 500000000 gives -1.
                arg as EvalInput
                try {
                    val v = source(arg) as EvalResult
                    if (v.isError) EvalError
                    else {
                        val value = v.value
                        val kind = value?.kindCase
                        if (kind == null || kind == Value.KindCase.NULL_VALUE) EvalResult.NULL
                        else if (kind == Value.KindCase.TIMESTAMP) {
                            try {
                                val ts = value!!.timestamp
                                // CharacterSet.isValidTimestamp is checked first. The nanos range
                                // is then checked again here, and either failure gives EvalError.
                                if (!CharacterSet.isValidTimestamp(ts.nanos, ts.seconds)) {
                                    EvalError
                                } else {
                                    val nanos = ts.nanos.toLong()
                                    if (0L <= nanos && nanos < 1000000000L) {
                                        ResultFactory.fromLong(ts.seconds)
                                    } else {
                                        EvalError
                                    }
                                }
                            } catch (e: Exception) { EvalError }
                        } else EvalError
                    }
                } catch (e: Exception) { EvalError }
            }
        }
    }

    /**
     * All four helpers share one layout: the source call and kind switch sit in an outer try that
     * assigns r, and a second try inside the int or timestamp case also maps its own exceptions to
     * EvalError.
     */
    private fun toTimestampMillis(arg: Any?): Any {
        arg as EvalInput
        var r: EvalResult
        try {
            val v = source(arg) as EvalResult
            r = if (v.isError) EvalError else (
                v.value.let { if (it == null) EvalResult.NULL else when (it.kindCase) {
                    null, Value.KindCase.NULL_VALUE -> EvalResult.NULL
                    Value.KindCase.INT_VALUE -> {
                        try {
                            val v = it.intValue
                            // These bounds are the micros bounds of opcode 16 divided by 1000 and
                            // rounded down, so millis, micros and seconds all accept the same
                            // span.
                            if (v < -62135596800000L || v > 253402300799999L) {
                                EvalError
                            } else {
                                val seconds = Math.floorDiv(v, 1000L)
                                // For example, v = -1 gives seconds -1 and floorMod 999, so nanos
                                // is 999 * 1000000 = 999000000.
                                ResultFactory.fromTimestamp(Math.floorMod(v, 1000L).toInt() * 1000000, seconds)
                            }
                        } catch (e: Exception) { EvalError }
                    }
                    else -> EvalError
                } }) } catch (e: Exception) { r = EvalError }; return r
    }

    /**
     * This takes whole seconds since the epoch, with bounds that are the millis bounds divided by
     * 1000 and rounded down.
     */
    private fun toTimestampSeconds(arg: Any?): Any {
        arg as EvalInput; var r: EvalResult
        try {
            val v = source(arg) as EvalResult
            r = if (v.isError) EvalError else (
                v.value.let { if (it == null) EvalResult.NULL else when (it.kindCase) {
                    null, Value.KindCase.NULL_VALUE -> EvalResult.NULL
                    Value.KindCase.INT_VALUE -> {
                        try {
                            val v = it.intValue
                            if (v < -62135596800L || v > 253402300799L) {
                                EvalError
                            } else {
                                // Whole seconds carry no fraction, so nanos is always 0.
                                ResultFactory.fromTimestamp(0, v)
                            }
                        } catch (e: Exception) { EvalError }
                    }
                    else -> EvalError
                } }) } catch (e: Exception) { r = EvalError }; return r
    }

    /**
     * The result is seconds * 1000000 plus nanos / 1000, so the long it returns counts
     * microseconds.
     */
    private fun toDurationNanos(arg: Any?): Any {
        arg as EvalInput; var r: EvalResult
        try {
            val v = source(arg) as EvalResult
            r = if (v.isError) EvalError else (
                v.value.let { if (it == null) EvalResult.NULL else when (it.kindCase) {
                    null, Value.KindCase.NULL_VALUE -> EvalResult.NULL
                    Value.KindCase.TIMESTAMP -> {
                        try {
                            val ts = it.timestamp
                            if (!CharacterSet.isValidTimestamp(ts.nanos, ts.seconds)) {
                                EvalError
                            } else {
                                // Below this threshold, seconds + 1 is multiplied and 1000000 is
                                // subtracted from the sub-second part. Algebraically this equals
                                // the else branch, but it keeps the product one step smaller in
                                // size. Any exception thrown by Arithmetic becomes EvalError.
                                ResultFactory.fromLong(if (ts.seconds < -9223372036854L) {
                                    Arithmetic.add(Arithmetic.multiply(ts.seconds + 1L, 1_000_000L), ts.nanos / 1000L - 1_000_000L)
                                } else {
                                    Arithmetic.add(Arithmetic.multiply(ts.seconds, 1_000_000L), ts.nanos / 1000L)
                                })
                            }
                        } catch (e: Exception) { EvalError }
                    }
                    else -> EvalError
                } }) } catch (e: Exception) { r = EvalError }; return r
    }

    /**
     * The result is seconds * 1000 plus nanos / 1000000, so the long it returns counts
     * milliseconds. Extra nanos below a millisecond are cut.
     */
    private fun toDurationMicros(arg: Any?): Any {
        arg as EvalInput; var r: EvalResult
        try {
            val v = source(arg) as EvalResult
            r = if (v.isError) EvalError else (
                v.value.let { if (it == null) EvalResult.NULL else when (it.kindCase) {
                    null, Value.KindCase.NULL_VALUE -> EvalResult.NULL
                    Value.KindCase.TIMESTAMP -> {
                        try {
                            val ts = it.timestamp
                            if (!CharacterSet.isValidTimestamp(ts.nanos, ts.seconds)) {
                                EvalError
                            } else {
                                // When seconds is negative and nanos is positive, the carry form
                                // gives the same total. For example, seconds -2 with nanos
                                // 500000000 gives (-1) * 1000 + 500 - 1000 = -1500, just as -2000
                                // + 500 does.
                                ResultFactory.fromLong(if (ts.seconds < 0 && ts.nanos > 0) {
                                    Arithmetic.add(Arithmetic.multiply(ts.seconds + 1L, 1_000L), ts.nanos / 1_000_000L - 1_000L)
                                } else {
                                    Arithmetic.add(Arithmetic.multiply(ts.seconds, 1_000L), ts.nanos / 1_000_000L)
                                })
                            }
                        } catch (e: Exception) { EvalError }
                    }
                    else -> EvalError
                } }) } catch (e: Exception) { r = EvalError }; return r
    }

    /**
     * Each of the three kinds is handled differently: strings go through CharacterSet.normalize,
     * bytes through CharacterSet.reversedBytes, and lists come back with their elements in reverse
     * order. Any exception, including from CharacterSet, becomes EvalError.
     */
    private fun decodeValue(arg: Any?): Any {
        arg as EvalInput
        try {
            val result = source(arg) as EvalResult
            if (result.isError) return EvalError
            val kind = result.value?.kindCase
            if (kind == null || kind == Value.KindCase.NULL_VALUE) return EvalResult.NULL
            val v = result.value!!
            return when (v.kindCase) {
                Value.KindCase.STRING_VALUE -> {
                    // The string is passed to CharacterSet.normalize, and its return value is
                    // wrapped as a new string value.
                    var result = CharacterSet.normalize(v.stringValue)

                    EvalValue(ValueFactory.fromString(result))
                }
                Value.KindCase.BYTES_VALUE -> {
                    // The array from reversedBytes is copied whole into a new ByteString and built
                    // into a bytes Value directly, not through ValueFactory.
                    val bytes = CharacterSet.reversedBytes(v.bytesValue)
                    ResultFactory.fromValue(
                        Value.newBuilder()
                            .setBytesValue(ByteString.copyFrom(bytes, 0, bytes.size))
                            .build()
                    )
                }
                // reversed() returns a new list, so the input's element list is not reordered.
                Value.KindCase.LIST_VALUE -> {
                    // Elements in reverse order
                    val result = ResultFactory.fromValue(
                        ValueFactory.fromList(
                            v.listValue.valuesList.reversed()
                        )
                    )
                    result
                }
                else -> EvalError
            }
        } catch (e: Exception) {
            return EvalError
        }
    }

    /**
     * Strips leading and trailing whitespace from bytes or a string, using a different whitespace
     * test for each kind. Other kinds give EvalError.
     */
    private fun trimValue(arg: Any?): Any {
        arg as EvalInput
        try {
            val result = source(arg) as EvalResult
            if (result.isError) return EvalError
            val kind = result.value?.kindCase
            if (kind == null || kind == Value.KindCase.NULL_VALUE) return EvalResult.NULL
            val v = result.value!!
            return when (v.kindCase) {
                Value.KindCase.BYTES_VALUE -> {
                    // Trim whitespace from bytes
                    val bytesVal = v.bytesValue
                    val bytesToUse = bytesVal
                    // Each byte goes to Character.isWhitespace as its signed int value, so bytes
                    // with the high bit set are negative and are tested as such.
                    var start = 0

                    // Find first non-whitespace byte
                    while (start < bytesToUse.size() && Character.isWhitespace(bytesToUse.byteAt(start).toInt())) {
                        start++
                    }

                    // Find last non-whitespace byte
                    var end = bytesToUse.size() - 1
                    // The end >= start guard stops the backward scan from passing the first kept
                    // byte. For " ab ", start is 1 and end is 2.
                    while (end >= start && Character.isWhitespace(bytesToUse.byteAt(end).toInt())) {
                        end--
                    }

                    // start ends above end only when every byte was whitespace or the input was
                    // empty, and both cases return empty bytes.
                    if (start > end) {
                        // String is all whitespace, return empty bytes
                        ResultFactory.fromValue(ValueFactory.fromBytes(ByteString.EMPTY.toByteArray()))
                    } else {
                        // Extract trimmed bytes
                        val trimmedBytes = bytesToUse.substring(start, end + 1)
                        // ByteString.substring takes an exclusive end, hence end + 1. For " ab "
                        // that is substring(1, 3), which gives "ab".
                        ResultFactory.fromValue(ValueFactory.fromBytes(trimmedBytes.toByteArray()))
                    }
                }
                Value.KindCase.STRING_VALUE -> {
                    // Trim whitespace from string
                    val matcher = Trimmer.WHITESPACE
                    val str = v.stringValue
                    val length = str.length
                    var start = 0

                    // Find first non-whitespace character
                    while (start < length && matcher.isTrimmable(str[start])) {
                        start++
                    }

                    // Find last non-whitespace character
                    var end = length - 1
                    // Which characters count is decided by Trimmer.WHITESPACE, not
                    // Character.isWhitespace. With end > start the character at start is never
                    // tested here. For "  a  ", start is 2 and end is 2, giving "a".
                    while (end > start && matcher.isTrimmable(str[end])) {
                        end--
                    }

                    // If every character was trimmable, start equals length and end is length - 1,
                    // so subSequence(length, length) gives an empty string.
                    val trimmed = str.subSequence(start, end + 1).toString()
                    EvalValue(ValueFactory.fromString(trimmed))
                }
                else -> EvalError
            }
        } catch (e: Exception) {
            return EvalError
        }
    }
}
