/*
 * Shows a warning with no title that cannot be cancelled when there is no Wi-Fi, and passes the
 * continue or cancel choice to the hosting activity. That activity must implement the nested
 * callback interface, or a click throws ClassCastException. The dialog is dismissed first, then
 * the activity is told.
 */
package fenvilio.syncmaster.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import fenvilio.syncmaster.R;

/**
 * Warns that there is no Wi-Fi connection; continue or cancel is handed to the activity, which must
 * implement NoWifiDialogCallbacks.
 */
public class NoWIFI_Dialog extends DialogFragment implements View.OnClickListener {

	public interface NoWifiDialogCallbacks {
		void onNoWifiDismiss(boolean continueAnyway);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The feature request must come before the window gets its content view, which is set
		// after this method returns.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// With cancelling off, one of the two buttons is the only way out, so the activity always
		// hears a choice.
		setCancelable(false);
		View view = inflater.inflate(R.layout.no_wifi_dialog, null);
		view.findViewById(R.id.dialog_continue_button).setOnClickListener(this);
		view.findViewById(R.id.dialog_cancel_button).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The activity is told true only for the continue button's id and false for cancel.
		dismiss();
		((NoWifiDialogCallbacks) getActivity()).onNoWifiDismiss(v.getId() == R.id.dialog_continue_button);
	}
}
