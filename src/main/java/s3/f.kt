package s3

// Descriptor for JSON arrays; forwards to a list descriptor over JSON elements.
object f : p3.e_2 {
    @JvmField
    val c: String = "kotlinx.serialization.json.JsonArray"

    @JvmField
    val a: r3.b = r3.b(o_2.a.d(), 0)

    /**
     * Element names are the decimal indices, e.g. index 3 is named "3".
     */
    override fun a(i: Int): String = i.toString()

    override fun b(name: String): Int = a.b(name)

    override fun c(): String = c

    override fun e(): Boolean = false

    override fun f(i: Int): List<Any?> {
        // Calls a.f(i) before returning an empty list, so index handling stays that of the list
        // descriptor.
        a.f(i)
        return emptyList()
    }

    override fun g(i: Int): p3.e_2 = a.g(i)

    override fun getAnnotations(): List<Any?> = emptyList()

    override fun h(): Z.B = p3.h_2.c

    override fun i(i: Int): Boolean {
        a.i(i)
        return false
    }

    override fun isInline(): Boolean = false

    override fun j(): Int = 1
}
