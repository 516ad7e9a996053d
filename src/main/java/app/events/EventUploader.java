/*
 * Sends recorded events to the track endpoint and keeps them stored until the server accepts them.
 * recordEvent saves each event in EventDatabase and tries to upload it on a single-thread
 * executor. A failure starts a background loop that reloads every stored event, uploads each one
 * and deletes those accepted. It sleeps a minute between passes until a pass has no failures. The
 * volatile uploading flag is set and cleared only inside that loop and keeps a second loop from
 * starting.
 */
package app.events;

import app.endpoints.ApiUrls;
import app.sdk.util.HttpUtil;

import android.content.Context;
import android.os.SystemClock;

import com.rn.sdk.entity.Event;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.RNEventData;
import com.rn.sdk.entity.request.EventRequestData;
import com.rn.sdk.entity.request.RequestData;
import com.rn.sdk.entity.response.EventResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.util.Logger;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventUploader {

    /**
     * Only the first caller's context is used.
     */
    public static volatile EventUploader instance;
    public Context appContext;
    public EventDatabase database;
    /**
     * True while uploadPendingEvents is looping; startUpload reads it without the lock to skip
     * spawning a thread.
     */
    public volatile boolean uploading;
    public List<Event> pendingEvents;
    public ExecutorService executor;

    public static EventUploader getInstance(Context context) {
        if (instance == null) {
            synchronized (EventUploader.class) {
                if (instance == null) {
                    instance = new EventUploader(context);
                }
            }
        }
        return instance;
    }

    public EventUploader(Context context) {
        this.appContext = context.getApplicationContext();
        this.database = new EventDatabase(context);
        this.executor = Executors.newSingleThreadExecutor();
    }

    // the event is stored first and removed only once the upload succeeds
    public void recordEvent(Context context, RNEventData eventData) {
        RequestData requestData = new EventRequestData(context, eventData);
        // The request parameters are built here on the calling thread, before the work is queued.
        final Event event = new Event(requestData.getRequestParams());
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (database == null) {
                    database = new EventDatabase(context);
                }
                database.insertEvent(event);
                // The event stays stored during the upload, so a failed upload leaves it in place
                // for the retry loop to pick up.
                boolean success = uploadEvent(event);
                if (success) {
                    database.deleteEvent(event);
                } else {
                    startUpload();
                }
            }
        });
    }

    public void startUpload() {
        // An early exit only; the same check is repeated inside the synchronized
        // uploadPendingEvents, so a second thread that gets past this one still returns there.
        if (this.uploading) {
            Logger.d("EventUploadHandler is working");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadPendingEvents();
            }
        }).start();

    }

    // retries the stored events every minute until none of them fails
    public final synchronized void uploadPendingEvents() {
        Logger.d("EventUploadHandler working() called");
        if (uploading) {
            Logger.e("THREAD FOR UPLOAD EVENTS IS ALREADY RUNNING");
            return;
        }
        uploading = true;
        // Example: with three stored events and one failing upload, two are deleted, the pass
        // sleeps 60 seconds while holding this object's lock, and the next pass reloads only the
        // one left.
        while (true) {

            this.pendingEvents = this.database.loadEvents();

            if (this.pendingEvents == null || this.pendingEvents.size() < 1) {
                Logger.d("no event in the db, so stop");
                uploading = false;
                return;
            }

            Logger.d("some events in the db, so upload sdk server");

            boolean needContinueUpload = false;
            for (Event event : this.pendingEvents) {
                boolean success = uploadEvent(event);
                if (success) {
                    this.database.deleteEvent(event);
                } else {
                    needContinueUpload = true;
                }
            }

            if (needContinueUpload) {
                SystemClock.sleep(60000);
            } else {
                uploading = false;
                break;
            }
        }
    }

    public final boolean uploadEvent(Event event) {
        String url = ApiUrls.getTrackUrl(this.appContext);
        // Sends the stored request string with a 30000 ms timeout.
        NetworkResponse response = HttpUtil.postForm(url, event.getRequest(), 30000);

        if (response.isSuccess()) {
            EventResponseData responseData = new EventResponseData(response.getResponse());
            com.rn.sdk.entity.Error error = ResponseChecker.check(responseData);
            if (error == null) {
                Logger.d("upload event successfully");
                return true;
            } else if (error.getCode() == 503) {
                // a repeated event counts as uploaded
                Logger.d("upload event repeat");
                return true;
            } else {
                Logger.e("upload event error, error : " + error);
                return false;
            }
        }
        // A transport failure returns false, so the event stays stored for the next pass.
        return false;
    }

}
