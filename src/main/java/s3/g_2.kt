package s3

// Reads and writes JSON arrays as lists of JSON elements.
object g_2 : n3.a_2 {
    @JvmField
    val b: f = f

    /**
     * Decoding reads a plain list of elements through the list serializer and wraps it in e_2.
     */
    override fun a(decoder: q3.b): Any {
        L0.a_2.b(decoder)
        val list = r3.c_2(o_2.a).i(decoder) as List<*>
        return e_2(list)
    }

    override fun c(encoder: t3.o_2, value: Any?) {
        val array = value as e_2
        L0.a_2.a(encoder)
        r3.c_2(o_2.a).c(encoder, array)
    }

    override fun d(): p3.e_2 = b
}
