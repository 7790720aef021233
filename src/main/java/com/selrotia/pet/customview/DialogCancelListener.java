/*
 * Cancels the dialog it is attached to when any of its buttons is clicked, whichever button that
 * is.
 */
package com.selrotia.pet.customview;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {  
        @Override  
        public void onClick(DialogInterface dialog, int which) {  
            dialog.cancel();  
        }  
    }
