/*
 * Relays a dialog button press to an optional DialogHelper callback, passing the button index and
 * a null dialog. With no callback set, the press does nothing.
 */
package unnamed;

import android.content.DialogInterface;

import com.pellanex.xbrowser.ui.DialogHelper;

public final class DialogButtonForwarder implements DialogInterface.OnClickListener {

	final DialogHelper.OnDialogButtonClick listener;

    public DialogButtonForwarder(DialogHelper.OnDialogButtonClick listener)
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
