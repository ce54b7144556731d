/*
 * Chooses whether RegBody stores its input as phone_number or email.
 */
package com.telverel.core.web

enum class VerificationType {
    PHONE,
    EMAIL
}
