/*
 * Lets the user create a dataset in the namespace named by the launching intent. A tap on the
 * create button runs createDataset. An empty name only shows the invalid-input label. Any other
 * name is passed to a background AsyncTask, which opens or creates a string map of that name
 * through the namespace's SyncableDataStore, writes the outcome to the status view and then closes
 * the map.
 */
package com.amazon.device.sync.dx;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amazon.com.google.inject.Inject;
import com.amazon.dcp.framework.DCPLog;
import com.amazon.device.sync.R;
import com.amazon.device.sync.SyncableDataStore;
import com.amazon.device.sync.SyncableStringMap;

/**
 * An activity for creating a new dataset on server.
 */
public class DatasetAdder extends SyncActivity {
    private EditText mDatasetNameText;
    private Button mDoneButton;
    private TextView mInvalidDatasetNameText;
    /**
     * Read from the intent extra keyed by DatasetsActivity.EXTRA_NAMESPACE_KEY; it sets the title
     * and selects the data store, and it is null if the extra is absent.
     */
    private String mNamespace;

    @Inject
    DCPLog mLog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dataset_adder);
        mInvalidDatasetNameText = (TextView) findViewById(R.id.invalidInputText);
        mDatasetNameText = (EditText) findViewById(R.id.datasetName);
        mNamespace = getIntent().getStringExtra(DatasetsActivity.EXTRA_NAMESPACE_KEY);

        initializeUI();
    }

    private void initializeUI() {
        setDataCreationTitle();
        setUpCreateDatasetButton();
    }

    private void setDataCreationTitle() {
        TextView titleView = (TextView) findViewById(R.id.dataCreationTitle);
        titleView.setText("Add dataset under namespace: " + mNamespace);
    }

    private void setUpCreateDatasetButton() {
        mDoneButton = (Button) findViewById(R.id.createButton);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDataset();
            }
        });
    }

    public void createDataset() {
        final String datasetName = mDatasetNameText.getText().toString();

        // An empty name never reaches the store, and the next valid submit hides the label again.
        if (datasetName == null || datasetName.isEmpty()) {
            mInvalidDatasetNameText.setVisibility(View.VISIBLE);
        } else {
            mInvalidDatasetNameText.setVisibility(View.INVISIBLE);

            // The store and the name are captured on the UI thread so the background step needs no
            // view access.
            final SyncableDataStore syncableDatastore = SyncableDataStore.getInstance(
                    this, mNamespace);

            new AsyncTask<Void, Void, SyncableStringMap>() {
                // Looked up when the task object is built inside createDataset, which runs on the
                // UI thread.
                TextView mStatusView = (TextView) findViewById(R.id.dataCreationStatusText);

                @Override
                protected void onPreExecute() {
                    mStatusView.setText(DatasetsActivity.DownloadStatus.Downloading.name());
                }

                @Override
                protected SyncableStringMap doInBackground(Void... params) {
                    mLog.i("openOrCreateStringMap " + datasetName);
                    return syncableDatastore.openOrCreateStringMap(datasetName);
                }

                // A null map counts as failure. For the name "notes", the status reads "Creation
                // of dataset notes Succeeded" or "Creation of dataset notes Failed". The input is
                // cleared only on success, so a failed name stays in the box for a retry.
                @Override
                protected void onPostExecute(SyncableStringMap syncableMap) {
                    StringBuilder result = new StringBuilder();
                    result.append("Creation of dataset ");
                    result.append(datasetName);
                    result.append(' ');

                    try {
                        if (syncableMap == null) {
                            result.append(DatasetsActivity.DownloadStatus.Failed.name());
                        } else {
                            result.append(DatasetsActivity.DownloadStatus.Succeeded.name());
                            clearInput();
                        }
                        mStatusView.setText(result.toString());
                    } finally {
                        // Closing in finally releases the map even if updating the views throws.
                        if (syncableMap != null ) {
                            syncableMap.close();
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Empties the name box and moves focus back to it for the next entry.
     */
    private void clearInput() {
        mDatasetNameText.setText("");
        mDatasetNameText.requestFocus();
    }
}
