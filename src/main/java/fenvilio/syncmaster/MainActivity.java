/*
 * Hosts every screen as a fragment swapped into one container under a single shared tag, and
 * serves as the callback target for those fragments and for two dialogs. On start it binds to
 * AppService. The connection callback chooses the first screen from the service's running step,
 * then runs at most one queued action. The photo list and the chosen destination live here, and
 * fragments read and change them only through callbacks. The list itself arrives later through a
 * local broadcast. Each screen is found again by the shared tag, so every replace in this class
 * reuses it.
 */
package fenvilio.syncmaster;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import fenvilio.syncmaster.dialogs.NoPower_Dialog;
import fenvilio.syncmaster.dialogs.NoWIFI_Dialog;

public class MainActivity extends Activity
                          implements Login_Fragment.LoginFragmentCallbacks, Setup_Fragment.SetupFragmentCallbacks, SelectPhotos_Fragment.SelectPhotosFragmentCallbacks, NoPower_Dialog.NoPowerDialogCallbacks, NoWIFI_Dialog.NoWifiDialogCallbacks, BackupProcess_Fragment.BackupFragmentCallbacks
{
    //region - private members and constants -
    private final String CURRENT_FRAGMENT_TAG = "frontFragment";


    //endregion ==========================================================================================================================================================================================

    //region - members -
    ActivityServiceReceiver mReceiver;
    /**
     * Matches only the list-done and list-cancel actions. It is registered in onResume and
     * unregistered in onPause, so this activity hears neither broadcast while it is paused.
     */
    private IntentFilter filter;
    /**
     * Set on the first connection and kept after a disconnect. Callers check it for null rather
     * than relying on isBound.
     */
    private AppService appService;
    /**
     * Null means the list is not loaded yet or was cancelled. Each item's checked flag holds the
     * user's selection, so this list is also the selection state.
     */
    private List<PhotoListItem> userPhotos;
    /**
     * Starts as the device destination, and initializeApp puts it back there.
     */
    private int destination = Setup_Fragment.SetupFragmentCallbacks.DESTINATION_DEVICE;
    private boolean isBound = false;
    private boolean firstLaunch = false; // only attach the start fragment on a fresh launch
    /**
     * The order inside onServiceConnected matters: the first screen is chosen before the queued
     * action runs. For example, after onStart the queued action is ACTION_GET_PENDING_BROADCAST,
     * so the service is asked to resend its pending broadcast once a screen exists.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // This cast holds only while the bound service returns its own ServiceBinder, which
            // means it runs in this process.
            AppService.ServiceBinder binder = (AppService.ServiceBinder) service;
            appService = binder.getService();
            isBound = true;

            if (firstLaunch) doFirstLaunch();

            if (pendingAction != ACTION_NONE) doAction(pendingAction);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared here; appService keeps its old reference.
            isBound = false;

        }

        // Clears pendingAction before dispatching, so each queued action runs once per connection.
        // ACTION_GET_CURRENT_STEP has no case and does nothing.
        private void doAction(int action) {
            pendingAction = ACTION_NONE;

            switch (action) {
                case ACTION_NONE:
                    break;
                case ACTION_GET_LIST:
                    appService.getPhotosList();
                    break;
                case ACTION_ESTIMATE_SIZE:
                    appService.estimateRequiredSize(userPhotos, destination);
                    break;
                case ACTION_GET_PENDING_BROADCAST:
                    appService.requestPendingBroadcast();
                    break;
                default:
                    break;
            }
        }

        private void doFirstLaunch() {
            // Cleared first, so a later reconnect in the same activity instance does not replace
            // the screen the user is on.
            firstLaunch = false;
            Fragment fragment;

            // Example: if the service is in the middle of a backup, userPhotos is taken back from
            // the service and the backup screen is shown. With no running task, the Facebook
            // access token decides between the login and setup screens.
            switch (appService.getRunningStep()) {
                case AppService.RUNNING_TASK_ESTIMATE_SIZE:
                case AppService.RUNNING_TASK_BACKUP: {
                    userPhotos = appService.getItemsList();
                    fragment = new BackupProcess_Fragment();
                    break;
                }
                case AppService.RUNNING_TASK_GETTING_LIST:
                    fragment = new SelectPhotos_Fragment();
                    break;

                default:
                    if (AccessToken.getCurrentAccessToken() == null) fragment = new Login_Fragment();
                    else fragment = new Setup_Fragment();
                    break;
            }
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_holder, fragment, CURRENT_FRAGMENT_TAG);
            ft.commit();
        }
    };


    // - Actions -
    public static final int ACTION_NONE = 0;
    public static final int ACTION_GET_LIST = 1;
    public static final int ACTION_ESTIMATE_SIZE = 2;
    public static final int ACTION_GET_PENDING_BROADCAST = 3;
    public static final int ACTION_GET_CURRENT_STEP = 4;

    /**
     * Because it is static, the value is shared by all instances of this activity and survives the
     * activity being recreated within the same process.
     */
    private static int pendingAction = ACTION_NONE;


    //endregion ==========================================================================================================================================================================================

    //region - lifecycle methods -
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, AppService.class);
        // Set before binding so the connection callback picks up this action.
        pendingAction = ACTION_GET_PENDING_BROADCAST;
        bindService(intent, mConnection, BIND_AUTO_CREATE);
        // Also starting the service keeps it alive after onStop unbinds, so a backup can outlive
        // the activity.
        startService(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart bound the service, connected or not yet
        unbindService(mConnection);
        // unbindService does not trigger onServiceDisconnected, so the flag is cleared by hand.
        isBound = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_main);

        mReceiver = new ActivityServiceReceiver();
        filter = new IntentFilter();
        filter.addAction(AppService.BROADCAST_LIST_DONE);
        filter.addAction(AppService.BROADCAST_LIST_CANCEL);

        // Only a fresh launch chooses the first screen; after recreation the fragment manager
        // restores the fragment that was showing.
        if (savedInstanceState == null) {
            firstLaunch = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only to the fragment under the shared tag. If none is found, the
        // result is dropped.
        Fragment frag =  getFragmentManager().findFragmentByTag(CURRENT_FRAGMENT_TAG);

        if (frag != null) {
            frag.onActivityResult(requestCode, resultCode, data);
        }
    }

    //endregion ==========================================================================================================================================================================================

    //  --- Fragment Callback Interfaces ---
    //region - LoginFragment Callbacks -
    @Override
    public void initializeApp() {
        // Clears the loaded list and its selection, so the next request fetches a new list from
        // the service.
        userPhotos = null;
        destination = Setup_Fragment.SetupFragmentCallbacks.DESTINATION_DEVICE;
    }

    @Override
    public void onLoginFragmentClose() {

        // Moves on only if the login left a current token; otherwise the login screen stays.
        if (AccessToken.getCurrentAccessToken() != null) {

            Fragment frag = new Setup_Fragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_holder, frag, CURRENT_FRAGMENT_TAG);
            ft.commit();
        }
    }


    //endregion ==========================================================================================================================================================================================

    //region - SetupFragment Callbacks -

    @Override
    public void onSetupFragmentClose(int progressCode) {
        Fragment frag = null;
        // The bundle is empty and is attached only to the photo selection screen.
        Bundle args = new Bundle();

        switch (progressCode) {
            case Setup_Fragment.SetupFragmentCallbacks.PROGRESS_CODE_SELECT: {
                frag = new SelectPhotos_Fragment();
                frag.setArguments(args);
                break;
            }
            case Setup_Fragment.SetupFragmentCallbacks.PROGRESS_CODE_START: {
                frag = new BackupProcess_Fragment();
                break;
            }

            case Setup_Fragment.SetupFragmentCallbacks.PROGRESS_CODE_LOGOUT: {
                frag = new Login_Fragment();
                break;
            }
            // An unknown code leaves frag null, and the current screen stays.
            default:
                break;
        }

        if(frag != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_holder, frag, CURRENT_FRAGMENT_TAG);
            ft.commit();
        }
    }

    @Override
    public void onSetDestination(int destination) {
        this.destination = destination;
    }


    @Override
    public int setupRequestDestination() {
        return destination;
    }

    @Override
    public boolean setupQueryListState() {

        // Returns true as soon as one item is checked; a null or empty list gives false.
        if(userPhotos != null && !userPhotos.isEmpty()) for(PhotoListItem item : userPhotos) {

            if(item.isCheckedForBackup()) return true;
        }
        return false;
    }


    //endregion ==========================================================================================================================================================================================

    //region - NoPower_Dialog Callbacks -
    @Override
    public void onNoPowerDismiss(boolean continueAnyway) {
        if(continueAnyway) {
            Fragment frag = getFragmentManager().findFragmentByTag(CURRENT_FRAGMENT_TAG);
            // Continuing past the power warning moves the setup screen on to its Wi-Fi check. If
            // another screen is in front, nothing happens.
            if(frag != null && frag instanceof Setup_Fragment) ((Setup_Fragment)frag).checkStartCondition(Setup_Fragment.START_CONDITION_WIFI);
        }
    }


    //endregion ==========================================================================================================================================================================================

    //region - NoWIFI_Dialog Callbacks -
    @Override
    public void onNoWifiDismiss(boolean continueAnyway) {
        if(continueAnyway) {
            Fragment frag = getFragmentManager().findFragmentByTag(CURRENT_FRAGMENT_TAG);
            // Continuing past the Wi-Fi warning moves the setup screen on to its list check.
            if(frag != null && frag instanceof Setup_Fragment) ((Setup_Fragment)frag).checkStartCondition(Setup_Fragment.START_CONDITION_LIST);
        }
    }


    //endregion ==========================================================================================================================================================================================

    //region - SelectPhotos_Fragment Callbacks -
    @Override
    public void onSelectPhotosFragmentClose() {
        Fragment frag = new Setup_Fragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_holder, frag, CURRENT_FRAGMENT_TAG);
        ft.commit();
    }

    @Override
    public void onPhotoChecked(int index, boolean isChecked) {

        // A null list or an index out of range is logged and otherwise ignored.
        if(userPhotos != null) {

            try {
                userPhotos.get(index).setCheckedForBackup(isChecked);
            }
            catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAllChecked(boolean isChecked) {

        if(userPhotos != null) {

            // Each item goes through onPhotoChecked, so the same null and range handling applies.
            for(int i = 0; i < userPhotos.size(); i++) {

                onPhotoChecked(i, isChecked);
            }
        }
    }


    @Override
    public PhotoListItem selectPhotosRequestItem(int index) {
        PhotoListItem res = null;

        // Out-of-range indexes and a null list both give null, so callers must handle a null item.
        if(userPhotos != null) {

            try {
                res = userPhotos.get(index);
            }
            catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                res = null;
            }
        }

        return res;
    }

    @Override
    public boolean selectPhotosRequestItemState(int index) {
        boolean res = false;

        // Missing items read as unchecked.
        if(userPhotos != null) {
            try {
                res = userPhotos.get(index).isCheckedForBackup();
            }
            catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                res = false;
            }
        }
        return res;
    }

    @Override
    public List<PhotoListItem> selectPhotosRequestList() {
        // Returns null while loading; the list arrives later through BROADCAST_LIST_DONE. When not
        // bound, the queued ACTION_GET_LIST makes the connection callback start the fetch.
        if (userPhotos == null) {
            Intent intent = new Intent(this, AppService.class);

            if (isBound) {
                pendingAction = ACTION_GET_LIST;
                appService.getPhotosList();
            }
            else {
                pendingAction = ACTION_GET_LIST;
                bindService(intent, mConnection, BIND_AUTO_CREATE);
            }
        }
        return userPhotos;
    }

    @Override
    public void selectPhotosRefreshList() {
        // Dropping the list first makes selectPhotosRequestList start a new fetch, which also
        // discards the current selection.
        userPhotos = null;
        selectPhotosRequestList();
    }

    //endregion ==========================================================================================================================================================================================

    //region - BackupProcess Callbacks -
    @Override
    public void onBackupFragmentClose() {
        Fragment frag = new Setup_Fragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_holder, frag, CURRENT_FRAGMENT_TAG);
        ft.commit();
    }

    @Override
    public void startBackupProcess() {
        // Does nothing unless the service is connected, a list is loaded and the service reports
        // it is not busy. The service starts with the size estimate for the checked items and the
        // destination.
        if(appService != null && userPhotos != null && !appService.isBusy()) appService.estimateRequiredSize(userPhotos, destination);
    }

    @Override
    public int getProcessedListSize() {
        int i = 0;

        // Counts checked items; a null list gives 0.
        if(userPhotos != null) for(PhotoListItem item : userPhotos) {
            i = item.isCheckedForBackup() ? i + 1 : i;
        }

        return i;
    }

    @Override
    public List<PhotoListItem> getProcessedList() {
        // Builds a new list on each call that holds the same item objects, so changing an item
        // here also changes the selection.
        List<PhotoListItem> processedPhotos = new ArrayList<>();

        if(userPhotos != null) {

            for(PhotoListItem item : userPhotos) {
                if(item.isCheckedForBackup()) processedPhotos.add(item);
            }
        }

        return processedPhotos;
    }

    @Override
    public void cancelProcess() {
        // Does nothing before the first connection.
        if(appService != null) appService.stopCurrentTask();
    }

    //endregion ==========================================================================================================================================================================================

    //region - Broadcast Receiver -
    private class ActivityServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the two actions in the filter reach this receiver, so anything else is ignored.
            if(intent.getAction().equals(AppService.BROADCAST_LIST_DONE)) {
                // Unchecked cast of the serializable extra. The new list replaces the old one,
                // along with any selection made on it.
                userPhotos = (List<PhotoListItem>)intent.getExtras().get(AppService.BROADCAST_EXTRA_LIST);

                Fragment frag = getFragmentManager().findFragmentByTag(CURRENT_FRAGMENT_TAG);

                // Only the photo selection screen is pushed the list; other screens read
                // userPhotos through the callbacks later.
                if(frag != null && frag instanceof SelectPhotos_Fragment) {
                    ((SelectPhotos_Fragment)frag).onReceivedList(userPhotos);
                }
            }
            else

            if(intent.getAction().equals(AppService.BROADCAST_LIST_CANCEL)) {
                // A cancelled fetch leaves the list empty again, so the next request fetches anew.
                userPhotos = null;
            }
        }
    }

    //endregion ==========================================================================================================================================================================================
}
