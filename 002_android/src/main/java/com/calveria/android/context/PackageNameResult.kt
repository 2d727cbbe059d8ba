package com.calveria.android.context

/** Wraps the package name of the owner's context. */
internal class PackageNameResult(@JvmField val owner: ShieldContext) {

    /**
     * The input is ignored; the result depends only on the owner's context.
     */
    suspend operator fun invoke(@Suppress("UNUSED_PARAMETER") input: InfoResult?): InfoResult =
        InfoResult(owner.context.packageName)

}
