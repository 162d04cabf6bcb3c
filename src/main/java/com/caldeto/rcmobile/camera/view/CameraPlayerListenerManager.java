/*
 * Builds and keeps every click, touch, animation and gesture listener for the camera player
 * screen, and routes each event to the main player controller or to one of two sub-controllers.
 * The constructor creates the gesture recognizer and the listeners that are always present. The
 * special-features and pan-and-tilt groups are created only when initSpecialFeaturesListeners and
 * initPanAndTiltListeners are called. Most listener bodies fetch a sub-controller through its
 * getter when the event fires, so that controller must have been set by then. The close and
 * snapshot actions run on newly started threads, and everything else runs on the thread that
 * delivers the event.
 */
package com.caldeto.rcmobile.camera.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;

import com.caldeto.rcmobile.view.base.SimpleGestureRecognizer;

/**
 * Usable order: construct with the player controller, set the pan-and-tilt controller, call
 * initPanAndTiltListeners, then call initSpecialFeaturesListeners and set the special-features
 * controller before any of its events arrive. A getter for a listener group whose init method has
 * not run returns null, because those fields are only assigned inside the init methods.
 */
public class CameraPlayerListenerManager
{
    /**
     * Assigned once by the constructor and never replaced, since no setter exists; every listener
     * that talks to the player controller goes through this instance.
     */
    private CameraPlayerViewController cameraPlayerViewController;

    //listeners for click events
    private View.OnClickListener closePlayerButtonClickListener;
    private View.OnClickListener specialFeaturesButtonClickListener;
    private View.OnClickListener panAndTiltButtonClickListener;

    private View.OnClickListener moveToLeftButtonClickListener;
    private View.OnClickListener moveToRightButtonClickListener;
    private View.OnClickListener moveToUpButtonClickListener;
    private View.OnClickListener moveToDownButtonClickListener;

    private View.OnClickListener constantMovementButtonClickListener;
    private View.OnClickListener recordingMovieButtonClickListener;
    private View.OnClickListener moveToHomeButtonClickListener;
    private View.OnClickListener lightButtonClickListener;
    private View.OnClickListener snapshotButtonClickListener;

    private View.OnTouchListener usePresetButtonTouchListener;
    private View.OnTouchListener savePresetButtonTouchListener;

    private View.OnClickListener preset1ButtonClickListener;
    private View.OnClickListener preset2ButtonClickListener;
    private View.OnClickListener preset3ButtonClickListener;
    private View.OnClickListener preset4ButtonClickListener;

    //listeners for animation events
    private Animation.AnimationListener toolBarFadeInAnimationListener;
    private Animation.AnimationListener toolBarFadeOutAnimationListener;
    private Animation.AnimationListener specialFeaturesAnimationListener;

    private Animation.AnimationListener panAndTiltAreaFadeInAnimationListener;
    private Animation.AnimationListener panAndTiltAreaFadeOutAnimationListener;
    private Animation.AnimationListener panAndTiltSwipeAnimationListener;
    private Animation.AnimationListener panAndTiltDoubleTapFadeInAnimationListener;
    private Animation.AnimationListener panAndTiltDoubleTapFadeOutAnimationListener;

    /**
     * Created by initGestureListener, which receives the single-tap, swipe and double-tap
     * callbacks. It must exist before the constructor and initPanAndTiltListeners register their
     * listeners on it.
     */
    private SimpleGestureRecognizer gestureRecognizer;
    /**
     * The touch listener that feeds raw touch events into the GestureDetector wrapped around
     * gestureRecognizer. It is handed out unchanged by getGestureListener.
     */
    private View.OnTouchListener gestureListener;

    /**
     * Both sub-controllers stay null until their setters run. Listener bodies read them through
     * the getters when an event fires rather than capturing them now, so a controller set after
     * the listeners were built is still used.
     */
    private CameraPlayerPanAndTiltViewController panAndTiltViewController;
    private CameraPlayerSpecialFeaturesViewController specialFeaturesViewController;

