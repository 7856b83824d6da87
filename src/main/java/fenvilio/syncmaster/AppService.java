/*
 * Runs the app's photo backup as a bound Android service. It pages through the current Facebook
 * user's uploaded and tagged photos, measures the download size of the checked ones, and, when
 * storage suffices, downloads them to external storage. Each step is an AsyncTask whose
 * onPreExecute records itself in the static runningTask and currentStep, and whose completion or
 * cancel clears them. Results go out as LocalBroadcastManager intents; when LifecycleHandler
 * reports the app is in the background, a final intent is kept in the static broadcast field until
 * requestPendingBroadcast delivers it. The size check chains into downloadPhotos, and both keep
 * the service in the foreground with an ongoing notification while they run.
 */
package fenvilio.syncmaster;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import fenvilio.syncmaster.utils.LifecycleHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is held in static fields, so it is shared by every instance of the service; only the
 * binder and the bound flag belong to the instance.
 */
public class AppService extends Service {

    /**
     * Values of currentStep, read through getRunningStep so a client can tell which step is
     * underway; RUNNING_NONE means idle.
     */
    public static final int RUNNING_NONE = 0;
    public static final int RUNNING_TASK_GETTING_LIST = 1;
    public static final int RUNNING_TASK_ESTIMATE_SIZE = 2;
    public static final int RUNNING_TASK_BACKUP = 3;

    /**
     * Actions of the local broadcasts. Each step sends its UPDATE action with a progress count,
     * then ends with either its DONE or its CANCEL action.
     */
    public static final String BROADCAST_LIST_UPDATE = "fenvilio.backupmaster.service.getListUpdate";
    public static final String BROADCAST_LIST_DONE = "fenvilio.backupmaster.service.getListDone";
    public static final String BROADCAST_LIST_CANCEL = "fenvilio.backupmaster.service.getListCancel";
    public static final String BROADCAST_SIZE_UPDATE = "fenvilio.backupmaster.service.getSizeUpdate";
    public static final String BROADCAST_SIZE_DONE = "fenvilio.backupmaster.service.getSizeDone";
    public static final String BROADCAST_SIZE_CANCEL = "fenvilio.backupmaster.service.getSizeCancel";
    public static final String BROADCAST_BACKUP_UPDATE = "fenvilio.backupmaster.service.backupUpdate";
    public static final String BROADCAST_BACKUP_DONE = "fenvilio.backupmaster.service.backupDone";
    public static final String BROADCAST_BACKUP_CANCEL = "fenvilio.backupmaster.service.backupCancel";

    /**
     * Extra keys. The size extras hold long values in KB, the list extra an ArrayList of
     * PhotoListItem, and the progress extra an Integer.
     */
    public static final String BROADCAST_EXTRA_SIZE_REQUIRED = "size_required";
    public static final String BROADCAST_EXTRA_SIZE_AVAILABLE = "size_available";
    public static final String BROADCAST_EXTRA_LIST = "list";
    public static final String BROADCAST_EXTRA_PROGRESS = "progress";
    /**
     * Holds the HashMap summary built by downloadPhotos, sent with both the backup-done and the
     * backup-cancel broadcasts.
     */
    public static final String BROADCAST_EXTRA_SUMMARY = "fenvilio.backupmaster.service.backupSummary";

    /**
     * Keys of that summary. Result maps to a status String; Successful and Failed map to Integer
     * counts and appear only once at least one photo reaches that outcome.
     */
    public static final String SUMMARY_RESULT_KEY = "Result";
    public static final String SUMMARY_SUCCESSFUL_KEY = "Successful";
    public static final String SUMMARY_FAILED_KEY = "Failed";

    /**
     * The same binder object is returned by every onBind call.
     */
    private final IBinder mBinder = new ServiceBinder();
    /**
     * The list last passed to estimateRequiredSize, returned by getItemsList; it stays null until
     * the first estimate starts.
     */
    private static List<PhotoListItem> backuplist;
    /**
     * The task currently running, or null when idle. isBusy, stopCurrentTask and stopServiceIfSafe
     * read it. Only one task is tracked, so a task started while another runs replaces it here.
     */
    private static AsyncTask<?, ?, ?> runningTask = null;
    private static int currentStep = RUNNING_NONE;
    /**
     * The latest intent that could not be sent because the app was in the background; it is null
     * once delivered. While it is non-null, stopServiceIfSafe keeps the service alive so the
     * intent is not lost.
     */
    private static Intent broadcast;
    private boolean isBound = false;

