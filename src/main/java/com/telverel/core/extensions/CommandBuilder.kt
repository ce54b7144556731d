package com.telverel.core.extensions

import android.net.Uri

open class CommandBuilder {
    var command: String = ""
    var subcommand: String = ""
    val arguments: MutableList<Any> = mutableListOf()

    /**
     * Only strings are escaped; other values are stored as they are and written out with toString.
     */
    fun addArgument(value: Any) {
        arguments.add(
            when (value) {
                // Uri.encode leaves apostrophes as they are, which would end the quoted script string
                is String -> Uri.encode(value).replace("'", "%27")
                else -> value
            }
        )
    }

    /** The message's topic, e.g. "app" or "push"; it becomes the command. */
    fun topic(value: String) {
        command = value
    }

    /** The message's event, e.g. "status"; it becomes the subcommand. */
    fun event(value: String) {
        subcommand = value
    }

    /** The message's value, added as an argument. */
    fun value(value: Any) = addArgument(value)

    fun build(): String {
        // A missing command fails here, before anything is sent.
        command.ifEmpty { throw IllegalArgumentException("Command is required") }
        val stringParts = mutableListOf<String>()
        stringParts.add(command)
        if (subcommand.isNotEmpty()) {
            stringParts.add(subcommand)
        }
        if (arguments.isNotEmpty()) {
            stringParts.add(arguments.joinToString(",", transform = ArgumentStringifier))
        }
        // Example: command "open", no subcommand, arguments "a b" and 3 give "open:a%20b,3".
        return stringParts.joinToString(":")
    }

    private object ArgumentStringifier : (Any) -> String {
        override fun invoke(value: Any): String =
            value.toString()
    }
}
