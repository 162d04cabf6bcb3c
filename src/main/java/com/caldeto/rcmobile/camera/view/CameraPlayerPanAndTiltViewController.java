/*
 * Drives the pan and tilt overlay of the camera player. It looks up the overlay's views from the
 * given root layout and wires its buttons and animations to listeners supplied by a
 * CameraPlayerListenerManager. Buttons, swipes and double taps become calls on a
 * CameraManagerService for whichever camera is playing at that moment. Buttons and swipes send a
 * clockwise direction code; swipes also use a longer move time and show an arrow animation. A
 * double tap is checked, mapped from view pixels to a 640x480 camera frame that is letterboxed or
 * pillarboxed inside the player area, and sent as a new center relative to the frame's middle. The
 * camera service must be set through setCameraManagerService before any of these inputs arrive.
 */
package com.caldeto.rcmobile.camera.view;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.caldeto.rcmobile.R;
import com.caldeto.rcmobile.camera.service.CameraManagerService;
import com.caldeto.rcmobile.model.Camera;
import com.caldeto.rcmobile.service.base.ServiceFactory;
import com.caldeto.rcmobile.view.base.IDoubleTapHandler;
import com.caldeto.rcmobile.view.base.ISwipeGestureHandler;
import com.caldeto.rcmobile.view.base.ViewController;

/**
 * The class that controls the Pan/Tilt area of a CameraPlayer
 */
public class CameraPlayerPanAndTiltViewController extends ViewController implements ISwipeGestureHandler, IDoubleTapHandler {

    /**
     * A representation of camera resolution
     * Used to create some calculations when performing PAN/TILT operations
     */
    private static final int CAMERA_HEIGHT = 480;
    /**
     * Their 4:3 ratio (1.333) decides in initDoubleTapAdjustmentValues whether the frame fills the
     * player area's height or its width. Mapped taps are accepted from 0 to 640 by 0 to 480, both
     * ends inclusive.
     */
    private static final int CAMERA_WIDTH = 640;

    /**
     * The root of the view managed by this ViewController
     */
    private View rootLayoutView;

    /**
     * The ListenerManager to which this object will delegate its work
     */
    private CameraPlayerListenerManager listenerManager;

    /**
     * The CameraManagerService that will be invoked to move the camera
     */
    private CameraManagerService cameraManagerService;

    private ViewGroup playerArea;
    private View panAndTiltArea;
    private ImageView arrowImageView;
    private ImageView targetImageView;
    private ImageButton moveToLeftButton;
    private ImageButton moveToRightButton;
    private ImageButton moveToUpButton;
    private ImageButton moveToDownButton;
    private ImageButton moveToHomeButton;

    /**
     * Both area fades are given a fixed 350 ms duration in initAnimations. The double tap fades
     * below keep whatever duration the animation resource declares.
     */
    private Animation panAndTiltAreaFadeInAnimation;
    private Animation panAndTiltAreaFadeOutAnimation;

    private Animation panAndTiltDoubleTapFadeInAnimation;
    private Animation panAndTiltDoubleTapFadeOutAnimation;

    /**
     * All eight arrow animations share one swipe animation listener taken from the listener
     * manager, and each one is played on arrowImageView.
     */
    private Animation toRightAnimation;
    private Animation toLeftAnimation;
    private Animation toUpAnimation;
    private Animation toDownAnimation;
    private Animation toUpRightAnimation;
    private Animation toUpLeftAnimation;
    private Animation toDownLeftAnimation;
    private Animation toDownRightAnimation;

    /**
     * Boxed so that null can mean "not yet computed". They stay null until the first double tap
     * and are then kept for every later tap.
     */
    private Integer doubleTapAreaAdjustmentY, doubleTapAreaAdjustmentX;
    private Float positionAdjustmentFactorY, positionAdjustmentFactorX;


    @Override
    public View getRootView() {
        return rootLayoutView;
    }

    /**
     * The constructor does all view lookup and wiring at once, so rootLayout must already contain
     * the overlay views when this object is created.
     */
    public CameraPlayerPanAndTiltViewController(Activity activity, View rootLayout, CameraPlayerListenerManager listenerManager) {
        super(activity);
        this.rootLayoutView = rootLayout;
        this.listenerManager = listenerManager;
        initViews();
    }