    /**
     * startForeground always uses this id, so each call replaces the same ongoing notification.
     */
    static final int NOTIFICATION_ID = 1234578;

    /**
     * Hands bound clients in the same process the service instance itself, so they call its public
     * methods directly.
     */
    public class ServiceBinder extends Binder {
        AppService getService() {
            return AppService.this;
        }
    }

    @Override
    public void onCreate() {
        // The service is being created
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is starting, due to a call to startService()
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The service is no longer used and is being destroyed
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Marks the service as bound; the flag is cleared again in onUnbind.
        isBound = true;
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        isBound = false;

        // Android calls onUnbind once every client has unbound, so the service stops itself here
        // unless a task runs or a result waits for delivery.
        stopServiceIfSafe();

        return super.onUnbind(intent);
    }

    /**
     * Stops only when both runningTask and the pending broadcast are null; otherwise the service
     * stays alive until a later unbind finds both cleared.
     */
    private void stopServiceIfSafe() {
        // In case we're not doing anything important (download/backup),
        // Let the service commit harakiri so the app won't be in the memory everytime.
        if (runningTask == null && broadcast == null)
            stopSelf();
    }

    /**
     * Returns one of the RUNNING_* values, which each task sets in onPreExecute and resets to
     * RUNNING_NONE when it ends.
     */
    public int getRunningStep() {
        return currentStep;
    }

    /**
     * cancel(true) may interrupt the worker thread; AsyncTask then runs the task's onCancelled
     * instead of onPostExecute, which sends that step's CANCEL broadcast.
     */
    public void stopCurrentTask() {
        if (runningTask != null)
            runningTask.cancel(true);
    }

    /**
     * True from a task's onPreExecute until its onPostExecute or onCancelled clears runningTask.
     */
    public boolean isBusy() {
        return runningTask != null;
    }

