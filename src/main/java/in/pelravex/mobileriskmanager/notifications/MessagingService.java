/*
 * Recognises push data meant for the SDK by its key and, for messages handed to it, queues one
 * sync marked as notification-triggered on the SDK's background thread.
 */
package in.pelravex.mobileriskmanager.notifications;

import android.content.Context;

import in.pelravex.mobileriskmanager.executor.BackgroundExecutor;
import in.pelravex.mobileriskmanager.split.batch.BatchScheduler;

import java.util.Map;

/**
 * Handles the SDK's own push messages, which carry the key pelravex_sync: each runs one sync.
 */
public class MessagingService {
    public static final String PELRAVEX_KEY = "pelravex_sync";
    private final Context context;

    public MessagingService(Context context) {
        this.context = context;
    }

    public static boolean forwardToPelraVexSDK(Map<?, ?> data) {
        return data != null && data.containsKey(PELRAVEX_KEY);
    }

    /**
     * Runs a sync whatever the data holds; only forwardToPelraVexSDK() checks for the key.
     */
    public void onMessageReceived(Map<?, ?> data) {
        BackgroundExecutor.execute(() -> new BatchScheduler(context).sync(BatchScheduler.MECHANISM_NOTIFICATION));
    }
}
