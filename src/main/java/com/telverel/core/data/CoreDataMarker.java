/*
 * Empty final class with no fields or methods.
 */
package com.telverel.core.data;

public final class CoreDataMarker {
}