    /**
     * Trys to send the latest broadcast
     * Used when application came back to foreground
     */
    public void requestPendingBroadcast() {
        // The intent is sent once and then cleared, after which the foreground notification is
        // dropped unless an estimate or a backup is still the current step.
        if (broadcast != null) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
            broadcast = null;
            removeFromForegroundIfNeeded();
        }
    }

    /**
     * Loads photos list from current Facebook profile and
     * send broadcast to inform about the progress.
     * The built list is delivered as an extra of the list-done broadcast.
     */
    public void getPhotosList() {
        // Both Graph queries run one after another on this task's worker thread. Progress reports
        // the number of unique photos collected so far.
        AsyncTask<Void, Integer, Boolean> buildList = new AsyncTask<Void, Integer, Boolean>() {
            // Collects photos across both queries and all their pages; duplicates are kept out by
            // the equalTo check below.
            private ArrayList<PhotoListItem> photos = new ArrayList<>();
            // Starts true and is set false by any callback that meets a cancel or a failed page;
            // it is returned from doInBackground.
            private boolean resultOK = true;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // onPreExecute runs on the calling thread before the worker starts, so isBusy is
                // true as soon as execute returns. Clearing broadcast drops any result still
                // waiting to be delivered.
                runningTask = this;
                broadcast = null;
                currentStep = RUNNING_TASK_GETTING_LIST;
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                if (isCancelled())
                    return false;

                // Asks for id, images and picture, at most 200 photos per page, of the user's
                // uploaded photos.
                Bundle uploadedParam = new Bundle();
                uploadedParam.putString("fields", "id,images,picture");
                uploadedParam.putInt("limit", 200);
                uploadedParam.putString("type", "uploaded");

                // Handles one page. It requests the next page with itself as the callback, so all
                // pages are handled inside the first executeAndWait call, one call deeper per
                // page.
                GraphRequest.Callback graphUploadedCallback = new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (isCancelled()) {
                            resultOK = false;
                            return;
                        }

                        try {
                            JSONArray rawPhotosData;

                            // On a failed request getJSONObject can return null; the resulting
                            // NullPointerException is caught below and fails the list.
                            rawPhotosData = response.getJSONObject().getJSONArray("data");
                            for (int j = 0; j < rawPhotosData.length(); j++) {
                                if (isCancelled()) {
                                    resultOK = false;
                                    break;
                                }

                                // Each item takes the photo id, the picture thumbnail, and the
                                // source of the first entry in images.
                                PhotoListItem photo = new PhotoListItem(
                                        ((JSONObject) rawPhotosData.get(j)).getString("id"),
                                        ((JSONObject) rawPhotosData.get(j)).getString("picture"),
                                        ((JSONObject) ((JSONArray) ((JSONObject) rawPhotosData.get(j)).get("images")).get(0)).getString("source")
                                );

                                // Linear scan over the items collected so far, so checking n
                                // photos costs up to about n squared over two comparisons; 1000
                                // photos means up to about 500,000 calls to equalTo.
                                boolean isUnique = true;
                                for (PhotoListItem item: photos) {
                                    if (isCancelled()) {
                                        resultOK = false;
                                        break;
                                    }

                                    if (item.equalTo(photo)) {
                                        isUnique = false;
                                        break;
                                    }
                                }
                                if (isUnique)
                                    photos.add(photo);
                            }
                            // Sent once per page, after that page's photos have been added.
                            publishProgress(photos.size());

                            // Returns null on the last page, which ends the chain of nested
                            // requests.
                            GraphRequest nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                            if (nextRequest != null) {
                                nextRequest.setCallback(this);
                                nextRequest.executeAndWait();
                            }

                        } catch (JSONException | NullPointerException e) {
                            // A page that does not parse, or a failed request whose response holds
                            // no JSON object, fails the list
                            resultOK = false;
                            e.printStackTrace();
                        }
                    }
                };
                // Reports 0 before the first request, so the UI gets a progress broadcast before
                // the network call.
                publishProgress(photos.size());
                // executeAndWait blocks the worker thread until this page and every later page
                // have been handled.
                new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "me/photos",
                        uploadedParam,
                        HttpMethod.GET,
                        graphUploadedCallback
                ).executeAndWait();

                // Same fields and page size as the uploaded query; a tagged photo that equalTo
                // matches against one already collected is not added again.
                Bundle taggedParam = new Bundle();
                taggedParam.putString("fields", "id,images,picture");
                taggedParam.putInt("limit", 200);
                taggedParam.putString("type", "tagged");

                // A cancel during the uploaded pass skips the tagged query entirely.
                if (isCancelled())
                    return false;

                // Handles tagged pages in the same way as the uploaded callback, appending to the
                // same photos list.
                GraphRequest.Callback graphTaggedCallback = new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (isCancelled()) {
                            resultOK = false;
                            return;

                        }

                        try {
                            JSONArray rawPhotosData;

                            rawPhotosData = response.getJSONObject().getJSONArray("data");
                            for (int j = 0; j < rawPhotosData.length(); j++) {
                                if (isCancelled()) {
                                    resultOK = false;
                                    break;
                                }

                                PhotoListItem photo = new PhotoListItem(
                                        ((JSONObject) rawPhotosData.get(j)).getString("id"),
                                        ((JSONObject) rawPhotosData.get(j)).getString("picture"),
                                        ((JSONObject) ((JSONArray) ((JSONObject) rawPhotosData.get(j)).get("images")).get(0)).getString("source")
                                );

                                boolean isUnique = true;
                                for (PhotoListItem item: photos) {
                                    if (isCancelled()) {
                                        resultOK = false;
                                        break;
                                    }

                                    if (item.equalTo(photo)) {
                                        isUnique = false;
                                        break;
                                    }
                                }
                                if (isUnique)
                                    photos.add(photo);

                            }
                            publishProgress(photos.size());

                            GraphRequest nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                            if (nextRequest != null) {
                                nextRequest.setCallback(this);
                                nextRequest.executeAndWait();
                            }

                        } catch (JSONException | NullPointerException e) {
                            resultOK = false;
                            e.printStackTrace();
                        }
                    }
                };
                // At this point the count reflects only the uploaded pass.
                publishProgress(photos.size());
                new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "me/photos",
                        taggedParam,
                        HttpMethod.GET,
                        graphTaggedCallback
                ).executeAndWait();

                // False if any page failed or did not parse, or cancellation was seen in a
                // callback. In that case onPostExecute broadcasts an empty list instead of the
                // partial one.
                return resultOK;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // The result intent is built before the foreground check, so it can be kept for
                // requestPendingBroadcast when the app is not visible.
                broadcast = new Intent();
                broadcast.setAction(BROADCAST_LIST_DONE);

                if (result) {
                    broadcast.putExtra(BROADCAST_EXTRA_LIST, photos);
                } else {
                    broadcast.putExtra(BROADCAST_EXTRA_LIST, new ArrayList<PhotoListItem>());
                }

                // When the app is visible the result is sent at once and cleared; otherwise it
                // stays in broadcast.
                if (LifecycleHandler.isApplicationInForeground()) {
                    LocalBroadcastManager.getInstance(AppService.this).sendBroadcast(broadcast);
                    broadcast = null;
                }

                // Cleared after the broadcast is built, so stopServiceIfSafe still sees either a
                // task or a pending intent up to this point.
                runningTask = null;
                currentStep = RUNNING_NONE;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();

                // Like onPostExecute, the cancel notice is kept when the app is in the background.
                broadcast = new Intent();
                broadcast.setAction(BROADCAST_LIST_CANCEL);

                if (LifecycleHandler.isApplicationInForeground()) {
                    LocalBroadcastManager.getInstance(AppService.this).sendBroadcast(broadcast);
                    broadcast = null;
                }

                runningTask = null;
                currentStep = RUNNING_NONE;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);

                // This local variable hides the static field, so progress is sent even in the
                // background and never replaces a waiting result.
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_LIST_UPDATE);
                broadcast.putExtra(BROADCAST_EXTRA_PROGRESS, values[0]);
                LocalBroadcastManager.getInstance(AppService.this).sendBroadcast(broadcast);
            }
        };

        // Without a current token holding the user_photos permission, no task runs and no
        // broadcast is sent.
        if (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions().contains("user_photos")) {
            buildList.execute();
        }
    }

    /**
     * Given the photos list and storage type,
     * measures how much space the chosen photos need.
     * If the storage lacks that space, the required and available sizes (KB) are broadcast,
     * otherwise the download is started.
     * userPhotos is saved inside the service
     */
    public void estimateRequiredSize(final List<PhotoListItem> userPhotos, final int storageType) {
        // Opens a connection for each checked photo only to read its Content-Length, then either
        // reports a shortfall or hands the list on to downloadPhotos.
        AsyncTask<Void, Integer, Long> measureSize = new AsyncTask<Void, Integer, Long>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                runningTask = this;
                currentStep = RUNNING_TASK_ESTIMATE_SIZE;
                // Saved here so getItemsList can return the chosen list while the estimate and the
                // following backup run.
                backuplist = userPhotos;
            }

            @Override
            protected Long doInBackground(Void... params) {
                long requiredBytes = 0;
                int j = 0;
                // Progress starts at 0, which onProgressUpdate reports as 1.
                publishProgress(0);
                // The loop checks isCancelled before every item, so a cancel stops it between
                // items.
                for (int i = 0; i < userPhotos.size() && !isCancelled(); i++) {
                    try {
                        if (userPhotos.get(i).isCheckedForBackup()) {
                            URL url;
                            if ((url = userPhotos.get(i).getUrl()) != null) {
                                // The connect timeout is 1000 ms; reading the length opens the
                                // connection and the body is never read.
                                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                connection.setConnectTimeout(1000);
                                // -1 when the length is not known
                                requiredBytes += Math.max(0, connection.getContentLength());
                                connection.disconnect();
                            }
                            // j counts checked items. onProgressUpdate adds one, so the third
                            // checked item reports 3.
                            publishProgress(j++);
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return requiredBytes;
            }

            @Override
            protected void onPostExecute(Long result) {
                super.onPostExecute(result);

                // Cleared before downloadPhotos is called below, whose onPreExecute then sets its
                // own step.
                runningTask = null;
                currentStep = RUNNING_NONE;

                // Bytes become KB to match getAvailableStorage; 3 photos of 2,500,000 bytes give
                // 7,500,000 / 1024 = 7324 KB.
                long requiredSize = result / 1024;
                long availableSize = getAvailableStorage(storageType);
                // An exact match of required and free space counts as enough, so the download goes
                // ahead.
                if (requiredSize > availableSize) {
                    broadcast = new Intent();
                    broadcast.setAction(BROADCAST_SIZE_DONE);
                    broadcast.putExtra(BROADCAST_EXTRA_SIZE_REQUIRED, requiredSize);
                    broadcast.putExtra(BROADCAST_EXTRA_SIZE_AVAILABLE, availableSize);

                    if (LifecycleHandler.isApplicationInForeground()) {
                        LocalBroadcastManager.getInstance(AppService.this).sendBroadcast(broadcast);
                        broadcast = null;
                        removeFromForegroundIfNeeded();
                    }
                } else {
                    // Called on the main thread; execute runs the download's onPreExecute at once,
                    // so currentStep becomes RUNNING_TASK_BACKUP and the foreground notification
                    // stays.
                    downloadPhotos(userPhotos, storageType);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);

                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_SIZE_UPDATE);
                // Adds one so the counts that reach the UI start at 1.
                broadcast.putExtra(BROADCAST_EXTRA_PROGRESS, values[0].intValue() + 1);
                LocalBroadcastManager.getInstance(AppService.this).sendBroadcast(broadcast);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();

                // Cleared before removeFromForegroundIfNeeded, which only stops the foreground
                // state once the step is no longer an estimate or a backup.
                runningTask = null;
                currentStep = RUNNING_NONE;

                broadcast = new Intent();
                broadcast.setAction(BROADCAST_SIZE_CANCEL);

                if (LifecycleHandler.isApplicationInForeground()) {
                    LocalBroadcastManager.getInstance(AppService.this).sendBroadcast(broadcast);
                    broadcast = null;
                }

                // Unlike the done path, the notification is dropped here whether or not the cancel
                // notice was delivered.
                removeFromForegroundIfNeeded();
            }
        };

        // A null list starts no task and leaves the foreground state alone.
        if (userPhotos != null) {
            moveToForegroundIfNeeded(true);
            measureSize.execute();
        }
    }

    /**
     * Get current available space in the selected storage (in KB!)
     * Storage type 0 is the public pictures directory,
     * any other value is the app's external files directory.
     * @param storageType - type of the storage to check
     * @return long - available space in the selected storage (KB)
     */
    private long getAvailableStorage(int storageType) {
        File dir;
        // getFreeSpace counts bytes; dividing by 1024 gives KB, the same unit as the required
        // size.
        if (storageType == Setup_Fragment.SetupFragmentCallbacks.DESTINATION_DEVICE) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            dir = this.getExternalFilesDir(null);
        }
        return dir.getFreeSpace() / 1024;
    }

    /**
     * Uses the same choice of directory as getAvailableStorage, so the space checked is where
     * downloadPhotos writes.
     */
    private String getStoragePath(int storageType) {
        File dir;
        if (storageType == Setup_Fragment.SetupFragmentCallbacks.DESTINATION_DEVICE) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            dir = this.getExternalFilesDir(null);
        }
        return dir.getPath();
    }

    /**
     * Given the photos list and storage type,
     * download and store all the chosen photos for backup on the storage
     * storageType 0 is the public pictures directory, any other value the app's external files directory
     */
    public void downloadPhotos(final List<PhotoListItem> userPhotos, final int storageType) {
        // Written by the worker thread during doInBackground and read on the main thread in
        // onPostExecute or onCancelled, after the worker is done.
        final HashMap<String, Object> processSummary = new HashMap<>();
        AsyncTask<Void, Integer, Boolean> download = new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                runningTask = this;
                currentStep = RUNNING_TASK_BACKUP;
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Lets the UI show 0 before the first connection opens.
                publishProgress(0);

                HttpURLConnection connection = null;
                InputStream input = null;
                OutputStream output = null;
                // Every photo of a run goes into a BackupMaster folder inside the chosen
                // directory. If the folder cannot be made, opening each output file throws an
                // IOException and that photo counts as failed.
                File f = new File(getStoragePath(storageType) + "/BackupMaster/");
                f.mkdirs();
                int count = 0, j = 0;
                boolean successful = true;
                // Buffer for copying the response body to the file.
                byte data[] = new byte[4096];

                String extention = "";
                // Only these types become the file extension.
                final String acceptedTypes[] = new String[]{"jpg", "jpeg", "gif", "bmp", "png"};

                // Read once, so every file of one run carries the same date part in its name.
                final Calendar date = Calendar.getInstance();

                for(int i = 0; i < userPhotos.size() && !isCancelled(); i++) {
                    if (userPhotos.get(i).isCheckedForBackup()) {
                        // j counts checked items handled so far, so the first checked photo
                        // reports 0.
                        publishProgress(j);
                        URL url;
                        // A checked photo without a URL is neither tried nor counted in the
                        // summary, yet j still rises, so its number is skipped in the file names.
                        if ( (url = userPhotos.get(i).getUrl()) != null) {
                            try {
                                connection = (HttpURLConnection) url.openConnection();
                                connection.setConnectTimeout(1000);

                                // Calendar.MONTH is zero-based. A run on day 5 of the first month
                                // names its third checked photo sm_5_0_<year>_2; where an earlier
                                // run took that name, _1, _2 … is added.
                                String filename = "sm_" + date.get(Calendar.DAY_OF_MONTH) + "_" + date.get(Calendar.MONTH)
                                        + "_" + date.get(Calendar.YEAR) + "_" + j;

                                extention = "";
                                // Every type is tested and the last match in list order wins; a
                                // URL matching none leaves the extension empty, so the name ends
                                // with a bare dot.
                                for(final String typestr : acceptedTypes) {
                                    if(url.toString().toLowerCase().contains("." + typestr))
                                        extention = typestr;
                                }

                                // getInputStream performs the request; an HTTP error or timeout
                                // throws here and counts the photo as failed.
                                input = connection.getInputStream();
                                File file = new File(f, filename + "." + extention);
                                // Existing names are never overwritten: if sm_5_0_<year>_2.jpg
                                // exists, the file becomes sm_5_0_<year>_2_1.jpg, then _2_2 and so
                                // on.
                                for (int n = 1; file.exists(); n++)
                                    file = new File(f, filename + "_" + n + "." + extention);
                                output = new FileOutputStream(file);
                                // Reset for each photo so an earlier write failure does not mark
                                // this one.
                                successful = true;

                                while ((count = input.read(data)) != -1) {
                                    // Returning null here ends doInBackground; AsyncTask then
                                    // calls onCancelled, and the finally block still closes the
                                    // streams and the connection.
                                    if (isCancelled()) {
                                        input.close();
                                        return null;
                                    }
                                    // A failed write marks the photo as failed but keeps draining
                                    // the input to its end.
                                    try {
                                        output.write(data, 0, count);
                                    } catch (IOException e) {
                                        successful = false;
                                    }
                                }

                                // Each counter is created at 1 on first use and then raised by
                                // one.
                                if (successful) {
                                    processSummary.put(SUMMARY_SUCCESSFUL_KEY, !processSummary.containsKey(SUMMARY_SUCCESSFUL_KEY) ? 1 : ((Integer) processSummary.get(SUMMARY_SUCCESSFUL_KEY)) + 1);
                                } else {
                                    processSummary.put(SUMMARY_FAILED_KEY, !processSummary.containsKey(SUMMARY_FAILED_KEY) ? 1 : ((Integer) processSummary.get(SUMMARY_FAILED_KEY)) + 1);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                processSummary.put(SUMMARY_FAILED_KEY, !processSummary.containsKey(SUMMARY_FAILED_KEY) ? 1 : ((Integer) processSummary.get(SUMMARY_FAILED_KEY)) + 1);
                            } finally {
                                // Closes the streams and the connection after every photo, whether
                                // it worked, failed or was cancelled.
                                try {
                                    if (output != null)
                                        output.close();
                                    if (input != null)
                                        input.close();
                                } catch (IOException ignored) { }
                                if (connection != null)
                                    connection.disconnect();
                            }
                        }
                        j++;
                    }
                }
                // The loop also ends here on cancel between photos; AsyncTask then still calls
                // onCancelled, not onPostExecute.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // "Done" when no photo failed, which includes a list with nothing checked;
                // "Failed" when photos failed and none worked; otherwise "Done with errors".
                if (processSummary.containsKey(SUMMARY_FAILED_KEY)) {
                    if (processSummary.containsKey(SUMMARY_SUCCESSFUL_KEY)) {
                        processSummary.put(SUMMARY_RESULT_KEY, "Done with errors");
                    } else {
                        processSummary.put(SUMMARY_RESULT_KEY, "Failed");
                    }
                } else {
                    processSummary.put(SUMMARY_RESULT_KEY, "Done");
                }

                runningTask = null;
                currentStep = RUNNING_NONE;
                broadcast = new Intent();
                broadcast.setAction(BROADCAST_BACKUP_DONE);
                broadcast.putExtra(BROADCAST_EXTRA_SUMMARY, processSummary);

                // In the background the result waits in broadcast, and the notification stays
                // until requestPendingBroadcast delivers it.
                if (LifecycleHandler.isApplicationInForeground()) {
                    LocalBroadcastManager.getInstance(AppService.this).sendBroadcast(broadcast);
                    broadcast = null;
                    removeFromForegroundIfNeeded();
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);

                // Unlike the other steps, backup progress is written to the shared field, so in
                // the background the latest progress waits in broadcast for
                // requestPendingBroadcast.
                broadcast = new Intent();
                broadcast.setAction(BROADCAST_BACKUP_UPDATE);
                broadcast.putExtra(BROADCAST_EXTRA_PROGRESS, values[0]);

                if (LifecycleHandler.isApplicationInForeground()) {
                    LocalBroadcastManager.getInstance(AppService.this).sendBroadcast(broadcast);
                    broadcast = null;
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();

                runningTask = null;
                currentStep = RUNNING_NONE;
                // The summary keeps the counts reached before the cancel, with Result set to
                // Cancelled.
                processSummary.put(SUMMARY_RESULT_KEY, "Cancelled");
                broadcast = new Intent();
                broadcast.setAction(BROADCAST_BACKUP_CANCEL);
                broadcast.putExtra(BROADCAST_EXTRA_SUMMARY, processSummary);

                if (LifecycleHandler.isApplicationInForeground()) {
                    LocalBroadcastManager.getInstance(AppService.this).sendBroadcast(broadcast);
                    broadcast = null;
                }

                removeFromForegroundIfNeeded();
            }
        };

        if (userPhotos != null) {
            moveToForegroundIfNeeded(true);
            download.execute();
        }
    }

    /**
     * Moves current service to foreground state
     * and informs the user through notification
     * that the service is working
     */
    public void moveToForegroundIfNeeded(boolean needed) {
        // Tapping the notification brings up MainActivity; CLEAR_TOP with SINGLE_TOP reuses an
        // existing instance instead of stacking a new one.
        Intent notIntent = new Intent(this, MainActivity.class);
        notIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT refreshes the extras of any earlier PendingIntent with request code
        // 0.
        PendingIntent pendInt = PendingIntent.getActivity(this, 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentIntent(pendInt)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(getString(R.string.service_working))
                .setOngoing(true)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getString(R.string.service_working));

        Notification notification = builder.build();
        // Marks the service as foreground with an ongoing notification, so Android is less likely
        // to kill it during a long run.
        startForeground(NOTIFICATION_ID, notification);
    }

    public void removeFromForegroundIfNeeded() {
        // While an estimate or a backup is the current step the notification stays; otherwise
        // stopForeground(true) also removes it.
        if (currentStep != RUNNING_TASK_BACKUP && currentStep != RUNNING_TASK_ESTIMATE_SIZE)
            stopForeground(true);
    }

    /**
     * Returns the list saved by the last estimateRequiredSize, or null if none has run.
     */
    public List<PhotoListItem> getItemsList() {
        return backuplist;
    }

}
