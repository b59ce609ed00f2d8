/*
 * Binds PaymentActivity's view fields to views in its inflated layout and wires a single click
 * handler, following Butter Knife's binder pattern. The constructor resolves every field from the
 * source view once. unbind reverses this by clearing the same fields and detaching the listener,
 * so the two lists must be kept in step whenever a field is added or removed. An instance is
 * single-use: once unbound, it refuses a second unbind.
 */
package mobi.melvevo.cloudvpn.payment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.common.SignInButton;

import mobi.melvevo.cloudvpn.R;

/**
 * Implements Unbinder so whoever holds the returned object can release the activity's view
 * references without knowing the activity type.
 */
public class PaymentActivity_ViewBinding implements Unbinder {
	/**
	 * Non-null from construction until unbind; unbind treats null here as its "already cleared"
	 * marker.
	 */
	private PaymentActivity target;

	/**
	 * Kept as a separate field because this view is bound only for its click listener and is never
	 * assigned to an activity field, yet unbind must still detach that listener.
	 */
	private View enterCodeView;

	/**
	 * The layout holding all these ids must already be inside source. Each lookup throws if its id
	 * is missing, and the quoted text names the field in the error message. findRequiredViewAsType
	 * also casts, so a view of the wrong widget class fails here rather than at first use.
	 */
	public PaymentActivity_ViewBinding(final PaymentActivity target, View source) {
		this.target = target;

		// The untyped lookups assign a plain View with no cast, unlike the typed ones below.
		target.userLayout = Utils.findRequiredView(source, R.id.payment_user_layout, "field 'userLayout'");
		target.userLoginLayout = Utils.findRequiredView(source, R.id.payment_user_layout_login, "field 'userLoginLayout'");
		target.userLogin = Utils.findRequiredViewAsType(source, R.id.payment_user_login, "field 'userLogin'", SignInButton.class);
		target.userEmail = Utils.findRequiredViewAsType(source, R.id.payment_user_email, "field 'userEmail'", TextView.class);
		target.userFreeTut = Utils.findRequiredViewAsType(source, R.id.payment_free_user_tut, "field 'userFreeTut'", TextView.class);
		target.userExpireTime = Utils.findRequiredViewAsType(source, R.id.payment_vip_left, "field 'userExpireTime'", TextView.class);

		target.paymentSetup = Utils.findRequiredView(source, R.id.payment_setup, "field 'paymentSetup'");
		target.listItemPayment = Utils.findRequiredView(source, R.id.payment_list_item, "field 'listItemPayment'");
		target.paymentSetupError = Utils.findRequiredView(source, R.id.payment_setup_error, "field 'paymentSetupError'");

		target.userDetailLayout = Utils.findRequiredView(source, R.id.payment_user_detail, "field 'userDetailLayout'");
		target.userDetailLoading = Utils.findRequiredView(source, R.id.payment_user_detail_loading, "field 'userDetailLoading'");

		// Each plan (one-month, monthly, three-month) binds the same four views: price, default
		// price, per-month button and subscribed label. Keep these groups aligned with the
		// matching clearing blocks in unbind.
		target.onemonthCostTextView = Utils.findRequiredViewAsType(source, R.id.payment_item_one_month_cost, "field 'onemonthCostTextView'", TextView.class);
		target.onemonthDefaultCostTextView = Utils.findRequiredViewAsType(source, R.id.payment_item_one_month_default_cost, "field 'onemonthDefaultCostTextView'", TextView.class);
		target.onemonthCostPerMonthButton = Utils.findRequiredViewAsType(source, R.id.payment_item_one_month_cost_per_month, "field 'onemonthCostPerMonthButton'", Button.class);
		target.onemonthSubcribed = Utils.findRequiredViewAsType(source, R.id.payment_item_one_month_cost_per_month_buyed, "field 'onemonthSubcribed'", TextView.class);

		target.monthlyCostTextView = Utils.findRequiredViewAsType(source, R.id.payment_subscription_monthly_cost, "field 'monthlyCostTextView'", TextView.class);
		target.monthlyDefaultCostTextView = Utils.findRequiredViewAsType(source, R.id.payment_subscription_monthly_default_cost, "field 'monthlyDefaultCostTextView'", TextView.class);
		target.monthlyCostPerMonthButton = Utils.findRequiredViewAsType(source, R.id.payment_subscription_monthly_cost_per_month, "field 'monthlyCostPerMonthButton'", Button.class);
		target.monthlySubcribed = Utils.findRequiredViewAsType(source, R.id.payment_subscription_monthly_cost_per_month_subscribed, "field 'monthlySubcribed'", TextView.class);

		target.threemonthCostTextView = Utils.findRequiredViewAsType(source, R.id.payment_item_three_month_cost, "field 'threemonthCostTextView'", TextView.class);
		target.threemonthDefaultCostTextView = Utils.findRequiredViewAsType(source, R.id.payment_item_three_month_default_cost, "field 'threemonthDefaultCostTextView'", TextView.class);
		target.threemonthCostPerMonthButton = Utils.findRequiredViewAsType(source, R.id.payment_item_three_month_cost_per_month, "field 'threemonthCostPerMonthButton'", Button.class);
		target.threemonthSubcribed = Utils.findRequiredViewAsType(source, R.id.payment_item_three_month_cost_per_month_subscribed, "field 'threemonthSubcribed'", TextView.class);

		target.salecodeLayout = Utils.findRequiredView(source, R.id.payment_sale_code_layout, "field 'salecodeLayout'");
		target.onemonthSaleOff = Utils.findRequiredViewAsType(source, R.id.payment_item_one_month_sale_off, "field 'onemonthSaleOff'", ImageView.class);
		target.threemonthSaleOff = Utils.findRequiredViewAsType(source, R.id.payment_item_three_month_sale_off, "field 'threemonthSaleOff'", ImageView.class);
		target.textSupport = Utils.findRequiredViewAsType(source, R.id.text_support, "field 'textSupport'", TextView.class);

		// The quoted text names the handler rather than a field, so a missing view reports method
		// 'onClick' in its error.
		enterCodeView = Utils.findRequiredView(source, R.id.payment_enter_code, "method 'onClick'");
		// The debouncing wrapper drops rapid repeated clicks, so one burst of taps runs onClick
		// only once.
		enterCodeView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onClick(view);
			}
		});
    }

	@Override
    public void unbind() {
		// Reads the target into a local before clearing the field, so the nulling below still
		// reaches the activity while the binder already counts as released.
		PaymentActivity target = this.target;
		// A second unbind fails loudly rather than silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.userLayout = null;
		target.userLoginLayout = null;
		target.userLogin = null;
		target.userEmail = null;
		target.userFreeTut = null;
		target.userExpireTime = null;

		target.paymentSetup = null;
		target.listItemPayment = null;
		target.paymentSetupError = null;

		target.userDetailLayout = null;
		target.userDetailLoading = null;

		target.onemonthCostTextView = null;
		target.onemonthDefaultCostTextView = null;
		target.onemonthCostPerMonthButton = null;
		target.onemonthSubcribed = null;

		target.monthlyCostTextView = null;
		target.monthlyDefaultCostTextView = null;
		target.monthlyCostPerMonthButton = null;
		target.monthlySubcribed = null;

		target.threemonthCostTextView = null;
		target.threemonthDefaultCostTextView = null;
		target.threemonthCostPerMonthButton = null;
		target.threemonthSubcribed = null;

		target.salecodeLayout = null;
		target.onemonthSaleOff = null;
		target.threemonthSaleOff = null;
		target.textSupport = null;

		// Detaching the listener drops the anonymous class's reference to the activity captured in
		// the constructor.
		enterCodeView.setOnClickListener(null);
		enterCodeView = null;
    }
}
