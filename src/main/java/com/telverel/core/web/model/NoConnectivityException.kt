/*
 * An IOException subclass with no message or cause, told apart only by its type.
 */
package com.telverel.core.web.model

import java.io.IOException

class NoConnectivityException: IOException()
