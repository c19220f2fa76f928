// Stands in for Play services measurement internals (R8 names): the EES config and the flag holders.
package com.google.android.gms.internal.measurement

class O2_2
