/*
 * Drives the camera browser screen: the constructor builds the toolbar and browser area from an
 * inflated layout, restores the saved display mode and starts a 30-second keep-alive timer for
 * every camera of the browser service. One cell view is built per camera into a cache, and those
 * cells are re-laid into a new scroll container whenever the display mode changes. A separate
 * timer, started by startSnapshotLoadingTimer, fires every 3 seconds and starts one worker thread
 * per camera. Each worker runs only when both the camera's go flag and its slot in the shared
 * Glob.gog array are open. Each worker posts the fetched bitmap back to the default handler, which
 * updates the cell and reopens both gates. Clicking a cell either retries a camera in error or
 * opens the player for an initialized one.
 */
package com.caldeto.rcmobile.camera.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldeto.rcmobile.R;
import com.caldeto.rcmobile.camera.service.CameraBrowserService;
import com.caldeto.rcmobile.camera.service.CameraManagerService;
import com.caldeto.rcmobile.camera.service.ICameraManagerServiceSessionListener;
import com.caldeto.rcmobile.camera.service.SnapshotSequenceCameraPlayerService;
import com.caldeto.rcmobile.historical.view.HistoricalListActivity;
import com.caldeto.rcmobile.location.service.LocationService;
import com.caldeto.rcmobile.main.service.PreferencesService;
import com.caldeto.rcmobile.model.Camera;
import com.caldeto.rcmobile.model.Location;
import com.caldeto.rcmobile.model.SoapServiceResponse;
import com.caldeto.rcmobile.rcmobile.Glob;
import com.caldeto.rcmobile.service.base.ServiceFactory;
import com.caldeto.rcmobile.utils.AssertUtils;
import com.caldeto.rcmobile.view.base.ViewController;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Controller for the camera browser view, which shows the snapshots of the cameras of the selected location.
 */
public class CameraBrowserViewController extends ViewController implements ICameraManagerServiceSessionListener {

    /**
     * Period in milliseconds between snapshot reload rounds; a round only starts a worker for a
     * camera whose previous fetch has finished, so a slow camera is skipped rather than queued.
     */
    private static final int SNAPSHOT_RELOADING_INTERVAL = 3000;

    // helper constants
    public static final String VERTICAL_ORIENTATION = "vertical";
    /**
     * Compared case-insensitively with the display mode's orientation in createScrollView; any
     * other value, including the vertical constant, yields a vertical ScrollView.
     */
    public static final String HORIZONTAL_ORIENTATION = "horizontal";

    /**
     * Set from preferences in the constructor and changed only through setDisplayMode; read by the
     * toolbar styling, scroll-container creation and cell sizing.
     */
    private CameraBrowserDisplayMode displayMode;

    // toolbar
    private TextView locationNameTextView;

    private ImageButton locationsButton;
    private ImageButton historicalButton;

    /**
     * The layout buttons get touch listeners rather than click listeners, and their up/down
     * backgrounds are switched by updateCameraBrowserToolbarButtons.
     */
    private ImageButton oneCameraButton;
    private ImageButton fourCamerasButton;
    private ImageButton sixCamerasButton;

    // camera browser area
    private FrameLayout scrollView;
    /**
     * Its current width and height are divided into cell and row sizes, so layout must run after
     * it has been measured, since an unmeasured view reports 0 and the cells get zero size.
     */
    private CameraBrowserLayout cameraBrowserArea;

    /**
     * Only the fade-out animation gets a listener from the listener manager; the fade-in is
     * started by showScrollViewWithFadeInAnimation.
     */
    private Animation cameraBrowserFadeInAnimation;
    private Animation cameraBrowserFadeOutAnimation;

    /**
     * One cell per camera, built on the first layout and reused across display-mode changes; cells
     * are matched to cameras by reference to their tag, and getCameraCellFromCache reads this list
     * from worker threads.
     */
    private List<View> cameraViewCellsCache = new ArrayList<View>();

    // services
    private LocationService locationService;
    /**
     * Created here rather than taken from the factory, with this controller registered as its
     * session listener, so keep-alive results arrive in the two callbacks at the end.
     */
    private CameraManagerService cameraManagerService;
    private CameraBrowserService cameraBrowserService;
    /**
     * Fetches each snapshot bitmap and is told which camera to play before the player activity
     * starts.
     */
    private SnapshotSequenceCameraPlayerService cameraPlayerService;
    private PreferencesService preferencesService;

