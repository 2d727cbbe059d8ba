/*
 * Describes one unit of data collection: a key pair, a delay that defaults to 12000, a coroutine
 * dispatcher that defaults to Dispatchers.IO, and a suspending block that returns a concurrent map
 * of results. Equality and hashing both cover all four fields.
 */
package com.calveria.android.context

import java.util.concurrent.ConcurrentMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class CollectionTask(
    val key: Pair<String, String>,
    val delay: Long = 12000L,
    val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    val block: suspend () -> ConcurrentMap<String, Any>
) {

    override fun toString(): String {
        return StringBuilder("T6fle89oynw=")
        .append(key)
        .append("ggY6lE3wi34AcA==")
        .append(delay)
        .append("OeA1QUWpbCHp")
        .append(dispatcher)
        .append("qIM50sWr+YrE")
        .append(block)
        .append(')')
        .toString()
    }

    /**
     * Combines the four field hashes with multiplier 31, in the same field order that equals
     * checks, so equal tasks get equal hashes.
     */
    override fun hashCode(): Int {
        val prime = 31
        val hashCode = key.hashCode()
        return ((hashCode * prime + delay.hashCode()) * prime
            + dispatcher.hashCode()) * prime + block.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CollectionTask) return false
        if (key != other.key) return false
        if (delay != other.delay) return false
        if (dispatcher != other.dispatcher) return false
        if (block != other.block) return false
        return true
    }

}
