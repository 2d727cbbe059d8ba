package com.calveria.android.context

/** Wraps the value the collector returns for the owner's context. */
internal class TransformResult(@JvmField val owner: ShieldContext) {

    /**
     * The input is ignored; each call asks the collector again.
     */
    suspend operator fun invoke(@Suppress("UNUSED_PARAMETER") input: InfoResult?): InfoResult =
        InfoResult(owner.collector.collectFlags(owner.context))

}
