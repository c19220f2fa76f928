@file:JvmName("m_2")

package s3

// Descriptor of the element that holds an unquoted JSON literal.
@JvmField
val a: r3.x_2 = r3.M_2.a("kotlinx.serialization.json.JsonUnquotedLiteral", r3.Z_2.a)

// Fails because the element is not of the expected kind.
fun a(element: l_2, kind: String) {
    // The message carries the element's runtime class and the expected kind name.
    throw IllegalArgumentException("Element ${element::class} is not a $kind")
}
