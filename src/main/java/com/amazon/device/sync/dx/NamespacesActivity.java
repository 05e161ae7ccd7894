/*
 * Shows the namespaces stored in the local sync database, each of which opens DatasetsActivity for
 * the account received from the launching intent. The list is rebuilt from the database on every
 * resume. A dialog fragment lets the user type any namespace name and open it the same way.
 */
package com.amazon.device.sync.dx;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.android.support.v4.app.DialogFragment;
import com.amazon.dcp.framework.SQLiteDatabaseWrapper;
import com.amazon.device.sync.NamespacesTable;
import com.amazon.device.sync.R;
import com.amazon.device.sync.SyncDb;

public class NamespacesActivity extends SyncFragmentActivity {
    /**
     * The account from the intent extra. It is forwarded unchanged to DatasetsActivity and to the
     * dialog.
     */
    private String mAccount;
    private ListView mNamespacesList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.namespaces_list);

        mAccount = getIntent().getStringExtra(DatasetsActivity.EXTRA_ACCOUNT_KEY);

        setUpNamespacesList();
    }

    private void setUpNamespacesList() {
        mNamespacesList = (ListView) findViewById(R.id.namespacesList);
        mNamespacesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int index, long arg) {
                String namespace = (String) av.getItemAtPosition(index);
                launchDatasetsView(mAccount, namespace);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on resume shows namespaces that were added while this screen was hidden.
        populateNamespacesList();
    }

    public void populateNamespacesList() {
        // A fresh adapter is built on each call, which replaces the previous list instead of
        // appending to it.
        ArrayAdapter<String> adapter =
            new ArrayAdapter<String>(this, R.layout.namespace_entry, R.id.namespaceEntry);

        // The query runs on the UI thread. The database is closed in finally even if reading the
        // namespaces or setting the adapter throws.
        SQLiteDatabaseWrapper db = SyncDb.open(this.getApplicationContext());
        try {
            for (String namespace : NamespacesTable.getNamespaces(db)) {
                adapter.add(namespace);
            }

            mNamespacesList.setAdapter(adapter);
        } finally {
            db.close();
        }
    }

    /**
     * A View-argument handler for a layout button. The fragment tag identifies the dialog in the
     * support fragment manager.
     */
    public void showNamespaceDialog(View view) {
        DialogFragment newFragment = new NamespaceDialogFragment(mAccount);
        newFragment.show(getSupportFragmentManager(), "whispersyncAccountNamespace");
    }

    private void launchDatasetsView(String account, String namespace) {
        Intent intent = new Intent(this, DatasetsActivity.class);
        intent.putExtra(DatasetsActivity.EXTRA_ACCOUNT_KEY, account);
        intent.putExtra(DatasetsActivity.EXTRA_NAMESPACE_KEY, namespace);
        startActivity(intent);
    }

    /**
     * The account travels in the arguments Bundle rather than only through a constructor field.
     * The framework keeps arguments when it recreates the fragment through the no-argument
     * constructor.
     */
    public static class NamespaceDialogFragment extends DialogFragment {
        private String mAccount;

        /**
         * Required for the framework to re-instantiate the fragment. In that case the account
         * comes from the retained arguments.
         */
        public NamespaceDialogFragment() {
        }

        public NamespaceDialogFragment(String account) {
            Bundle arguments = new Bundle();
            arguments.putString(DatasetsActivity.EXTRA_ACCOUNT_KEY, account);
            setArguments(arguments);
        }

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Reads back the account stored by the one-argument constructor.
            mAccount = getArguments().getString(DatasetsActivity.EXTRA_ACCOUNT_KEY);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = getActivity().getLayoutInflater();

            // Inflated with no parent because the builder attaches the view as the dialog's
            // content.
            final View layout = inflater.inflate(R.layout.namespace_dialog, null);
            final EditText namespaceView = (EditText) layout.findViewById(R.id.namespaceText);
            final TextView invalidNamespaceView =
                (TextView) layout.findViewById(R.id.invalidNamespaceLabelId);

            builder.setPositiveButton("Get Datasets", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    String namespace = namespaceView.getText().toString();
                    // An empty entry shows the invalid label and starts nothing. A non-empty one
                    // opens DatasetsActivity through the hosting activity.
                    if (namespace == null || namespace.isEmpty()) {
                        invalidNamespaceView.setVisibility(View.VISIBLE);
                    } else {
                        // The host must be a NamespacesActivity for this cast. The private
                        // launchDatasetsView is reachable because this is a nested class.
                        invalidNamespaceView.setVisibility(View.INVISIBLE);
                        ((NamespacesActivity) getActivity())
                                .launchDatasetsView(mAccount, namespace);
                    }
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancels the fragment's own dialog.
                    getDialog().cancel();
                }
            });

            builder.setView(layout);
            return builder.create();
        }
    }
}
