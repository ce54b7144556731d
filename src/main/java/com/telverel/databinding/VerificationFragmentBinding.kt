/*
 * Keeps the verification screen's views in step with a VerificationViewModel and sends two clicks
 * back to it. setVariable registers the model for change events. Each field change it reports sets
 * one bit in mDirtyFlags through onFieldChange and onChangeViewModel, and requestRebind later runs
 * executeBindings, which takes and clears those bits under a lock and updates only the views whose
 * masks match. The typed code goes the other way, through textWatcher into enteredCode. The
 * included spinner binding is invalidated and executed together with this one, and its pending
 * state counts toward hasPendingBindings.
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
 * Also acts as the ClickCallback.Callback for both click listeners, so each click comes back into
 * onClick with the index given at construction.
 */
public class VerificationFragmentBinding private constructor(
  component: DataBindingComponent?,
  view: View,
  bindings: Array<Any?>
) : VerificationBinding(component, view, bindings[9] as TextView, bindings[10] as TextView,
    bindings[12] as Group, bindings[2] as Group, bindings[4] as TextView, bindings[5] as TextView,
    bindings[6] as TextView, bindings[7] as TextView, bindings[8] as TextView,
    bindings[3] as TextView, bindings[11] as EditText, bindings[16] as View?),
    ClickCallback.Callback {

  /**
   * Slot count 19 must match the size of includedLayouts and every slot index used in
   * viewsWithIds.
   */
  public constructor(component: DataBindingComponent?, view: View) : this(component, view,
      ViewDataBinding.mapBindings(component, view, 19, includedLayouts, viewsWithIds))

  // Writes the code typed into the input back to the view model.
  public val textWatcher: InverseBindingListener = object : InverseBindingListener {
    public override fun onChange() {
      // If no view model is set, the typed text is read but dropped.
      val code: String = TextViewBindingAdapter.getTextString(codeTextView)
      val model: VerificationViewModel? = this@VerificationFragmentBinding.viewModel
      if (model != null) {
        model.enteredCode = code
      }
    }
  }

  /**
   * Bit set of bindings waiting to be rebound, read and written only under synchronized(this). 0x1
   * means the view model was replaced, 0x2 to 0x4000 each stand for one observed field, and 0x8000
   * means a full rebind. It starts with all bits set, and invalidateAll in init replaces that with
   * 0x8000.
   */
  public var mDirtyFlags: Long = -1

  public final val mboundView1: ConstraintLayout

  public final val mCallback29: ClickCallback

  public final val mCallback30: ClickCallback

  public final val spinnerBinding: ToggleBinding

  init {
    // The footer slot can be null, so it is bound only when present.
    val footer: Any? = bindings[13]
    if (footer != null) {
      FooterBinding.bind(footer as View)
    }
    // Clears the tags that mapBindings used to find each bound view.
    this.titleTextView.setTag(null)
    this.txtViewInformation.setTag(null)
    this.codeGroup.setTag(null)
    this.resendGroup.setTag(null)
    (bindings[0] as ConstraintLayout).setTag(null)
    // The spinner comes from the included layout at slot 14 and is registered as a child binding,
    // so it is rebound with this one.
    this.spinnerBinding = bindings[14] as ToggleBinding
    setContainedBinding(this.spinnerBinding)
    this.mboundView1 = bindings[1] as ConstraintLayout
    this.mboundView1.setTag(null)
    this.textDigit1.setTag(null)
    this.textDigit2.setTag(null)
    this.textDigit3.setTag(null)
    this.textDigit4.setTag(null)
    this.txtViewTimer.setTag(null)
    this.textDescription.setTag(null)
    this.codeTextView.setTag(null)
    // Lets the binding be looked up from its root view.
    view.setTag(R.id.dataBinding, this)
    // Indices 1 and 2 pick the branch taken in onClick: 1 for the title, 2 for the information
    // text.
    this.mCallback29 = ClickCallback(this, 1)
    this.mCallback30 = ClickCallback(this, 2)
    // Queues a first full rebind, so every view gets its initial state.
    invalidateAll()
  }

  public override fun onClick(index: Int) {
    val resendModel: VerificationViewModel?
    when (index) {
      // Title click: sets the processing flag before it submits the verification action. The async
      // result goes to NoOpCallback and is ignored.
      1 -> {
        resendModel = this.viewModel
        if (resendModel != null) {
          resendModel.isProcessingVerificationCode = true
          resendModel.doAsync(VerificationSubmitAction(resendModel), NoOpCallback)
        }
        return
      }
      // Information click: switches the verification type, then navigates to registration only
      // when boundObject is not null. With no view model, nothing happens.
      2 -> {
        resendModel = this.viewModel
        if (resendModel != null) {
          resendModel.verificationRepo.changeVerificationType()
          val navigator = resendModel.boundObject
          if (navigator != null) {
            navigator.navigateToRegistration()
          }
          return
        }
        return
      }
      else -> return
    }
  }

  protected override fun executeBindings() {
    var d: Long = 0L
    // Snapshots and clears the flags under the lock, so a change that arrives during this pass
    // sets new bits for the next pass instead of being lost.
    synchronized(this) {
      d = this.mDirtyFlags
      this.mDirtyFlags = 0
    }
    val position: VerificationViewModel? = this.viewModel
    var codeText: String? = null
    var topPadding: Int = 0
    var isResendMode: Boolean = false
    var subtitleResId: Int = 0
    var isLocked: Boolean = false
    var timerEnabled: Boolean = false
    var isLoading: Boolean = false
    var codeInputEnabled: Boolean = false
    var resendGroupVisibility: Int = 0
    var codeGroupVisibility: Int = 0
    var infoLabel: String? = null
    var changeLabel: String? = null
    var errorResId: Int = 0
    var hintVisibility: Int = 0
    var timerLabel: String? = null
    var bottomPadding: Int = 0
    var resendLabel: String? = null
    var selectedId: Int = 0
    // 0x8000 is set by invalidateAll() and rebinds everything.
    if ((d and 0xffffL) != 0L) {
      // Each mask is 0x8000 (full rebind), 0x1 (view model replaced) and one field bit from
      // onChangeViewModel. For example, 0x8005 = 0x8000 | 0x4 | 0x1, so bottom padding is rebound
      // only when field 5 changes, the view model is set, or everything is invalidated.
      topPadding = if ((d and 0x8003L) != 0L && position != null) position.topInset else 0
      errorResId = if ((d and 0x8011L) != 0L && position != null) position.explanationLabel() else 0
      // Worked example: if isCodeVerified is true, resendGroup becomes INVISIBLE and codeGroup
      // VISIBLE. If it is false, resendGroup is VISIBLE and codeGroup GONE. A null model counts as
      // false.
      if ((d and 0x8009L) != 0L) {
        if (position != null) {
          isResendMode = position.isCodeVerified
        } else {
          isResendMode = false
        }
        d = if (isResendMode) {
          d or 0x80000L or 0x800000L
        } else {
          d or 0x40000L or 0x400000L
        }
        resendGroupVisibility = if (isResendMode) View.INVISIBLE else View.VISIBLE
        codeGroupVisibility = if (!isResendMode) View.GONE else View.VISIBLE
      }
      if ((d and 0x8801L) != 0L) {
        val isHintVisible: Boolean
        if (position != null) {
          isHintVisible = position.isErrorMessageVisible
        } else {
          isHintVisible = false
        }
        d = d or (if (isHintVisible) 0x200000L else 0x100000L)
        // txtViewTimer is shown only while isErrorMessageVisible is true and stays invisible, not
        // gone, otherwise.
        hintVisibility = if (!isHintVisible) View.INVISIBLE else View.VISIBLE
      }
      subtitleResId = if ((d and 0x9001L) != 0L && position != null) position.switchButtonLabel() else 0
      selectedId = if ((d and 0x8081L) != 0L && position != null) position.focusedBoxId() else 0
      resendLabel = if ((d and 0x8101L) != 0L && position != null) position.secondDigit() else null
      timerLabel = if ((d and 0x8041L) != 0L && position != null) position.firstDigit() else null
      infoLabel = if ((d and 0x8401L) != 0L && position != null) position.fourthDigitAndSubmit() else null
      changeLabel = if ((d and 0x8201L) != 0L && position != null) position.thirdDigit() else null
      bottomPadding = if ((d and 0x8005L) != 0L && position != null) position.bottomInset else 0
      if ((d and 0x8021L) != 0L) {
        if (position != null) {
          isLocked = position.isVerificationFailed
        } else {
          isLocked = false
        }
        // When isVerificationFailed is true, the digit views are disabled and activated at the
        // same time.
        timerEnabled = !isLocked
      }
      // Mask 0xa009 also catches 0x8 and 0x2000, so a change to the processing field (bit 0x2000)
      // re-evaluates input enabling and focus. Bit 0x20000 records that input is enabled, for the
      // focus step below.
      if ((d and 0xa009L) != 0L) {
        if (position != null) {
          isLoading = position.isProcessingVerificationCode
        } else {
          isLoading = false
        }
        codeInputEnabled = !isLoading
        d = d or (if (codeInputEnabled) 0x20000L else 0x10000L)
      }
      // With a null model, codeText stays null and the input's text is cleared.
      if ((d and 0xc001L) != 0L && position != null) {
        codeText = position.enteredCode
      }
    }
    var requestFocus: Boolean
    // isResendMode is read again here because it was only read above when 0x8009 was dirty. For
    // example, a change to the processing field alone (0x2000) would otherwise leave it false.
    if ((d and 0x20000L) != 0L) {
      if (position != null) {
        isResendMode = position.isCodeVerified
      }
      if ((d and 0x8009L) != 0L) {
        d = if (isResendMode) {
          d or 0x80000L or 0x800000L
        } else {
          d or 0x40000L or 0x400000L
        }
      }
      requestFocus = !isResendMode
    } else {
      requestFocus = false
    }
    val focusFlags: Long = d and 0xa009L
    // Focus is requested only when the input is enabled and the code is not verified. Processing
    // true, for instance, turns requestFocus false.
    if (focusFlags == 0L || !codeInputEnabled) {
      requestFocus = false
    }
    // Listeners and the text watcher are installed only on a full rebind, not on each field
    // change.
    if ((d and 0x8000L) != 0L) {
      this.titleTextView.setOnClickListener(this.mCallback29)
      this.txtViewInformation.setOnClickListener(this.mCallback30)
      TextViewBindingAdapter.setTextWatcher(this.codeTextView, null, null, null, textWatcher)
    }
    if ((d and 0x9001L) != 0L) {
      this.txtViewInformation.setText(subtitleResId)
    }
    if ((d and 0x8009L) != 0L) {
      this.codeGroup.setVisibility(codeGroupVisibility)
      this.resendGroup.setVisibility(resendGroupVisibility)
    }
    // While processing, the spinner is shown and the code input is disabled. Once processing
    // stops, the reverse applies.
    if ((d and 0xa001L) != 0L) {
      this.spinnerBinding.setVisible(isLoading)
      this.codeTextView.setEnabled(codeInputEnabled)
    }
    if ((d and 0x8005L) != 0L) {
      // Padding comes from the model's insets, with 0 when there is no model.
      ViewBindingAdapter.setPaddingBottom(this.mboundView1, bottomPadding.toFloat())
    }
    if ((d and 0x8003L) != 0L) {
      ViewBindingAdapter.setPaddingTop(this.mboundView1, topPadding.toFloat())
    }
    if ((d and 0x8021L) != 0L) {
      this.textDigit1.setEnabled(timerEnabled)
      ViewUtils.setActivatedState(this.textDigit1, isLocked)
      this.textDigit2.setEnabled(timerEnabled)
      ViewUtils.setActivatedState(this.textDigit2, isLocked)
      this.textDigit3.setEnabled(timerEnabled)
      ViewUtils.setActivatedState(this.textDigit3, isLocked)
      this.textDigit4.setEnabled(timerEnabled)
      ViewUtils.setActivatedState(this.textDigit4, isLocked)
    }
    if ((d and 0x8041L) != 0L) {
      TextViewBindingAdapter.setText(this.textDigit1, timerLabel)
    }
    if ((d and 0x8081L) != 0L) {
      // Each digit view compares itself with the single focused box id, so one id sets the
      // selected state on all four.
      ViewUtils.setSelectedById(this.textDigit1, selectedId)
      ViewUtils.setSelectedById(this.textDigit2, selectedId)
      ViewUtils.setSelectedById(this.textDigit3, selectedId)
      ViewUtils.setSelectedById(this.textDigit4, selectedId)
    }
    if ((d and 0x8101L) != 0L) {
      TextViewBindingAdapter.setText(this.textDigit2, resendLabel)
    }
    if ((d and 0x8201L) != 0L) {
      TextViewBindingAdapter.setText(this.textDigit3, changeLabel)
    }
    if ((d and 0x8401L) != 0L) {
      TextViewBindingAdapter.setText(this.textDigit4, infoLabel)
    }
    if ((d and 0x8801L) != 0L) {
      this.txtViewTimer.setVisibility(hintVisibility)
    }
    if ((d and 0x8011L) != 0L) {
      this.textDescription.setText(errorResId)
    }
    if ((d and 0xc001L) != 0L) {
      TextViewBindingAdapter.setText(this.codeTextView, codeText)
    }
    // Runs whenever the enable or verified state might have changed, so the code input can also
    // lose focus when requestFocus is false.
    if (focusFlags != 0L) {
      ViewUtils.setFocusAndKeyboard(this.codeTextView, requestFocus)
    }
    // Runs the spinner's own pending bindings after this binding's views are set.
    executeBindingsOn(this.spinnerBinding)
  }

  public override fun hasPendingBindings(): Boolean {
    synchronized(this) {
      if (this.mDirtyFlags != 0L) {
        return true
      }
    }
    // Still pending if the included spinner has its own work queued, even when this binding's
    // flags are clear.
    if (this.spinnerBinding.hasPendingBindings()) {
      return true
    }
    return false
  }

  public override fun invalidateAll() {
    synchronized(this) {
      // 32768 is 0x8000. Assigning it instead of OR-ing replaces any partial flags with a single
      // full rebind.
      this.mDirtyFlags = 32768
    }
    this.spinnerBinding.invalidateAll()
    requestRebind()
  }

  protected override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
    when (localFieldId) {
      // Local id 0 is the view model registered in setVariable. Changes from any other source are
      // ignored.
      0 -> {
        return onChangeViewModel(`object` as VerificationViewModel?, fieldId)
      }
    }
    return false
  }

  // Marks the bindings that depend on the changed view model field as dirty.
  private fun onChangeViewModel(
    viewModel: VerificationViewModel?,
    fieldId: Int
  ): Boolean {
    // Field id 0 means the whole object changed, so it sets the same bit as replacing the model.
    // Each other id below sets the one bit whose mask guards its views, for example id 26 sets
    // 0x2000, which rebinds the spinner and input enabling.
    if (fieldId == 0) {
      synchronized(this) {
        this.mDirtyFlags = this.mDirtyFlags or 0x1L
      }
      return true
    }
    if (fieldId == 32) {
      synchronized(this) {
        this.mDirtyFlags = this.mDirtyFlags or 0x2L
      }
      return true
    }
    if (fieldId == 5) {
      synchronized(this) {
        this.mDirtyFlags = this.mDirtyFlags or 0x4L
      }
      return true
    }
    if (fieldId == 11) {
      synchronized(this) {
        this.mDirtyFlags = this.mDirtyFlags or 0x8L
      }
      return true
    }
    if (fieldId == 35) {
      synchronized(this) {
        this.mDirtyFlags = this.mDirtyFlags or 0x10L
      }
      return true
    }
    if (fieldId == 36) {
      synchronized(this) {
        this.mDirtyFlags = this.mDirtyFlags or 0x20L
      }
      return true
    }
    if (fieldId == 7) {
      synchronized(this) {
        this.mDirtyFlags = this.mDirtyFlags or 0x40L
      }
      return true
    }
    if (fieldId == 29) {
      synchronized(this) {
        this.mDirtyFlags = this.mDirtyFlags or 0x80L
      }
      return true
    }
    if (fieldId == 8) {
      synchronized(this) {
        this.mDirtyFlags = this.mDirtyFlags or 0x100L
      }
      return true
    }
    if (fieldId == 9) {
      synchronized(this) {
        this.mDirtyFlags = this.mDirtyFlags or 0x200L
      }
      return true
    }
    if (fieldId == 10) {
      synchronized(this) {
        this.mDirtyFlags = this.mDirtyFlags or 0x400L
      }
      return true
    }
    if (fieldId == 16) {
      synchronized(this) {
        this.mDirtyFlags = this.mDirtyFlags or 0x800L
      }
      return true
    }
    if (fieldId == 33) {
      synchronized(this) {
        this.mDirtyFlags = this.mDirtyFlags or 0x1000L
      }
      return true
    }
    if (fieldId == 26) {
      synchronized(this) {
        this.mDirtyFlags = this.mDirtyFlags or 0x2000L
      }
      return true
    }
    // Field ids not listed here return false, which means no rebind is needed.
    if (fieldId != 15) {
      return false
    }
    synchronized(this) {
      this.mDirtyFlags = this.mDirtyFlags or 0x4000L
    }
    return true
  }

  public override fun setVariable(variableId: Int, variable: Any?): Boolean {
    var z: Boolean = false
    // Only variable id 37 is accepted. Any other id returns false and leaves the binding
    // unchanged.
    if (37 == variableId) {
      val convertedVal: VerificationViewModel? = variable as VerificationViewModel?
      updateRegistration(0, convertedVal)
      // updateRegistration above moves observation from the old model to the new one, so only the
      // current model's field changes reach onFieldChange.
      this.viewModel = convertedVal
      synchronized(this) {
        this.mDirtyFlags = this.mDirtyFlags or 0x1L
      }
      notifyPropertyChanged(37)
      requestRebind()
      z = true
    }
    return z
  }

  public companion object {
    private val includedLayouts: ViewDataBinding.IncludedLayouts = ViewDataBinding.IncludedLayouts(19)

    private val viewsWithIds: SparseIntArray = SparseIntArray()

    init {
      val _i = arrayOf("telverel_spinner")
      // The spinner layout is included under the root (index 0), and its binding fills slot 14.
      includedLayouts.setIncludes(0, _i, intArrayOf(14), intArrayOf(R.layout.telverel_spinner))
      // These views are looked up by id rather than by tag and go into slots 13 and 15 to 18.
      viewsWithIds.put(R.id.telverel_footer, 13)
      viewsWithIds.put(R.id.text_header, 15)
      viewsWithIds.put(R.id.view, 16)
      viewsWithIds.put(R.id.check_icon, 17)
      viewsWithIds.put(R.id.text_verification_success_label, 18)
    }
  }
}
