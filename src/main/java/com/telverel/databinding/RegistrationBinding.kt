/*
 * Binds the registration screen's views to a RegistrationViewModel: the phone and email toggles, a
 * country picker, a phone field and a general text field, an error line, a help link, a send
 * button and an included spinner. Views are sliced from a 17-slot array built by mapBindings.
 * Change notifications become bits in dirtyFlags, through onFieldChange and markDirtyForId.
 * executeBindings then snapshots and clears those bits, reads only the view model properties whose
 * bits are set and pushes them into the views. The reverse direction has two paths: click
 * callbacks route numbered events through onClick into view model calls, and text watchers write
 * typed text back to viewModel.inputText.
 */
package com.telverel.databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.InverseBindingListener
import androidx.databinding.ObservableField
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.databinding.adapters.ViewBindingAdapter
import com.telverel.app.R
import com.telverel.core.data.model.VerificationType
import com.telverel.core.utils.ViewUtils
import com.telverel.generated.callback.ClickCallback
import com.telverel.registration.RegistrationBindings
import com.telverel.registration.RegistrationViewModel
import com.hbb20.CountryCodePicker
import layout.FooterBinding

/**
 * The superclass receives the slots it exposes as typed views (3, 9, 2, 11, 5, 7, 8, 10); the
 * remaining slots (0, 1, 4, 6, 12, 13) are handled in init.
 */
