/*
 * Runs the backup screen in two phases: on a fresh start it asks the host activity to begin the
 * process, which first estimates the required size and then backs items up. Progress arrives as
 * local broadcasts, which the inner receiver turns into counter text, roller restarts and pager
 * moves. A done or cancel broadcast for the backup, or a done broadcast for the size step,
 * cross-fades the progress frame into a summary with counts. The Finish button fades the whole
 * view out and only then tells the host to close. The receiver is registered only between onResume
 * and onPause, so broadcasts sent while paused are not seen.
 */
package fenvilio.syncmaster;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import fenvilio.syncmaster.dialogs.NoRoom_Dialog;

public class BackupProcess_Fragment extends Fragment implements View.OnClickListener {

	/**
	 * Contract the host activity must implement: startBackupProcess is called once on a fresh
	 * start, the two list getters supply totals and pager content, cancelProcess is called from
	 * the Cancel button, and onBackupFragmentClose is called after the fade-out ends.
	 */
	public interface BackupFragmentCallbacks {
		public void startBackupProcess();

		public int getProcessedListSize();

		public List<PhotoListItem> getProcessedList();

		public void cancelProcess();

		public void onBackupFragmentClose();
	}

	private TextView actionText, progressText;
	private Button cancelBTN;
	private Button finishBTN;
	private View processProgressFrame;
	private View processSummaryFrame;
	private BackupFragmentCallbacks mCallbacks;
	/**
	 * Total item count read once in onCreateView; it is the denominator of the size-estimation
	 * progress text.
	 */
	private int processCount;
	private AnimationDrawable rollerAnimation;
	private ViewPager pager;
	private BackupServiceReceiver mReceiver;
	private IntentFilter filter;
	/**
	 * True only when the view was created without saved state; the first onResume consumes it so
	 * the fade-in runs once and is not repeated after a restore.
	 */
	private Boolean pendingFragmentAnimation;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// If the cast fails, only a message is printed and mCallbacks is left unset, although
			// later code calls it without checks.
			mCallbacks = (BackupFragmentCallbacks) activity;
		} catch (ClassCastException e) {
			System.out.println("Error: Activity "
					+ activity.getClass().getSimpleName()
					+ " does not implement "
					+ BackupFragmentCallbacks.class.getSimpleName()
					+ " interface.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mView = inflater.inflate(R.layout.backup_process_fragment, null);
		actionText = (TextView) mView.findViewById(R.id.action_text);
		progressText = (TextView) mView.findViewById(R.id.progress_text);

		pendingFragmentAnimation = (savedInstanceState == null);

		// Only on a fresh start is the root hidden for the fade-in and the backup started; a
		// recreated view does not restart the process.
		if (savedInstanceState == null) {
			mView.setAlpha(0);
			estimateRequiredSize();
		}

		pager = (ViewPager) mView.findViewById(R.id.viewPager);
		// Block manual swiping; the pager is driven by backup progress
		pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so only setCurrentItem calls from the
				// receiver move the pager.
				return true;
			}
		});

		cancelBTN = (Button) mView.findViewById(R.id.cancel_button);
		cancelBTN.setOnClickListener(this);

		finishBTN = (Button) mView.findViewById(R.id.finish_button);
		finishBTN.setOnClickListener(this);

		processProgressFrame = mView.findViewById(R.id.process_progress);
		processSummaryFrame = mView.findViewById(R.id.process_summary);

		// The summary frame and Finish button start hidden and transparent; showSummary later
		// makes them visible and fades them in.
		if (savedInstanceState == null) {
			processSummaryFrame.setVisibility(View.GONE);
			processSummaryFrame.setAlpha(0);
			finishBTN.setVisibility(View.GONE);
			finishBTN.setAlpha(0);
		}

		ImageView roller = (ImageView) mView.findViewById(R.id.roller);
		rollerAnimation = (AnimationDrawable) roller.getDrawable();

		processCount = mCallbacks.getProcessedListSize();

		// The filter covers the update, done and cancel actions of both the size step and the
		// backup step; it is registered later, in onResume.
		mReceiver = new BackupServiceReceiver();
		filter = new IntentFilter();
		filter.addAction(AppService.BROADCAST_SIZE_DONE);
		filter.addAction(AppService.BROADCAST_SIZE_UPDATE);
		filter.addAction(AppService.BROADCAST_SIZE_CANCEL);
		filter.addAction(AppService.BROADCAST_BACKUP_DONE);
		filter.addAction(AppService.BROADCAST_BACKUP_UPDATE);
		filter.addAction(AppService.BROADCAST_BACKUP_CANCEL);

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so UI updates only arrive while the
		// fragment is resumed and its views exist.
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(mReceiver, filter);

		if (pendingFragmentAnimation) {
			pendingFragmentAnimation = false;
			animateFragment(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(mReceiver);
	}

	/**
	 * Fades the root view's alpha from 0 to 1 when animating in, or from 1 to 0 when animating
	 * out. The start delay and duration come from integer resources, and the interpolator
	 * decelerates going in and accelerates going out.
	 */
	public void animateFragment(final Boolean animateIn) {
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
				BackupProcess_Fragment.this.getView().setAlpha(
						(Float) animation.getAnimatedValue());
			}
		});
		fragmentAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The host is told to close only after the fade-out has finished, so the fragment
				// disappears while it is already invisible; the fade-in triggers nothing.
				if (!animateIn)
					mCallbacks.onBackupFragmentClose();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		fragmentAnimator.start();
	}

	private void estimateRequiredSize() {
		actionText.setText(getString(R.string.calculating_size));
		mCallbacks.startBackupProcess();
	}

	/**
	 * Cancel only asks the host to stop. The screen changes later, when the matching cancel
	 * broadcast arrives: a size cancel fades the fragment out, and a backup cancel shows the
	 * summary.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
			mCallbacks.cancelProcess();
			break;

		case R.id.finish_button:
			animateFragment(false);
			break;
		default:
			break;
		}
	}

	// Restart the roller only when it sits on its first or last frame
	private void animateRoller() {
		// Restarting only on the first or last frame keeps an update that arrives mid-cycle from
		// cutting the spin short; with 8 frames, for example, a restart happens only when frame 0
		// or frame 7 is showing.
		if (rollerAnimation.getCurrent() == rollerAnimation
				.getFrame(rollerAnimation.getNumberOfFrames() - 1)
				|| rollerAnimation.getCurrent() == rollerAnimation.getFrame(0)) {
			rollerAnimation.stop();
			rollerAnimation.start();
		}
	}

	/**
	 * Runs two 500 ms fades one after the other: first the Cancel button and progress frame fade
	 * out, then, in the first fade's end listener, the summary frame and Finish button fade in.
	 */
	private void showSummary() {
		ValueAnimator outAnimator = ValueAnimator.ofFloat(1, 0).setDuration(
				500);
		outAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				cancelBTN.setAlpha((Float) animation.getAnimatedValue());
				processProgressFrame.setAlpha((Float) animation
						.getAnimatedValue());
			}
		});
		outAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The visibility swap waits for the fade-out to end, so the progress and summary
				// frames are never both visible.
				processProgressFrame.setVisibility(View.GONE);
				cancelBTN.setVisibility(View.GONE);
				processSummaryFrame.setVisibility(View.VISIBLE);
				finishBTN.setVisibility(View.VISIBLE);
				ValueAnimator inAnimator = ValueAnimator.ofFloat(0, 1)
						.setDuration(500);
				inAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						finishBTN.setAlpha((Float) animation.getAnimatedValue());
						processSummaryFrame.setAlpha((Float) animation
								.getAnimatedValue());
					}
				});
				inAnimator.start();

			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		outAnimator.start();
	}

	private class BackupServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					AppService.BROADCAST_SIZE_UPDATE)) {
				// For example, progress 3 with processCount 10 shows "3/10" followed by the
				// calculated label.
				progressText.setText(intent.getExtras().getInt(AppService.BROADCAST_EXTRA_PROGRESS)
						+ "/" + processCount + "\n"
						+ getString(R.string.calculated));
			} else if (intent.getAction().equals(
					AppService.BROADCAST_SIZE_DONE)) {
				// Once the size estimation finishes, the NoRoom dialog is shown with the required
				// and available sizes, and the summary is filled as a failure in which nothing was
				// saved.
				NoRoom_Dialog mDialog = new NoRoom_Dialog();
				Bundle extras = new Bundle();
				extras.putLong(NoRoom_Dialog.REQUIRED_KEY, intent.getExtras().getLong(
						AppService.BROADCAST_EXTRA_SIZE_REQUIRED));
				extras.putLong(NoRoom_Dialog.AVAILABLE_KEY, intent.getExtras().getLong(
						AppService.BROADCAST_EXTRA_SIZE_AVAILABLE));
				mDialog.setArguments(extras);
				mDialog.show(getFragmentManager(), null);

				TextView resultText = (TextView) processSummaryFrame
						.findViewById(R.id.result_text);
				resultText.setText("Failed");
				TextView detailsText = (TextView) processSummaryFrame
						.findViewById(R.id.details_text);
				int successfullCount = 0;
				int failedCount = 0;
				// With no backup done, every item in the processed list is counted as skipped.
				int skippedCount = mCallbacks.getProcessedListSize();
				// append adds to whatever the details view already holds rather than replacing it.
				detailsText.append("Successful : " + successfullCount);
				detailsText.append("\nFailed : " + failedCount);
				detailsText.append("\nSkipped : " + skippedCount);
				showSummary();
			} else if (intent.getAction().equals(
					AppService.BROADCAST_SIZE_CANCEL)) {
				animateFragment(false);
			} else if (intent.getAction().equals(
					AppService.BROADCAST_BACKUP_UPDATE)) {

				int currentPosition = intent.getIntExtra(AppService.BROADCAST_EXTRA_PROGRESS, 0);
				// The first backup update builds the adapter from the host's processed list and
				// jumps to the position without animation; later updates scroll smoothly.
				if (pager.getAdapter() == null) {
					pager.setAdapter(new BackupPagerAdapter(getActivity(),
							mCallbacks.getProcessedList()));
					pager.setCurrentItem(currentPosition, false);
				} else {
					pager.setCurrentItem(currentPosition, true);
				}

				animateRoller();

				actionText.setText(getString(R.string.backing_up));
				// The position is zero-based, so adding 1 makes position 0 of a 10-item adapter
				// show "1/10".
				progressText.setText(intent.getExtras().getInt(AppService.BROADCAST_EXTRA_PROGRESS) + 1
						+ "/" + pager.getAdapter().getCount() + "\n"
						+ getString(R.string.saved));
			} else if (intent.getAction().equals(
					AppService.BROADCAST_BACKUP_DONE)
					|| intent.getAction().equals(
							AppService.BROADCAST_BACKUP_CANCEL)) {

				// The service sends its result as a serialized map holding a result string and
				// optional successful and failed counts.
				@SuppressWarnings("unchecked")
				HashMap<String, Object> summary = (HashMap<String, Object>) intent
						.getExtras().getSerializable(
								AppService.BROADCAST_EXTRA_SUMMARY);


				TextView resultText = (TextView) processSummaryFrame
						.findViewById(R.id.result_text);
				resultText.setText((String) summary.get(AppService.SUMMARY_RESULT_KEY));

				TextView detailsText = (TextView) processSummaryFrame
						.findViewById(R.id.details_text);

				int successfullCount = 0;
				// A count missing from the map is treated as 0.
				if(summary.containsKey(AppService.SUMMARY_SUCCESSFUL_KEY))
					successfullCount = (Integer) summary.get(AppService.SUMMARY_SUCCESSFUL_KEY);
				
				int failedCount = 0;
				
				if(summary.containsKey(AppService.SUMMARY_FAILED_KEY))
					failedCount = (Integer) summary.get(AppService.SUMMARY_FAILED_KEY);
				
				// Skipped is whatever remains of the total; for example, 10 items with 6
				// successful and 1 failed gives 3 skipped.
				int skippedCount = mCallbacks.getProcessedListSize()
						- successfullCount - failedCount;

				detailsText.append("Successful : " + successfullCount);
				detailsText.append("\nFailed : " + failedCount);
				detailsText.append("\nSkipped : " + skippedCount);

				showSummary();
			}
		}
	}
}
