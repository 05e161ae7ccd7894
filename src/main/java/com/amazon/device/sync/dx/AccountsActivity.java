/*
 * Lists the one account that MAPAccountManager reports, or a placeholder row when there is none.
 * Tapping a real account opens NamespacesActivity with the account name as an extra. The list is
 * built in onCreate and rebuilt on every onResume, so an account change made elsewhere shows up
 * when the user returns to this screen.
 */
package com.amazon.device.sync.dx;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.amazon.device.sync.R;
import com.amazon.identity.auth.device.api.MAPAccountManager;

public class AccountsActivity extends SyncFragmentActivity {

    /* Public fields and constants */
    public static final String NO_ACTIVE_ACCOUNT = "No Active Account";

    /* Private fields and constants */
    private ListView mAccountsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Relaxes StrictMode's disk-write check for the current thread before the account list is
        // read.
        StrictMode.allowThreadDiskWrites();

        setUpAccountsList();
    }

    private void setUpAccountsList() {
        mAccountsList = (ListView) findViewById(R.id.accountsList);
        mAccountsList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                String accountText = (String) parent.getItemAtPosition(position);

                // The placeholder row is not an account, so tapping it does nothing.
                if (!NO_ACTIVE_ACCOUNT.equals(accountText)) {
                    launchNamespacesView(accountText);
                }
            }
        });
        populateAccountsList();
    }

    /**
     * Launches the namespaces view.
     *
     * @param account the account for which datasets will be launched
     */
    private void launchNamespacesView(String account) {
        Intent namespacesIntent = new Intent(this, NamespacesActivity.class);
        // The account is stored under the account key constant that DatasetsActivity defines.
        namespacesIntent.putExtra(DatasetsActivity.EXTRA_ACCOUNT_KEY, account);
        startActivity(namespacesIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        populateAccountsList();
    }

    public void populateAccountsList() {
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this, R.layout.account_entry, R.id.accountEntry);
        // A new adapter is created on each call, so the list always holds exactly one row: either
        // the account name or NO_ACTIVE_ACCOUNT.
        String accountName = new MAPAccountManager(getBaseContext()).getAccount();
        if (accountName != null) {
            adapter.add(accountName);
        } else {
            adapter.add(NO_ACTIVE_ACCOUNT);
        }
        mAccountsList.setAdapter(adapter);
    }
}
