/*
 * Hands the error to owner.a, then resolves to an empty InfoResult.
 */
package com.calveria.android.context

/**
 * 错误日志处理
 */
internal class ErrorLogLambda(private val owner: ShieldContext) {
    suspend operator fun invoke(error: Throwable): InfoResult {
        owner.a("", error)
        return InfoResult()
    }
}
