/*
 * Connects a PromotionCodeDialog to its inflated layout. The constructor finds the code input
 * layout and edit text in source and stores them in the dialog's fields. It then sends taps on
 * both the apply and cancel buttons to the dialog's one onClick, which tells them apart by the
 * view passed in. unbind reverses all of this and may be called only once after construction.
 */
package mobi.melvevo.cloudvpn.payment;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

import mobi.melvevo.cloudvpn.R;

public class PromotionCodeDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and a null here is how a second unbind call is detected.
   */
  private PromotionCodeDialog target;

  /**
   * Kept only so unbind can remove the listener set on this button.
   */
  private View viewApply;

  private View viewCancel;

  public PromotionCodeDialog_ViewBinding(final PromotionCodeDialog target, View source) {
    this.target = target;

    View view;
    target.enterCodeLayout = Utils.findRequiredViewAsType(source, R.id.dialog_enter_promo_code_layout_enter_code, "field 'enterCodeLayout'", TextInputLayout.class);
    target.enterCodeEditText = Utils.findRequiredViewAsType(source, R.id.dialog_enter_promo_code_edittext_enter_code, "field 'enterCodeEditText'", EditText.class);
    // findRequiredView throws, with a message naming the method, if the layout lacks this id, so a
    // renamed button id shows up at binding time rather than on the first tap.
    view = Utils.findRequiredView(source, R.id.dialog_enter_promo_code_button_apply, "method 'onClick'");
    viewApply = view;
    // The debouncing listener ignores a tap that follows another too quickly, so a fast double tap
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_enter_promo_code_button_cancel, "method 'onClick'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    PromotionCodeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call fails the check above instead of clearing views
    // again.
    this.target = null;

    target.enterCodeLayout = null;
    target.enterCodeEditText = null;

    // The anonymous listeners capture target, so removing them stops the buttons from keeping the
    // dialog reachable.
    viewApply.setOnClickListener(null);
    viewApply = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
