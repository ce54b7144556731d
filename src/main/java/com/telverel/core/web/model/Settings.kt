/*
 * Data holder with only a type string, gaining data-class equality and copy.
 */
package com.telverel.core.web.model

data class Settings(val type: String)
