/*
 * Adapts a Task success callback to a Kotlin function, passing the result through unchanged.
 */
package com.calveria.android.appset

import com.google.android.gms.tasks.OnSuccessListener

internal class SuccessListener<T>(private val function: (T) -> Unit) : OnSuccessListener<T> {
   override fun onSuccess(result: T) {
       function(result)
   }

}
