package com.amazon.device.sync.dx;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Base task for running sync. It handles showing a
 * {@link ProgressDialog} while syncing.
 */
abstract class SyncProgressTask extends AsyncTask<Void, Void, Boolean> {
    // Context on which to show the ProgressDialog.
    protected Context mContext;
    // Account on which to sync.
    protected Account mAccount;
    // Namespace on which to sync.
    protected String mNamespace;

    // ProgressDialog shown while syncing.
    protected ProgressDialog mDialog;

    @Override
    protected void onPreExecute() {
        mDialog = ProgressDialog.show(mContext, "", "Syncing with server", true);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mDialog.dismiss();
    }
}
