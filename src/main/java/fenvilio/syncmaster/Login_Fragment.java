/*
 * Shows the Facebook login screen and hands control back to the host activity once login succeeds.
 * On a fresh start it hides both panels, asks the host to initialize the app, and animates the
 * panels in on the first resume. The login button requests the user_photos read permission.
 * Success animates the panels out and then calls onLoginFragmentClose, an error shows a toast, and
 * a cancel does nothing. The login result reaches the callback only because onActivityResult
 * forwards it to the callback manager.
 */
package fenvilio.syncmaster;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

public class Login_Fragment extends Fragment {

	/**
	 * Host activity contract: initializeApp is called on a fresh start, and onLoginFragmentClose
	 * is called after the exit animation ends.
	 */
	public interface LoginFragmentCallbacks {
		public void onLoginFragmentClose();

		public void initializeApp();
	}

	private Boolean pendingFragmentAnimation;
	private LoginFragmentCallbacks mCallbacks;
	private LoginButton loginButton;
	private CallbackManager facebookCallbackManager;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mCallbacks = (LoginFragmentCallbacks) activity;
		} catch (ClassCastException e) {
			System.out.println("Error: Activity "
					+ activity.getClass().getSimpleName()
					+ " does not implement "
					+ LoginFragmentCallbacks.class.getSimpleName()
					+ " interface.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mView = inflater.inflate(R.layout.login_fragment, null);

		// A new callback manager is created each time the view is built; the button's callback is
		// registered on it, and onActivityResult feeds it.
		facebookCallbackManager = CallbackManager.Factory.create();

		loginButton = (LoginButton) mView.findViewById(R.id.login_button);
		String[] readPermissions = { "user_photos" };
		loginButton.setReadPermissions(readPermissions);
		// If using in a fragment
		loginButton.registerCallback(facebookCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						animateFragment(false);
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException exception) {
						Toast.makeText(getActivity(),
								getString(R.string.error_facebook_login),
								Toast.LENGTH_SHORT).show();
					}
				});

		// True only on a fresh start; onResume clears it so the entry animation runs once and not
		// again after a restore.
		pendingFragmentAnimation = (savedInstanceState == null);

		// The panels start invisible so that animateFragment can reveal them, and initializeApp
		// runs only here, not on recreation.
		if (savedInstanceState == null) {
			mView.findViewById(R.id.top_panel).setVisibility(View.INVISIBLE);
			mView.findViewById(R.id.bottom_panel).setVisibility(View.INVISIBLE);
			mCallbacks.initializeApp();
		}

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pendingFragmentAnimation) {
			pendingFragmentAnimation = false;
			animateFragment(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding the login activity's result never reaches the FacebookCallback
		// registered above.
		facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Drives one value from 0 to 1 when animating in, or from 1 to 0 when animating out, after the
	 * resource-defined delay. That value sets the top panel's alpha and the bottom panel's layout
	 * weight. Only the outgoing run notifies the host when it ends.
	 */
	public void animateFragment(final Boolean animateIn) {
		final RelativeLayout topPanel = (RelativeLayout) getView()
				.findViewById(R.id.top_panel);
		final RelativeLayout bottomPanel = (RelativeLayout) getView()
				.findViewById(R.id.bottom_panel);

		// Animate the views
		ValueAnimator fragmentAnimator;
		if (animateIn) {
			fragmentAnimator = ValueAnimator.ofFloat(0, 1);
		} else {
			fragmentAnimator = ValueAnimator.ofFloat(1, 0);
		}
		fragmentAnimator.setStartDelay(getResources().getInteger(
				R.integer.fragment_change_delay));
		fragmentAnimator.setDuration(getResources().getInteger(
				R.integer.fragment_change_duration));
		if (animateIn) {
			fragmentAnimator.setInterpolator(new DecelerateInterpolator());
		} else {
			fragmentAnimator.setInterpolator(new AccelerateInterpolator());
		}
		fragmentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				topPanel.setAlpha((Float) animation.getAnimatedValue());
				// The height is 0 and the weight is the animated value, so inside the LinearLayout
				// parent the bottom panel's share grows from nothing to full weight, or shrinks
				// back.
				bottomPanel
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 0,
								(Float) animation.getAnimatedValue()));
			}
		});
		fragmentAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Both panels were left INVISIBLE on a fresh start, so they must be shown here or
				// the entry animation would change views that cannot be seen.
				topPanel.setVisibility(View.VISIBLE);
				bottomPanel.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The host closes the fragment only after the exit animation completes.
				if (!animateIn)
					mCallbacks.onLoginFragmentClose();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		fragmentAnimator.start();
	}
}
