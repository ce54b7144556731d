/*
 * Binds a registration screen's views to a RegistrationViewModel held in the inherited viewModel
 * property, pushing view-model values into the views and sending edits and clicks back to the view
 * model. Observer callbacks (setVariable, onFieldChange, handleFieldChange) only set bits in
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits under the
 * lock, reads only the view-model properties whose bits are set, and applies them to the views.
 * Bit 0x8000, set by invalidateAll, forces every property to be re-read and also attaches the
 * click callbacks and text watchers. Clicks come back through onClick with the id each
 * ClickCallback was built with, and text edits come back through the two InverseBindingListener
 * fields.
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
 * The bindings array is indexed by slot number as filled by mapBindings. Slots 2, 3, 5, 7, 8, 9,
 * 10 and 11 go to the superclass's view properties, and init reads the other slots. These casts
 * are to non-null types, so each of these slots must hold a view of the cast type.
 */
class RegistrationScreenLargeBinding private constructor(
    component: DataBindingComponent?,
    view: View,
    bindings: Array<Any?>,
) : PhoneRegistrationBinding(
    component,
    view,
    bindings[3] as TextView,
    bindings[9] as TextView,
    bindings[2] as TextView,
    bindings[11] as TextView,
    bindings[5] as CountryCodePicker,
    bindings[7] as AppCompatEditText,
    bindings[8] as AppCompatEditText,
    bindings[10] as TextView,
), ClickCallback.Callback {

    /**
     * mapBindings walks the view tree into an array of 18 slots. It uses sIncludes to inflate the
     * included spinner layout and sViewsWithIds to place id-only views at their slot numbers.
     */
    constructor(component: DataBindingComponent?, view: View) : this(
        component,
        view,
        ViewDataBinding.mapBindings(component, view, 18, sIncludes, sViewsWithIds),
    )

    // To track new changes or invalidations
    var mDirtyFlags: Long = -1L

    /**
     * Slot 4. It is shown together with textInput only when phone is not selected, and its image
     * comes from selectedDrawableId.
     */
    val mIconView: ImageView
    /**
     * Slot 6. Its visibility follows the same rule as mIconView.
     */
    val mDividerView: View

    /**
     * Binding of the included spinner layout in slot 13. Only its visibility is driven from here,
     * through isWaitingForResult. The explicit calls in invalidateAll, hasPendingBindings and
     * executeBindings forward to it.
     */
    @JvmField
    val mIncludedLayout: ToggleBinding

    // Listeners for both input methods
    val firstInputWatcher: InverseBindingListener = object : InverseBindingListener {
        // Attached to phoneInput during the first full pass of executeBindings. It copies the
        // current text into viewModel.inputText and does nothing while viewModel is null.
        override fun onChange() {
            val input = TextViewBindingAdapter.getTextString(phoneInput)
            viewModel?.inputText = input
        }
    }

    /**
     * Both inputs write the same inputText property, and executeBindings pushes inputText back
     * into both fields. Text typed in one field therefore reaches the other on a later pass.
     */
    val secondInputWatcher: InverseBindingListener = object : InverseBindingListener {
        override fun onChange() {
            val input = TextViewBindingAdapter.getTextString(textInput)
            viewModel?.inputText = input
        }
    }

    /**
     * Each ClickCallback carries the source id given in init, and onClick switches on that id.
     * Each field is named after the view it is attached to in executeBindings.
     */
    val mTextInputCallback: ClickCallback
    val mPhoneInputCallback: ClickCallback
    val mHelpDeskCallback: ClickCallback
    val mSubmitCallback: ClickCallback
    val mPhoneButtonCallback: ClickCallback
    val mEmailButtonCallback: ClickCallback
    /**
     * Slot 1. Its top padding comes from topInset and its bottom padding from bottomInset.
     */
    val mRootLayout: ConstraintLayout

    /**
     * Runs after the superclass has set its view properties from the same array. The tag each
     * bound view carried from the layout is cleared here.
     */
    init {
        // The footer in slot 12 is optional. When present it is bound, but the returned binding is
        // not kept.
        val footer = bindings[12]
        if (footer != null) {
            FooterBinding.bind(footer as View)
        }

        // Bind fields
        btnEmail.setTag(null)
        linkText.setTag(null)
        btnPhone.setTag(null)
        sendButton.setTag(null)
        countryPicker.setTag(null)
        phoneInput.setTag(null)
        textInput.setTag(null)
        (bindings[0] as ConstraintLayout).setTag(null)
        mIncludedLayout = bindings[13] as ToggleBinding
        setContainedBinding(mIncludedLayout)
        mRootLayout = bindings[1] as ConstraintLayout
        mRootLayout.setTag(null)
        mIconView = bindings[4] as ImageView
        mIconView.setTag(null)
        mDividerView = bindings[6] as View
        mDividerView.setTag(null)
        errorText.setTag(null)
        // Stores this binding on the root view so it can be looked up from that view later.
        view.setTag(R.id.dataBinding, this)

        // Bind callbacks
        mSubmitCallback = ClickCallback(this, 6)
        // The second argument is the source id that onClick receives: 1 btnPhone, 2 btnEmail, 3
        // phoneInput, 4 textInput, 5 linkText, 6 sendButton. These match the listeners attached in
        // executeBindings.
        mTextInputCallback = ClickCallback(this, 4)
        mEmailButtonCallback = ClickCallback(this, 2)
        mHelpDeskCallback = ClickCallback(this, 5)
        mPhoneInputCallback = ClickCallback(this, 3)
        mPhoneButtonCallback = ClickCallback(this, 1)

        // Sets the full-rebind bit so the first pass reads every property and attaches the
        // listeners. The callbacks and views assigned above must already exist, because that pass
        // hands them to the views.
        invalidateAll()
    }

    /**
     * Replaces the flags with 0x8000 instead of OR-ing into them. Every mask tested in
     * executeBindings includes 0x8000, so the next pass recomputes everything, and the spinner is
     * invalidated as well.
     */
    public override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x8000L
        }
        mIncludedLayout.invalidateAll()
        requestRebind()
    }

    /**
     * Returns true when any bit is still set here or when the spinner has pending work of its own.
     * The lock is released before the child is asked.
     */
    public override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        if (mIncludedLayout.hasPendingBindings()) {
            return true
        }
        return false
    }

    /**
     * Only variable id 37 is handled, as a RegistrationViewModel or null; any other id returns
     * false. The view model is observed in local slot 1, so its property notifications reach
     * handleFieldChange. Bit 0x2 is part of every per-property mask, so the next pass re-reads all
     * of the view model's properties.
     */
    public override fun setVariable(variableId: Int, variable: Any?): Boolean {
        return when (variableId) {
            37 -> {
                val viewModel = variable as RegistrationViewModel?
                updateRegistration(1, viewModel)
                this.viewModel = viewModel
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x2L
                }
                notifyPropertyChanged(37)
                requestRebind()
                true
            }
            else -> false
        }
    }

    /**
     * Slot 0 is the countryCode field and slot 1 is the view model. Only a whole-object change
     * (fieldId 0) of slot 0 marks bit 0x1. Together with 0x2 that bit makes up mask 0x8003, so the
     * country code is re-read and the picker is rebound.
     */
    public override fun onFieldChange(localFieldId: Int, observable: Any?, fieldId: Int): Boolean {
        return when (localFieldId) {
            0 -> {
                if (fieldId == 0) {
                    synchronized(this) {
                        mDirtyFlags = mDirtyFlags or 0x1L
                    }
                    true
                } else {
                    false
                }
            }
            1 -> handleFieldChange(fieldId)
            else -> false
        }
    }

    /**
     * Maps a property id reported by the view model to its own dirty bit, and id 0 sets 0x2, which
     * re-reads everything. Example: id 32 sets 0x4, and of the property masks only 0x8006 contains
     * 0x4, so the next pass resets just the root's top padding from topInset. Unknown ids set
     * nothing and return false.
     */
    fun handleFieldChange(variable: Int): Boolean {
        if (variable == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x2L
            }
            return true
        }
        if (variable == 32) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x4L
            }
            return true
        }
        if (variable == 5) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x8L
            }
            return true
        }
        if (variable == 30) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x10L
            }
            return true
        }
        if (variable == 25) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x20L
            }
            return true
        }
        if (variable == 27) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x40L
            }
            return true
        }
        if (variable == 19) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x80L
            }
            return true
        }
        if (variable == 16) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x100L
            }
            return true
        }
        if (variable == 29) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x200L
            }
            return true
        }
        if (variable == 20) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x400L
            }
            return true
        }
        if (variable == 31) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x800L
            }
            return true
        }
        if (variable == 28) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x1000L
            }
            return true
        }
        if (variable == 18) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x2000L
            }
            return true
        }
        if (variable == 38) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x4000L
            }
            return true
        }
        return false
    }

    /**
     * Works in two phases. First it reads into locals only the properties whose mask matches a
     * dirty bit, then it applies each group of locals under the same mask, so each read and its
     * write always agree. Each mask is 0x8000 | 0x2 | one property's bit; for example, 0x8802
     * covers property id 31 and drives showKeyboard. With a null viewModel, the defaults (false,
     * null, 0) stay in the locals and are still applied.
     */
    public override fun executeBindings() {
        var showKeyboard = false
        var sendSelectedAction: (() -> Unit)? = null
        var countryCode: ObservableField<String>? = null
        var countryCode1: Any? = null
        var isPhoneSelected = false
        var isErrorMessageVisEnabled = false
        var isNotPhoneSelected = false
        var inputText: String? = null
        var inputType: VerificationType? = null
        var selectedDrawableId = 0
        var selectedToggleId = 0
        var selectedHintText = 0
        var selectedId = 0
        var resColor = 0
        var errorVisibility = 0
        var errorTextRes = 0
        var dirtyFlags: Long
        var paddingRes = 0
        var isWaitingForResult = false

        // Snapshot of current dirty flags
        synchronized(this) {
            // Taking and clearing the flags under the lock keeps any bits set by observers during
            // this pass for the next pass.
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0L
        }
        val mViewModel = viewModel

        // 0xFFFF covers every bit the observers and invalidateAll can set, so the reads are
        // skipped only when no bit is set.
        if (dirtyFlags and 0xFFFFL != 0L) {
            if (dirtyFlags and 0x8802L != 0L) {
                showKeyboard = (mViewModel?.showKeyboard == true)
            }
            if (dirtyFlags and 0x800aL != 0L) {
                // resColor holds bottomInset (property id 5, bit 0x8) and is applied as the root's
                // bottom padding.
                resColor = mViewModel?.bottomInset ?: 0
            }
            if (dirtyFlags and 0x8082L != 0L) {
                inputText = mViewModel?.inputText
            }
            if (dirtyFlags and 0x8002L != 0L) {
                sendSelectedAction = mViewModel?.onSendAction
            }
            if (dirtyFlags and 0x8102L != 0L) {
                isErrorMessageVisEnabled = mViewModel?.isErrorMessageVisible == true
                if (dirtyFlags and 0x8102L != 0L) {
                    dirtyFlags = dirtyFlags or if (isErrorMessageVisEnabled) 0x20000L else 0x10000L
                }
                // INVISIBLE rather than GONE keeps the space for the error text in the layout.
                errorVisibility = if (isErrorMessageVisEnabled) View.VISIBLE else View.INVISIBLE
            }
            if (dirtyFlags and 0xa002L != 0L) {
                errorTextRes = mViewModel?.inputErrorTextResource ?: 0
            }
            if (dirtyFlags and 0x8022L != 0L) {
                // isPhoneSelected is false while viewModel is null, so the text-input group shows
                // by default.
                isPhoneSelected = mViewModel?.isPhoneSelected == true
                isNotPhoneSelected = !isPhoneSelected
            }
            if (dirtyFlags and 0x8402L != 0L) {
                inputType = mViewModel?.inputType
            }
            if (dirtyFlags and 0x8003L != 0L) {
                countryCode = mViewModel?.countryCode
                // Slot 0 is re-registered on every pass, so a new countryCode field replaces the
                // old one as the observed object. Its changes then come back through onFieldChange()
                // with localFieldId 0.
                updateRegistration(0, countryCode)
                if (countryCode != null) {
                    countryCode1 = countryCode.get()
                }
            }
            if (dirtyFlags and 0x8042L != 0L) {
                selectedDrawableId = mViewModel?.selectedDrawableId ?: 0
            }
            if (dirtyFlags and 0x8012L != 0L) {
                selectedToggleId = mViewModel?.selectedToggleId ?: 0
            }
            if (dirtyFlags and 0x8202L != 0L) {
                selectedId = mViewModel?.selectedId ?: 0
            }
            if (dirtyFlags and 0xc002L != 0L) {
                // Driven by property id 38 (bit 0x4000), this controls only the spinner's
                // visibility.
                isWaitingForResult = mViewModel?.isWaitingForResult == true
            }
            if (dirtyFlags and 0x8006L != 0L) {
                paddingRes = mViewModel?.topInset ?: 0
            }
            if (dirtyFlags and 0x9002L != 0L) {
                selectedHintText = mViewModel?.selectedHintTextId ?: 0
            }
        }

        // Binds with core components...
        if (dirtyFlags and 0x8000L != 0L) {
            // Attaches callbacks
            this.btnEmail.setOnClickListener(mEmailButtonCallback)
            // These are attached only on a full rebind, because the listener objects never change.
            this.linkText.setOnClickListener(this.mHelpDeskCallback)
            this.btnPhone.setOnClickListener(this.mPhoneButtonCallback)
            this.sendButton.setOnClickListener(this.mSubmitCallback)
            this.phoneInput.setOnClickListener(this.mPhoneInputCallback)
            TextViewBindingAdapter.setTextWatcher(this.phoneInput, null, null, null, this.firstInputWatcher)
            this.textInput.setOnClickListener(this.mTextInputCallback)
            TextViewBindingAdapter.setTextWatcher(
                this.textInput, null, null, null,
                this.secondInputWatcher
            );
        }

        // Binds to data input
        if (dirtyFlags and 0x8012L != 0L) {
            // Both toggle buttons receive the same selectedToggleId, and ViewUtils.setSelectedById
            // handles each view.
            selectedToggleId.let {
                ViewUtils.setSelectedById(btnEmail, it)
                ViewUtils.setSelectedById(btnPhone, it)
            }
        }

        if (dirtyFlags and 0x8003L != 0L) {
            // Skipped while the view model or its countryCode is null, which leaves the picker
            // unchanged.
            countryCode?.let { RegistrationBindings.bindCountryCodePicker(it, countryPicker) }
        }

        // Exactly one input group is visible at a time. The picker and phoneInput show when phone
        // is selected; textInput, the icon and the divider show otherwise.
        if (dirtyFlags and 0x8022L != 0L) {
            RegistrationBindings.setVisibleOrGone(countryPicker, isPhoneSelected)
            RegistrationBindings.setVisibleOrGone(phoneInput, isPhoneSelected)

            RegistrationBindings.setVisibleOrGone(textInput, isNotPhoneSelected)
            RegistrationBindings.setVisibleOrGone(mIconView, isNotPhoneSelected)
            RegistrationBindings.setVisibleOrGone(mDividerView, isNotPhoneSelected)
        }

        if (dirtyFlags and 0x8082L != 0L) {
            // TextViewBindingAdapter.setText leaves a view alone when its text already matches.
            // Pushing inputText back into the field being edited therefore does not rewrite it.
            TextViewBindingAdapter.setText(phoneInput, inputText)
            TextViewBindingAdapter.setText(textInput, inputText)
        }

        if (dirtyFlags and 0x8102L != 0L) {
            // The activated state follows the error flag on both inputs, in step with errorText
            // becoming visible.
            ViewUtils.setActivatedState(phoneInput, isErrorMessageVisEnabled)
            ViewUtils.setActivatedState(textInput, isErrorMessageVisEnabled)
            this.errorText.visibility = errorVisibility
        }

        if (dirtyFlags and 0x8002L != 0L) {
            RegistrationBindings.bindEditorAction(phoneInput, sendSelectedAction)
            RegistrationBindings.bindEditorAction(textInput, sendSelectedAction)
        }

        if (dirtyFlags and 0x8202L != 0L) {
            selectedId.let {
                // Cases 3 and 4 of onClick set selectedId to R.id.text_input_email_phone. That
                // value reaches both inputs here once the view model reports property id 29 (bit
                // 0x200).
                ViewUtils.setSelectedById(phoneInput, it)
                ViewUtils.setSelectedById(textInput, it)
            }
        }

        if (dirtyFlags and 0x8402L != 0L) {
            RegistrationBindings.setInputTypeForVerification(phoneInput, inputType)
            RegistrationBindings.setInputTypeForVerification(textInput, inputType)
        }

        if (dirtyFlags and 0x8802L != 0L) {
            // Both inputs receive the same flag, including the one currently hidden.
            ViewUtils.setFocusAndKeyboard(phoneInput, showKeyboard)
            ViewUtils.setFocusAndKeyboard(textInput, showKeyboard)
        }

        if (dirtyFlags and 0x9002L != 0L) {
            // Only textInput's hint is driven from the view model, through property id 28 (bit
            // 0x1000).
            textInput.setHint(selectedHintText)
        }

        if (dirtyFlags and 0xc002L != 0L) {
            mIncludedLayout.setVisible(isWaitingForResult)
        }

        if (dirtyFlags and 0x8006L != 0L) {
            // ViewBindingAdapter takes padding as a float pixel value, so the Int inset is
            // converted.
            ViewBindingAdapter.setPaddingTop(mRootLayout, paddingRes.toFloat())
        }

        if (dirtyFlags and 0x800aL != 0L) {
            ViewBindingAdapter.setPaddingBottom(mRootLayout, resColor.toFloat())
        }

        if (dirtyFlags and 0x8042L != 0L) {
            mIconView.setImageResource(selectedDrawableId)
        }

        if (dirtyFlags and 0xa002L != 0L) {
            // The error text resource comes from property id 18 (bit 0x2000).
            this.errorText.setText(errorTextRes)
        }

        // Runs the included spinner's bindings after setVisible, so it reflects the new
        // loading state in this same pass.
        executeBindingsOn(mIncludedLayout)
    }

    /**
     * Called by each ClickCallback with its source id. Every case does nothing while viewModel is
     * null.
     */
    override fun onClick(sourceId: Int) {
        when (sourceId) {
            // Each toggle button passes its own view id to selectToggle.
            1 -> 
                viewModel?.selectToggle(R.id.btn_phone);
            2 -> 
                viewModel?.selectToggle(R.id.btn_email);
            // Cases 3 and 4 (tapping phoneInput or textInput) have the same effect: they select
            // the input and hide the error.
            3 -> {
                val viewModel = viewModel
                if (viewModel != null) {
                    viewModel.selectedId = R.id.text_input_email_phone
                    viewModel.isErrorMessageVisible = false
                }
            }
            4 -> {
                val viewModel = viewModel
                if (viewModel != null) {
                    viewModel.selectedId = R.id.text_input_email_phone
                    viewModel.isErrorMessageVisible = false
                }
            }
            5 -> {
                val viewModel = viewModel
                if (viewModel != null) {
                    // The listener is the view model's boundObject, and a null listener skips the
                    // help-desk call.
                    val mBound = viewModel.`boundObject` as RegistrationViewModel.RegistrationListener?
                    mBound?.onShowHelpDesk()
                }
            }
            6 -> {
                // The send button calls onSendSelected directly, whereas the keyboard action uses
                // the onSendAction property bound in executeBindings.
                viewModel?.onSendSelected()
            }
        }
    }

    /**
     * These static layout tables are shared by every instance and read by mapBindings in the
     * secondary constructor.
     */
    companion object {
        private val sIncludes: ViewDataBinding.IncludedLayouts
        /**
         * Maps view ids to slots 12 and 14 to 17 so mapBindings puts those views in the array. Of
         * these, only slot 12, the footer, is read in init.
         */
        private val sViewsWithIds: SparseIntArray = SparseIntArray()

        // Init Companion
        init {
            // Slot 13 is filled by inflating the telverel_spinner layout included in the root
            // (slot 0), which becomes mIncludedLayout.
            sIncludes = ViewDataBinding.IncludedLayouts(18)
            sIncludes.setIncludes(
                0,
                arrayOf("telverel_spinner"),
                intArrayOf(13),
                intArrayOf(R.layout.telverel_spinner)
            )

            // Initialize SparseIntArray
            sViewsWithIds.put(R.id.telverel_footer, 12)
            sViewsWithIds.put(R.id.text_header, 14)
            sViewsWithIds.put(R.id.text_instruction, 15)
            sViewsWithIds.put(R.id.optionContainer, 16)
            sViewsWithIds.put(R.id.text_input_email_phone, 17)
        }
    }
}
