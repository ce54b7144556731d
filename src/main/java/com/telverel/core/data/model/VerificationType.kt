/*
 * Chooses which RegBody field receives the user's registration input.
 */
package com.telverel.core.data.model

enum class VerificationType {
    PHONE,
    EMAIL
}
