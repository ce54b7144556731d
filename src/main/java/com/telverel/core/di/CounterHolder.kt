/*
 * Three process-wide observable integer counters, each starting at zero.
 */
package com.telverel.core.di

import androidx.lifecycle.MutableLiveData

object CounterHolder {
    val counterOne = MutableLiveData(0)
    val counterTwo = MutableLiveData(0)
    val counterThree = MutableLiveData(0)
}
