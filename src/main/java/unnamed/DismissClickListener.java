package unnamed;

import android.view.View;

import com.pellanex.xbrowser.AListTest;

/***
	Dismisses the activity's popup window
 */
public class DismissClickListener implements View.OnClickListener
{
    final AListTest activity;
    
    public DismissClickListener(final AListTest activity)
    {
	this.activity = activity;
    }

    /***
	Closes the popup, then calls scaleImage
    */
    @Override
    public void onClick(final View v)
    {
    	// Dismissing comes first, so scaleImage always runs with the popup already closed.
    	AListTest.getPopupWindow(this.activity).dismiss();
    	this.activity.scaleImage();
    }

}
