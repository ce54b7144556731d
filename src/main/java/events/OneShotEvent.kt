package events

/** An event that fires at most once; [fired] tells whether it has. */
class OneShotEvent {
    @Volatile
    var fired: Boolean = false
}
