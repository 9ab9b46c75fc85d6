/*
 * Forwards a dialog button press to an optional DialogHelper callback and passes the clicked
 * DialogInterface along with the button index. A null callback makes the click a no-op.
 */
package unnamed;

import android.content.DialogInterface;

import com.pellanex.xbrowser.ui.DialogHelper;

public final class DialogButtonForwarderDi implements DialogInterface.OnClickListener {

	final DialogHelper.OnDialogButtonClick listener;

    public DialogButtonForwarderDi(DialogHelper.OnDialogButtonClick listener)
    {
        this.listener = listener;
    }

    @Override
	public void onClick(DialogInterface dialoginterface, int i)
    {
        if(listener != null)
        {
            listener.onButtonClick(i, dialoginterface);
        }
    }
}
