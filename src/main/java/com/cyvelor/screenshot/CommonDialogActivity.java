/*
 * Hosts a single dialog with no window title, chosen by the type extra on the incoming intent:
 * onCreate reads the type and title extras and calls showDialog, and the activity then calls
 * onCreateDialog to build it. Only type 0 is built here, as a custom dialog with an OK button.
 * Other types go to the platform default. Both OK and Back close the whole activity.
 */
package com.cyvelor.screenshot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.cyvelor.common.customdialog.CustomDialog;

public class CommonDialogActivity extends Activity
{
    private int dialogType;
    private String dialogTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This has to run before any content is attached to the window, because
        // requestWindowFeature throws if it is called later.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A missing extra yields 0, so an intent without it shows the type-0 dialog.
        dialogType = getIntent().getIntExtra("dialog_type", 0);
        dialogTitle =  getIntent().getStringExtra("dialog_title");
        if(dialogTitle == null) {
            getResources().getString(2131558495);
        }
        // With the id-based showDialog API, the activity calls onCreateDialog once per id and
        // reuses that dialog afterwards.
        showDialog(dialogType);
    }
    
    /**
     * 主线程回调
     */
    @SuppressLint("InflateParams")
    @Override
    protected Dialog onCreateDialog(int id) {
    	switch(id) {
    	case 0:    		
            Dialog dialog = new CustomDialog.Builder(this).setTitle(R.string.user_agreement)
                    .setIcon(0).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonDialogActivity.this.finish();
                        }
            }).create();
            // Returning true consumes every key event, so Back cannot just close the dialog and
            // leave an empty activity behind; it finishes the activity instead.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
        	    @Override
        	    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        	        if (KeyEvent.KEYCODE_BACK == keyCode) {
        	            CommonDialogActivity.this.finish();
        	        }
        	        return true;
        	    }
        	});
            return dialog;

    	default:
    		return super.onCreateDialog(id);
    	}
   }
    
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
