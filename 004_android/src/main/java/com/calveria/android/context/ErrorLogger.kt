package com.calveria.android.context

class ErrorLogger(private val owner: AppInfoCollector) : (String, Throwable?) -> String {

    /**
     * Records a non-null throwable under a fixed tag. The key is always returned unchanged.
     */
    override operator fun invoke(key: String, exception: Throwable?): String {
        exception?.let {
            owner.recordError("7mqp", it)
        }
        return key
    }
}
