/*
 * Provider that only sets a fixed domain and adds no extras.
 */
package com.telverel.core.logging

class DomainLogProvider(private val domain: String) : Logger.LogProvider {
    override fun configure(builder: Logger.LogProvider.ProviderBuilder) {
        builder.domain = domain
    }
}
