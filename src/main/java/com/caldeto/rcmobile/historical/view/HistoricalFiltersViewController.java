/*
 * Drives the camera filter window. The constructor takes the selected location's cameras from the
 * location service and reads the currently filtered camera index from the launching intent. It
 * then builds the listener manager and inflates and wires the layout. The list shows one
 * all-cameras row followed by one row per camera, so a list position equals the camera index plus
 * one. Tapping a row returns that position minus one as the result and finishes. Cancel finishes
 * without setting a result. An exception during construction is logged and the activity is
 * finished.
 */
package com.caldeto.rcmobile.historical.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caldeto.rcmobile.R;
import com.caldeto.rcmobile.location.service.LocationService;
import com.caldeto.rcmobile.model.Camera;
import com.caldeto.rcmobile.service.base.ServiceFactory;
import com.caldeto.rcmobile.view.base.ViewController;

import java.util.List;

/**
 * Main view controller class for the historical filters window.
 */
public class HistoricalFiltersViewController extends ViewController {

	private LocationService locationService;
	
	/**
	 * Intent extra key used both for the incoming current filter and for the outgoing selection.
	 * The value -1 stands for the all-cameras row.
	 */
	static public final String CAMERA_INDEX_PARAM = "cameraIndex";
	private List<Camera> cameras;
	private View rootLayoutView;
	private ListView listView;
	private HistoricalFiltersListenerManager listenerManager;
	private Button cancelButton;
	/**
	 * Camera index currently filtered, or -1 when the extra is absent. It is compared with
	 * position-1 to place the check mark.
	 */
	private int filteredCameraPosition;
	
	public HistoricalFiltersViewController(Activity activity) {
		super(activity);
		try {
			locationService = ServiceFactory.getLocationService();
			cameras = locationService.getSelectedLocation().getCameras();
			filteredCameraPosition =  activity.getIntent().getIntExtra(CAMERA_INDEX_PARAM, -1);
			// This must run before initViews, which fetches the listeners from the manager to
			// attach them.
			initListenerManager();
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("CaldeTo", e.getMessage());
			activity.finish();
		}
	}
	
	@Override
	public View getRootView() {
		return rootLayoutView;
	}
	
	private void initViews() {
		rootLayoutView = getLayoutInflater().inflate(R.layout.historical_filters, null);
		cancelButton = (Button)rootLayoutView.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(listenerManager.getCancelButtonClickListener());
		initListView();
	}
	
	private void initListenerManager() {
		listenerManager = new HistoricalFiltersListenerManager(this);
	}
	
	private void initListView() {
		listView = (ListView) rootLayoutView.findViewById(R.id.list_view);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new HistoricalFiltersListViewAdapter(this));
		listView.setOnItemClickListener(listenerManager.getHistoricalFiltersCellClickListener());
	}
	
	public void close() {
		activity.finish();
	}
	
	/**
	 * Method for setting the text for the list of cameras.
	 */	
	public View getUpdatedCameraCellContent(int position, View cell, final ViewGroup parent) {
		HistoricalFiltersListViewCellContent cellContent;
		// Views are recycled. A new cell is inflated against the parent without being attached,
		// and its TextView is kept in the tag so that reused cells skip the lookup.
		if (cell == null) {
			cell = getLayoutInflater().inflate(R.layout.historical_filters_cell, parent, false);
			
			cellContent = new HistoricalFiltersListViewCellContent();
			cellContent.textView = (TextView) cell.findViewById(R.id.text_view);
			cell.setTag(cellContent);
		} else {
			cellContent = (HistoricalFiltersListViewCellContent) cell.getTag();
		}

		// Row 0 has no camera behind it. Any other row maps to cameras.get(position-1).
		if (position != 0) {
			Camera camera = cameras.get(position-1);
			cellContent.textView.setText(camera.getCameraName());
		} else {
			cellContent.textView.setText(R.string.all_cameras);
		}
		
		// A filter of -1 checks row 0, and a filter of 2 checks row 3. Since cells are recycled,
		// the else branch must clear any stale check mark.
		if (position-1 == filteredCameraPosition) {
			checkCell(cell);
		} else {
			uncheckCell(cell);
		}
		
		return cell;
	}
	
	private void checkCell(View cell) {
		cell.findViewById(R.id.checkedImage).setVisibility(View.VISIBLE);
	}

	
	
	private void uncheckCell(View cell) {
		cell.findViewById(R.id.checkedImage).setVisibility(View.INVISIBLE);
	}

	/**
	 * Method for setting the background for the list of cameras.
	 */
	public void updateCameraCellBackground(int position, View cell) {
		Drawable background = getBackgroundForCellAtPosition(position);
		cell.setBackgroundDrawable(background);
	}
	
	private Drawable getBackgroundForCellAtPosition(int position) {
		Resources resources = activity.getResources();
		Drawable background;
		// Size counts the extra all-cameras row. With 3 cameras the size is 4: row 0 gets the top
		// background, row 3 the bottom, and rows 1 and 2 the center. With no cameras the size is
		// 1, and row 0 gets the alone background.
		int size = cameras.size() + 1;
		if (position == 0) {
			if (size == 1) {
				background = resources.getDrawable(R.drawable.location_cell_alone);
			} else {
				background = resources.getDrawable(R.drawable.location_cell_top);
			}
		} else if (position == (size - 1)) {
			background = resources.getDrawable(R.drawable.location_cell_bottom);
		} else {
			background = resources.getDrawable(R.drawable.location_cell_center);
		}
		return background;
	}
	
	/**
	 * Holder stored as a cell's tag so the text view is found only once per inflated cell.
	 */
	static public class HistoricalFiltersListViewCellContent {
		TextView textView;
	}
	
	/**
	 * The list adapter uses this to count rows and to fetch the camera for a row.
	 */
	public LocationService getLocationService() {
		return locationService;
	}
	
	
	public void doOnHistoricalFiltersCellClick(int position) {
		Log.i("CaldeTo", "doOnHistoricalFiltersCellClick, position: " + position);
		Intent intent = new Intent();
        // Converts the row back to a camera index, so row 0 yields -1.
        intent.putExtra(CAMERA_INDEX_PARAM ,position - 1);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
	}
}
