/*
 * Shows a two-panel screen with a grid of photos the user can check or uncheck. The hosting
 * activity owns the list and every item's checked state, and the fragment only asks for and
 * reports them through SelectPhotosFragmentCallbacks. On first creation both panels start hidden
 * and onResume slides them in. The done button plays the reverse animation, and only after it ends
 * does the fragment ask the activity to close it. While no list is present a spinning loading sign
 * is shown, with its text updated from local broadcasts carrying progress, and onReceivedList
 * swaps in the grid once the activity delivers the list.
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
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class SelectPhotos_Fragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Set from the host activity in onAttach; every state query and change goes through it, so the
	 * fragment keeps no checked flags of its own.
	 */
	private SelectPhotosFragmentCallbacks mCallbacks;
	private GridView photoGrid;
	/**
	 * True only for a fresh creation with no saved state; consumed once in onResume so the
	 * entrance animation does not replay on later resumes.
	 */
	private Boolean pendingFragmentAnimation;
	private LinearLayout loadingSign;
	
	private TextView loadingSignText;
	
	/**
	 * Built in onCreateView and registered with the filter only between onResume and onPause.
	 */
	private ServiceReceiver mReceiver;
	private IntentFilter filter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mCallbacks = (SelectPhotosFragmentCallbacks) activity;
		} catch (ClassCastException e) {
			System.out.println("Error: Activity " + activity.getClass().getSimpleName() + " does not implement "
					+ SelectPhotosFragmentCallbacks.class.getSimpleName() + " interface.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.select_photos_fragment, null);

		pendingFragmentAnimation = savedInstanceState == null;

		loadingSign = (LinearLayout) view.findViewById(R.id.loading_sign);

		// Hidden here so the entrance animation can reveal them; on restore this step is skipped
		// because no entrance animation will run to show them again.
		if (savedInstanceState == null) {
			view.findViewById(R.id.left_panel).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.right_panel).setVisibility(View.INVISIBLE);
			loadingSign.setVisibility(View.GONE);
		}

		view.findViewById(R.id.reload_button).setOnClickListener(this);
		view.findViewById(R.id.done_button).setOnClickListener(this);
		view.findViewById(R.id.check_all_button).setOnClickListener(this);

		photoGrid = (GridView) view.findViewById(R.id.photos_grid_view);
		photoGrid.setOnItemClickListener(this);
		
		// The adapter is set only if the activity already holds a list; otherwise the grid has no
		// adapter, which animateFragment takes as the cue to show the loading sign instead.
		if(mCallbacks.selectPhotosRequestList() != null)
			photoGrid.setAdapter(new PhotosGridAdapter(
					getActivity(), R.layout.select_photos_grid_item,
					mCallbacks.selectPhotosRequestList()));
		
		loadingSignText = (TextView) loadingSign.findViewById(R.id.loading_sign_text);
		Animation spin = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_loading);
		view.findViewById(R.id.loading_sign_icon).startAnimation(spin);
		
		mReceiver = new ServiceReceiver();
		filter = new IntentFilter();
		filter.addAction(AppService.BROADCAST_LIST_UPDATE);
		filter.addAction(AppService.BROADCAST_LIST_CANCEL);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The receiver is registered only while resumed and must stay paired with the unregister
		// in onPause, or the receiver leaks.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
		
		if (pendingFragmentAnimation) {
			pendingFragmentAnimation = false;
			animateFragment(true);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
	}

	public void animateFragment(Boolean animateIn) {

		final RelativeLayout rightPanel = (RelativeLayout) getView().findViewById(R.id.right_panel);
		final RelativeLayout leftPanel = (RelativeLayout) getView().findViewById(R.id.left_panel);

		// Two chained animators: layoutAnimator grows or shrinks the left panel's layout weight,
		// and contentAnimator fades the grid and loading sign. Going in, the layout runs first and
		// its end starts the fade; going out, the fade runs first and its end starts the layout,
		// whose end then asks the activity to close.
		ValueAnimator contentAnimator = animateIn ? ValueAnimator.ofFloat(0f, 1f) : ValueAnimator.ofFloat(1f, 0f);
		contentAnimator.setDuration(300);

		ValueAnimator layoutAnimator = animateIn ? ValueAnimator.ofFloat(0f, 1f) : ValueAnimator.ofFloat(1f, 0f);

		layoutAnimator.setStartDelay(getResources().getInteger(R.integer.fragment_change_delay_short));
		layoutAnimator.setDuration(getResources().getInteger(R.integer.fragment_change_duration_long));
		if (animateIn)
			layoutAnimator.setInterpolator(new DecelerateInterpolator());
		else
			layoutAnimator.setInterpolator(new AccelerateInterpolator());
		layoutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The weight runs from 0 to 13 with the animated value; for example, at 0.5 the
				// left panel gets weight 6.5.
				leftPanel.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
						13f * (Float) animation.getAnimatedValue()));
			}
		});
		layoutAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				// When entering, the content is hidden before the panels appear so that it can
				// fade in afterward instead of showing in a half-open panel.
				if (animateIn) {
					photoGrid.setVisibility(View.INVISIBLE);
					loadingSign.setVisibility(View.INVISIBLE);
				}
				rightPanel.setVisibility(View.VISIBLE);
				leftPanel.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (animateIn) {
					contentAnimator.start();
				} else {
					mCallbacks.onSelectPhotosFragmentClose();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		contentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				photoGrid.setAlpha((Float) animation.getAnimatedValue());
				loadingSign.setAlpha((Float) animation.getAnimatedValue());
			}
		});
		contentAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				// Only one of the two becomes visible: the loading sign when no adapter has been
				// set yet, otherwise the grid. When leaving, nothing changes visibility here.
				if (animateIn && photoGrid.getAdapter() == null)
					loadingSign.setVisibility(View.VISIBLE);
				else if (animateIn)
					photoGrid.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!animateIn)
					layoutAnimator.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		if (animateIn)
			layoutAnimator.start();
		else
			contentAnimator.start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_button:
			// Clearing the adapter empties the grid and marks the list as absent until
			// onReceivedList sets a new one.
			loadingSign.setVisibility(View.VISIBLE);
			photoGrid.setVisibility(View.GONE);
			photoGrid.setAdapter(null);

			// Fetch list from new session
			mCallbacks.selectPhotosRefreshList();
			break;
		case R.id.check_all_button:
			// Request count from adapter.
			if (photoGrid.getAdapter() != null && photoGrid.getAdapter().getCount() > 0) {
				
				// The new state for all items is the inverse of item 0's. If item 0 is unchecked,
				// every item becomes checked; if it is checked, every item becomes unchecked,
				// whatever the others were.
				mCallbacks.onAllChecked(!mCallbacks.selectPhotosRequestItemState(0));

				// Only the grid's current child views are redrawn here, each with item 0's state,
				// which after onAllChecked is the new shared state.
				for (int i = 0; i < photoGrid.getChildCount(); i++) {
					((PhotosGridAdapter) photoGrid.getAdapter()).checkItem(photoGrid.getChildAt(i),
							mCallbacks.selectPhotosRequestItemState(0));
				}
			}
			break;
		case R.id.done_button:
			animateFragment(false);
			break;
		}
	}
	
	/**
	 * Called with the list the activity obtained; a null list is ignored, so the loading sign
	 * stays up.
	 */
	public void onReceivedList(List<PhotoListItem> list){
		if(list != null){
			loadingSign.setVisibility(View.GONE);
			photoGrid.setVisibility(View.VISIBLE);
			photoGrid.setAdapter(new PhotosGridAdapter(
					getActivity(), R.layout.select_photos_grid_item,
					list));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The toggle is applied in the activity first, then the state is read back from it to
		// redraw this cell, so the cell shows what the activity holds.
		mCallbacks.onPhotoChecked(position, !mCallbacks.selectPhotosRequestItemState(position));
		
		((PhotosGridAdapter) parent.getAdapter()).checkItem(view, mCallbacks.selectPhotosRequestItemState(position));
	}

	public interface SelectPhotosFragmentCallbacks {
		/**
		 * Called when the fragment requests to be closed. This is usually
		 * because the parent part should handle UI changes.
		 * */
		void onSelectPhotosFragmentClose();

		void onPhotoChecked(int position, boolean newState);

		void onAllChecked(boolean newState);

		void selectPhotosRefreshList();

		PhotoListItem selectPhotosRequestItem(int position);

		// Request the actual state of an item, and may require the activity to
		// update the service if it was updated (bind again).
		boolean selectPhotosRequestItemState(int position);
		
		List<PhotoListItem> selectPhotosRequestList();
	}
	
	/**
	 * A list-update broadcast appends its progress integer to the loading text; for example, a
	 * progress of 42 gives the loading string followed by " 42".
	 */
	private class ServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(AppService.BROADCAST_LIST_UPDATE)) {
				loadingSignText.setText(getString(R.string.loading) + " " + intent.getExtras().getInt(AppService.BROADCAST_EXTRA_PROGRESS));
			} else if (intent.getAction().equals(AppService.BROADCAST_LIST_CANCEL)){

			}

		}

	}

}
