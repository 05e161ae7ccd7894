/*
 * Lists the datasets of one namespace and lets the user open, delete or add datasets and
 * synchronize the namespace. Every background operation is a DatasetAsyncTask. Each task opens the
 * namespace's directory, runs its own doUpdate step, reads the dataset names, then replaces the
 * list contents and sets the status text. All tasks run on one single-thread executor, so fetches,
 * deletes and syncs happen one at a time in the order they were submitted. The list is refreshed
 * on every resume and whenever a namespace subscription reports changes. The subscription is
 * terminated in onDestroy.
 */
package com.amazon.device.sync.dx;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.com.google.inject.Inject;
import com.amazon.dcp.framework.DCPLog;
import com.amazon.device.sync.Change;
import com.amazon.device.sync.Conflict;
import com.amazon.device.sync.Notifications;
import com.amazon.device.sync.R;
import com.amazon.device.sync.Subscription;
import com.amazon.device.sync.SyncableDataDirectory;
import com.amazon.device.sync.SyncableDataStore;
import com.amazon.device.sync.SyncableDatasetInfo;
import com.amazon.device.sync.SyncableDatasetListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An activity displaying a listing of dataset names under a namespace.
 *
 * This activity lets the user view, add and delete datasets and
 * synchronize the namespace.
 */
public class DatasetsActivity extends SyncActivity {
    /**
     * These keys name intent extras shared by the activities in this package. The account key is
     * also used in NamespaceDialogFragment's argument bundle.
     */
    static final String EXTRA_ACCOUNT_KEY =
            "com.amazon.device.sync.EXTRA_ACCOUNT_KEY";

    static final String EXTRA_NAMESPACE_KEY =
            "com.amazon.device.sync.EXTRA_NAMESPACE_KEY";

    // Action strings
    private static final String VIEW_RECORDS = "View records";
    private static final String DELETE_DATASET = "Delete dataset";
    private static final String[] DATASET_ACTIONS =
            new String[] {VIEW_RECORDS, DELETE_DATASET};

    @Inject
    private DCPLog mLog;

    /**
     * Other activities in this package also use these values for their status text, through
     * name().
     */
    enum DownloadStatus { Downloading, Succeeded, Failed; }

    /**
     * A single worker thread serializes every DatasetAsyncTask. For example, a delete submitted
     * while a fetch is running waits for that fetch to finish.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    private String mNamespace;

    /**
     * The store for mNamespace, obtained once in onCreate and shared by all tasks.
     */
    private SyncableDataStore mDataStore;