    /**
     * Must be called before any button, swipe or double tap reaches moveToDirection or
     * moveToNewCenter, since both call this service directly.
     */
    public void setCameraManagerService(CameraManagerService cameraManagerService) {
        this.cameraManagerService = cameraManagerService;
    }

    private void initViews() {

        this.panAndTiltArea = rootLayoutView.findViewById(R.id.panAndTiltArea);

        // The controller is registered with the listener manager before its listeners are
        // initialized, and before initButtons and initAnimations fetch those listeners.
        this.listenerManager.setPanAndTiltViewController(this);

        this.playerArea = (ViewGroup) rootLayoutView.findViewById(R.id.playerAreaLayout);
        this.panAndTiltArea = rootLayoutView.findViewById(R.id.panAndTiltArea);
        this.arrowImageView = (ImageView) rootLayoutView.findViewById(R.id.arrowImageView);
        this.targetImageView = (ImageView) rootLayoutView.findViewById(R.id.targetImageView);

        this.listenerManager.initPanAndTiltListeners();

        initButtons();
        initAnimations();
    }

    private void initButtons() {
        this.moveToLeftButton = (ImageButton) panAndTiltArea.findViewById(R.id.moveToLeftButton);
        this.moveToLeftButton.setOnClickListener(this.listenerManager.getMoveToLeftButtonClickListener());

        this.moveToRightButton = (ImageButton) panAndTiltArea.findViewById(R.id.moveToRightButton);
        this.moveToRightButton.setOnClickListener(this.listenerManager.getMoveToRightButtonClickListener());

        this.moveToUpButton = (ImageButton) panAndTiltArea.findViewById(R.id.moveToUpButton);
        this.moveToUpButton.setOnClickListener(this.listenerManager.getMoveToUpButtonClickListener());

        this.moveToDownButton = (ImageButton) panAndTiltArea.findViewById(R.id.moveToDownButton);
        this.moveToDownButton.setOnClickListener(this.listenerManager.getMoveToDownButtonClickListener());

        this.moveToHomeButton = (ImageButton) panAndTiltArea.findViewById(R.id.moveToHomeButton);
        this.moveToHomeButton.setOnClickListener(this.listenerManager.getMoveToHomeButtonClickListener());
    }

    private void initAnimations() {
        // AnimationUtils.loadAnimation returns a new instance on each call. That lets the area
        // fade-in and the double tap fade-in share a resource while keeping separate listeners and
        // durations.
        this.panAndTiltAreaFadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadein);
        this.panAndTiltAreaFadeInAnimation.setAnimationListener(this.listenerManager.getPanAndTiltAreaFadeInAnimationListener());
        this.panAndTiltAreaFadeInAnimation.setDuration(350L);

