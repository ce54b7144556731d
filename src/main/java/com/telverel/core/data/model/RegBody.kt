/*
 * Registration body that places the input under phone_number or email, depending on the
 * verification type.
 */
package com.telverel.core.data.model

import com.google.gson.annotations.SerializedName

class RegBody(
    private val input: String,
    private val type: VerificationType
) {

    @SerializedName("phone_number")
    private var phoneNumber: String? = null
    private var email: String? = null

    /**
     * Only one of the two fields is ever set, and Gson's default configuration leaves the null one
     * out of the JSON.
     */
    init {
        when (type) {
            VerificationType.PHONE -> phoneNumber = input
            VerificationType.EMAIL -> email = input
        }
    }
}
