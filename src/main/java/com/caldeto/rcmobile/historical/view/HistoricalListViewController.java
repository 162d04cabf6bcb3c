/*
 * Drives a screen that lists historical clips for the selected location. The constructor wires the
 * services, inflates the layout and requests the first page behind a cancelable progress dialog.
 * The historical service answers through the listener callbacks, and each success turns clips into
 * list items plus pre-inflated cell views, kept in two parallel lists, before the list view is
 * rebuilt on the handler. A trailing "get more clips" item is added when a page holds at least 10
 * clips, and tapping it requests the page after the last clip. On return from the player, a
 * previous/next flag moves the playing position, wrapping at the ends, and replays through a
 * simulated cell click.
 */
package com.caldeto.rcmobile.historical.view;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldeto.rcmobile.R;
import com.caldeto.rcmobile.historical.service.HistoricalService;
import com.caldeto.rcmobile.historical.service.IClipsRetrieverServiceListener;
import com.caldeto.rcmobile.location.service.LocationService;
import com.caldeto.rcmobile.model.Camera;
import com.caldeto.rcmobile.model.Clip;
import com.caldeto.rcmobile.model.ClipHistoricalListItem;
import com.caldeto.rcmobile.model.GetMoreClipsHistoricalListItem;
import com.caldeto.rcmobile.model.HistoricalListItem;
import com.caldeto.rcmobile.model.Location;
import com.caldeto.rcmobile.model.SoapServiceResponse;
import com.caldeto.rcmobile.service.base.ServiceFactory;
import com.caldeto.rcmobile.view.base.DefaultCustomHandler;
import com.caldeto.rcmobile.view.base.ViewController;

import java.util.ArrayList;
import java.util.List;

public class HistoricalListViewController extends ViewController implements IClipsRetrieverServiceListener {
	public static final int HISTORICAL_PLAYER = 0;
	public static final int HISTORICAL_FILTERS = 1;
	private LocationService locationService;
	private HistoricalService historicalService;
	private View rootLayoutView;
	private Button filterButton;
	private Button backButton;
	private Camera filteredCamera;
	/**
	 * -1 means no clip has been opened from this list yet; doAfterBackFromHistoricalPlayer only
	 * re-enables the UI in that case.
	 */
	private int playingClipPosition = -1;
	/**
	 * Index the list view scrolls to after each rebuild: 0 for a fresh list, the first visible row
	 * when a further page is appended.
	 */
	private int positionToScroll;
	private ListView historicalListView;
	private HistoricalListViewAdapter historicalListViewAdapter;
	/**
	 * One pre-built view per clip item, at the same index as that item in the cached history. The
	 * get-more entry has no view here, so the indexes line up only because it is always the last
	 * item.
	 */
	private List<View> cachedClipCellViews;
	private HistoricalListListenerManager listenerManager;

	public HistoricalListViewController(Activity activity) {
		super(activity);
		// Order matters: initViews reads the location name from locationService and takes button
		// listeners from the listener manager. The cell cache must exist before the request,
		// because the callbacks and onProgressDialogCancel read it.
		try {
			initServices();
			initListenerManager();
			initViews();
			this.cachedClipCellViews = new ArrayList<View>();
			this.retrieveHistoricalList();
		} catch (Exception e) {
			e.printStackTrace();
			activity.finish();
			Log.e("CaldeTo", "error message: " + e.getMessage());
		}

	}

	@Override
	protected void onProgressDialogCancel() {
		// Cancelling before any clip has loaded leaves nothing to show, so the screen closes;
		// otherwise the current list stays. The flag makes the next service callback be ignored
		// once.
		if (this.cachedClipCellViews.isEmpty()) {
			this.doOnBackButtonPressed();
		}
		this.progressDialogHasBeenCanceled = true;
	}

	private void removeProgressBar() {
		this.getDefaultHandler().sendDismissProgressDialogMsg();
	}

