/*
 * Holds values for one sign-in pass in memory only; a new instance starts with nulls, an empty
 * list and PHONE.
 */
package com.telverel.core.data

import com.telverel.core.data.model.TelverelApp
import com.telverel.core.data.model.VerificationType

//OneShot data
class SessionManager {
    var clientId: Int? = null
    var loginInput: String? = null
    var tempTelverelList: List<TelverelApp> = emptyList()
    var verificationType: VerificationType = VerificationType.PHONE
    var registrationCode: String? = null
}
