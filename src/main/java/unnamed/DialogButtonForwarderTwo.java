/*
 * Passes a dialog's button index to an optional DialogHelper callback, with null in place of the
 * dialog. Nothing happens when no callback is held.
 */
package unnamed;

import android.content.DialogInterface;

import com.pellanex.xbrowser.ui.DialogHelper;

public final class DialogButtonForwarderTwo implements DialogInterface.OnClickListener {

	final DialogHelper.OnDialogButtonClick listener;

    public DialogButtonForwarderTwo(DialogHelper.OnDialogButtonClick listener)
    {
        this.listener = listener;
    }

    @Override
	public void onClick(DialogInterface dialoginterface, int i)
    {
        if(listener != null)
        {
            listener.onButtonClick(i, null);
        }
    }
}
