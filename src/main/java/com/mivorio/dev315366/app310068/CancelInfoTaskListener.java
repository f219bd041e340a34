package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

final class CancelInfoTaskListener implements DialogInterface.OnCancelListener {

    final Radio47884 radio;
    
    CancelInfoTaskListener(Radio47884 ptr) {
        radio = ptr;
    }
    
    /**
     * Does nothing unless infoTask exists. In that case the task is cancelled with interruption
     * allowed, and the pending item, the task and dialog 3 are cleared.
     */
    @Override
    public void onCancel(DialogInterface dialoginterface) {
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.pendingItem = null;
            radio.infoTask = null;
            radio.removeDialog(3);
        }
    }

}
