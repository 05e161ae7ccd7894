// Stand-in for the sign-in service's account manager: the device's signed-in account is the
// first Android account of type ACCOUNT_TYPE. Removing it sends Android's
// android.accounts.action.ACCOUNT_REMOVED, which the app's receiver listens to.
package com.amazon.identity.auth.device.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class MAPAccountManager {
    public static final String ACCOUNT_TYPE = "com.amazon.account";

    private final Context mContext;

    public MAPAccountManager(Context context) {
        mContext = context;
    }

    /** The name of the signed-in account, or null when none is. */
    public String getAccount() {
        Account[] accounts = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length == 0 ? null : accounts[0].name;
    }
}
