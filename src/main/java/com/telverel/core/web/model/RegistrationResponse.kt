/*
 * A data class holding one requestId string, with equals and hashCode based on it.
 */
package com.telverel.core.web.model

data class RegistrationResponse(val requestId: String)
