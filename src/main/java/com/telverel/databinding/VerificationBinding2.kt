/*
 * Binds a four-digit verification screen to a VerificationViewModel and turns its clicks and text
 * edits back into view-model calls. setVariable registers the model as observable slot 0. Each
 * property change it reports reaches onFieldChange, which maps the field id to one bit of
 * mDirtyFlags. executeBindings later reads and clears those bits under the lock, re-reads only the
 * properties whose bits are set and writes them to the views. Bit 0x8000 marks a full rebind,
 * first scheduled by invalidateAll at the end of init, and only then are the click listeners and
 * the code-input text watcher attached. The included spinner binding is rebound at the end of each
 * pass.
 */
package com.telverel.databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.databinding.DataBindingComponent
import androidx.databinding.InverseBindingListener
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.databinding.adapters.ViewBindingAdapter

import com.telverel.app.R
import com.telverel.core.ui.NoOpCallback
import com.telverel.core.utils.ViewUtils
import com.telverel.generated.callback.ClickCallback
import com.telverel.verification.VerificationSubmitAction
import com.telverel.verification.VerificationViewModel

import layout.FooterBinding

/**
 * Receives the 19-slot array from mapBindings and passes slots 2 to 12 and 16 to the base class as
 * its views. Slot 0 is the outer root, slot 1 the padded inner layout, slot 13 the footer and slot
 * 14 the spinner include, all handled in init.
 */
