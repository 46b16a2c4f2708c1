package com.velnonor.group.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

public class BacktrackProgressDialog extends ProgressDialog {
    private Activity activity;

    public void setActivity(Activity a) {
        activity=a;
    }

    public BacktrackProgressDialog(Context context) {
        super(context);
    }

    /**
     * Only the first Back press finishes the activity given to setActivity and consumes the
     * event. Without an activity, repeats and other keys, the key goes to the dialog.
     */
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        boolean return_val = true;
        if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && activity != null) {
            activity.finish();
        }
        else {
            return_val = super.onKeyDown(keyCode, event);
        }
        return return_val;
    }
}
