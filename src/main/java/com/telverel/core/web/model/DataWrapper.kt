/*
 * Wraps an optional Settings object, so callers must handle settings being null.
 */
package com.telverel.core.web.model

data class DataWrapper(val settings: Settings?)
