/*
 * Builds a request body that copies the input into either the email or the phone_number field,
 * depending on type.
 */
package com.telverel.core.web

import com.google.gson.annotations.SerializedName

class RegBody(val input: String, val type: VerificationType) {
    var email: String? = null

    @SerializedName("phone_number")
    var phoneNumber: String? = null
    init {
        when (type) {
            VerificationType.PHONE -> phoneNumber = input
            VerificationType.EMAIL -> email = input
        }
    }
}
