/*
 * Unchecked exception type that carries no message or cause.
 */
package io.brivafen.security

class SafetyNetException : RuntimeException()
