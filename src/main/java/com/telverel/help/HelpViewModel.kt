package com.telverel.help

import com.telverel.core.ui.TelverelViewModel

/** The help screen's view model. */
class HelpViewModel : TelverelViewModel<Any>()