class RegistrationBinding private constructor(
    component: DataBindingComponent?,
    root: View,
    bindings: Array<out Any?>
) : PhoneRegistrationBinding(
    component,
    root,
    bindings[3] as TextView,
    bindings[9] as TextView,
    bindings[2] as TextView,
    bindings[11] as TextView,
    bindings[5] as CountryCodePicker,
    bindings[7] as AppCompatEditText,
    bindings[8] as AppCompatEditText,
    bindings[10] as TextView
), ClickCallback.Callback {

    /**
     * mapBindings walks the inflated root into 17 slots, placing the included spinner via
     * sIncludes and the id-only views via sViewsWithIds.
     */
    constructor(component: DataBindingComponent?, root: View) : this(
        component,
        root,
        mapBindings(component, root, 17, sIncludes, sViewsWithIds)
    )

    // Two-way binding: pushes the phone input's text back into the view model
    val phoneInputTextAttrChanged: InverseBindingListener = InverseBindingListener {
        val text = TextViewBindingAdapter.getTextString(phoneInput)
        val viewModel = viewModel
        if (viewModel != null) {
            // A null view model means the typed text is simply dropped.
            viewModel.inputText = text
        }
    }

    // Two-way binding: pushes the text input's text back into the view model
    val textInputTextAttrChanged: InverseBindingListener = InverseBindingListener {
        val text = TextViewBindingAdapter.getTextString(textInput)
        val viewModel = viewModel
        if (viewModel != null) {
            viewModel.inputText = text
        }
    }

    /**
     * Starts with every bit set; init's invalidateAll then narrows it to 0x8000, which every mask
     * in executeBindings includes.
     */
    var dirtyFlags: Long = -1L
    val spinnerBinding: ToggleBinding
    val contentLayout: ConstraintLayout
    val inputIcon: ImageView
    val inputSeparator: View
    val phoneToggleCallback: ClickCallback
    val linkClickCallback: ClickCallback
    val phoneInputClickCallback: ClickCallback
    val textInputClickCallback: ClickCallback
    val sendClickCallback: ClickCallback
    val emailToggleCallback: ClickCallback

    /**
     * The footer slot may be null, so it is only bound when present; clearing tags removes the
     * binding markers that mapBindings relied on.
     */
    init {
        val footer = bindings[12]
        if (footer != null) {
            FooterBinding.bind(footer as View)
        }
        btnEmail.tag = null
        linkText.tag = null
        btnPhone.tag = null
        sendButton.tag = null
        countryPicker.tag = null
        phoneInput.tag = null
        textInput.tag = null
        (bindings[0] as ConstraintLayout).tag = null
        spinnerBinding = bindings[13] as ToggleBinding
        // Registering the included binding lets hasPendingBindings, invalidateAll and
        // executeBindings cascade into it.
        setContainedBinding(spinnerBinding)
        contentLayout = bindings[1] as ConstraintLayout
        contentLayout.tag = null
        inputIcon = bindings[4] as ImageView
        inputIcon.tag = null
        inputSeparator = bindings[6] as View
        inputSeparator.tag = null
        errorText.tag = null
        setRootTag(root)
        // Each callback's number is the case that onClick dispatches on: 1 phone toggle, 2 email
        // toggle, 3 phone field, 4 text field, 5 help link, 6 send.
        phoneToggleCallback = ClickCallback(this, 1)
        linkClickCallback = ClickCallback(this, 5)
        phoneInputClickCallback = ClickCallback(this, 3)
        textInputClickCallback = ClickCallback(this, 4)
        sendClickCallback = ClickCallback(this, 6)
        emailToggleCallback = ClickCallback(this, 2)
        // Schedules the first full pass, which installs the listeners gated on bit 0x8000.
        invalidateAll()
    }

    /**
     * Every case reads the current view model and does nothing when it is null, so clicks before
     * setVariable are ignored.
     */
    public override fun onClick(soruce: Int): Unit {
        when(soruce) {
        5 -> {
                val viewModel = viewModel
                run {
                    if (viewModel != null) {
                        // The help action goes to the object held in boundObject rather than to
                        // the view model, and a null listener leaves the tap without effect.
                        val obj = viewModel.boundObject
                        val innerObj = (obj as RegistrationViewModel.RegistrationListener?)
                        if (innerObj != null) {
                            innerObj.onShowHelpDesk()
                        }
                    }
                }
            }
        6 -> {
                val viewModel = viewModel
                if (viewModel != null) {
                    viewModel.onSendSelected()
                }
            }
        1 -> {
                val viewModel = viewModel
                if (viewModel != null) {
                    viewModel.selectToggle(R.id.btn_phone)
                }
            }
        2 -> {
                val viewModel = viewModel
                if (viewModel != null) {
                    viewModel.selectToggle(R.id.btn_email)
                }
            }
        // Cases 3 and 4 do the same thing: they select the shared input id and hide the error.
        // executeBindings then applies selectedId to both fields through bit 0x200, and error
        // visibility through bit 0x100.
        3 -> {
                val viewModel = viewModel
                run {
                    if (viewModel != null) {
                        viewModel.selectedId = R.id.text_input_email_phone
                        viewModel.isErrorMessageVisible = false
                    }
                }
            }
        4 -> {
                val viewModel = viewModel
                run {
                    if (viewModel != null) {
                        viewModel.selectedId = R.id.text_input_email_phone
                        viewModel.isErrorMessageVisible = false
                    }
                }
            }
        }
    }
    /**
     * The flags are read under the lock, but the included spinner binding is asked outside it;
     * either being dirty means a rebind is pending.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true
            }
        }
        if (spinnerBinding.hasPendingBindings()) {
            return true
        }
        return false
    }
    override fun invalidateAll(): Unit {
        synchronized(this) {
            // This is a plain assignment, not an OR. No bits are lost, because every property mask
            // also contains 0x8000.
            dirtyFlags = 0x8000L
        }
        spinnerBinding.invalidateAll()
        requestRebind()
    }
    /**
     * Local field 0 is the countryCode observable; only fieldId 0 (any change) marks bit 1. Local
     * field 1 is the view model, whose property ids are mapped by markDirtyForId. The return value
     * reports whether anything became dirty.
     */
    override fun onFieldChange(
        localFieldId: Int,
        `object`: Any?,
        fieldId: Int
    ): Boolean {
        var localVar2 = false
        when (localFieldId) {
        0 -> {
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 1L
                    }
                    localVar2 = true
                }
            }
        1 -> {
                localVar2 = markDirtyForId(fieldId)
            }
        }
        return localVar2
    }
    /**
     * Only variable 37 (the view model) is accepted; any other id returns false.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        var localVar3 = false
        when (variableId) {
        37 -> {
                val viewModel = value as RegistrationViewModel?
                updateRegistration(1, viewModel)
                this.viewModel = viewModel
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 2L
                }
                notifyPropertyChanged(37)
                requestRebind()
                localVar3 = true
            }
        }
        return localVar3
    }

    // Marks the dirty bit that belongs to a changed view model property
    fun markDirtyForId(fieldId: Int): Boolean {
        // fieldId 0 means every property changed, so it maps to 2L, the bit all masks share.
        // Example: fieldId 30 sets 0x10. Only mask 0x8012 contains 0x10, so the next pass re-reads
        // selectedToggleId and re-selects only the two toggle buttons. Unknown ids return false
        // without locking.
        val flag = when (fieldId) {
            0 -> 2L
            32 -> 4L
            5 -> 8L
            30 -> 0x10L
            25 -> 0x20L
            27 -> 0x40L
            19 -> 0x80L
            16 -> 0x100L
            29 -> 0x200L
            20 -> 0x400L
            31 -> 0x800L
            28 -> 0x1000L
            18 -> 0x2000L
            38 -> 0x4000L
            else -> return false
        }
        synchronized(this) {
            dirtyFlags = dirtyFlags or flag
        }
        return true
    }

    /**
     * The flags are copied and cleared in one locked step, so changes that arrive during this pass
     * set fresh bits for the next pass instead of being lost.
     */
    override fun executeBindings() {
        var dirtyFlags_0 = 0L
        synchronized(this) {
            dirtyFlags_0 = dirtyFlags
            dirtyFlags = 0L
        }
        // When the view model is null, the defaults below (false, 0, null) are what get pushed to
        // the views, such as null text and a hidden error.
        val viewModel = viewModel
        var countryCode: ObservableField<String>? = null
        var viewModelShowKeyboard = false
        var viewModelBackgroundId = 0
        var viewModelInputText: String? = null
        var viewModelSendSelectedAction: (() -> Unit)? = null
        var viewModelIsErrorMessageVisible = false
        var errorTextVisibility = 0
        var viewModelInputErrorTextResource = 0
        var viewModelIsPhoneSelected = false
        var notPhoneSelected = false
        var viewModelInputType: VerificationType? = null
        var viewModelSelectedDrawableId = 0
        var viewModelSelectedToggleId = 0
        var viewModelSelectedId = 0
        var viewModelIsWaitingForResult = false
        var viewModelPaddingId = 0
        var viewModelSelectedHintTextId = 0
        if ((dirtyFlags_0 and 0xffffL) != 0L) {
            if ((dirtyFlags_0 and 0x8802L) != 0L && viewModel != null) {
                viewModelShowKeyboard = viewModel.showKeyboard
            }
            if ((dirtyFlags_0 and 0x800aL) != 0L && viewModel != null) {
                viewModelBackgroundId = viewModel.bottomInset
            }
            if ((dirtyFlags_0 and 0x8082L) != 0L && viewModel != null) {
                viewModelInputText = viewModel.inputText
            }
            if ((dirtyFlags_0 and 0x8002L) != 0L && viewModel != null) {
                viewModelSendSelectedAction = viewModel.onSendAction
            }
            if ((dirtyFlags_0 and 0x8102L) != 0L) {
                if (viewModel != null) {
                    viewModelIsErrorMessageVisible = viewModel.isErrorMessageVisible
                }
                if ((dirtyFlags_0 and 0x8102L) != 0L) {
                    // Bits 0x10000 and 0x20000 exist only in this local copy and record which
                    // branch the error state took.
                    dirtyFlags_0 = dirtyFlags_0 or if (viewModelIsErrorMessageVisible) 0x20000L else 0x10000L
                }
                // INVISIBLE rather than GONE keeps the error line's space in the layout.
                errorTextVisibility = if (!viewModelIsErrorMessageVisible) View.INVISIBLE else View.VISIBLE
            }
            if ((dirtyFlags_0 and 0xa002L) != 0L && viewModel != null) {
                viewModelInputErrorTextResource = viewModel.inputErrorTextResource
            }
            if ((dirtyFlags_0 and 0x8022L) != 0L) {
                if (viewModel != null) {
                    viewModelIsPhoneSelected = viewModel.isPhoneSelected
                }
                // Example: isPhoneSelected true shows the picker and phone field, and hides the
                // text field, its icon and the separator.
                notPhoneSelected = !viewModelIsPhoneSelected
            }
            if ((dirtyFlags_0 and 0x8402L) != 0L && viewModel != null) {
                viewModelInputType = viewModel.inputType
            }
            if ((dirtyFlags_0 and 0x8003L) != 0L) {
                // This runs on bit 1 (the observable changed) or bit 2 (the view model changed).
                // Re-registering as local field 0 moves the listener to whichever ObservableField
                // the current view model holds, or clears it when that field is null.
                countryCode = viewModel?.countryCode
                updateRegistration(0, countryCode)
                if (countryCode != null) {
                    countryCode.get()
                }
            }
            if ((dirtyFlags_0 and 0x8042L) != 0L && viewModel != null) {
                viewModelSelectedDrawableId = viewModel.selectedDrawableId
            }
            if ((dirtyFlags_0 and 0x8012L) != 0L && viewModel != null) {
                viewModelSelectedToggleId = viewModel.selectedToggleId
            }
            if ((dirtyFlags_0 and 0x8202L) != 0L && viewModel != null) {
                viewModelSelectedId = viewModel.selectedId
            }
            if ((dirtyFlags_0 and 0xc002L) != 0L && viewModel != null) {
                viewModelIsWaitingForResult = viewModel.isWaitingForResult
            }
            if ((dirtyFlags_0 and 0x8006L) != 0L && viewModel != null) {
                viewModelPaddingId = viewModel.topInset
            }
            if ((dirtyFlags_0 and 0x9002L) != 0L && viewModel != null) {
                viewModelSelectedHintTextId = viewModel.selectedHintTextId
            }
        }
        // Click listeners and text watchers are installed only on a full invalidation, not on each
        // property change.
        if ((dirtyFlags_0 and 0x8000L) != 0L) {
            btnEmail.setOnClickListener(emailToggleCallback)
            linkText.setOnClickListener(linkClickCallback)
            btnPhone.setOnClickListener(phoneToggleCallback)
            sendButton.setOnClickListener(sendClickCallback)
            phoneInput.setOnClickListener(phoneInputClickCallback)
            TextViewBindingAdapter.setTextWatcher(phoneInput, null, null, null, phoneInputTextAttrChanged)
            textInput.setOnClickListener(textInputClickCallback)
            TextViewBindingAdapter.setTextWatcher(textInput, null, null, null, textInputTextAttrChanged)
        }
        if ((dirtyFlags_0 and 0x8012L) != 0L) {
            ViewUtils.setSelectedById(btnEmail, viewModelSelectedToggleId)
            ViewUtils.setSelectedById(btnPhone, viewModelSelectedToggleId)
        }
        if ((dirtyFlags_0 and 0x8003L) != 0L) {
            // When countryCode is null, the picker is left untouched.
            countryCode?.let { RegistrationBindings.bindCountryCodePicker(it, countryPicker) }
        }
        if ((dirtyFlags_0 and 0x8022L) != 0L) {
            RegistrationBindings.setVisibleOrGone(countryPicker, viewModelIsPhoneSelected)
            RegistrationBindings.setVisibleOrGone(phoneInput, viewModelIsPhoneSelected)
            RegistrationBindings.setVisibleOrGone(textInput, notPhoneSelected)
            RegistrationBindings.setVisibleOrGone(inputIcon, notPhoneSelected)
            RegistrationBindings.setVisibleOrGone(inputSeparator, notPhoneSelected)
        }
        if ((dirtyFlags_0 and 0x8082L) != 0L) {
            TextViewBindingAdapter.setText(phoneInput, viewModelInputText)
            TextViewBindingAdapter.setText(textInput, viewModelInputText)
        }
        if ((dirtyFlags_0 and 0x8102L) != 0L) {
            ViewUtils.setActivatedState(phoneInput, viewModelIsErrorMessageVisible)
            ViewUtils.setActivatedState(textInput, viewModelIsErrorMessageVisible)
            errorText.visibility = errorTextVisibility
        }
        if ((dirtyFlags_0 and 0x8002L) != 0L) {
            RegistrationBindings.bindEditorAction(phoneInput, viewModelSendSelectedAction)
            RegistrationBindings.bindEditorAction(textInput, viewModelSendSelectedAction)
        }
        if ((dirtyFlags_0 and 0x8202L) != 0L) {
            ViewUtils.setSelectedById(phoneInput, viewModelSelectedId)
            ViewUtils.setSelectedById(textInput, viewModelSelectedId)
        }
        if ((dirtyFlags_0 and 0x8402L) != 0L) {
            RegistrationBindings.setInputTypeForVerification(phoneInput, viewModelInputType)
            RegistrationBindings.setInputTypeForVerification(textInput, viewModelInputType)
        }
        if ((dirtyFlags_0 and 0x8802L) != 0L) {
            ViewUtils.setFocusAndKeyboard(phoneInput, viewModelShowKeyboard)
            ViewUtils.setFocusAndKeyboard(textInput, viewModelShowKeyboard)
        }
        if ((dirtyFlags_0 and 0x9002L) != 0L) {
            // The hint is set only on the general text field, never on the phone field.
            textInput.setHint(viewModelSelectedHintTextId)
        }
        if ((dirtyFlags_0 and 0xc002L) != 0L) {
            spinnerBinding.setVisible(viewModelIsWaitingForResult)
        }
        if ((dirtyFlags_0 and 0x8006L) != 0L) {
            // The inset values are handed to the padding adapters as floats; bit 4 (fieldId 32)
            // drives the top and bit 8 (fieldId 5) drives the bottom.
            ViewBindingAdapter.setPaddingTop(contentLayout, viewModelPaddingId.toFloat())
        }
        if ((dirtyFlags_0 and 0x800aL) != 0L) {
            ViewBindingAdapter.setPaddingBottom(contentLayout, viewModelBackgroundId.toFloat())
        }
        if ((dirtyFlags_0 and 0x8042L) != 0L) {
            inputIcon.setImageResource(viewModelSelectedDrawableId)
        }
        if ((dirtyFlags_0 and 0xa002L) != 0L) {
            errorText.setText(viewModelInputErrorTextResource)
        }
        // Flushes the spinner's own pending bindings, including the visibility just set, after
        // this binding's views are updated.
        executeBindingsOn(spinnerBinding)
    }
    companion object {
        /**
         * 17 matches the slot count passed to mapBindings.
         */
        private val sIncludes: ViewDataBinding.IncludedLayouts = ViewDataBinding.IncludedLayouts(17)
        private val sViewsWithIds: SparseIntArray = SparseIntArray()
        init {
            // Slot 13 holds the spinner layout included in the root (slot 0), whose binding is
            // read in init as ToggleBinding.
            sIncludes.setIncludes(
                0,
                arrayOf("telverel_spinner"),
                intArrayOf(13),
                intArrayOf(R.layout.telverel_spinner)
            )
            // These views are located by id into slots 16, 15, 14 and 12; of them, only slot 12
            // (the footer) is read in init.
            sViewsWithIds.put(R.id.text_input_email_phone, 16)
            sViewsWithIds.put(R.id.text_instruction, 15)
            sViewsWithIds.put(R.id.text_header, 14)
            sViewsWithIds.put(R.id.telverel_footer, 12)
        }
    }
}
