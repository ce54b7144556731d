/*
 * Process-wide map from arbitrary keys to nullable values, kept in insertion order.
 */
package com.telverel.core.di

object Registry {
    val modules: MutableMap<Any, Any?> = LinkedHashMap()
}
