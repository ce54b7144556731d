/*
 * Builds an alert whose message is taken from the fragment's arguments.
 */
package com.telverel.core.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Shows the "message" argument with an OK button.
 */
class ErrorDialogFragment : DialogFragment() {

    /**
     * Throws when shown without arguments; a missing message key leaves the alert without text.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(requireArguments().getString("message"))
            .setPositiveButton(android.R.string.ok, null)
            .create()
}
