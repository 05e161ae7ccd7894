// Stand-in for the sync cloud service: keeps each dataset of a namespace as a properties file
// (key=value lines) under files/cloud/<namespace>/ in the app's files dir. Editing, adding or
// deleting those files plays another device; an unreadable folder is a cloud that fails.
package com.amazon.device.sync;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

class CloudService {
    private final File mDir;

    CloudService(File dir) {
        mDir = dir;
    }

    List<String> list() throws IOException {
        if (!mDir.exists()) {
            return new ArrayList<>();
        }
        String[] names = mDir.list();
        if (names == null) {
            throw new IOException("Cannot list " + mDir);
        }
        return new ArrayList<>(Arrays.asList(names));
    }

    /** The records of a dataset, or null when the cloud has no such dataset. */
    Map<String, String> read(String dataset) throws IOException {
        File file = new File(mDir, dataset);
        if (!file.exists()) {
            return null;
        }
        Properties properties = new Properties();
        try (Reader reader =
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        Map<String, String> records = new HashMap<>();
        for (String key : properties.stringPropertyNames()) {
            records.put(key, properties.getProperty(key));
        }
        return records;
    }

    void write(String dataset, Map<String, String> records) throws IOException {
        if (!mDir.isDirectory() && !mDir.mkdirs()) {
            throw new IOException("Cannot create " + mDir);
        }
        Properties properties = new Properties();
        properties.putAll(records);
        try (Writer writer = new OutputStreamWriter(
                new FileOutputStream(new File(mDir, dataset)), StandardCharsets.UTF_8)) {
            properties.store(writer, null);
        }
    }

    void delete(String dataset) throws IOException {
        File file = new File(mDir, dataset);
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot delete " + file);
        }
    }
}
