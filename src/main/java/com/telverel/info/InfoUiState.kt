/*
 * State the info screen binds to, holding its url and contents.
 */
package com.telverel.info

import com.telverel.core.ui.TelverelViewModel

class InfoUiState(val url: String, val contents: String) :
    TelverelViewModel<Void>()
