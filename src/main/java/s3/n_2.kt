package s3

import app.graphics.scene.GalaxyPose
import app.session2.DisplayPerson
import app.session2.SessionConfig

// Small functions selected by kind: descriptor building, JSON configuration, formatting and field selectors.
class n_2(val a: Int) : S2.l_2 {
    override fun invoke(o: Any?): Any? {
        // Any kind outside 0 to 15 falls to the final branch.
        when (a) {
            0 -> {
                val builder = o as p3.a_2
                // Registers one element per JSON element subtype, in this fixed order.
                p3.a_2.a(builder, "JsonPrimitive", p_2(Z.J_2(11)))
                p3.a_2.a(builder, "JsonNull", p_2(Z.J_2(12)))
                p3.a_2.a(builder, "JsonLiteral", p_2(Z.J_2(13)))
                p3.a_2.a(builder, "JsonObject", p_2(Z.J_2(14)))
                p3.a_2.a(builder, "JsonArray", p_2(Z.J_2(15)))
                return Unit
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val (key, value) = o as Map.Entry<String, l_2>
                val builder = StringBuilder()
                // The key is written through t3.q_2.a before the colon, and the value uses its own
                // toString.
                t3.q_2.a(builder, key)
                return builder.append(':').append(value).toString()
            }
            2 -> {
                (o as h_2).c = true
                return Unit
            }
            3 -> {
                val person = o as DisplayPerson
                return "${person.name}, ${person.detail}"
            }
            4 -> {
                val person = o as DisplayPerson
                return "${person.name}, ${person.detail}"
            }
            // Two lowercase hex digits, with negative bytes wrapping, e.g. 10 gives "0a" and -1
            // gives "ff".
            5 -> return "%02x".format(o as Byte)
            6 -> return (o as SessionConfig).id
            7 -> return "%02x".format(o as Byte)
            8 -> {
                val builder = o as h_2
                builder.a = true
                builder.b = false
                return Unit
            }
            9 -> {
                (o as h_2).c = true
                return Unit
            }
            10 -> return (o as GalaxyPose).x
            11 -> return (o as GalaxyPose).y
            12 -> return (o as GalaxyPose).z
            13 -> return (o as GalaxyPose).scale
            14 -> return (o as GalaxyPose).rotation
            15 -> {
                val builder = o as h_2
                builder.c = true
                builder.a = true
                return Unit
            }
            else -> {
                // Only checks the type: a non-String throws ClassCastException, and anything else
                // returns true.
                o as String
                return true
            }
        }
    }
}
