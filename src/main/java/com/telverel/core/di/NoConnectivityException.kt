/*
 * Thrown by ConnectivityInterceptor when the device has no usable network.
 */
package com.telverel.core.di

import java.io.IOException

class NoConnectivityException : IOException()
