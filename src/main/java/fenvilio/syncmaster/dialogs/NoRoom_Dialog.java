/*
 * Shows a dialog with no title that the user cannot cancel, telling them how much more space is
 * needed from two long values passed in its argument Bundle. onCreateDialog strips the title bar,
 * onCreateView inflates the layout, hooks the OK button to onClick and fills in the message, and
 * onClick closes the dialog.
 */
package fenvilio.syncmaster.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import fenvilio.syncmaster.R;

public class NoRoom_Dialog extends DialogFragment implements View.OnClickListener{

	
	/**
	 * Argument keys the caller sets; the message appears only when both are present.
	 */
	public static final String REQUIRED_KEY = "required_bytes";
	public static final String AVAILABLE_KEY = "available_bytes";

	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    // The title feature has to be requested before the dialog gets its content, so it is done
	    // here rather than in onCreateView.
	    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    return dialog;
	}
	    
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		
		Bundle args = getArguments();
		// With back press and outside touches ignored, the OK button is the only way out.
		setCancelable(false); 
		View view = inflater.inflate(R.layout.no_room_dialog, null);
        view.findViewById(R.id.dialog_ok_button).setOnClickListener(this);


		// If either key is missing, the text is left as defined in the layout.
		if (args.containsKey(REQUIRED_KEY) && args.containsKey(AVAILABLE_KEY)) {
			// For example, required 500 and available 200 gives 300, shown between the two message
			// strings.
			long spaceNeeded = args.getLong(REQUIRED_KEY) - args.getLong(AVAILABLE_KEY);
			TextView text = (TextView) view.findViewById(R.id.dialog_text);
			text.setText(getString(R.string.message_no_room_1) + " " + spaceNeeded +
					                                             " " + getString(R.string.message_no_room_2));
		}
      			
	    return view;
	}
	
	
	@Override
	public void onClick(View v) {
	    dismiss();
	}
	
	
}
