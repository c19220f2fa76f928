// Stands in for Play services measurement internals, under the names the code uses: the EES config, init params and the flag holders.
package com.google.android.gms.internal.measurement

class O2_2

class e3_2(@JvmField val b_2: Long, @JvmField val c: Boolean, @JvmField val d: android.os.Bundle?, @JvmField val e: Any?)

/** A flag holder: its lookups return itself and its value is unset. */
open class FlagHolder {
    val a: FlagHolder get() = this
    val b: FlagHolder get() = this
    val c: FlagHolder get() = this
    fun get(): Any? = null
    fun f(name: String, defaultValue: Long, id: Int) = this
    fun i(id: Int, name: String, defaultValue: String) = this
    fun b(id: Int, name: String, defaultValue: Boolean) = this
}

object A1_2 : FlagHolder(); object B1_2 : FlagHolder(); object F1_2 : FlagHolder(); object G1_2 : FlagHolder(); object H1_2 : FlagHolder()
object I1_2 : FlagHolder(); object J1_2 : FlagHolder(); object K1_2 : FlagHolder(); object S1_2 : FlagHolder(); object U1_2 : FlagHolder()
object V1_2 : FlagHolder(); object W1_2 : FlagHolder(); object X1_2 : FlagHolder(); object Y1_2 : FlagHolder(); object Z1_2 : FlagHolder()
object a2 : FlagHolder(); object b2_2 : FlagHolder(); object c2_2 : FlagHolder(); object d1_2 : FlagHolder(); object d2_2 : FlagHolder()
object e2_2 : FlagHolder(); object f1 : FlagHolder(); object f2_2 : FlagHolder(); object g1_2 : FlagHolder(); object g2 : FlagHolder()
object h1_2 : FlagHolder(); object h2 : FlagHolder(); object i1_2 : FlagHolder(); object i2_2 : FlagHolder(); object j2_2 : FlagHolder()
object k2_2 : FlagHolder(); object l2_2 : FlagHolder(); object m2_2 : FlagHolder(); object r2_2 : FlagHolder(); object s2_2 : FlagHolder()
object t2_2 : FlagHolder(); object w1_2 : FlagHolder(); object x1_2 : FlagHolder(); object y1_2 : FlagHolder(); object z1_2 : FlagHolder()