    public CameraPlayerListenerManager(CameraPlayerViewController cameraPlayerViewController)
    {
        this.cameraPlayerViewController = cameraPlayerViewController;

        // The recognizer must exist before the single-tap registration on the next line, which
        // would otherwise dereference a null field.
        initGestureListener();
        gestureRecognizer.setSingleTapListener(this.cameraPlayerViewController);

        // Only the listeners the player needs from the start are built here; the special-features
        // and pan-and-tilt groups wait for their own init calls.
        initClosePlayerButtonClickListener();

        initToolBarFadeInAnimationListener();
        initToolBarFadeOutAnimationListener();

        initPanAndTiltAreaFadeInAnimationListener();
        initPanAndTiltAreaFadeOutAnimationListener();

        // The listeners built here call getSpecialFeaturesViewController inside onClick, so
        // constructing them without that controller is fine. A click before
        // setSpecialFeaturesViewController has supplied one would throw NullPointerException.
        initConstantMovementClickListener();
        initMoveToHomeClickListener();
        initRecordingMovieClickListener();
        initLightButtonClickListener();
        initSnapshotButtonClickListener();
    }

    private void initConstantMovementClickListener()
    {
        constantMovementButtonClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The controller is looked up at click time, so the listener follows whichever
                // special-features controller was set most recently.
                CameraPlayerSpecialFeaturesViewController specialFeaturesViewController = getSpecialFeaturesViewController();
                ImageButton spinningButton = specialFeaturesViewController.getConstantMovementButton();
                // The spinner is toggled before the movement starts, so the button shows feedback
                // even if startConstantMovement takes time on this thread.
                specialFeaturesViewController.toggleSpinningOnView(spinningButton);

                specialFeaturesViewController.startConstantMovement();
            }
        };
    }

    private void initRecordingMovieClickListener()
    {
        // A final local is captured because anonymous classes can only use effectively final
        // locals; it holds the same instance as the field.
        final CameraPlayerViewController viewController = cameraPlayerViewController;

        recordingMovieButtonClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Both the spinner toggle and startRecordingMovie run on the click's thread, in
                // that order, with no background thread.
                ImageButton spinningButton = viewController.getRecordMovieButton();
                viewController.toggleSpinningOnView(spinningButton);

                viewController.startRecordingMovie();
            }
        };
    }

    private void initLightButtonClickListener()
    {
        lightButtonClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                CameraPlayerSpecialFeaturesViewController specialFeaturesViewController = getSpecialFeaturesViewController();
                ImageButton lightButton = specialFeaturesViewController.getLightButton();
                // The toggle call runs just before toggleLedState, so the button starts or stops
                // spinning on the same click that flips the LED.
                specialFeaturesViewController.toggleSpinningOnView(lightButton);
                specialFeaturesViewController.toggleLedState();
            }
        };
    }

    private void initSnapshotButtonClickListener()
    {
        final CameraPlayerViewController viewController = cameraPlayerViewController;

        snapshotButtonClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The spinner is toggled on the click's own thread before the background thread
                // starts, so the feedback appears at once while the save runs elsewhere.
                viewController.toggleSpinningOnView(viewController.getSnapshotButton());

                Runnable runnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        viewController.saveSnapshotToAlbum();
                    }
                };

                // A new thread is started for every click, so two quick clicks run two
                // saveSnapshotToAlbum calls at the same time, and nothing here waits for either
                // one.
                new Thread(runnable).start();
            }
        };
    }

    private void initClosePlayerButtonClickListener()
    {
        final CameraPlayerViewController viewController = cameraPlayerViewController;

        closePlayerButtonClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Runnable runnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        viewController.doOnCloseButton();
                    }
                };

                // Like the snapshot action, doOnCloseButton runs on a fresh thread per click, so
                // the click handler returns at once and repeated clicks start separate calls.
                new Thread(runnable).start();
            }
        };
    }

    /**
     * Builds the special-features group. It may run before setSpecialFeaturesViewController,
     * because each listener here looks the controller up only when its event fires. Calling it
     * again replaces the listener objects, and views still hold the old ones.
     */
    public void initSpecialFeaturesListeners()
    {
        initSpecialFeaturesButtonClickListener();
        initSpecialFeaturesAnimationListener();

        initUsePresetButtonTouchListener();
        initSavePresetButtonTouchListener();

        initPreset1ButtonClickListener();
        initPreset2ButtonClickListener();
        initPreset3ButtonClickListener();
        initPreset4ButtonClickListener();
    }

    private void initUsePresetButtonTouchListener()
    {
        usePresetButtonTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // Only ACTION_DOWN triggers the action and returns true, consuming the press
                // before the view's own handling sees it. Every other action returns false and is
                // passed on. For example, a tap sends DOWN (handled, doOnUsePresetButtonTouch runs
                // once) and then UP (returns false).
                boolean isHandled = false;

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    getSpecialFeaturesViewController().doOnUsePresetButtonTouch();
                    isHandled = true;
                }

                return isHandled;
            }
        };
    }

    private void initSavePresetButtonTouchListener()
    {
        savePresetButtonTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                boolean isHandled = false;

                // As with the use-preset listener, the action fires once on ACTION_DOWN, and all
                // later events of the same gesture are left to the view.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    getSpecialFeaturesViewController().doOnSavePresetButtonTouch();
                    isHandled = true;
                }

                return isHandled;
            }
        };
    }

    private void initPreset1ButtonClickListener()
    {
        preset1ButtonClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each preset listener forwards to its own numbered method on the special-features
                // controller and does nothing else.
                getSpecialFeaturesViewController().doOnPreset1ButtonClick();
            }
        };
    }

    private void initPreset2ButtonClickListener()
    {
        preset2ButtonClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getSpecialFeaturesViewController().doOnPreset2ButtonClick();
            }
        };
    }

    private void initPreset3ButtonClickListener()
    {
        preset3ButtonClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getSpecialFeaturesViewController().doOnPreset3ButtonClick();
            }
        };
    }

    private void initPreset4ButtonClickListener()
    {
        preset4ButtonClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getSpecialFeaturesViewController().doOnPreset4ButtonClick();
            }
        };
    }

    private void initSpecialFeaturesButtonClickListener()
    {
        final CameraPlayerViewController viewController = cameraPlayerViewController;

        specialFeaturesButtonClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The button only asks the main controller to toggle the panel; whether it opens
                // or closes is decided there.
                viewController.toggleSpecialFeaturesViewVisibility();
            }
        };
    }

    private void initToolBarFadeInAnimationListener()
    {
        final CameraPlayerViewController viewController = cameraPlayerViewController;

        toolBarFadeInAnimationListener = new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // Action buttons stay unclickable for the whole fade. showToolBar is called at the
                // start so the toolbar is visible while it fades in.
                viewController.setToolBarActionButtonsClickable(false);
                viewController.showToolBar();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The player area is re-enabled whether or not anything disabled it, and the
                // buttons become clickable again only after the fade has ended.
                viewController.setPlayerAreaEnabled(true);
                viewController.setToolBarActionButtonsClickable(true);
            }
        };
    }

    private void initToolBarFadeOutAnimationListener()
    {
        final CameraPlayerViewController viewController = cameraPlayerViewController;

        toolBarFadeOutAnimationListener = new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // During a fade-out the toolbar is still visible, so its buttons are blocked until
                // it is hidden at the end.
                viewController.setToolBarActionButtonsClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Hiding happens only at the end so the fade stays visible. The player area and
                // buttons are then enabled in the same order as at the end of the fade-in.
                viewController.hideToolBar();
                viewController.setPlayerAreaEnabled(true);
                viewController.setToolBarActionButtonsClickable(true);
            }
        };
    }

    private void initSpecialFeaturesAnimationListener()
    {
        final CameraPlayerViewController viewController = cameraPlayerViewController;

        specialFeaturesAnimationListener = new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // The special-features button cannot be pressed while its panel animates, so a
                // second tap cannot start another toggle mid-animation.
                viewController.setSpecialFeatureButtonClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                viewController.setSpecialFeatureButtonClickable(true);
            }
        };
    }

    /**
     * Builds the pan-and-tilt group and registers the swipe and double-tap targets on the
     * recognizer. Unlike the click listeners, the registration reads getPanAndTiltViewController
     * now, so setPanAndTiltViewController must run before this method; otherwise null is
     * registered.
     */
    public void initPanAndTiltListeners()
    {
        initPanAndTiltButtonClickListener();

        initMoveToLeftButtonClickListener();
        initMoveToRightButtonClickListener();
        initMoveToUpButtonClickListener();
        initMoveToDownButtonClickListener();

        initPanAndTiltSwipeAnimationListener();
        initPanAndTiltDoubleTapFadeInAnimationListener();
        initPanAndTiltDoubleTapFadeOutAnimationListener();

        // The same pan-and-tilt controller receives both swipes and double taps, while single taps
        // keep going to the player controller set in the constructor.
        gestureRecognizer.setSwipeGestureListener(getPanAndTiltViewController());
        gestureRecognizer.setDoubleTapListener(getPanAndTiltViewController());
    }

    private void initPanAndTiltButtonClickListener()
    {
        panAndTiltButtonClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Whether the area is shown or hidden is decided by the pan-and-tilt controller,
                // which may start the fade animations handled below.
                getPanAndTiltViewController().togglePanAndTiltAreaVisibility();
            }
        };
    }

    private void initMoveToHomeClickListener()
    {
        moveToHomeButtonClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                CameraPlayerSpecialFeaturesViewController specialFeaturesViewController = getSpecialFeaturesViewController();
                ImageButton moveToHomeButton = specialFeaturesViewController.getMoveCameraToHomeButton();
                // The action runs only while the home button is VISIBLE. A click on it while
                // INVISIBLE or GONE does nothing: no spinner and no movement.
                if (moveToHomeButton.getVisibility() == View.VISIBLE)
                {
                    specialFeaturesViewController.toggleSpinningOnView(moveToHomeButton);
                    specialFeaturesViewController.startMoveCameraToHomePosition();
                }
            }
        };
    }

    private void initMoveToLeftButtonClickListener()
    {
        moveToLeftButtonClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each direction listener forwards to its own method on the pan-and-tilt
                // controller and adds no logic.
                getPanAndTiltViewController().doOnMoveToLeftButtonClick();
            }
        };
    }

    private void initMoveToRightButtonClickListener()
    {
        moveToRightButtonClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getPanAndTiltViewController().doOnMoveToRightButtonClick();
            }
        };
    }

    private void initMoveToUpButtonClickListener()
    {
        moveToUpButtonClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getPanAndTiltViewController().doOnMoveToUpButtonClick();
            }
        };
    }

    private void initMoveToDownButtonClickListener()
    {
        moveToDownButtonClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getPanAndTiltViewController().doOnMoveToDownButtonClick();
            }
        };
    }

    private void initPanAndTiltAreaFadeInAnimationListener()
    {
        panAndTiltAreaFadeInAnimationListener = new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // The area is shown when the fade-in starts so its contents are visible while the
                // fade runs. Nothing is needed at the end.
                getPanAndTiltViewController().showPanAndTiltArea();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
            }
        };
    }

    private void initPanAndTiltAreaFadeOutAnimationListener()
    {
        panAndTiltAreaFadeOutAnimationListener = new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The mirror of the fade-in: the area stays visible while it fades and is hidden
                // only when the animation ends.
                getPanAndTiltViewController().hidePanAndTiltArea();
            }
        };
    }

    private void initPanAndTiltSwipeAnimationListener()
    {
        panAndTiltSwipeAnimationListener = new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // The field is used directly here instead of a captured local. The player area is
                // disabled while the swipe animation runs and re-enabled when it ends.
                cameraPlayerViewController.setPlayerAreaEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                cameraPlayerViewController.setPlayerAreaEnabled(true);
            }
        };
    }

    private void initPanAndTiltDoubleTapFadeInAnimationListener()
    {
        panAndTiltDoubleTapFadeInAnimationListener = new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // When the double-tap image finishes fading in, the controller is told to fade it
                // out, so the fade-in chains straight into the fade-out.
                getPanAndTiltViewController().fadeOutDoubleTapArea();
            }
        };
    }

    private void initPanAndTiltDoubleTapFadeOutAnimationListener()
    {
        panAndTiltDoubleTapFadeOutAnimationListener = new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The last step of the double-tap sequence removes the image after its fade-out.
                getPanAndTiltViewController().hideDoubleTapImage();
            }
        };
    }

    /**
     * Public and callable again, but each call creates a new recognizer with none of the
     * single-tap, swipe or double-tap listeners registered, and a new gestureListener. Views
     * already holding the old touch listener keep using the old detector.
     */
    public void initGestureListener()
    {
        gestureRecognizer = new SimpleGestureRecognizer();

        // The detector needs the activity, so getActivity must already return a non-null activity
        // when the constructor runs.
        final GestureDetector gestureDetector = new GestureDetector(cameraPlayerViewController.getActivity().getApplicationContext(),
                gestureRecognizer);

        gestureListener =  new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The detector's result is inverted. A touch the detector handled returns false,
                // so the view's own touch handling still runs. A touch it ignored returns true and
                // is consumed here.
                return !gestureDetector.onTouchEvent(event);
            }
        };
    }

    /**
     * The sub-controller getters and setters only store and return the references. The listeners
     * above read these getters whenever their events fire.
     */
    public CameraPlayerPanAndTiltViewController getPanAndTiltViewController()
    {
        return panAndTiltViewController;
    }

    public void setPanAndTiltViewController(CameraPlayerPanAndTiltViewController panAndTiltViewController)
    {
        this.panAndTiltViewController = panAndTiltViewController;
    }

    public CameraPlayerSpecialFeaturesViewController getSpecialFeaturesViewController()
    {
        return specialFeaturesViewController;
    }

    public void setSpecialFeaturesViewController(CameraPlayerSpecialFeaturesViewController specialFeaturesViewController)
    {
        this.specialFeaturesViewController = specialFeaturesViewController;
    }

    /**
     * Each getter returns the same stored listener instance on every call. The special-features
     * and pan-and-tilt ones return null until their init method has run.
     */
    public View.OnClickListener getClosePlayerButtonClickListener()
    {
        return closePlayerButtonClickListener;
    }

    public Animation.AnimationListener getToolBarFadeInAnimationListener()
    {
        return toolBarFadeInAnimationListener;
    }

    public Animation.AnimationListener getToolBarFadeOutAnimationListener()
    {
        return toolBarFadeOutAnimationListener;
    }

    public Animation.AnimationListener getSpecialFeaturesAnimationListener()
    {
        return specialFeaturesAnimationListener;
    }

    public Animation.AnimationListener getPanAndTiltAreaFadeInAnimationListener()
    {
        return panAndTiltAreaFadeInAnimationListener;
    }

    public Animation.AnimationListener getPanAndTiltAreaFadeOutAnimationListener()
    {
        return panAndTiltAreaFadeOutAnimationListener;
    }

    public Animation.AnimationListener getPanAndTiltSwipeAnimationListener()
    {
        return panAndTiltSwipeAnimationListener;
    }

    public Animation.AnimationListener getPanAndTiltDoubleTapFadeInAnimationListener()
    {
        return panAndTiltDoubleTapFadeInAnimationListener;
    }

    public Animation.AnimationListener getPanAndTiltDoubleTapFadeOutAnimationListener()
    {
        return panAndTiltDoubleTapFadeOutAnimationListener;
    }

    public View.OnClickListener getSpecialFeaturesButtonClickListener()
    {
        return specialFeaturesButtonClickListener;
    }

    public View.OnClickListener getPanAndTiltButtonClickListener()
    {
        return panAndTiltButtonClickListener;
    }

    public View.OnClickListener getMoveToLeftButtonClickListener()
    {
        return moveToLeftButtonClickListener;
    }

    public View.OnClickListener getMoveToRightButtonClickListener()
    {
        return moveToRightButtonClickListener;
    }

    public View.OnClickListener getMoveToUpButtonClickListener()
    {
        return moveToUpButtonClickListener;
    }

    public View.OnClickListener getMoveToDownButtonClickListener()
    {
        return moveToDownButtonClickListener;
    }

    public View.OnClickListener getMoveToHomeButtonClickListener()
    {
        return moveToHomeButtonClickListener;
    }

    public View.OnClickListener getConstantMovementClickListener()
    {
        return constantMovementButtonClickListener;
    }

    public View.OnClickListener getRecordingMovieButtonClickListener()
    {
        return recordingMovieButtonClickListener;
    }

    public View.OnClickListener getLightButtonClickListener()
    {
        return lightButtonClickListener;
    }

    public View.OnClickListener getSnapshotButtonClickListener()
    {
        return snapshotButtonClickListener;
    }

    public View.OnTouchListener getUsePresetButtonTouchListener()
    {
        return usePresetButtonTouchListener;
    }

    public View.OnTouchListener getSavePresetButtonTouchListener()
    {
        return savePresetButtonTouchListener;
    }

    public View.OnClickListener getPreset1ButtonClickListener()
    {
        return preset1ButtonClickListener;
    }

    public View.OnClickListener getPreset2ButtonClickListener()
    {
        return preset2ButtonClickListener;
    }

    public View.OnClickListener getPreset3ButtonClickListener()
    {
        return preset3ButtonClickListener;
    }

    public View.OnClickListener getPreset4ButtonClickListener()
    {
        return preset4ButtonClickListener;
    }

    /**
     * Returns the listener built by the most recent initGestureListener call.
     */
    public View.OnTouchListener getGestureListener()
    {
        return gestureListener;
    }
}
