package com.calveria.android.context

/** Reads the value through [ShieldContext.readString], logging any read error, and wraps it in an [InfoResult]. */
internal class FetchResultLambda(@JvmField val owner: ShieldContext) {

    companion object {
        private val keys = longArrayOf(0x70f586bL, 0x49f2f1b9L)
    }

    /**
     * The input is ignored, so the result depends only on what the owner reads.
     */
    suspend operator fun invoke(@Suppress("UNUSED_PARAMETER") input: InfoResult?): InfoResult {
        val s = owner.readString(null, "q7ml", { value, e ->
            if (e != null) owner.log("7mqp", e)
            value
        }, keys[1].toInt() xor 0x49f2f1b8)
        // The same string becomes both the payload and the message.
        return InfoResult(s).also { it.setMessage(s) }
    }

}