    // views
    private View rootLayoutView;

    // helper objects
    private CameraBrowserListenerManager listenerManager;
    /**
     * Null when not running; startSnapshotLoadingTimer creates it only if null, so repeated starts
     * do not stack timers.
     */
    private Timer snapshotLoadingTimer;
    public boolean camactive;
    /**
     * Runs every 30 seconds from construction until resetAllCameraStates cancels it.
     */
    private Timer keepSessionAliveTimer;

    /**
     * Holds the image view last touched by either updateCameraCellSnapshot overload; both reassign
     * it before use.
     */
    private ImageView imageView;
    /**
     * Number of cameras counted when the cell cache is filled.
     */
    private int numcams;
    /**
     * Nothing reaches this handler from the worker runnable, which catches every Throwable itself
     * so that its slot is always set back. The handler only requests a collection.
     */
    class diehandle implements Thread.UncaughtExceptionHandler{
    	/**
    	 * The thread still terminates after this returns; nothing here reopens a Glob.gog slot or
    	 * a go flag.
    	 */
    	public void uncaughtException(Thread thread, Throwable ex) {
    	      // do cleanup
    		System.gc();
    	}
    }

    /**
     * Default constructor of a camera browser.
     * 
     * @param currentActivity
     *            Activity that will call this camera browser.
     */
    public CameraBrowserViewController(Activity currentActivity) {
        // The base class supplies the activity field, getLayoutInflater and getDefaultHandler used
        // throughout.
        super(currentActivity);

        // Order matters: services must exist before the toolbar reads the selected location, the
        // root view must be inflated before any findViewById, and the listener manager must exist
        // before buttons and animations take its listeners.
        initServices();
        initRootLayoutView();
        initCameraBrowserArea();
        initListenerManager();
        initToolBar();
        initScrollViewAnimations();
        camactive=false;
        // Cleared here and set true in startLocationActivity when the browser is being left.
        Glob.camstop=false;
        Glob.cbv=this;
        // loadPreviousDisplayMode
        String displayModePref = preferencesService.getPreferences().getCameraDisplayMode();
        // Fallback when the saved preference is not a valid constant name: valueOf throws
        // IllegalArgumentException for an unknown name and NullPointerException for null, and both
        // are caught below.
        CameraBrowserDisplayMode displayMode = CameraBrowserDisplayMode.FOUR_CAMERAS_MODE;
        try {
            displayMode = CameraBrowserDisplayMode.valueOf(displayModePref);
        } catch (Exception e) {
        	Log.e("CaldeTo", e.getMessage());
        }

        // Only stores the mode; toolbar buttons and cell layout are not updated here.
        setDisplayMode(displayMode);
        // Marks a snapshot slot ready for each camera of the location, and at least slots 0 to 5.
        // Each camera's imgnum indexes Glob.gog.
        Glob.gog = new boolean[Math.max(6, locationService.getSelectedLocation().getCameras().size())];
        // Example: a location with 4 cameras gets 6 slots, all true, so together with the
        // keep-alive task, which fires at once and sets each camera's go flag, the first loading
        // round can start a worker for every camera.
        for(int i=0;i<Glob.gog.length;i++) Glob.gog[i]=true;
        initKeepSessionAliveTimer();
    }

    
    /**
     * Fixed-rate schedule with no initial delay, so the first keep-alive call and go-flag reset
     * run right away on the timer's thread.
     */
    private void initKeepSessionAliveTimer() {
        keepSessionAliveTimer = new Timer();
        keepSessionAliveTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                List<Camera> cameras = cameraBrowserService.getCameras();
                
                for (Camera camera : cameras) {
                    cameraManagerService.keepSessionAlive(camera);
                    // Reopens the per-camera gate every 30 seconds, so a camera whose worker
                    // released only its Glob.gog slot, because no cached cell was found or the
                    // fetch threw, can be fetched again.
                    camera.setGo(true);
                }   
            }
        }, 0, 30000);
    }

    /**
     * Returns the main <code>View</code> element of the current display mode.
     * 
     * @return The <code>View</code> element that contains all the part of the camera browser.
     */
    @Override
    public View getRootView() {
        return rootLayoutView;
    }

    private void initServices() {
        locationService = ServiceFactory.getLocationService();
        cameraManagerService = new CameraManagerService();
        cameraManagerService.addCameraManagerSessionListener(this);
        cameraBrowserService = ServiceFactory.getCameraBrowserService();
        cameraPlayerService = ServiceFactory.getCameraPlayerService();
        preferencesService = ServiceFactory.getPreferencesService();
    }

    private void initRootLayoutView() {
        // Inflated without a parent; it is handed out through getRootView.
        rootLayoutView = getLayoutInflater().inflate(R.layout.camera_browser, null);
    }

    private void initCameraBrowserArea() {
        cameraBrowserArea = (CameraBrowserLayout) rootLayoutView.findViewById(R.id.cameraBrowserLayout);
        cameraBrowserArea.setCameraBrowserViewController(this);
    }

    private void initListenerManager() {
        listenerManager = new CameraBrowserListenerManager(this);
    }

    private void initToolBar() {
        locationNameTextView = (TextView) rootLayoutView.findViewById(R.id.locationNameTextView);
        // Precondition: the location service must have a selected location, otherwise the next
        // line throws NullPointerException.
        Location selectedLocation = locationService.getSelectedLocation();
        String selectedLocationName = selectedLocation.getLocationName();
        locationNameTextView.setText(selectedLocationName);

        initNavigationButtons();
        initLayoutButtons();
    }

    private void initNavigationButtons() {
        locationsButton = (ImageButton) rootLayoutView.findViewById(R.id.backToLocationButton);
        locationsButton.setOnClickListener(listenerManager.getLocationsButtonClickListener());

        historicalButton = (ImageButton) rootLayoutView.findViewById(R.id.historicalButton);
        historicalButton.setOnClickListener(listenerManager.historicalButtonClickListener());
    }

    private void initLayoutButtons() {
        oneCameraButton = (ImageButton) rootLayoutView.findViewById(R.id.oneCameraButton);
        oneCameraButton.setOnTouchListener(listenerManager.getOneCameraButtonClickListener());

        fourCamerasButton = (ImageButton) rootLayoutView.findViewById(R.id.fourCamerasButton);
        fourCamerasButton.setOnTouchListener(listenerManager.getFourCamerasButtonClickListener());

        sixCamerasButton = (ImageButton) rootLayoutView.findViewById(R.id.sixCamerasButton);
        sixCamerasButton.setOnTouchListener(listenerManager.getSixCamerasButtonClickListener());
    }

    public void startSnapshotLoadingTimer() {
        if (snapshotLoadingTimer == null) {
            snapshotLoadingTimer = new Timer();
            // Calls loadAllCameraSnapshots on the timer's background thread, starting immediately
            // and then every 3000 ms; cell updates reach the UI through the workers' posted
            // runnables.
            snapshotLoadingTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    loadAllCameraSnapshots();
                }
            }, 0, SNAPSHOT_RELOADING_INTERVAL);
        }
    }

    /**
     * Marks every camera of the browser service NOT_INITIALIZED and also cancels the keep-alive
     * timer, which nothing in this class restarts.
     */
    public void resetAllCameraStates() {
        List<Camera> cameras = cameraBrowserService.getCameras();
        for (Camera camera : cameras) {
            camera.setState(Camera.CameraState.NOT_INITIALIZED);
        }
        stopKeepSessionAliveTimer();
    }

    private void stopKeepSessionAliveTimer() {
        if (keepSessionAliveTimer != null) {
            keepSessionAliveTimer.cancel();
            keepSessionAliveTimer = null;
        }
    }

    public void stopSnapshotLoadingTimer() {
        // Cancelling stops further rounds but not workers already started; those still post their
        // results.
        if (snapshotLoadingTimer != null) {
            snapshotLoadingTimer.cancel();
            snapshotLoadingTimer = null;
        }

    }

    private void loadAllCameraSnapshots() {
    	System.gc();

        // Iterates the selected location's cameras, while the keep-alive task and the cell cache
        // use the browser service's list; cells are found only if these are the same Camera
        // objects, since the cache compares tags by reference.
        List<Camera> cameras = locationService.getSelectedLocation().getCameras();
        int n=0;
        for (Camera camera : cameras) {
        	// Reassigned every round as the camera's list position, so cameras 0..n-1 map to
        	// Glob.gog slots 0..n-1, which the constructor sized to at least n.
        	camera.imgnum=n;
        	n++;
            // Cameras in ERROR state are skipped until a click resets them to NOT_INITIALIZED.
            if (!camera.isErrorState()) {
                loadCameraSnapshotInAnotherThread(camera);
            }
        }
    }


    private void loadCameraSnapshotInAnotherThread(final Camera camera) {
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    // Runs on the worker thread; a camera with no cached cell, as before the first
                    // layout, only releases its slot and keeps go false until the keep-alive task
                    // sets it again.
                    final ViewGroup cell = (ViewGroup) getCameraCellFromCache(camera);
                    if (cell != null) {
                        // Blocking fetch off the UI thread; a null result is shown as unavailable
                        // unless the camera was already initialized.
                        final Bitmap snapshot = cameraPlayerService.getSnapshotBitmap(camera);
                        // Views may only be touched on the UI thread, so the update and the
                        // reopening of both gates happen in the posted runnable; no further fetch
                        // for this camera starts until it has run.
                        getDefaultHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                updateCameraCellSnapshot(cell, snapshot);
                                camera.setGo(true);
                                Glob.gog[camera.imgnum]=true;
                            }
                        });

                    } else {
                        Glob.gog[camera.imgnum]=true;//reset camera thread flag
                    }
                } catch (Throwable e) {
                	// Any failure, errors included, releases the slot but leaves go false, so the
                	// camera waits for the keep-alive task's next run.
                	Glob.gog[camera.imgnum]=true;//reset camera thread flag
                }
            }
        };

        // Both gates must be open: go belongs to the Camera object, Glob.gog to its list position.
        // Closing both before the thread starts means a round that arrives during a fetch skips
        // this camera.
        if(camera.getGo() && Glob.gog[camera.imgnum]){
        	camera.setGo(false);//reset on for each cycle
        	Glob.gog[camera.imgnum]=false;
        Thread t = new Thread(runnable);
        t.setUncaughtExceptionHandler(new diehandle());//install an exception handler  and get ready to catch...
        t.start();

        }
        
          
                                           
    }

    /**
     * Updates the image of certain camera cells using the specified drawable.
     * 
     * @param cell
     *            The <code>View</code> cell to be updated.
     * @param drawable
     *            The <code>Drawable</code> object that represents the snapshot image of the camera.
     */

    private void updateCameraCellSnapshot(ViewGroup cell, Drawable drawable) {
        // The worker passes a Bitmap, so its call resolves to the other overload; this one takes a
        // Drawable and otherwise follows the same steps.
        removeProgressBarFromCameraCell(cell);
        Camera camera = (Camera) cell.getTag();
        try {
            imageView = (ImageView) cell.findViewById(R.id.cameraImageView);
            if (drawable != null) {    
            	// The cast assumes the view holds a BitmapDrawable; any other drawable type throws
            	// ClassCastException, which the outer catch swallows.
            	BitmapDrawable oldImgDrawable = (BitmapDrawable) imageView.getDrawable();
            	if (oldImgDrawable!=null)
            		oldImgDrawable.getBitmap().recycle();
            	try{
                imageView.setImageDrawable(drawable);
            	}catch(Exception e){
            		
            	}
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                camera.setState(Camera.CameraState.INITIALIZED);
            } else if (!camera.isInitializedState()) {
                imageView.setImageResource(R.drawable.unavailable);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                camera.setState(Camera.CameraState.ERROR);
            }
        } catch (Exception e) {
        	
        }
        
        
    }

    /**
     * Runs on the UI thread from the worker's posted runnable; the progress bar goes first, so it
     * is removed even if a later step throws.
     */
    private void updateCameraCellSnapshot(ViewGroup cell, Bitmap bmp) {
        removeProgressBarFromCameraCell(cell);
        Camera camera = (Camera) cell.getTag();
        try {
            imageView = (ImageView) cell.findViewById(R.id.cameraImageView);
            if (bmp != null) {
            	// The old bitmap is recycled just before the new one is set; with a null result it
            	// is neither recycled nor replaced.
            	BitmapDrawable oldImgDrawable = (BitmapDrawable) imageView.getDrawable();
            	if (oldImgDrawable!=null)
            		oldImgDrawable.getBitmap().recycle();
                imageView.setImageBitmap(bmp);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                camera.setState(Camera.CameraState.INITIALIZED);
            } else if (!camera.isInitializedState()) {
                imageView.setImageResource(R.drawable.unavailable);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                camera.setState(Camera.CameraState.ERROR);
            }
        } catch (Exception e) {
        	
        }
        
        
    }
    
    /**
     * Linear scan comparing tags by reference; if several cells share a camera the last wins, and
     * null is returned when none matches or the cache is empty.
     */
    private View getCameraCellFromCache(Camera camera) {
        View cellFromCache = null;
        for (View cell : cameraViewCellsCache) {
            if (cell.getTag() == camera)
                cellFromCache = cell;
        }

        return cellFromCache;
    }

    /**
     * Updates the current state of this <code>CameraBrowserViewController</code>.
     * 
     * @param newDisplayMode
     *            New display mode to be set.
     */
    public void updateDisplayMode(CameraBrowserDisplayMode newDisplayMode) {
        AssertUtils.assertNotEmpty("newDisplayMode", newDisplayMode);

        // Choosing the mode already shown does nothing; otherwise the mode is stored, the buttons
        // restyled and a fade-out started on the current container, with no relayout done in this
        // method.
        if (!newDisplayMode.equals(displayMode)) {
            setDisplayMode(newDisplayMode);
            updateCameraBrowserToolbarButtons();
            updateCameraBrowserLayoutWithFadeAnimations();
        }
    }

    public void saveDisplayMode() {
        // Persists the constant name, which the constructor reads back with valueOf.
        preferencesService.setCameraDisplayMode(displayMode.name());
    }

    /**
     * Executes the appropriate behavior depending upon the current state of the clicked camera.
     * 
     * @param cameraCell
     *            The camera cell that contains the camera.
     */
    public void doOnCameraCellClick(ViewGroup cameraCell) {
        Camera camera = (Camera) cameraCell.getTag();
        // Error cameras are retried and initialized ones open the player; a camera still
        // NOT_INITIALIZED ignores the click.
        synchronized (camera) {
            if (camera.isErrorState()) {
                resetCameraState(camera, cameraCell);
            } else if (camera.isInitializedState()) {
                cameraPlayerService.setCurrentlyPlayingCamera(camera);
                startCameraPlayerActivity();
            }
        }
    }

    /**
     * Clears the image and shows a progress bar; returning to NOT_INITIALIZED lets the next
     * loading round fetch the camera again.
     */
    private void resetCameraState(Camera camera, ViewGroup cameraCell) {
        ((ImageView) cameraCell.findViewById(R.id.cameraImageView)).setImageDrawable(null);
        addProgressBarToCameraCell(cameraCell);
        camera.setState(Camera.CameraState.NOT_INITIALIZED);
    }

    private void initScrollViewAnimations() {
        cameraBrowserFadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadein);
        cameraBrowserFadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadeout);
        // The fade-out listener is attached once here and stays for every later fade-out.
        cameraBrowserFadeOutAnimation.setAnimationListener(listenerManager.getCameraBrowserFadeOutAnimationListener());
    }

    public void showScrollViewWithFadeInAnimation() {
        // Animates the container made by the last updateCameraBrowserLayout; before that call
        // scrollView is null.
        scrollView.startAnimation(cameraBrowserFadeInAnimation);
    }

    /**
     * Updates the layout of the camera browser area with a fade out animation.
     */
    public void updateCameraBrowserLayoutWithFadeAnimations() {
        scrollView.startAnimation(cameraBrowserFadeOutAnimation);
    }

    /**
     * Updates the buttons of the camera browser toolbar.
     */
    public void updateCameraBrowserToolbarButtons() {
        // Exactly one button shows its down background for the current mode; the other two show
        // their up backgrounds.
        switch (displayMode) {
        case ONE_CAMERA_MODE:
            oneCameraButton.setBackgroundResource(R.drawable.one_col_button_down);
            fourCamerasButton.setBackgroundResource(R.drawable.two_col_button_up);
            sixCamerasButton.setBackgroundResource(R.drawable.three_col_button_up);
            break;
        case FOUR_CAMERAS_MODE:
            fourCamerasButton.setBackgroundResource(R.drawable.two_col_button_down);
            oneCameraButton.setBackgroundResource(R.drawable.one_col_button_up);
            sixCamerasButton.setBackgroundResource(R.drawable.three_col_button_up);
            break;
        case SIX_CAMERAS_MODE:
            sixCamerasButton.setBackgroundResource(R.drawable.three_col_button_down);
            oneCameraButton.setBackgroundResource(R.drawable.one_col_button_up);
            fourCamerasButton.setBackgroundResource(R.drawable.two_col_button_up);
            break;
        default:
            break;
        }
    }

    /**
     * Updates the layout of the camera browser area by removing all current views and adding the new one according to
     * the current display mode.
     */
    public void updateCameraBrowserLayout() {
        // Drops the previous scroll container; its row layouts are rebuilt from scratch below.
        cameraBrowserArea.removeAllViews();

        // The cached cells still sit inside the old row layouts, and a view that has a parent
        // cannot be added to another, so each is detached from its own parent first.
        for (View view : cameraViewCellsCache) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        // A new container is created each time because its type follows the orientation:
        // horizontal modes get a HorizontalScrollView, the others a ScrollView.
        scrollView = createScrollView();
        LinearLayout scrollViewLayout = createScrollViewLayout();
        scrollView.addView(scrollViewLayout);
        cameraBrowserArea.addView(scrollView);
    }

    private FrameLayout createScrollView() {
        FrameLayout scrollView;
        if (HORIZONTAL_ORIENTATION.equalsIgnoreCase(displayMode.getOrientation())) {
            scrollView = new HorizontalScrollView(activity);
        } else {
            scrollView = new ScrollView(activity);
        }
        FrameLayout.LayoutParams scrollViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollViewParams);

        return scrollView;
    }

    private LinearLayout createScrollViewLayout() {
        LinearLayout scrollViewLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams scrollViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        scrollViewLayout.setLayoutParams(scrollViewLayoutParams);
        scrollViewLayout.setOrientation(displayMode.getLinearLayoutOrientation());

        // Cells are built only on the first layout, from the browser service's camera list; later
        // layouts just resize and regroup them.
        if (cameraViewCellsCache.isEmpty()) {
            populateCameraCellsCache();
        }
        addCellsToScrollViewLayout(scrollViewLayout);

        return scrollViewLayout;
    }

    private void populateCameraCellsCache() {
        List<Camera> cameras = cameraBrowserService.getCameras();
        for (Camera camera : cameras) {
            ViewGroup cameraCellView = buildCameraCellView(camera, displayMode);
            cameraViewCellsCache.add(cameraCellView);
        }
        numcams=cameras.size();//get total camera count
    }

    private void addCellsToScrollViewLayout(LinearLayout scrollViewLayout) {
        LinearLayout currentRowLayout = null;
        for (View cameraCellView : cameraViewCellsCache) {
            // Each cell is resized for the current mode before it is placed in a row.
            updateCameraCellViewDimensions(displayMode, cameraCellView);
            currentRowLayout = addCellToScrollViewLayout(scrollViewLayout, currentRowLayout, cameraCellView);
        }
    }

    private void updateCameraCellViewDimensions(CameraBrowserDisplayMode displayMode, View cameraCellView) {
        // Example: a 480x800 area in a mode with 2 visible columns and 2 visible rows gives
        // 240x400 cells; integer division drops any remainder.
        int width = cameraBrowserArea.getWidth() / displayMode.getVisibleColumnSize();
        int height = cameraBrowserArea.getHeight() / displayMode.getVisibleRowSize();
        cameraCellView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    private LinearLayout addCellToScrollViewLayout(LinearLayout scrollViewLayout, LinearLayout currentRowLayout,
            View cameraCellView) {
        int visibleRowSize = displayMode.getVisibleRowSize();
        int visibleColumnSize = displayMode.getVisibleColumnSize();

        // One-camera mode adds cells straight to the scroll layout, with no row wrappers.
        if (CameraBrowserDisplayMode.ONE_CAMERA_MODE.equals(displayMode)) {
            scrollViewLayout.addView(cameraCellView);
        } else {
            // A new row starts for the first cell and whenever the current row holds
            // visibleColumnSize cells. Example: with 2 columns, cells 0 and 1 share the first row
            // and cell 2 opens the second.
            if (currentRowLayout == null || currentRowLayout.getChildCount() == visibleColumnSize) {
                currentRowLayout = new LinearLayout(activity);
                // Row height equals the cell height from updateCameraCellViewDimensions, so
                // visibleRowSize rows fill the visible area.
                int height = cameraBrowserArea.getHeight() / visibleRowSize;
                LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                currentRowLayout.setLayoutParams(rowLayoutParams);
                scrollViewLayout.addView(currentRowLayout);
            }
            currentRowLayout.addView(cameraCellView);
        }
        // Returned so the caller carries the open row into the next call; it stays null in
        // one-camera mode.
        return currentRowLayout;
    }

    private ViewGroup buildCameraCellView(Camera camera, CameraBrowserDisplayMode displayMode) {
        ViewGroup cameraCellView = (ViewGroup) getLayoutInflater().inflate(R.layout.camera_browser_cell, null);
        // The tag is the Camera itself; the cache lookup and click handling read it back and
        // compare it by reference.
        cameraCellView.setOnClickListener(listenerManager.getCameraCellClickListener());
        cameraCellView.setTag(camera);

        TextView textView = (TextView) cameraCellView.findViewById(R.id.cameraTextView);
        textView.setText(camera.getCameraName());
       
        // Every new cell starts with a progress bar, which is removed on its first snapshot
        // update.
        addProgressBarToCameraCell(cameraCellView);

        return cameraCellView;
    }

    /**
     * Adds a progress bar to the camera cell that is being passed as parameter.
     * 
     * @param cameraCellView
     *            The camera view cell that has to receive a new progress bar.
     */
    public void addProgressBarToCameraCell(ViewGroup cameraCellView) {
        RelativeLayout imageAreaLayout = (RelativeLayout) cameraCellView.findViewById(R.id.imageAreaLayout);
        View progressBar = createDefaultCentralizedProgressBar();
        imageAreaLayout.addView(progressBar);
    }

    private void removeProgressBarFromCameraCell(ViewGroup cameraCellView) {
        RelativeLayout imageAreaLayout = (RelativeLayout) cameraCellView.findViewById(R.id.imageAreaLayout);
        // Looks up a single view by the progressBarArea id inside the image area and detaches it.
        View progressBar = imageAreaLayout.findViewById(R.id.progressBarArea);
        imageAreaLayout.removeView(progressBar);
    }

    /**
     * Finishes the current camera view and starts the location view.
     */
    public void startLocationActivity() {
    	// Set before the timer is cancelled and the mode saved; the sleep then blocks the calling
    	// thread for one second before the activity finishes.
    	Glob.camstop=true;
        stopSnapshotLoadingTimer();
        saveDisplayMode();
        try{Thread.sleep(1000);} catch(InterruptedException e){};
        activity.finish();
    }

    /**
     * Starts the camera player activity.
     */
    public void startCameraPlayerActivity() {
        Intent cameraPlayerIntent = new Intent(activity, CameraPlayerActivity.class);
        // With CLEAR_TOP, an existing player instance in the task has the activities above it
        // closed instead of another being stacked.
        cameraPlayerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(cameraPlayerIntent);
    }

    public void setDisplayMode(CameraBrowserDisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public CameraBrowserDisplayMode getDisplayMode() {
        return displayMode;
    }

    /**
     * @return the cameraBrowserService
     */
    public CameraBrowserService getCameraBrowserService() {
        return cameraBrowserService;
    }

    /**
     * Starts the historical activity for a result.
     */
    public void startHistoricalActivity() {
        Intent historicalIntent = new Intent(activity, HistoricalListActivity.class);
        historicalIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0; the result is delivered to the activity's onActivityResult.
        activity.startActivityForResult(historicalIntent, 0);
    }

    @Override
    public void keepSessionAliveErrorReceived(int serviceId, SoapServiceResponse soapServiceResponse, Camera camera) {
        // Failures are only logged; the keep-alive timer keeps calling on its schedule.
        Log.e("CaldeTo", "Camera session has not been kept alive.");
    }

    @Override
    public void keepSessionAliveResponseReceivedForCamera(Camera camera) {
        Log.i("CaldeTo", "Camera session has been kept alive.");
    }
}
