/*
 * Casts both values to String and returns left length minus right, so "abc" against "a" gives 2.
 */
package com.calveria.android.context

internal object LengthComparator : (Any?, Any?) -> Any? {
    override fun invoke(left: Any?, right: Any?): Any? {
        val a = left as String
        val b = right as String
        return a.length - b.length
    }
}
