/*
 * Tests of namespace and dataset sync against a cloud kept as properties files under the app's
 * files dir. cloud() maps a namespace and dataset to cloud/<namespace>/<dataset>, and writeCloud
 * and readCloud let a test change or inspect that data the way another device would. Each test
 * first builds and syncs local state through the AppTest helpers, then edits the cloud files or
 * the local records, clicks a sync button and waits for the matching toast before checking lists
 * and files. The toast log is reset before every sync, so a toast left over from an earlier sync
 * cannot satisfy the wait.
 */
package com.amazon.device.sync.dx;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.device.sync.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/** The cloud is the folder cloud/ of the app's files dir: a test edits it to play another device. */
public class SyncJobsTest extends AppTest {

    /**
     * For example, ("sync7", "scores") gives <filesDir>/cloud/sync7/scores. An empty namespace
     * gives "cloud//broken", which File normalizes to cloud/broken.
     */
    static File cloud(String namespace, String dataset) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "cloud/" + namespace + "/" + dataset);
    }

    /**
     * Creates the namespace folder if needed and overwrites the dataset file with the given
     * key=value lines.
     */
    static void writeCloud(String namespace, String dataset, String lines) throws IOException {
        cloud(namespace, dataset).getParentFile().mkdirs();
        Files.write(cloud(namespace, dataset).toPath(), lines.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Properties.load on a byte stream reads ISO-8859-1, which is enough for the ASCII values used
     * here. A missing file throws FileNotFoundException.
     */
    static Properties readCloud(String namespace, String dataset) throws IOException {
        Properties records = new Properties();
        try (FileInputStream in = new FileInputStream(cloud(namespace, dataset))) {
            records.load(in);
        }
        return records;
    }

    /**
     * showedToast matches any toast shown since the last reset, not only the latest one.
     */
    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    static void syncNamespace(DatasetsActivity datasets, String namespace) throws InterruptedException {
        ShadowToast.reset();
        click(datasets, R.id.syncButton);
        waitForToast("Sync succeeded for namespace " + namespace);
    }

    /**
     * The records are alternating keys and values, as in addRecords. After this call the cloud
     * file holds them.
     */
    static ActivityController<DatasetActivity> syncedDataset(String namespace, String... records)
            throws InterruptedException {
        ActivityController<DatasetActivity> dataset = newDataset(namespace);
        addRecords(dataset, records);
        syncDataset(dataset.get());
        return dataset;
    }

    static void syncDataset(DatasetActivity dataset) throws InterruptedException {
        ShadowToast.reset();
        click(dataset, R.id.syncDatasetButton);
        // The expected toast hard-codes the dataset "scores", so this only suits datasets made by
        // newDataset.
        waitForToast(String.format("Sync succeeded for namespace %s, dataset scores",
                dataset.getIntent().getStringExtra(DatasetsActivity.EXTRA_NAMESPACE_KEY)));
    }

    @Test
    public void namespaceSyncBringsCloudDatasetsDownAndLocalOnesUp() throws Exception {
        // At this point the cloud holds scores with alice=10.
        ActivityController<DatasetActivity> scores = syncedDataset("sync7", "alice", "10");
        // A second flow opens the same namespace, while the "scores" records screen from the line
        // above stays open.
        ActivityController<DatasetsActivity> datasets = openNamespace("sync7");
        addDataset(datasets, "levels");
        // Before the sync, the cloud gains a new dataset "maps" and changes alice to 12, while
        // "levels" exists only on the device.
        writeCloud("sync7", "maps", "castle=3\n");
        writeCloud("sync7", "scores", "alice=12\n");

        syncNamespace(datasets.get(), "sync7");
        // After the sync, the local list holds the union of both sides, and "levels" has been
        // uploaded as a file.
        waitFor(() -> items(datasets.get(), R.id.datasetsList).equals(asList("levels", "maps", "scores")));
        assertTrue(cloud("sync7", "levels").exists());
        // the open dataset hears of its change through its subscription
        waitFor(() -> items(scores.get(), R.id.recordList).equals(asList("alice => 12")));
        // The records of the dataset brought down from the cloud match its file.
        assertEquals(asList("castle => 3"), items(viewRecords(datasets.get(), "maps").get(), R.id.recordList));

        tap(datasets.get(), R.id.datasetsList, "levels");
        choose("Delete dataset");
        waitFor(() -> items(datasets.get(), R.id.datasetsList).equals(asList("maps", "scores")));
        // Deleting "levels" locally and syncing again removes its cloud file.
        syncNamespace(datasets.get(), "sync7");
        assertFalse(cloud("sync7", "levels").exists());
    }

    @Test
    public void namespaceSyncFailsWhenTheCloudFails() throws Exception {
        ActivityController<DatasetsActivity> datasets = openNamespace("broken");
        // Writes a plain file at cloud/broken, where the folder of namespace "broken" would be, so
        // the sync of that namespace must report failure.
        writeCloud("", "broken", "a file where the namespace's folder should be");
        click(datasets.get(), R.id.syncButton);
        waitForToast("Sync failed for namespace broken");
    }

    @Test
    public void datasetSyncBringsCloudChangesDownAndLocalOnesUp() throws Exception {
        ActivityController<DatasetActivity> dataset = syncedDataset("sync11", "alice", "10", "bob", "7", "carol", "5");
        // The first sync uploaded every record.
        assertEquals("10", readCloud("sync11", "scores").getProperty("alice"));
        // The cloud side changes bob to 8, adds dave and drops carol; locally erin is added and
        // alice deleted.
        writeCloud("sync11", "scores", "alice=10\nbob=8\ndave=1\n");
        addRecords(dataset, "erin", "3");
        tap(dataset.get(), R.id.recordList, "alice => 10");
        choose("Delete");
        waitFor(() -> !items(dataset.get(), R.id.recordList).contains("alice => 10"));

        syncDataset(dataset.get());
        // After the sync, carol's cloud deletion and bob's and dave's changes are applied locally,
        // erin is uploaded, and alice's local deletion removes her from the cloud.
        waitFor(() -> items(dataset.get(), R.id.recordList).equals(
                asList("bob => 8", "dave => 1", "erin => 3")));
        Properties cloud = readCloud("sync11", "scores");
        assertEquals("3", cloud.getProperty("erin"));
        assertFalse(cloud.containsKey("alice"));
    }

    @Test
    public void changeOnBothSidesKeepsTheCloudsValueAndShowsTheConflict() throws Exception {
        ActivityController<DatasetActivity> dataset = syncedDataset("conflict", "alice", "10");
        // alice changes on both sides, to 11 locally and to 12 in the cloud.
        addRecords(dataset, "alice", "11");
        writeCloud("conflict", "scores", "alice=12\n");

        syncDataset(dataset.get());
        // The conflict toast lists both values and both deletion flags; this exact text is
        // expected.
        assertTrue(ShadowToast.showedToast("onConflict\nkey:alice\nlocalValue:11\nisLocalDeleted:false\n"
                + "cloudValue:12\nisCloudDeletedfalse\n"));
        // The cloud's value of 12 is the one left on the device.
        waitFor(() -> items(dataset.get(), R.id.recordList).equals(asList("alice => 12")));
    }

    @Test
    public void datasetDeletedInTheCloudIsReported() throws Exception {
        ActivityController<DatasetActivity> dataset = syncedDataset("gone", "alice", "10");
        // Deleting the cloud file plays another device removing the whole dataset.
        assertTrue(cloud("gone", "scores").delete());

        syncDataset(dataset.get());
        // The sync reports the removal rather than uploading the dataset again.
        assertTrue(ShadowToast.showedToast("Syncable was deleted in cloud."));
        click(dataset.get(), R.id.addRecordButton);
        RecordAdder adder = next(dataset.get(), RecordAdder.class).get();
        type(adder, R.id.recordKey, "bob");
        type(adder, R.id.recordValue, "7");
        click(adder, R.id.addButton);
        click(adder, R.id.submitButton);
        // Adding a record afterwards is expected to fail: the same message appears as a toast, and
        // the adder's status reads "Failed".
        waitForToast("Syncable was deleted in cloud");
        waitForText(adder, R.id.dataCreationStatusText, "Adding records for dataset scores Failed. ");
    }
}