class VerificationBinding2 private constructor(
    bindingComponent: DataBindingComponent?, root: View, bindings: Array<Any?>
) : VerificationBinding(
    bindingComponent,
    root,
    bindings[9] as TextView?,
    bindings[10] as TextView?,
    bindings[12] as Group?,
    bindings[2] as Group?,
    bindings[4] as TextView?,
    bindings[5] as TextView?,
    bindings[6] as TextView?,
    bindings[7] as TextView?,
    bindings[8] as TextView?,
    bindings[3] as TextView?,
    bindings[11] as EditText?,
    bindings[16] as View?
) , ClickCallback.Callback {

    /**
     * mapBindings walks the inflated tree into 19 slots, using includes for the spinner and
     * viewsWithIds for views located by resource id.
     */
    constructor(bindingComponent: DataBindingComponent?, root: View) : this(
        bindingComponent,
        root,
        ViewDataBinding.mapBindings(bindingComponent, root, 19, includes, viewsWithIds)
    )

    /**
     * Two-way binding for the code input: every text change is written to enteredCode, and with no
     * view model the text is dropped. It is registered on the code input only during a full
     * rebind.
     */
    private val mEditTextAttrChanged = object : InverseBindingListener {
        // getTextString reads the view's current text. If the model then reports field id 15, bit
        // 0x4000 makes the next pass write that same text back to codeTextView.
        override fun onChange() {
            val value = TextViewBindingAdapter.getTextString(codeTextView)
            val viewModel = viewModel
            if (viewModel != null) {
                viewModel.enteredCode = value
            }
        }
    }
    /**
     * Bit 0x1 is the view model itself, bits 0x2 to 0x4000 are one per model field as mapped in
     * onFieldChange, and 0x8000 is a full rebind. Starting at -1 sets every bit until
     * invalidateAll in init replaces the value with 0x8000.
     */
    private var mDirtyFlags: Long = -1L
    /**
     * Spinner binding from slot 14. Its visibility follows isLoading, and it is rebound after this
     * binding's own views.
     */
    private val mIncludeLayout: ToggleBinding
    /**
     * Inner layout from slot 1. The top and bottom insets become its padding, not the outer
     * root's.
     */
    private val mRoot: ConstraintLayout
    /**
     * Click forwarder with identifier 1, attached to titleTextView. mCallback2 carries identifier
     * 2 for txtViewInformation, and both end up in onClick.
     */
    private val mCallback1: ClickCallback
    private val mCallback2: ClickCallback

    override fun executeBindings() {
        val dirtyFlags: Long
        // Taking and clearing the flags in one locked step means that a change reported after this
        // point sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags
            this.mDirtyFlags = 0
        }
        // The locals keep their defaults when the model is null. The digit and code texts are then
        // set to null, the insets to 0, and the resend group is shown while the code group is
        // hidden.
        val viewModel = viewModel
        var codeText: String? = null
        var bottomInset = 0
        var descriptionTextRes = 0
        var isVerified = false
        var resendGroupVisibility = 0
        var codeGroupVisibility = 0
        var timerVisibility = 0
        var informationTextRes = 0
        var selectedDigitId = 0
        var digit1: String? = null
        var digit2: String? = null
        var digit3: String? = null
        var digit4: String? = null
        var topInset = 0
        var isCodeLocked: Boolean = false
        var digitsEnabled: Boolean = false
        var isLoading: Boolean = false
        var codeInputEnabled: Boolean = false

        // 0xffff covers every bit this class sets, so no property is read when nothing is pending.
        if (dirtyFlags and 0xffffL != 0L) {
            // Each mask is the field's own bit plus 0x1 and 0x8000. A property is therefore
            // re-read when it changes, when the model is replaced, or on a full rebind. Here field
            // id 5 maps to 0x4.
            if (dirtyFlags and 0x8005L != 0L && viewModel != null) {
                bottomInset = viewModel.bottomInset
            }

            if (dirtyFlags and 0x8011L != 0L && viewModel != null) {
                descriptionTextRes = viewModel.explanationLabel()
            }

            if (dirtyFlags and 0x8009L != 0L) {
                if (viewModel != null) {
                    isVerified = viewModel.isCodeVerified
                }
                // When isCodeVerified is true, resend is INVISIBLE and the code group VISIBLE.
                // When it is false, resend is VISIBLE and the code group GONE. INVISIBLE keeps the
                // resend group's space in the layout, while GONE frees it.
                resendGroupVisibility = if (isVerified) View.INVISIBLE else View.VISIBLE
                codeGroupVisibility = if (!isVerified) View.GONE else View.VISIBLE
            }

            if (dirtyFlags and 0x8801L != 0L) {
                var isTimerVisible = false
                if (viewModel != null) {
                    isTimerVisible = viewModel.isErrorMessageVisible
                }
                // txtViewTimer follows isErrorMessageVisible. When that is false the view is
                // INVISIBLE and still takes up space.
                timerVisibility = if (!isTimerVisible) View.INVISIBLE else View.VISIBLE
            }

            if (dirtyFlags and 0x9001L != 0L && viewModel != null) {
                informationTextRes = viewModel.switchButtonLabel()
            }

            if (dirtyFlags and 0x8081L != 0L && viewModel != null) {
                selectedDigitId = viewModel.focusedBoxId()
            }

            if (dirtyFlags and 0x8101L != 0L && viewModel != null) {
                digit2 = viewModel.secondDigit()
            }

            if (dirtyFlags and 0x8041L != 0L && viewModel != null) {
                digit1 = viewModel.firstDigit()
            }

            if (dirtyFlags and 0x8401L != 0L && viewModel != null) {
                digit4 = viewModel.fourthDigitAndSubmit()
            }

            if (dirtyFlags and 0x8201L != 0L && viewModel != null) {
                digit3 = viewModel.thirdDigit()
            }

            if (dirtyFlags and 0x8003L != 0L && viewModel != null) {
                topInset = viewModel.topInset
            }

            // One flag drives two opposite states. When isVerificationFailed is true, the digit
            // boxes are disabled and activated. With a null model they are enabled and not
            // activated.
            if (dirtyFlags and 0x8021L != 0L) {
                if (viewModel != null) {
                    isCodeLocked = viewModel.isVerificationFailed
                }
                digitsEnabled = !isCodeLocked
            }

            // Mask 0xa009 holds the isCodeVerified bit 0x8 as well as the
            // isProcessingVerificationCode bit 0x2000, because both feed the focus decision below.
            if (dirtyFlags and 0xa009L != 0L) {
                if (viewModel != null) {
                    isLoading = viewModel.isProcessingVerificationCode
                }
                codeInputEnabled = !isLoading
            }

            if (dirtyFlags and 0xc001L != 0L && viewModel != null) {
                codeText = viewModel.enteredCode
            }
        }

        // The code input takes focus only while it is enabled and the code is not verified yet.
        var focusCodeInput = false
        // isVerified is read again because a pass with only bit 0x2000 skips the 0x8009 branch and
        // would leave it false. Example: with flags 0x2000, loading false and verified true,
        // focusCodeInput is false. While loading, this branch is skipped and focus stays false.
        if (dirtyFlags and 0xa009L != 0L && codeInputEnabled) {
            if (viewModel != null) {
                isVerified = viewModel.isCodeVerified
            }
            focusCodeInput = !isVerified
        }

        // Bit 0x8000 comes only from invalidateAll or the initial -1, so listeners are attached
        // per full rebind, not on each model change.
        if (dirtyFlags and 0x8000L != 0L) {
            this.titleTextView.setOnClickListener(mCallback1)
            this.txtViewInformation.setOnClickListener(mCallback2)
            TextViewBindingAdapter.setTextWatcher(codeTextView, null, null, null, mEditTextAttrChanged)
        }

        if (dirtyFlags and 0x9001L != 0L) {
            txtViewInformation.setText(informationTextRes)
        }

        if (dirtyFlags and 0x8009L != 0L) {
            codeGroup.visibility = codeGroupVisibility
            resendGroup.visibility = resendGroupVisibility
        }

        // Mask 0xa001 lies within 0xa009, so isLoading and codeInputEnabled were computed above
        // whenever this runs. A change of isCodeVerified alone (0x8) does not rewrite them.
        if (dirtyFlags and 0xa001L != 0L) {
            mIncludeLayout.setVisible(isLoading)
            codeTextView.isEnabled = codeInputEnabled
        }

        if (dirtyFlags and 0x8003L != 0L) {
            // The int inset is passed unchanged as the float pixel value that setPaddingTop takes.
            ViewBindingAdapter.setPaddingTop(mRoot, topInset.toFloat())
        }

        if (dirtyFlags and 0x8005L != 0L) {
            ViewBindingAdapter.setPaddingBottom(mRoot, bottomInset.toFloat())
        }

        if (dirtyFlags and 0x8021L != 0L) {
            textDigit1.isEnabled = digitsEnabled
            ViewUtils.setActivatedState(textDigit1, isCodeLocked)
            textDigit2.isEnabled = digitsEnabled
            ViewUtils.setActivatedState(textDigit2, isCodeLocked)
            textDigit3.isEnabled = digitsEnabled
            ViewUtils.setActivatedState(textDigit3, isCodeLocked)
            textDigit4.isEnabled = digitsEnabled
            ViewUtils.setActivatedState(textDigit4, isCodeLocked)
        }

        if (dirtyFlags and 0x8041L != 0L) {
            TextViewBindingAdapter.setText(textDigit1, digit1)
        }

        if (dirtyFlags and 0x8081L != 0L) {
            // The same focused id goes to all four digit boxes. What each box does with it is left
            // to ViewUtils.setSelectedById.
            ViewUtils.setSelectedById(textDigit1, selectedDigitId)
            ViewUtils.setSelectedById(textDigit2, selectedDigitId)
            ViewUtils.setSelectedById(textDigit3, selectedDigitId)
            ViewUtils.setSelectedById(textDigit4, selectedDigitId)
        }

        if (dirtyFlags and 0x8101L != 0L) {
            TextViewBindingAdapter.setText(textDigit2, digit2)
        }

        if (dirtyFlags and 0x8201L != 0L) {
            TextViewBindingAdapter.setText(textDigit3, digit3)
        }

        if (dirtyFlags and 0x8401L != 0L) {
            TextViewBindingAdapter.setText(textDigit4, digit4)
        }

        if (dirtyFlags and 0x8801L != 0L) {
            txtViewTimer.visibility = timerVisibility
        }

        if (dirtyFlags and 0x8011L != 0L) {
            textDescription.setText(descriptionTextRes)
        }

        if (dirtyFlags and 0xc001L != 0L) {
            TextViewBindingAdapter.setText(codeTextView, codeText)
        }

        if (dirtyFlags and 0xa009L != 0L) {
            // Runs after the enabled state and text of codeTextView have been written in this
            // pass.
            ViewUtils.setFocusAndKeyboard(codeTextView, focusCodeInput)
        }

        // Runs the spinner include's pending bindings, including the visibility set above, in the
        // same pass.
        executeBindingsOn(mIncludeLayout)
    }

    /**
     * Bindings are pending when either this binding or the spinner include still has dirty state.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        return mIncludeLayout.hasPendingBindings()
    }

    /**
     * Replaces rather than ORs the flags. 0x8000 alone is enough, because every branch mask in
     * executeBindings contains it.
     */
    override fun invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 0x8000L
        }
        mIncludeLayout.invalidateAll()
        requestRebind()
    }

    /**
     * Only observable slot 0, the view model, is handled. Each known field id maps to one bit. For
     * example, field 11 gives 0x8, which matches masks 0x8009 and 0xa009 on the next pass. Unknown
     * ids and other slots return false and leave the flags unchanged.
     */
    override fun onFieldChange(localFieldId: Int, sender: Any?, fieldId: Int): Boolean {
        return when(localFieldId) {
            0 -> {
                var mask = 0L
                when(fieldId) {
                    0 -> mask = 1L
                    32 -> mask = 2L
                    5 -> mask = 4L
                    11 -> mask = 8L
                    35 -> mask = 16L
                    36 -> mask = 32L
                    7 -> mask = 64L
                    29 -> mask = 128L
                    8 -> mask = 256L
                    9 -> mask = 512L
                    10 -> mask = 1024L
                    16 -> mask = 2048L
                    33 -> mask = 4096L
                    26 -> mask = 8192L
                    15 -> mask = 16384L
                    else -> {
                    }
                }

                if (mask == 0L) {
                    return false
                }
                synchronized(this) {
                    this.mDirtyFlags = this.mDirtyFlags or mask
                }
                true
            }
            else -> false
        }
    }

    /**
     * Only variable id 37 is accepted; any other id returns false and changes nothing.
     */
    override fun setVariable(variableId: Int, viewModel: Any?): Boolean {
        var variableSet = false
        if (37 == variableId) {
            val model = viewModel as VerificationViewModel?
            updateRegistration(0, model)
            // updateRegistration above moves slot 0's observation to the new model before it is
            // stored.
            this.viewModel = model
            synchronized(this) {
                // Bit 0x1 is in every field mask, so a new model re-reads all properties. It does
                // not re-attach the listeners, which need 0x8000.
                this.mDirtyFlags = this.mDirtyFlags or 1L
            }
            notifyPropertyChanged(37)
            requestRebind()
            variableSet = true
        }
        return variableSet
    }

    companion object {
        /**
         * The slot layout is shared by all instances. It holds the spinner include at slot 14
         * under the root at slot 0.
         */
        private  var includes: ViewDataBinding.IncludedLayouts
        private  var viewsWithIds: SparseIntArray
        init {
            includes = ViewDataBinding.IncludedLayouts(19)
            // Slot 14 holds the spinner layout included in the root (slot 0).
            includes.setIncludes(
                0,
                arrayOf("telverel_spinner"),
                intArrayOf(14),
                intArrayOf(R.layout.telverel_spinner))
            // Views located by resource id rather than by binding tag: the footer at slot 13 and
            // slots 15 to 18.
            viewsWithIds = SparseIntArray()
            viewsWithIds.put(R.id.telverel_footer, 13)
            viewsWithIds.put(R.id.text_header, 15)
            viewsWithIds.put(R.id.view, 16)
            viewsWithIds.put(R.id.check_icon, 17)
            viewsWithIds.put(R.id.text_verification_success_label, 18)
        }
    }

    /**
     * Runs after the property initializers, once the base class holds its views. It clears the
     * tags on the bound views, tags the root with this binding under R.id.dataBinding, and
     * schedules the first full rebind.
     */
    init {
        mDirtyFlags = -1
        // Slot 13 can be null, so the footer is bound only when it is present.
        val footer = bindings[13]
        if (footer != null) {
            FooterBinding.bind(footer as View)
        }
        titleTextView.setTag(null as Any?)
        txtViewInformation.setTag(null as Any?)
        codeGroup.setTag(null as Any?)
        resendGroup.setTag(null as Any?)
        (bindings[0] as ConstraintLayout).setTag(null as Any?)
        mIncludeLayout = bindings[14] as ToggleBinding
        setContainedBinding(mIncludeLayout)

        mRoot = bindings[1] as ConstraintLayout
        mRoot.setTag(null as Any?)
        textDigit1.setTag(null as Any?)
        textDigit2.setTag(null as Any?)
        textDigit3.setTag(null as Any?)
        textDigit4.setTag(null as Any?)
        txtViewTimer.setTag(null as Any?)
        textDescription.setTag(null as Any?)
        codeTextView.setTag(null as Any?)
        root.setTag(R.id.dataBinding, this)
        // The callbacks exist before invalidateAll, so the first full rebind has listeners to
        // attach.
        mCallback1 = ClickCallback(this, 1)
        mCallback2 = ClickCallback(this, 2)
        this.invalidateAll()
    }

    /**
     * Identifier 1 (titleTextView) marks the code as processing and starts
     * VerificationSubmitAction with a no-op callback. Identifier 2 (txtViewInformation) switches
     * the verification type and asks the bound object, if any, to navigate to registration. A null
     * model or any other identifier does nothing.
     */
    override fun onClick(viewIdentifier: Int) {
        val viewModel: VerificationViewModel?
        if (1 == viewIdentifier) {
            viewModel = this.viewModel
            if (viewModel != null) {
                // Set before the action starts. If the model reports field id 26, the next pass
                // shows the spinner and disables the code input.
                viewModel.isProcessingVerificationCode = true
                viewModel.doAsync(VerificationSubmitAction(viewModel), NoOpCallback)
            }
        } else if (2 == viewIdentifier) {
            viewModel = this.viewModel
            if (viewModel != null) {
                viewModel.verificationRepo.changeVerificationType()
                val listener = viewModel.boundObject

                listener?.navigateToRegistration()
            }
        }

    }

}
