/*
 * Lets a host report the object that owns its view model.
 */
package app.mvvm

interface ViewModelOwner {
    val viewModelOwner: Any
}
