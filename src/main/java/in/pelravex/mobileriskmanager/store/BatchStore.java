/*
 * Writes each BatchRequest as Gson JSON to pelravex_batches/<id>.json in the app's files
 * directory, and deletes batches by id or all at once. The id is the file name, so saving the same
 * id again overwrites that file.
 */
package in.pelravex.mobileriskmanager.store;

import android.content.Context;

import com.google.gson.Gson;

import in.pelravex.common.model.request.BatchRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps each batch, as its JSON in a file under the app's own storage, until the API accepts it.
 */
public final class BatchStore {
    private final File directory;
    private final Gson gson = new Gson();

    public BatchStore(Context context) {
        directory = new File(context.getFilesDir(), "pelravex_batches");
    }

    public void save(BatchRequest<?> request) {
        // Creating the directory on each save means save() still works after the directory was
        // removed or never existed. A failed mkdirs is not checked here and shows up as the
        // IOException below.
        directory.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(directory, request.getId() + ".json"))) {
            out.write(gson.toJson(request).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Batch " + request.getId() + " not stored", e);
        }
    }

    public void remove(String id) {
        // A missing file makes delete() return false, and that result is ignored.
        new File(directory, id + ".json").delete();
    }

    public void clear() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
