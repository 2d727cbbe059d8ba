package com.calveria.android.context

internal object LengthComparator : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Non-String arguments throw ClassCastException; "ab" versus "abcd" gives -2.
        val a = p1 as String
        val b = p2 as String
        return a.length - b.length
    }
}