        this.panAndTiltAreaFadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadeout);
        this.panAndTiltAreaFadeOutAnimation.setAnimationListener(this.listenerManager.getPanAndTiltAreaFadeOutAnimationListener());
        this.panAndTiltAreaFadeOutAnimation.setDuration(350L);

        Animation.AnimationListener panAndTiltSwipeAnimationListener = this.listenerManager.getPanAndTiltSwipeAnimationListener();

        this.toLeftAnimation = AnimationUtils.loadAnimation(activity, R.anim.to_left);
        this.toLeftAnimation.setAnimationListener(panAndTiltSwipeAnimationListener);

        this.toRightAnimation = AnimationUtils.loadAnimation(activity, R.anim.to_right);
        this.toRightAnimation.setAnimationListener(panAndTiltSwipeAnimationListener);

        this.toUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.to_up);
        this.toUpAnimation.setAnimationListener(panAndTiltSwipeAnimationListener);

        this.toDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.to_down);
        this.toDownAnimation.setAnimationListener(panAndTiltSwipeAnimationListener);

        this.toUpRightAnimation = AnimationUtils.loadAnimation(activity, R.anim.to_up_right);
        this.toUpRightAnimation.setAnimationListener(panAndTiltSwipeAnimationListener);

        this.toUpLeftAnimation = AnimationUtils.loadAnimation(activity, R.anim.to_up_left);
        this.toUpLeftAnimation.setAnimationListener(panAndTiltSwipeAnimationListener);

        this.toDownLeftAnimation = AnimationUtils.loadAnimation(activity, R.anim.to_down_left);
        this.toDownLeftAnimation.setAnimationListener(panAndTiltSwipeAnimationListener);

        this.toDownRightAnimation = AnimationUtils.loadAnimation(activity, R.anim.to_down_right);
        this.toDownRightAnimation.setAnimationListener(panAndTiltSwipeAnimationListener);

        this.panAndTiltDoubleTapFadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadein);
        this.panAndTiltDoubleTapFadeInAnimation.setAnimationListener(this.listenerManager.getPanAndTiltDoubleTapFadeInAnimationListener());

        this.panAndTiltDoubleTapFadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadeout);
        this.panAndTiltDoubleTapFadeOutAnimation.setAnimationListener(this.listenerManager.getPanAndTiltDoubleTapFadeOutAnimationListener());
    }

    /**
     * Only starts a fade and does not change visibility here. A second call made while a fade runs
     * therefore still sees the old visibility and picks the same direction.
     */
    public void togglePanAndTiltAreaVisibility() {
        if (this.panAndTiltArea.getVisibility() == View.VISIBLE) {
            this.fadeOutPanAndTiltArea();
        } else {
            this.fadeInPanAndTiltArea();
        }
    }

    private void fadeInPanAndTiltArea() {
        this.panAndTiltArea.startAnimation(this.panAndTiltAreaFadeInAnimation);
    }

    private void fadeOutPanAndTiltArea() {
        this.panAndTiltArea.startAnimation(this.panAndTiltAreaFadeOutAnimation);
    }

    public void showPanAndTiltArea() {
        this.panAndTiltArea.setVisibility(View.VISIBLE);
    }
    public void hidePanAndTiltArea() {
        this.panAndTiltArea.setVisibility(View.INVISIBLE);
    }

    /**
     * The image is made visible before the fade-in starts so the animation is seen. The fade-out
     * counterpart leaves visibility to hideDoubleTapImage.
     */
    private void fadeInDoubleTapImage() {
        this.showDoubleTapArea();
        this.targetImageView.startAnimation(this.panAndTiltDoubleTapFadeInAnimation);
    }

    public void fadeOutDoubleTapArea() {
        this.targetImageView.startAnimation(this.panAndTiltDoubleTapFadeOutAnimation);
    }

    public void showDoubleTapArea() {
        this.targetImageView.setVisibility(View.VISIBLE);
    }

    public void hideDoubleTapImage() {
        this.targetImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Button presses use this form, so they move with the shorter 10 ms time.
     */
    private void moveToDirection(int direction) {
        moveToDirection(direction, false);
    }

    /**
     * Direction codes run clockwise: 1 up, 2 up-right, 3 right, 4 down-right,
     * 5 down, 6 down-left, 7 left, 8 up-left.
     */
    private void moveToDirection(int direction, boolean collectTime) {

        // The camera is looked up on every call, so the move targets whichever camera is playing
        // at that moment rather than one stored here.
        Camera camera = ServiceFactory.getCameraPlayerService().getCurrentlyPlayingCamera();

        int speed = 5;
        int timeInMillisec = 10;

        // Only the time changes for swipes, from 10 to 30. The speed stays 5 and is passed for
        // both of the last two arguments of moveCameraToDirection.
        if (collectTime) {
            speed = 5;
            timeInMillisec = 30;
        }
        this.cameraManagerService.moveCameraToDirection(camera, direction, timeInMillisec, speed, speed);
    }

    private void moveToNewCenter(int x, int y) {
        Camera camera = ServiceFactory.getCameraPlayerService().getCurrentlyPlayingCamera();

        Log.i("CaldeTo", String.format("moveToNewCenter(%d, %d)", x, y));

        this.cameraManagerService.moveCameraToNewCenter(camera, x, y);
    }

    @Override
    public boolean beforeSwipeOccurrence() {
        // Returns true only while the pan and tilt area is visible. In that case the arrow is
        // shown so the directional swipe animation that follows is seen; afterSwipeOccurrence
        // hides it again.
        boolean result = false;
        if (this.panAndTiltArea.getVisibility() == View.VISIBLE) {
            this.arrowImageView.setVisibility(View.VISIBLE);
            result = true;
        }
        return result;
    }

    @Override
    public void leftSwipeHasOccurred() {
        // Each swipe sends its clockwise code with collectTime set and plays the matching arrow
        // animation. The diagonal codes 2, 4, 6 and 8 come only from swipes, since the buttons
        // cover only the four straight directions.
        this.moveToDirection(7, true);
        arrowImageView.startAnimation(toLeftAnimation);
    }

    @Override
    public void rightSwipeHasOccurred() {
        this.moveToDirection(3, true);
        arrowImageView.startAnimation(toRightAnimation);
    }

    @Override
    public void upSwipeHasOccurred() {
        this.moveToDirection(1, true);
        arrowImageView.startAnimation(toUpAnimation);
    }

    @Override
    public void downSwipeHasOccurred() {
        this.moveToDirection(5, true);
        arrowImageView.startAnimation(toDownAnimation);
    }

    @Override
    public void upLeftSwipeHasOccurred() {
        this.moveToDirection(8, true);
        arrowImageView.startAnimation(toUpLeftAnimation);
    }

    @Override
    public void upRightSwipeHasOccurred() {
        this.moveToDirection(2, true);
        arrowImageView.startAnimation(toUpRightAnimation);
    }

    @Override
    public void downLeftSwipeHasOccurred() {
        this.moveToDirection(6, true);
        arrowImageView.startAnimation(toDownLeftAnimation);
    }

    @Override
    public void downRightSwipeHasOccurred() {
        this.moveToDirection(4, true);
        arrowImageView.startAnimation(toDownRightAnimation);
    }

    @Override
    public void afterSwipeOccurrence() {
        this.arrowImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * The four button handlers use the same codes as the straight swipes (7, 3, 1, 5) but with the
     * short move time and no arrow animation.
     */
    public void doOnMoveToLeftButtonClick() {
        moveToDirection(7);
    }

    public void doOnMoveToRightButtonClick() {
        moveToDirection(3);
    }

    public void doOnMoveToUpButtonClick() {
        moveToDirection(1);
    }

    public void doOnMoveToDownButtonClick() {
        moveToDirection(5);
    }

    @Override
    public boolean beforeDoubleTapOccurrence(MotionEvent event) {

        // Accepts the tap unless it falls outside the letterboxed camera frame or the pan and tilt
        // area is hidden.
        boolean result = true;

        Log.i("CaldeTo", "beforeDoubleTapOccurrence");

        // The mapping values are computed lazily on the first double tap, once the player area has
        // been laid out and has a real size. After that they are reused unchanged.
        if  (this.doubleTapAreaAdjustmentY == null ||
                this.doubleTapAreaAdjustmentX == null ||
                this.positionAdjustmentFactorY == null ||
                this.positionAdjustmentFactorX == null) {
            this.initDoubleTapAdjustmentValues();
        }

        int screenY = (int) event.getY();
        int screenX = (int) event.getX();
        // The bar offset is removed first and the result is then scaled to camera pixels. With a
        // 1280x720 player area (offset X 160, Y 0, factor 0.6667), a tap at (800, 360) maps to
        // (427, 240). A tap at (100, 360) maps to X = -40 and is rejected as lying in the side
        // bar.
        int cameraY = Math.round((screenY - this.doubleTapAreaAdjustmentY) * this.positionAdjustmentFactorY);
        int cameraX = Math.round((screenX - this.doubleTapAreaAdjustmentX) * this.positionAdjustmentFactorX);

        boolean isInsideCameraArea =
                ( cameraX >= 0 && cameraX <= CAMERA_WIDTH ) &&
                ( cameraY >= 0 && cameraY <= CAMERA_HEIGHT );

        if (!isInsideCameraArea || (this.panAndTiltArea.getVisibility() != View.VISIBLE)) {
            Log.i("CaldeTo", "doubleTap has been cancelled.");
            result = false;
        } else {
            Log.i("CaldeTo", "Screen YX: " + screenY + ", " + screenX);
            Log.i("CaldeTo", "Camera YX: " + cameraY + ", " + cameraX);
        }

        return result;
    }

    @Override
    public void doubleTapHasOccurred(MotionEvent event) {
        Log.i("CaldeTo", "doubleTapHasOccurred");

        int screenY = (int) event.getY();
        int screenX = (int) event.getX();

        int width = this.targetImageView.getWidth();
        int height = this.targetImageView.getHeight();

        // Places the target image so its center sits on the tap point, using the image's current
        // size. A 64x64 image tapped at (800, 360) goes to (768, 328).
        this.targetImageView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, screenX - (width / 2), screenY - (height / 2)));
        // Relies on beforeDoubleTapOccurrence having filled the adjustment fields, since unboxing
        // a null Float or Integer throws. The bar is taken off before scaling, as in the check
        // above. Half the frame is subtracted so the result is relative to the image center. In
        // the 800x480 example, a tap at (400, 240) gives x = 400 - 80 - 320 + 1 = 1 and y = 240 -
        // 0 - 240 + 1 = 1.
        int cameraY = Math.round((screenY - this.doubleTapAreaAdjustmentY) * this.positionAdjustmentFactorY) - (CAMERA_HEIGHT / 2) + 1;
        int cameraX = Math.round((screenX - this.doubleTapAreaAdjustmentX) * this.positionAdjustmentFactorX) - (CAMERA_WIDTH / 2) + 1;

        // Y is negated because view Y grows downward. A tap above the frame's middle then gives a
        // positive value: in the 1280x720 area, a tap at (800, 200) gives cameraY = 133 - 240 + 1
        // = -106, which is sent as 106.
        this.moveToNewCenter(cameraX, -cameraY);

        // The fade-in is posted to the UI thread because it changes view visibility and starts an
        // animation.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fadeInDoubleTapImage();
            }
        });
    }

    @Override
    public void afterDoubleTapOccurrence() {
    }

    /**
     * Fits the 4:3 camera frame inside playerArea, keeping its ratio, and records the bar size on
     * each side plus the scale from view pixels to camera pixels.
     */
    private void initDoubleTapAdjustmentValues() {
        int targetHeight = this.playerArea.getHeight();
        int targetWidth = this.playerArea.getWidth();
        float playerAreaAspectRatio = (float) targetWidth / (float) targetHeight;
        float cameraAspectRatio = (float) CAMERA_WIDTH / (float) CAMERA_HEIGHT;
        int displayHeight;
        int displayWidth;

        // A wider area (ratio at or above 1.333) keeps full height with bars left and right. A
        // 1280x720 area (1.778) gives displayHeight 720 and displayWidth 960. Otherwise the frame
        // keeps full width with bars above and below.
        if (playerAreaAspectRatio >= cameraAspectRatio) {
            displayHeight = targetHeight;
            displayWidth = Math.round((float) displayHeight * cameraAspectRatio);
        } else {
            displayWidth = targetWidth;
            displayHeight = Math.round((float) displayWidth / cameraAspectRatio);
        }

        // Integer division splits the leftover space evenly; an odd remainder rounds down. For
        // 1280x720 this gives X = (1280 - 960) / 2 = 160 and Y = 0.
        this.doubleTapAreaAdjustmentY = (targetHeight - displayHeight) / 2;
        this.doubleTapAreaAdjustmentX = (targetWidth - displayWidth) / 2;

        // Camera pixels per displayed pixel. For 1280x720 both factors are 480 / 720 = 640 / 960 =
        // 0.6667.
        this.positionAdjustmentFactorY = (float) CAMERA_HEIGHT / (float) displayHeight;
        this.positionAdjustmentFactorX = (float) CAMERA_WIDTH / (float) displayWidth;
    }

}
