package unnamed;

import com.pellanex.xbrowser.FileManagerActivity;
import com.pellanex.xbrowser.ui.DialogHelper.OnDialogButtonClick;

/**
 * Dialog button click listener.
 * When the positive button (-1) is clicked, calls
 * FileManagerActivity.callFinishWithSelectedPath for the handler's activity.
 */
class ConfirmDeleteListener implements OnDialogButtonClick {

    final FileSelectHandler handler;

    ConfirmDeleteListener(FileSelectHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onButtonClick(int button, Object data) {
        switch (button) {
            // -1 is the positive button. Any other button falls through and does nothing.
            case -1:
                FileManagerActivity.callFinishWithSelectedPath(this.handler.activity);
                break;
        }
    }
}
