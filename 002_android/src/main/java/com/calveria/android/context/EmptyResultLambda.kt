/*
 * Supplies an empty InfoResult from a suspend call, taking no input.
 */
package com.calveria.android.context

/**
 * 空结果处理
 */
internal class EmptyResultLambda  {

    suspend operator fun invoke(): InfoResult {
        return InfoResult()
    }
}
