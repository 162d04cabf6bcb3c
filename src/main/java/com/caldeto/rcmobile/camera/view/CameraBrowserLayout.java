package com.caldeto.rcmobile.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The area of the camera browser that holds the camera cells. The cells are sized from this area, so the grid is
 * built, the toolbar buttons set and the snapshot timer started once the area has a size.
 */
public class CameraBrowserLayout extends FrameLayout {

	private CameraBrowserViewController cameraBrowserViewController;

	public CameraBrowserLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCameraBrowserViewController(CameraBrowserViewController cameraBrowserViewController) {
		this.cameraBrowserViewController = cameraBrowserViewController;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		if (width > 0 && height > 0) {
			// Posted, so that the cells are added after this layout pass.
			post(new Runnable() {
				public void run() {
					cameraBrowserViewController.updateCameraBrowserLayout();
					cameraBrowserViewController.updateCameraBrowserToolbarButtons();
					cameraBrowserViewController.startSnapshotLoadingTimer();
				}
			});
		}
	}
}
