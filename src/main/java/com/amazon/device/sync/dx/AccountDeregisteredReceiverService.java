/*
 * An IntentService that, for each intent it handles, injects its logger, clears the sync local
 * storage for the base context, and shows a long toast. The toast reports either success or the
 * IOException that clearing threw.
 */
package com.amazon.device.sync.dx;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.amazon.com.google.inject.Inject;
import com.amazon.dcp.framework.DCPLog;
import com.amazon.dcp.framework.RoboContextWrapper;
import com.amazon.device.sync.SyncGuiceHelper;
import com.amazon.device.sync.SyncableDataStore;

import java.io.IOException;

public class AccountDeregisteredReceiverService extends IntentService {

    public AccountDeregisteredReceiverService() {
        super("AccountDeregisteredReceiverService");
    }

    @Inject
    DCPLog mLog;

    @Override
    protected void onHandleIntent(Intent intent) {
        final Context context = getBaseContext();
        // Injection must happen before mLog is used on the next line, because nothing else fills
        // the field.
        SyncGuiceHelper.injectMembers(new RoboContextWrapper(context), this);
        mLog.i("Account DeRegistered Receiver invoked");

        try {
            SyncableDataStore.clearLocalStorage(context);

            // The toast is only reached if clearLocalStorage returned without throwing.
            Toast.makeText(context, "Local Store Cleared for Sync DX app", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            mLog.e(e, "IOException while tyring to clear local storage");
            Toast.makeText(context, "IO Exception while trying to clear local storage", Toast.LENGTH_LONG).show();
        }
    }
}