    private ArrayAdapter<String> mDatasetsAdapter;
    private ListView mDatasetsListView;
    private TextView mStatusView;
    private Button mAddButton;
    private Subscription mSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datasetslist_view);
        mNamespace = getIntent().getStringExtra(EXTRA_NAMESPACE_KEY);
        mDataStore = SyncableDataStore.getInstance(this, mNamespace);
        initializeUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown stops new submissions, but tasks already queued still run. Because the executor
        // has been shut down, a later fetch request from the subscription would fail to submit.
        mExecutorService.shutdown();
        if (mSubscription != null) {
            mSubscription.terminate();
        }
    }

    private void initializeUI() {
        setUpDatasetTitle();
        setUpDatasetList();
        setUpAddDatasetButton();
        setUpSubscription();
    }

    private void setUpDatasetTitle() {
        TextView datasetTitle = (TextView) findViewById(R.id.datasets);
        datasetTitle.setText("Datasets under namespace: " + mNamespace);
    }

    private void setUpDatasetList() {
        mDatasetsAdapter = new ArrayAdapter<>(this, R.layout.dataset_entry, R.id.datasetEntryText);
        mDatasetsListView = (ListView) findViewById(R.id.datasetsList);
        mDatasetsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int index, long arg) {
                String datasetName = (String) av.getItemAtPosition(index);
                showOptions(datasetName);
            }
        });
        mDatasetsListView.setAdapter(mDatasetsAdapter);
        mStatusView = (TextView) findViewById(R.id.datasetsStatusText);
    }

    private void setUpAddDatasetButton() {
        mAddButton = (Button) findViewById(R.id.addDatasetButton);
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchDatasetAdder();
            }
        });
    }

    private void setUpSubscription() {
        // Any change reported for the namespace triggers a full refetch of the dataset names.
        mSubscription  = Notifications.subscribeToNamespace(mNamespace,
                new SyncableDatasetListener<SyncableDatasetInfo>() {
                    @Override
                    public void onChanges(SyncableDatasetInfo dataset,
                                          Set<Change<SyncableDatasetInfo>> changes) {
                        // Listener callbacks are re-posted to the UI thread because fetchDatasets
                        // starts a task whose onPreExecute writes to a view.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fetchDatasets();
                            }
                        });
                    }

                    @Override
                    public void onConflicts(SyncableDatasetInfo dataset,
                                            Set<Conflict<SyncableDatasetInfo>> conflict) {
                        // Only onChanges is expected for a namespace subscription, so a conflict
                        // callback here is treated as a programming error.
                        throw new IllegalStateException(
                                "onConflicts should not be called on namespace subscriptions.");
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume picks up datasets added in DatasetAdder or removed elsewhere
        // while this screen was hidden.
        fetchDatasets();
    }

    /*
     * Dialog allowing user to choose between the following options: (a) view
     * records. (b) Delete dataset.
     */
    private void showOptions(final String datasetName) {
        // A new dialog is built for each tap. The chosen dataset name is captured by the item
        // listener.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.action_dialog);
        dialog.setTitle("Choose An Action:");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, DATASET_ACTIONS);
        ListView datasetActionsList = (ListView) dialog.findViewById(R.id.actionsList);

        datasetActionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int index, long arg) {
                String action = (String) av.getItemAtPosition(index);
                // The action is matched by its display string, because the adapter is backed by
                // DATASET_ACTIONS.
                if (VIEW_RECORDS.equals(action)) {
                    launchDatasetView(datasetName);
                } else if (DELETE_DATASET.equals(action)) {
                    deleteDataset(datasetName);
                } else {
                    mLog.e("Invalid Dataset action: %s", action);
                }
                // The dialog is dismissed after any choice, including an unrecognized one.
                dialog.dismiss();
            }
        });
        datasetActionsList.setAdapter(adapter);
        dialog.show();
    }

    private void fetchDatasets() {
        // This task has no update step, so it only lists the current dataset names.
        new DatasetAsyncTask("Fetching") {
            @Override
            void doUpdate(SyncableDataDirectory dataDirectory, String[] params) {
                // No-op for Fetching
            }
        }.executeOnExecutor(mExecutorService);
    }

    private void deleteDataset(String datasetName) {
        new DatasetAsyncTask("Deleting dataset") {
            @Override
            void doUpdate(SyncableDataDirectory dataDirectory, String[] datasetNames) {
                // The name comes from executeOnExecutor's varargs, so index 0 is datasetName. The
                // list is read after the delete, so it no longer contains that dataset.
                mDataStore.deleteMap(datasetNames[0]);
            }
        }.executeOnExecutor(mExecutorService, datasetName);
    }

    public void launchDatasetView(String datasetName) {
        Intent intent = new Intent(this, DatasetActivity.class);
        intent.putExtra(EXTRA_NAMESPACE_KEY, mNamespace);
        intent.putExtra(DatasetActivity.EXTRA_DATASET_NAME_KEY, datasetName);
        startActivity(intent);
    }

    public void launchDatasetAdder() {
        Intent intent = new Intent(this, DatasetAdder.class);
        intent.putExtra(EXTRA_NAMESPACE_KEY, mNamespace);
        startActivity(intent);
    }

    /**
     * This is a View-argument handler, which can be bound to a button from a layout.
     */
    public void sync(View view) {
        new DatasetAsyncTask("Synchronization") {
            // Set in doInBackground and read in onPostExecute. It stays false on interruption or
            // on a failed future, so the toast then reports failure.
            private boolean mSucceeded = false;

            @Override
            void doUpdate(SyncableDataDirectory dataDirectory, String[] params) {
                try {
                    // Blocks the executor's single thread until synchronization finishes, so no
                    // other queued task runs during a sync.
                    mSucceeded = mDataStore.synchronize().get();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that was cleared when InterruptedException was
                    // thrown.
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    mLog.e(e, "Sync failed for namespace %s", mNamespace);
                }
            }

            @Override
            protected void onPostExecute(List<String> newList) {
                // The base class refreshes the list and status first, then the toast reports, for
                // example, "Sync succeeded for namespace books".
                super.onPostExecute(newList);
                String message =
                    String.format("Sync %s for namespace %s",
                                  mSucceeded ? "succeeded" : "failed",
                                  mNamespace);
                Toast.makeText(
                        DatasetsActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }.executeOnExecutor(mExecutorService);
    }

    /**
     * A template for background operations: subclasses supply only doUpdate and a name for the
     * progress text. The list-reading and UI update are shared.
     */
    private abstract class DatasetAsyncTask extends AsyncTask<String, Void, List<String>> {
        // Describes the asynchronous operation that's being
        // run in the background.
        private String mName;

        protected DatasetAsyncTask(String name) {
            mName = name;
        }

        @Override
        protected void onPreExecute() {
            // The text reads, for example, "Deleting dataset is in progress".
            mStatusView.setText(String.format("%s is in progress", mName));
        }

        @Override
        protected List<String> doInBackground(String... params) {
            // The directory is opened before doUpdate runs, and the list is read afterward, so the
            // names reflect the update.
            SyncableDataDirectory dataDirectory = mDataStore.openDirectory();
            try {
                doUpdate(dataDirectory, params);
                List<String> datasetNames = new ArrayList<>();
                for (SyncableDatasetInfo dataset : dataDirectory) {
                    datasetNames.add(dataset.getName());
                }
                return datasetNames;
            } finally {
                // The directory is closed whether doUpdate or the iteration completes or throws.
                dataDirectory.close();
            }
        }

        /**
         * Runs on the executor thread with the open directory and the varargs given to
         * executeOnExecutor.
         */
        abstract void doUpdate(SyncableDataDirectory dataDirectory, String[] datasetNames);

        @Override
        protected void onPostExecute(List<String> newList) {
            // The adapter is cleared and refilled, so the list shows exactly the names from this
            // run.
            if (newList != null) {
                mDatasetsAdapter.clear();
                mDatasetsAdapter.addAll(newList);
                mStatusView.setText(DownloadStatus.Succeeded.name());
            } else {
                mStatusView.setText(DownloadStatus.Failed.name());
            }
        }
    }
}
