/*
 * Static helpers that build and show platform AlertDialogs, plus one that sends text through a
 * share intent. Button and item clicks go to small forwarder classes that pass them on to an
 * OnDialogButtonClick, so callers learn the outcome only through that listener. Every dialog
 * method creates and shows its dialog in one call and returns nothing.
 */
package com.pellanex.xbrowser.ui;

import com.pellanex.xbrowser.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alnora.gobrowser.webpage.UserInfo;

import unnamed.CopyTextClickListener;
import unnamed.DialogButtonForwarder;
import unnamed.DialogButtonForwarderAlt;
import unnamed.DialogButtonForwarderDi;
import unnamed.DialogButtonForwarderTwo;
import unnamed.UpdateHintDialogListener;
import unnamed.UpdateHintDialogListenerAlt;

public class DialogHelper {
    
    /**
     * The values of which and object are filled in by whichever forwarder a dialog installs.
     */
    public static interface OnDialogButtonClick {
       
        public void onButtonClick(int which, Object object);
        
    }
    
    
    public static void shareText(Context context, String title, String url) {
        
        String message = null;
        
                
        // A null title shares the fixed cannot-share text instead, and the intent is still sent.
        if (title == null) {

            message = context.getString(R.string.bookmark_cannot_shared_empty_url);
            
        } else {
        
            // For title "Home" and url "a/b" the format argument is "Home : a/b"; a null or empty
            // url passes just the title.
            if (url != null && url.length() > 0) {
                
                message = context.getString(R.string.title_url_shared_info, title + " : " + url);
                
            } else {
                
                message = context.getString(R.string.title_url_shared_info, title);
            }
        }
    
        

        Intent requestIntent = new Intent();
        // Needed because context may not be an Activity, and starting an activity from another
        // kind of context requires a new task.
        requestIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        requestIntent.setAction(Intent.ACTION_SEND);
        requestIntent.putExtra(Intent.EXTRA_TEXT, message);
        requestIntent.setType("text/plain");
        
        
        // If no app accepts text/plain sends, this throws ActivityNotFoundException, which is not
        // caught here.
        context.startActivity(requestIntent);                    
    }
	
	
	/**
	 * positiveText and negativeText are string resource IDs; a false checkBoxVisible removes the
	 * checkbox from the layout entirely.
	 */
	public static void showCheckboxDialog(Context context, String title, String hintMessage, int positiveText, int negativeText, 
            OnDialogButtonClick listener, boolean checkBoxVisible) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_text, null);
        
        TextView hintMessageText = (TextView) contentView.findViewById(R.id.dialog_title);
        hintMessageText.setText(hintMessage);
        
        // The box starts from UserInfo.noUpdateHint, and both button listeners get contentView so
        // they can read the box when clicked.
        CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.checkbox_no_for_ever);        
        checkBox.setVisibility(checkBoxVisible ? View.VISIBLE : View.GONE);        
        checkBox.setChecked(UserInfo.noUpdateHint);
        
        AlertDialog dialog = (new AlertDialog.Builder(context))
        
                                             
        .setIcon(R.drawable.icon_app)
                                             
        .setTitle(title)
        
        .setView(contentView)    
        
        .setPositiveButton(positiveText, new UpdateHintDialogListener(contentView, context, listener))
                         
                        .setNegativeButton(negativeText, new UpdateHintDialogListenerAlt(contentView, context, listener))
                        
                        
                        .create();

                        
// A touch outside never closes this dialog, so a button or the back key must end it.
dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
	

	public static void showConfirmDialog(Context context, String title, String message, int positiveText, final OnDialogButtonClick listener) {
         
        // Unlike the checkbox dialog, the negative button here always shows the platform Cancel
        // label.
        AlertDialog dialog =  (new AlertDialog.Builder(context))    
                                             
        .setTitle(title)
        
        .setMessage(message)
        
        .setPositiveButton(positiveText, new DialogButtonForwarderAlt(listener))            
        
        .setNegativeButton(android.R.string.cancel, new DialogButtonForwarderTwo(listener))                        
        .create();

        
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
	
	
	public static void showOkDialog(Context context, String title, String message, final OnDialogButtonClick listener) {
	    
        AlertDialog dialog =  (new AlertDialog.Builder(context))    
                                             
        .setTitle(title)
        
        .setMessage(message)
        
        .setPositiveButton(android.R.string.ok, new DialogButtonForwarder(listener))                              
        
        .create();

        
        // A touch outside closes this dialog without going through the OK forwarder.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
	
	/**
	 * A true c switches the title and both row labels to the changed variants.
	 */
	public static void showInfoDialog(Context context, String title, 
            String link, boolean c) {
        View ee = LayoutInflater.from(context).inflate(R.layout.dialog_info_item, null);
        
        View titleContainer = ee.findViewById(R.id.title_container);
        View linkContainer = ee.findViewById(R.id.url_container);
        
        // A null or empty value hides its whole row instead of showing a blank one.
        if (title == null || title.length() == 0) {
            titleContainer.setVisibility(View.GONE);
        } else {
            titleContainer.setVisibility(View.VISIBLE);
        }
        
        if (link == null || link.length() == 0) {
            linkContainer.setVisibility(View.GONE);            
        } else {
            linkContainer.setVisibility(View.VISIBLE);            
        }
        
        TextView tt = (TextView) ee.findViewById(R.id.title_item);
        TextView tt2 = (TextView) ee.findViewById(R.id.url_item);
        
        
        // One listener serves both clickable rows and is given both text views.
        CopyTextClickListener cc = new CopyTextClickListener(tt, tt2, context);
        
        
        ee.findViewById(R.id.title).setOnClickListener(cc);
        ee.findViewById(R.id.url_text).setOnClickListener(cc);
        
        
        if (c) {
        ((TextView) ee.findViewById(R.id.title_prefix)).setText(R.string.bookmark_destination_item_title_changed);
        ((TextView) ee.findViewById(R.id.url_prefix)).setText(R.string.bookmark_destination_item_url_changed);
        }
        
        // The OK button has no listener, so it only dismisses the dialog.
        AlertDialog dialog = (new AlertDialog.Builder(context))    
        .setTitle(c ? R.string.bookmark_destination_item_changed : R.string.bookmark_destination_item)
        .setView(ee)
        .setPositiveButton(android.R.string.ok, null)
        .create();
        
        dialog.setCanceledOnTouchOutside(true);
        
        tt.setText(title);
        tt2.setText(link);
        
        
        
        dialog.show();
    }
    
	public static void showListDialog(Context context, String title, CharSequence []items, final OnDialogButtonClick listener) {
	    
	    // An item tap goes to DialogButtonForwarderDi; the dialog has no buttons, and the platform
	    // closes it after the tap.
	    AlertDialog dialog = new AlertDialog.Builder(context)   
	    
	    .setTitle(title)
        .setItems(items, new DialogButtonForwarderDi(listener))
         .create();


dialog.show();
	  }
    
}