	private void initListenerManager() {
		this.listenerManager = new HistoricalListListenerManager(this);
	}

	public void retrieveHistoricalList(Clip fromClip) {
		showCancelableProgressDialog(R.string.please_wait, R.string.loading_clips);
		Location location = this.locationService.getSelectedLocation();
		// A null fromClip asks for the first page; a clip asks for the page that follows it. The
		// current camera filter, possibly null, is passed along.
		this.historicalService.retrieveHistorical(this.locationService.getCredentials(), location, fromClip, this.filteredCamera);
	}
	public void retrieveHistoricalList(){
		retrieveHistoricalList(null);
	}

	public View getRootView() {
		return rootLayoutView;
	}

	private void initServices() {
		this.locationService = ServiceFactory.getLocationService();
		this.historicalService = ServiceFactory.getHistoricalService();
		// Registers this controller so that results arrive through the listener methods below.
		this.historicalService.addHistoryListener(this);
	}

	private void initRootLayoutView() {
		LayoutInflater inflater = this.getLayoutInflater();
		this.rootLayoutView = inflater.inflate(R.layout.historical_list, null);
	}

	public void startHistoricalPlayerActivity() {
		Intent intent = new Intent(activity, HistoricalPlayerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.activity.startActivityForResult(intent, HISTORICAL_PLAYER);
	}

	public void doOnBackButtonPressed() {
		this.activity.finish();
	}

	public void startHistoricalFiltersActivity() {
		Intent intent = new Intent(activity, HistoricalFiltersActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		List<Camera> cameras = this.locationService.getSelectedLocation().getCameras();
		// indexOf gives -1 when no camera is filtered, and updateCameraFilter reads a negative
		// position as "no filter".
		intent.putExtra("cameraIndex", cameras.indexOf(filteredCamera));
		this.activity.startActivityForResult(intent, HISTORICAL_FILTERS);
	}

	@Override
	public void configureWindowDisplaySettings(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void initViews() {
		initRootLayoutView();
		TextView historicalTitle = (TextView) rootLayoutView.findViewById(R.id.historical_title);
		String title = (String) this.activity.getResources().getText(R.string.historical_title);
		String locationName = this.locationService.getSelectedLocation().getLocationName();
		// The title resource is a format string that takes the location name.
		historicalTitle.setText(String.format(title, locationName));
		// --- back button::
		this.backButton = (Button) this.rootLayoutView.findViewById(R.id.backButton);
		backButton.setOnClickListener(this.listenerManager.getBackButtonClickListener());
		// --- filter button::
		this.filterButton = (Button) this.rootLayoutView.findViewById(R.id.filterButton);
		this.filterButton.setOnClickListener(this.listenerManager.getFilterButtonClickListener());
		// --- list view::
		this.historicalListView = (ListView) rootLayoutView.findViewById(R.id.list_view);
	}

	public HistoricalService getHistoricalService() {
		return historicalService;
	}

	public void getMoreClipsHistoricalList() {
		// Deferred through the handler rather than run inside the caller.
		this.getDefaultHandler().post(new Runnable() {
			public void run() {
				updateHistoricalList();
			}
		});
	}

	public View getUpdatedHistoricalCellContent(int position, View cell, ViewGroup parent) {
		// Clip items reuse their pre-built view at the same position and ignore the recycled cell.
		// Any other item (the get-more entry) gets a freshly inflated cell labelled with its name.
		HistoricalListItem historical = (HistoricalListItem) this.historicalService.getCachedHistory().get(position);
		if (historical instanceof ClipHistoricalListItem) {
			cell = this.cachedClipCellViews.get(position);
		} else {
			LayoutInflater inflater = getLayoutInflater();
			cell = inflater.inflate(R.layout.historical_cell_more_clips, parent, false);
			HistoricalListViewCellContent cellContent = new HistoricalListViewCellContent();
			cellContent.textView = (TextView) cell.findViewById(R.id.text_view);
			cellContent.textView.setText(historical.getName());
		}
		return cell;
	}

	public void updateHistoricalList() {
		// The last clip already cached serves as the cursor for the next page.
		Clip clip = this.historicalService.getLastClip();
		this.retrieveHistoricalList(clip);
	}

	public void addGetMoreClipsButton() {
		GetMoreClipsHistoricalListItem getMoreClips = new GetMoreClipsHistoricalListItem();
		String title = (String) this.activity.getResources().getText(R.string.get_more_clips);
		getMoreClips.setName(title);
		// Added only to the cached history, with no cached view, so it sits after all clip items.
		this.historicalService.getCachedHistory().add(getMoreClips);
	}

	private void removeGetMoreClipsButton(List<HistoricalListItem> oldList) {
		if (!oldList.isEmpty()) {
			int position = oldList.size() - 1;
			HistoricalListItem lastItem = oldList.get(position);
			// Only the trailing item is checked, so a get-more entry is removed just when it is
			// last.
			if (lastItem.isLastItem()) {
				oldList.remove(position);
			}
		}
	}

	private void initHistoricalListView(boolean shouldAddGetMoreClips) {
		this.removeProgressBar();
		this.historicalListViewAdapter = new HistoricalListViewAdapter(this);
		this.historicalListView.setAdapter(historicalListViewAdapter);
		this.historicalListView.setItemsCanFocus(true);
		if (shouldAddGetMoreClips) {
			this.addGetMoreClipsButton();
		}
		// Restores the scroll position chosen by the callback: the top for a fresh list, the
		// previous first visible row after paging.
		historicalListView.setSelection(positionToScroll);
	}

	/******************** implementation of interface *************************************************/

	@Override
	public void didReceiveClips(List<Clip> newClips) {
		// Results apply only while the controller is active and the dialog was not cancelled.
		// Otherwise the result is dropped and the flag is cleared, so exactly one response is
		// skipped.
		if (this.isActive() && !this.progressDialogHasBeenCanceled) {
			// A first page replaces everything: both parallel lists are cleared and the list
			// scrolls back to the top.
			this.historicalService.getCachedHistory().clear();
			this.cachedClipCellViews.clear();
			this.positionToScroll = 0;
			this.doAfterReceiveClipsSuccessfully(newClips);
		} else {
			this.progressDialogHasBeenCanceled = false;
		}
	}

	@Override
	public void didReceiveMoreClips(List<Clip> nextClips) {
		if (this.isActive() && !this.progressDialogHasBeenCanceled) {
			// Paging keeps the user's place instead of jumping back to the top.
			this.positionToScroll = this.historicalListView.getFirstVisiblePosition();
			this.doAfterReceiveClipsSuccessfully(nextClips);
		} else {
			this.progressDialogHasBeenCanceled = false;
		}
	}

	@Override
	public void didReceiveClipsWithError(SoapServiceResponse soapServiceResponse) {
		if (this.isActive() && !this.progressDialogHasBeenCanceled) {
			this.getDefaultHandler().sendMakeTextToastMsg(R.string.historical_retrieval_error, Toast.LENGTH_SHORT);
			this.removeProgressBar();
		} else {
			this.progressDialogHasBeenCanceled = false;
		}
	}

	private void doAfterReceiveClipsSuccessfully(List<Clip> newClips) {
		boolean shouldAddGetMoreClips = false;
		List<HistoricalListItem> oldList = this.historicalService.getCachedHistory();
		// The old get-more entry must go before appending; otherwise it would end up between two
		// pages.
		this.removeGetMoreClipsButton(oldList);
		if (!newClips.isEmpty()) {
			List<ClipHistoricalListItem> newClipsDataContent = new ArrayList<ClipHistoricalListItem>();
			List<View> newClipsCellViews = new ArrayList<View>();
			for (Clip clip: newClips) {
				// --- update data content:
				ClipHistoricalListItem newItem = new ClipHistoricalListItem();
				newItem.setClip(clip);
				newClipsDataContent.add(newItem);
				// --- update views content:
				LayoutInflater inflater = this.getLayoutInflater();
				View cell = inflater.inflate(R.layout.historical_cell, this.historicalListView, false);
				HistoricalListViewCellContent cellContent = new HistoricalListViewCellContent();
				cellContent.textView = (TextView) cell.findViewById(R.id.text_view);
				cellContent.textView.setText(newItem.getName());
				newClipsCellViews.add(cell);
			}
			oldList.addAll(newClipsDataContent);
			this.cachedClipCellViews.addAll(newClipsCellViews);
			// A full page suggests more may exist. For example, 10 clips add the get-more entry,
			// while 7 clips do not.
			int receivedClipsGotMinimumRequiredSize = 10;
			if (newClips.size() >= receivedClipsGotMinimumRequiredSize) {
				shouldAddGetMoreClips = true;
			}
			this.updateCachedHistoricalList(oldList, shouldAddGetMoreClips);
		} else {
			// The "no clips" toast appears only when nothing is cached; an empty next page keeps
			// the existing clips without a message.
			if (oldList.isEmpty()) {
				this.getDefaultHandler().sendMakeTextToastMsg(R.string.historical_retrieval_noclips, Toast.LENGTH_SHORT);
			}
			this.removeProgressBar();
			this.updateCachedHistoricalList(oldList, false);
		}
	}

	private void updateCachedHistoricalList(List<HistoricalListItem> oldList, final boolean shouldAddGetMoreClips) {
		// The cached history is stored first, and the list view rebuild is posted to the handler
		// to run afterwards.
		this.historicalService.setCachedHistory(oldList);
		this.defaultHandler.post(new Runnable() {
			public void run() {
				initHistoricalListView(shouldAddGetMoreClips);
			}
		});
	}

	public void doOnHistoricalCellClick(int position, View view) {
		List<HistoricalListItem> cachedHistory = this.historicalService.getCachedHistory();
		int lastPosition = cachedHistory.size() - 1;
		HistoricalListItem item = cachedHistory.get(position);
		// The last position holding a non-clip item is the get-more entry. Any other position is
		// cast to a clip item.
		if (lastPosition == position && !(item instanceof ClipHistoricalListItem)) {
			this.setUIEnabled(true);
			this.getMoreClipsHistoricalList();
		} else {
			// Remembered so the player's previous/next result can step from this clip.
			this.playingClipPosition = position;
			HistoricalService historicalService = ServiceFactory.getHistoricalService();
			ClipHistoricalListItem clipItem = (ClipHistoricalListItem) item;
			historicalService.setSelectedClip(clipItem.getClip());
			view.setSelected(true);
			this.startHistoricalPlayerActivity();
		}
	}

	public void updateCameraFilter(int cameraPosition) {
		Camera newFilteredCamera = null;
		// A negative position, such as -1 from the filters screen, clears the filter.
		if (cameraPosition >= 0) {
			List<Camera> cameras = this.locationService.getSelectedLocation().getCameras();
			newFilteredCamera = cameras.get(cameraPosition);
		}
		boolean bothAreNull = this.filteredCamera == null && newFilteredCamera == null;
		boolean bothAreEqual = this.filteredCamera != null && this.filteredCamera.equals(newFilteredCamera);
		// Reload only when the filter really changes. Null→null or an equal camera does nothing;
		// null→camera, camera→null or camera A→B reloads from the first page.
		boolean areFilteredCamerasDifferent = !bothAreNull && !bothAreEqual;
		if (areFilteredCamerasDifferent) {
			this.filteredCamera = newFilteredCamera;
			this.retrieveHistoricalList();
		}
	}

	public void doAfterBackFromHistoricalPlayer(int nextOrPreviousFlag) {
		int previousPlayingPosition = this.playingClipPosition;
		// The player was not opened from a cell, so there is no position to move from.
		if (previousPlayingPosition == -1) {
			setUIEnabled(true);
		} else {
			boolean shouldPlayAnotherClip = false;
			ClipHistoricalListItem lastClipItem = this.historicalService.getLastClipHistoricalListItem();
			// 0 steps back and 1 steps forward. Any other flag keeps the position, so the delayed
			// task only clears the highlight and re-enables the UI.
			switch(nextOrPreviousFlag){
			case 0: // previous clip
				this.updateClipPositionToPrevious(previousPlayingPosition, lastClipItem);
				shouldPlayAnotherClip = true;
				break;
			case 1: // next clip
				this.updateClipPositionToNext(previousPlayingPosition, lastClipItem);
				shouldPlayAnotherClip = true;
				break;
			default:
				break;
			}
			this.updatePlayingClipPositionVisually(previousPlayingPosition, shouldPlayAnotherClip);
		}
	}

	private void updatePlayingClipPositionVisually(final int	previousPlayingPosition, final boolean shouldPlayAnotherClip) {
		final DefaultCustomHandler handler = getDefaultHandler();
		// Waits 500 ms before scrolling. The inner task then runs after the scroll has been
		// applied.
		long delay = 500;
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				if(shouldPlayAnotherClip){
					// Places the new playing clip roughly halfway down the visible list.
					int pixelsFromTop = historicalListView.getHeight() / 2;
					historicalListView.setSelectionFromTop(playingClipPosition, pixelsFromTop);
				}
				DefaultCustomHandler outerHandler = handler;
				long outerDelay = 0;
				outerHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						// Un-highlights the old cell, then reopens the player on the new clip
						// through the same path as a real tap.
						cachedClipCellViews.get(previousPlayingPosition).setSelected(false);
						if(shouldPlayAnotherClip){
							View viewToBeChanged = cachedClipCellViews.get(playingClipPosition);
							doOnHistoricalCellClick(playingClipPosition, viewToBeChanged);
						} else {
							setUIEnabled(true);
						}
					}
				}, outerDelay);
			}}, delay);
	}

	private void updateClipPositionToPrevious(int previousPlayingPosition, ClipHistoricalListItem lastClipItem) {
		// Previous from the first clip wraps to the last clip item. For example, with 12 clips,
		// position 0 becomes 11.
		if(previousPlayingPosition == 0){
			this.playingClipPosition = this.historicalService.getCachedHistory().indexOf(lastClipItem);
		} else {
			this.playingClipPosition--;
		}

	}

	private void updateClipPositionToNext(int previousPlayingPosition, ClipHistoricalListItem lastClipItem) {
		int lastClipPosition = this.historicalService.getCachedHistory().indexOf(lastClipItem);
		// Next from the last clip wraps to 0. For example, with 12 clips, position 11 becomes 0;
		// otherwise the position just increments.
		if(previousPlayingPosition == lastClipPosition){
			this.playingClipPosition = 0;
		} else {
			this.playingClipPosition++;
		}
	}

	public ListView getHistoricalListView() {
		return this.historicalListView;
	}

	/**
	 * Covers the list, both buttons and every cached clip cell. The get-more cell has no cached
	 * view, so it is not included.
	 */
	public void setUIEnabled(boolean enabled) {
		this.historicalListView.setEnabled(enabled);
		this.filterButton.setEnabled(enabled);
		this.backButton.setEnabled(enabled);
		this.setCellViewsEnabled(enabled);
	}

	private void setCellViewsEnabled(boolean enabled) {
		for(View cell: this.cachedClipCellViews){
			cell.setEnabled(enabled);
		}
	}

	/******************** internal static class ***********************************************/


	public static class HistoricalListViewCellContent {
		/**
		 * Label of a cell, set once when the cell is inflated.
		 */
		TextView textView;
	}
}
