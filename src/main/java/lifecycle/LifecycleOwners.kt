package lifecycle

import androidx.fragment.app.Fragment

object LifecycleOwners {
    /** Whether the fragment's activity is being recreated for a configuration change. */
    fun isChangingConfigurations(fragment: Fragment): Boolean =
        fragment.activity?.isChangingConfigurations ?: false
}
