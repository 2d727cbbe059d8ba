package com.calveria.android.context

/**
 * Holds one shared factory instance, but every invocation builds a new InfoLoader.
 */
class DefaultProviderFactory private constructor() : () -> InfoLoader {

    override fun invoke(): InfoLoader = InfoLoader()

    companion object {
        val instance = DefaultProviderFactory()
    }
}
