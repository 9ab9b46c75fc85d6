/*
 * Whichever button is pressed, saves the update-hint dialog's "never again" checkbox to the
 * no_update_hint setting and then forwards the button index, with a null dialog, to an optional
 * callback.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.ui.DialogHelper;
import com.alnora.gobrowser.webpage.UserInfo;

public final class UpdateHintDialogListenerAlt implements DialogInterface.OnClickListener {
	final View view;
    final Context context;
    final DialogHelper.OnDialogButtonClick listener;

    public UpdateHintDialogListenerAlt(View view, Context context, DialogHelper.OnDialogButtonClick listener)
    {
        this.view = view;
        this.context = context;
        this.listener = listener;
    }

    @Override
	public void onClick(DialogInterface dialoginterface, int i)
    {
        CheckBox checkbox = (CheckBox)view.findViewById(R.id.checkbox_no_for_ever);
        // The save is skipped when the checkbox already matches UserInfo.noUpdateHint, so only a
        // changed choice is written.
        if(UserInfo.noUpdateHint != checkbox.isChecked())
        {
            UserInfo.saveSetting(context, "no_update_hint", new Boolean(checkbox.isChecked()), true);
        }
        if(listener != null)
        {
            listener.onButtonClick(i, null);
        }
    }
}
