package com.telverel.appslist

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telverel.app.R
import com.telverel.core.data.model.VerificationType
import com.telverel.databinding.PhoneRegistrationBinding
import com.telverel.registration.OnboardingTest
import org.junit.Assert.assertEquals
import org.junit.Test

/** The apps list reached by verifying a contact with several apps. */
class AppsListTest : OnboardingTest() {

    /** Verifies the two-app contact and waits for its two rows plus the missing-app row. */
    private fun rows(): RecyclerView {
        typeCode(toVerification("87654321"), server.lastCode())
        waitUntil("apps list") { at(R.id.appsListScreen) }
        val list = screen!!.requireView().requireViewById<RecyclerView>(R.id.list_apps)
        waitUntil("rows") { list.childCount == 3 }
        return list
    }

    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun severalAppsReachTheListAndARowStoresThatApp() {
        val list = rows()
        assertEquals("Fjordbyen Housing", list.row(0).requireViewById<TextView>(R.id.text_app_name).text.toString())

        list.row(1).performClick()

        waitUntil("web container") { nav.currentDestination?.id == R.id.webContainerScreen }
        assertEquals("Vesterbro Fitness", container.prefs.telverelApp?.clientName)
        assertEquals(103, container.session.clientId)
    }

    @Test
    fun missingAppRowSwitchesTheVerificationTypeAndReturnsToRegistration() {
        rows().row(2).performClick()

        waitUntil("registration") { at(R.id.registrationScreen) }
        idle()
        val b: PhoneRegistrationBinding = binding()
        assertEquals(VerificationType.EMAIL, b.viewModel.inputType)
        assertEquals(View.VISIBLE, b.textInput.visibility)
    }
}
