/*
 * Bottom-sheet dialog for entering a promotion code. newInstance packs a prefilled code and an
 * error message into the fragment arguments. onCreateView shows them and asks for the soft
 * keyboard, and the apply button hands the typed code to the hosting PaymentActivity before
 * closing.
 */
package mobi.melvevo.cloudvpn.payment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;

import mobi.melvevo.cloudvpn.R;

public class PromotionCodeDialog extends BottomSheetDialogFragment implements View.OnClickListener
{
    /**
     * Bound in onCreateView and null before it.
     */
    @BindView(R.id.dialog_enter_promo_code_edit_text) EditText            enterCodeEditText;
    @BindView(R.id.dialog_enter_promo_code_layout_text) TextInputLayout   enterCodeLayout;

    /**
     * Values travel in arguments instead of constructor parameters, so they survive when the
     * system recreates the fragment through the empty constructor.
     */
    public static PromotionCodeDialog newInstance(String code, String message)
    {
        PromotionCodeDialog dialog = new PromotionCodeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        bundle.putString("message", message);
        dialog.setArguments(bundle);
        return dialog;
    }

    public PromotionCodeDialog()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.acm_dialog_enter_promo_code, container, false);
        ButterKnife.bind(this, view);

        // getArguments() is non-null only when the dialog was built through newInstance.
        String promoText = getArguments().getString("code");
        String promoError = getArguments().getString("message");

        // Null or empty values are skipped, so a blank message leaves the field without an error.
        if (promoText != null && !promoText.isEmpty())
            enterCodeEditText.setText(promoText);
        if (promoError != null && !promoError.isEmpty())
            enterCodeLayout.setError(promoError);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a request, not a forced keyboard, and the system may decline it.
        imm.showSoftInput(enterCodeEditText, InputMethodManager.SHOW_IMPLICIT);

        return view;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.dialog_enter_promo_code_button_apply:
                ((PaymentActivity)getActivity()).applyCode(enterCodeEditText.getText().toString(), true);
                dismiss();
                break;

            case R.id.dialog_enter_promo_code_button_cancel:
                dismiss();
                break;
        }
    }
}
