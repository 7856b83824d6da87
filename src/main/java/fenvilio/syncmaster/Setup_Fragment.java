/*
 * Shows the signed-in user's Facebook name and profile picture, a choice of where backups go, and
 * buttons to log out, pick photos or start a backup, all reported to the host activity through
 * SetupFragmentCallbacks. On a fresh creation both panels start hidden and onResume animates them
 * in. Each way of leaving plays the reverse animation with a progress code, and the end of that
 * animation turns the code into onSetupFragmentClose. Starting a backup checks in turn for
 * charging power, a Wi-Fi connection and a non-empty selection, and stops with a dialog or toast
 * at the first check that fails. The card destination is disabled whenever external storage is not
 * mounted.
 */
package fenvilio.syncmaster;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import fenvilio.syncmaster.dialogs.NoPower_Dialog;
import fenvilio.syncmaster.dialogs.NoWIFI_Dialog;
import fenvilio.syncmaster.utils.CircularDrawable;

import org.json.JSONException;
import org.json.JSONObject;

public class Setup_Fragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

    /**
     * Entry points for checkStartCondition. Starting at one skips the checks placed before it in
     * the switch. NONE matches no case, so it goes straight to the default and starts the backup.
     */
    public static final int START_CONDITION_POWER = 0;
    public static final int START_CONDITION_WIFI = 1;
    public static final int START_CONDITION_NONE = -1;
    public static final int START_CONDITION_LIST = 2;

    private SetupFragmentCallbacks mCallbacks;
    private ImageView userPicture;
    /**
     * True only when created without saved state; cleared on the first resume so the entrance
     * animation plays once.
     */
    private Boolean pendingFragmentAnimation;
    
	private RadioGroup destinationRadios;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mCallbacks = (SetupFragmentCallbacks) activity;
        } catch (ClassCastException e) {
            System.out.println("Error: Activity " + activity.getClass().getSimpleName() + " does not implement " + SetupFragmentCallbacks.class.getSimpleName() + " interface.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        pendingFragmentAnimation = savedInstanceState == null;

        View view = inflater.inflate(R.layout.setup_fragment, null);

        if (savedInstanceState == null) {
            view.findViewById(R.id.top_panel).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.bottom_panel).setVisibility(View.INVISIBLE);
        }

        // The picture loads asynchronously and is set later only if the download succeeds; until
        // then the view keeps its initial image.
        userPicture = (ImageView) view.findViewById(R.id.user_picture);
        loadUserPhoto(userPicture);

        ((TextView) view.findViewById(R.id.user_name)).setText(Profile.getCurrentProfile().getFirstName() + " " + Profile.getCurrentProfile().getLastName());

        view.findViewById(R.id.logout_button).setOnClickListener(this);
        view.findViewById(R.id.backup_button).setOnClickListener(this);
        view.findViewById(R.id.select_photos_button).setOnClickListener(this);
        
        destinationRadios = (RadioGroup) view.findViewById(R.id.destination_radios);
        
        // The radio matching the stored destination is checked before the listener is attached, so
        // this initial check does not call onSetDestination back into the activity. An unknown
        // value leaves no radio checked.
        switch(mCallbacks.setupRequestDestination()){
        	case SetupFragmentCallbacks.DESTINATION_DEVICE:
        		destinationRadios.check(R.id.radio_destination_device);
        		break;
        	case SetupFragmentCallbacks.DESTINATION_CARD:
        		destinationRadios.check(R.id.radio_destination_card);
        		break;
        }
        
        destinationRadios.setOnCheckedChangeListener(this);

        return view;
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        if(pendingFragmentAnimation) {
        pendingFragmentAnimation = false;
        animateFragment(true, -1);
        }
        
        // Runs on every resume because the card may be mounted or removed while paused. If the
        // card is missing and was the destination, checking the device radio fires the listener,
        // which moves the stored destination to the device.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        	if(mCallbacks.setupRequestDestination() == SetupFragmentCallbacks.DESTINATION_CARD)
        		destinationRadios.check(R.id.radio_destination_device);
        	
        	destinationRadios.findViewById(R.id.radio_destination_card).setEnabled(false);
           		
        } else {
           if(!destinationRadios.findViewById(R.id.radio_destination_card).isEnabled())
        	   destinationRadios.findViewById(R.id.radio_destination_card).setEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * progressCode is used only when animating out; animating in passes -1, which matches none of
     * the close codes.
     */
    public void animateFragment(Boolean animateIn, final int progressCode) {
        final RelativeLayout topPanel = (RelativeLayout) getView().findViewById(R.id.top_panel);
        final RelativeLayout bottomPanel = (RelativeLayout) getView().findViewById(R.id.bottom_panel);

        ValueAnimator animator = animateIn ? ValueAnimator.ofFloat(0f, 1f) : ValueAnimator.ofFloat(1f, 0f);
        animator.setStartDelay(getResources().getInteger(R.integer.fragment_change_delay));
        animator.setDuration(getResources().getInteger(R.integer.fragment_change_duration));
        if(animateIn)
            animator.setInterpolator(new DecelerateInterpolator());
        else
            animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Fades the top panel and scales the bottom panel's vertical weight from 0 to 2;
                // for example, a value of 0.5 gives alpha 0.5 and weight 1.
                topPanel.setAlpha((Float) animation.getAnimatedValue());
                bottomPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2f * (Float) animation.getAnimatedValue()));
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                topPanel.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the panels are hidden, a missing access token forces the logout code
                // whatever was requested, so a session without a token is reported as a logout
                // rather than a select or a start.
                if (!animateIn) {
                	if(progressCode == SetupFragmentCallbacks.PROGRESS_CODE_LOGOUT || AccessToken.getCurrentAccessToken() == null)
                			mCallbacks.onSetupFragmentClose(SetupFragmentCallbacks.PROGRESS_CODE_LOGOUT);
                	else if(progressCode == SetupFragmentCallbacks.PROGRESS_CODE_SELECT)
                		mCallbacks.onSetupFragmentClose(SetupFragmentCallbacks.PROGRESS_CODE_SELECT);
                	else if(progressCode == SetupFragmentCallbacks.PROGRESS_CODE_START)
                		mCallbacks.onSetupFragmentClose(SetupFragmentCallbacks.PROGRESS_CODE_START);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();

    }

    private void setUserPicture(Bitmap bitmap) {
        CircularDrawable d = new CircularDrawable(bitmap);
        userPicture.setImageDrawable(d);
    }

    /**
     * Asks the Facebook Graph API for the user's large picture with redirect off, so the reply is
     * JSON whose data object holds the image URL rather than the image itself. The Graph callback
     * then starts an AsyncTask that downloads and decodes that URL off the main thread and hands
     * the bitmap to the UI thread.
     */
    private void loadUserPhoto(final ImageView view) {
        Bundle param = new Bundle();
        param.putBoolean("redirect", false);
        param.putString("type", "large");
        param.putString("fields", "url");

        new GraphRequest(AccessToken.getCurrentAccessToken(), "me/picture", param, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                AsyncTask<GraphResponse, Void, Bitmap> loadPhoto = new AsyncTask<GraphResponse, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(GraphResponse... params) {

                        URL url = null;
                        Bitmap photoBitmap = null;
                        try {
                            url = new URL(((JSONObject) params[0].getJSONObject().get("data")).getString("url"));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            // A failed request's response holds no JSON object
                            e.printStackTrace();
                        }
                        // If the URL could not be built, url is still null and the resulting
                        // NullPointerException is caught below, leaving the bitmap null.
                        try (InputStream input = url.openConnection().getInputStream()) {
                            photoBitmap = BitmapFactory.decodeStream(input);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        return photoBitmap;
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);

                        // A null bitmap means nothing could be loaded, and the picture is then
                        // left untouched.
                        if (result != null)
                            setUserPicture(result);
                    }
                };
                loadPhoto.execute(response);
            }
        }).executeAsync();
    }
  
    @Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.logout_button:
				// Logs out of Facebook right away; the exit animation follows and reports the
				// logout code when it ends.
				LoginManager.getInstance().logOut();
				animateFragment(false, SetupFragmentCallbacks.PROGRESS_CODE_LOGOUT);
				break;

			case R.id.select_photos_button:
				animateFragment(false, SetupFragmentCallbacks.PROGRESS_CODE_SELECT);
				break;
				
			case R.id.backup_button:
				// Begins the chain of checks at the first one, power.
				checkStartCondition(START_CONDITION_POWER);
				break;
		}

	}
    
    // Each passed check falls through to the next one; the backup starts only when all pass.
    public void checkStartCondition(int condition){
    	switch (condition){
	    	case START_CONDITION_POWER:
	    		
	    		if(!isPowerConnected()) {
	    			DialogFragment noPower = new NoPower_Dialog();
	    			noPower.show(getFragmentManager(), null);
	    			break;
	    		}
	    		
	    	case START_CONDITION_WIFI:
	    		if(!isWifiAvailable()){
	    			DialogFragment noWifi = new NoWIFI_Dialog();
	    			noWifi.show(getFragmentManager(), null);
	    			break;
	    		}
	    		
	    	case START_CONDITION_LIST:
	    		if(!isListSetup()){
	    			Toast.makeText(getActivity(), getString(R.string.nothing_selected), Toast.LENGTH_SHORT).show();
	    			break;
	    		}
	    		
	    	default:
	    		
	    		animateFragment(false, SetupFragmentCallbacks.PROGRESS_CODE_START);
	    		
    	}
    }
    
    private boolean isPowerConnected(){
    	 IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
 	    // Registering a null receiver for the sticky battery broadcast returns the last battery
 	    // status without subscribing to updates.
 	    Intent batteryStatus = getActivity().registerReceiver(null, ifilter);

 	   // EXTRA_PLUGGED is 0 when running on battery and a positive plug type when charging from
 	   // any source; the -1 default also counts as not plugged.
 	   int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
 	    return plugged > 0;
    }
    
    private boolean isWifiAvailable(){
    	ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
 	   // getNetworkInfo can return null on devices without Wi-Fi, which have no Wi-Fi to use.
 	   android.net.NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

 	   return wifi != null && wifi.isConnected();
    }
    
    private boolean isListSetup(){
    	// The activity decides whether the selection counts as set up.
    	return mCallbacks.setupQueryListState();
    }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Also fires when onResume switches the checked radio from card to device.
		switch(checkedId){
			case R.id.radio_destination_device:
				mCallbacks.onSetDestination(SetupFragmentCallbacks.DESTINATION_DEVICE);
				break;
			case R.id.radio_destination_card:
				mCallbacks.onSetDestination(SetupFragmentCallbacks.DESTINATION_CARD);
				break;
		}
		
	}

    /**
     * A simple callback interface that the hosting Activity should implement to
     * be notified of user actions in this fragment. This mechanism ensures that
     * each {@link fenvilio.syncmaster.Setup_Fragment} is independent
     * of hosting activities.
     */
    public interface SetupFragmentCallbacks {
    	
    	/**
    	 * Passed to onSetupFragmentClose to say why the fragment closed.
    	 */
    	public static final int PROGRESS_CODE_LOGOUT = 0;
    	public static final int PROGRESS_CODE_START = 1;
    	public static final int PROGRESS_CODE_SELECT = 2;
    	
    	/**
    	 * Destination values exchanged through setupRequestDestination and onSetDestination; each
    	 * maps to one radio button.
    	 */
    	public static final int DESTINATION_DEVICE = 0;
    	public static final int DESTINATION_CARD = 1;
    	
        /**
         * Called when the fragment requests to be closed.
         * This is usually because the parent part should handle UI changes.
         * */
        void onSetupFragmentClose(int progressCode);
        
        boolean setupQueryListState();
        
        void onSetDestination(int destination);
        
        int setupRequestDestination();
    }
}
