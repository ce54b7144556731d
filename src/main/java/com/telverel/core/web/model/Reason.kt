/*
 * Classifies an error's cause; CallResult.Error uses UNKNOWN unless given another value.
 */
package com.telverel.core.web.model

enum class Reason {
  TO_MANY_ATTEMPTS,
  UNKNOWN
}
