/*
 * Copies the title or the URL text to the clipboard when the matching view is tapped, then shows a
 * toast with the number of characters copied.
 */
package unnamed;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.ui.UiUtils;

public final class CopyTextClickListener implements View.OnClickListener {

	final TextView titleView;
    final TextView urlView;
    final Context context;

    public CopyTextClickListener(TextView textview, TextView textview1, Context context)
    {
        titleView = textview;
        urlView = textview1;
        this.context = context;
    }

    @Override
	public void onClick(View view)
    {
        String s = null;
        if(view.getId() == R.id.title)
        {
            s = titleView.getText().toString();
        } else
        if(view.getId() == R.id.url_text)
        {
            s = urlView.getText().toString();
        }
        ((ClipboardManager)context.getSystemService("clipboard")).setText(s);
        // The count is in chars, so copying "abc" shows 3 through the copied_count string.
        int i = s.length();
        UiUtils.showToast(context, context.getString(R.string.copied_count, i));
    }
}
