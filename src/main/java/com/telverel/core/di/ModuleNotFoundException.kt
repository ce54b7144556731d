/*
 * Unchecked exception carrying a caller-supplied message about a missing module.
 */
package com.telverel.core.di

class ModuleNotFoundException(message: String) : RuntimeException(message)
