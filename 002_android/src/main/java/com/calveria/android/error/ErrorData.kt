package com.calveria.android.error

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

data class ErrorData(val errorMap: Map<String, String>) {
    val messages: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val stackTraces: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val cache: ConcurrentHashMap<String, String> = ConcurrentHashMap()
}
