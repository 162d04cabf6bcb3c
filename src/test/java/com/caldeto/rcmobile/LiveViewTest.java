/*
 * Runs the live view of one camera in Robolectric, opened by tapping the camera's cell in the
 * browser. Tests follow snapshots into the picture, a LAN camera's RTSP URL and a localhost relay
 * that the test talks to over RTSP and RTP as a media player would. They also check that a video
 * failure gives way to snapshots. Service calls are checked as text lines in VideoService.CALLS,
 * and Cameras.SNAPSHOTS counts the snapshots served per camera MAC. The toolbar, recording, pan
 * and tilt, presets and the light are driven by clicks and made-up touch events, each awaited with
 * Host.waitFor.
 */
package com.caldeto.rcmobile;

import static com.caldeto.rcmobile.Host.nextController;
import static com.caldeto.rcmobile.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.caldeto.rcmobile.camera.view.CameraBrowserActivity;
import com.caldeto.rcmobile.camera.view.CameraPlayerActivity;
import com.caldeto.rcmobile.model.Camera;
import com.caldeto.rcmobile.rcmobile.Glob;
import com.caldeto.rcmobile.service.base.ServiceFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.Cameras;
import stubs.VideoService;

/** Jobs V5-V10: live view of one camera, from a tap on its cell in the camera browser. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest extends VideoSession {

	/** Opens the browser and taps the camera's cell once its snapshot shows. */
	static CameraPlayerActivity play(String name) {
		// Returns the activity itself; playing keeps the controller for tests that move the player
		// through its life.
		return playing(name).get();
	}

	static ActivityController<CameraPlayerActivity> playing(String name) {
		CameraBrowserActivity browser = browser();
		ViewGroup cell = cells(browser).get(name);
		// The tap is made only once the cell's Camera tag is initialized; nextController then
		// builds the player from the intent the tap started.
		waitFor("the snapshot of " + name, () -> ((Camera) cell.getTag()).isInitializedState());
		cell.performClick();
		return nextController(CameraPlayerActivity.class);
	}

	static Camera camera() {
		// The camera the player service is playing, read for its GUID, bandwidth registers and
		// streaming values.
		return ServiceFactory.getCameraPlayerService().getCurrentlyPlayingCamera();
	}

	static ImageView picture(CameraPlayerActivity player) {
		// The picture is looked up inside the player area, so it is the one showing snapshots
		// there.
		return player.findViewById(R.id.playerAreaLayout).findViewById(R.id.cameraImageView);
	}

	static void waitForPicture(CameraPlayerActivity player) {
		waitFor("the picture", () -> picture(player).getVisibility() == View.VISIBLE && picture(player).getDrawable() != null);
	}

	static VideoView video(CameraPlayerActivity player) {
		ViewGroup area = player.findViewById(R.id.playerAreaLayout);
		// The VideoView is found by type among the player area's children; null means no video is
		// being shown.
		for (int i = 0; i < area.getChildCount(); i++) {
			if (area.getChildAt(i) instanceof VideoView) {
				return (VideoView) area.getChildAt(i);
			}
		}
		return null;
	}

	static String videoUri(CameraPlayerActivity player) {
		return video(player) == null ? null : shadowOf(video(player)).getVideoURIString();
	}

	static boolean called(String call) {
		// Matches on the start of each line, so the text given may leave off later fields.
		return VideoService.CALLS.stream().anyMatch(c -> c.startsWith(call));
	}

	static void touch(View view, int action, float x, float y, long time) {
		// Each event's down time is the current uptime and its event time is time ms later, so
		// larger times place events later within a gesture.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + time, action, x, y, 0));
	}

	static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y, 0);
		// A down then an up 50 ms later at the same point.
		touch(view, MotionEvent.ACTION_UP, x, y, 50);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void snapshotsReachThePictureAndATapTogglesTheToolbar() {
		CameraPlayerActivity player = play("Garage");
		waitForPicture(player);
		// SNAPSHOTS counts the snapshots served for that MAC; two more than the count at the first
		// picture shows the player keeps fetching them.
		int snapshots = Cameras.SNAPSHOTS.get("001A2B3C4D02");
		waitFor("the next snapshots", () -> Cameras.SNAPSHOTS.get("001A2B3C4D02") >= snapshots + 2);
		View toolbar = player.findViewById(R.id.toolBar);
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		assertTrue(toolbar.findViewById(R.id.snapshotCameraButton).isEnabled());

		View area = player.findViewById(R.id.playerAreaLayout);
		// A tap on the player area toggles the toolbar between VISIBLE and GONE.
		tap(area, 100, 100);
		waitFor("the toolbar to hide", () -> toolbar.getVisibility() == View.GONE);
		tap(area, 100, 100);
		waitFor("the toolbar to show", () -> toolbar.getVisibility() == View.VISIBLE);

		// Close may not finish the player at first, so the click is repeated on each pass of
		// waitFor until it does.
		waitFor("closing to be allowed", () -> {
			player.findViewById(R.id.closePlayerButton).performClick();
			return player.isFinishing();
		});
	}

	@Test
	public void aLanCameraPlaysItsLocalRtspOnArm64ThenSnapshotsWhenItsPlayerFails() {
		// The player sees an arm64-v8a CPU ABI through Build for this test.
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "arm64-v8a");
		CameraPlayerActivity player = play("Front Door");
		waitFor("the video", () -> videoUri(player) != null);
		Camera camera = camera();
		// The URL carries the camera's GUID and the values of the second configuration call:
		// resolution 3, frame rate 15 and bitrate 1024.
		assertEquals("rtsp://lan-camera.example/img/video.sav?MAC=001A2B3C4D01&resolution=3&quality_type=1&bitrate=1024"
				+ "&framerate=15&GUID=" + camera.getGuid(), videoUri(player));
		// A first configuration with smaller values is already sent when the video starts; the
		// local one may come later, so it is waited for.
		assertTrue(called("ConfigStreamModeEx 001A2B3C4D01 ModeSelector=0 Size=1 FramesPerSecond=5 QualityType=1 Quality=2 BitRate=128"));
		waitFor("the local configuration", () -> called(
				"ConfigStreamModeEx 001A2B3C4D01 ModeSelector=0 Size=3 FramesPerSecond=15 QualityType=1 Quality=4 BitRate=1024"));

		// An error from the LAN video player makes snapshots show in the picture.
		shadowOf(video(player)).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		waitForPicture(player);
	}

	@Test
	public void aRemoteCameraPlaysThroughTheRelayAndItsBandwidthIsMeasured() throws Exception {
		CameraPlayerActivity player = play("Backyard");
		waitFor("the video", () -> videoUri(player) != null);
		assertTrue(videoUri(player).startsWith("rtsp://localhost:2222"));
		int port = Integer.parseInt(videoUri(player).substring("rtsp://localhost:".length()));

		// The test acts as the media player: a TCP connection for RTSP and a UDP socket for RTP,
		// with client_port asking for RTP on that socket's port and RTCP on the next.
		try (Socket rtsp = new Socket(InetAddress.getLocalHost(), port);
				DatagramSocket rtp = new DatagramSocket(0, InetAddress.getLocalHost())) {
			// A five-second timeout makes receive fail rather than block if no RTP packet arrives.
			rtp.setSoTimeout(5000);
			OutputStream out = rtsp.getOutputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(rtsp.getInputStream(), "US-ASCII"));
			String url = "rtsp://localhost:" + port;
			// OPTIONS, DESCRIBE, SETUP and PLAY go in the order a player sends them, each with a
			// rising CSeq.
			assertTrue(request(out, in, "OPTIONS " + url + " RTSP/1.0\r\nCSeq: 1\r\n").contains("Public:"));
			String description = request(out, in, "DESCRIBE " + url + " RTSP/1.0\r\nCSeq: 2\r\nAccept: application/sdp\r\n");
			assertTrue(description, description.contains("Content-Base: rtsp://localhost:" + port + "/video.sav?MAC=001A2B3C4D03"));
			int client = rtp.getLocalPort();
			String setup = request(out, in, "SETUP " + url + "/video.sav?MAC=001A2B3C4D03/track1 RTSP/1.0\r\nCSeq: 3\r\n"
					+ "Transport: RTP/AVP/UDP;unicast;client_port=" + client + "-" + (client + 1) + "\r\n");
			assertTrue(setup, setup.contains("client_port=" + client + "-" + (client + 1)));
			request(out, in, "PLAY " + url + " RTSP/1.0\r\nCSeq: 4\r\nSession: 12345678\r\n");

			DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
			rtp.receive(packet);
			// 0x80 is RTP version 2 with no padding, extension or CSRC; 96 is payload type 96 with
			// the marker bit clear.
			assertEquals((byte) 0x80, packet.getData()[0]);
			assertEquals(96, packet.getData()[1]);

			Camera camera = camera();
			waitFor("the measured bandwidth", () -> !camera.getBandwidthRegisters().isEmpty());
			// The first bandwidth register must hold between 20 and 60 kB, both ends excluded.
			float measured = camera.getBandwidthRegisters().get(0).kBytes;
			assertTrue("measured " + measured, measured > 20 && measured < 60);
			// Remote RTSP streams at 10 frames per second and bitrate 256.
			assertEquals(10, camera.getStreamingFramesPerSecondForConnectionType(Camera.ConnectionType.RTSP_REMOTE));
			assertEquals(256, camera.getStreamingBitRateForConnectionType(Camera.ConnectionType.RTSP_REMOTE));
		}
		// The media player going away is no failure of the relay, so no snapshots start.
		long end = System.currentTimeMillis() + 1500;
		// Used as a timed pause, so the looper keeps running while time passes.
		waitFor("a while", () -> System.currentTimeMillis() > end);
		assertFalse(ServiceFactory.getCameraPlayerService().isPlaying());
	}

	@Test
	public void aPlayerAskingForTcpTransportFallsBackToSnapshots() throws Exception {
		CameraPlayerActivity player = play("Backyard");
		waitFor("the video", () -> videoUri(player) != null);
		int port = Integer.parseInt(videoUri(player).substring("rtsp://localhost:".length()));
		try (Socket rtsp = new Socket(InetAddress.getLocalHost(), port)) {
			OutputStream out = rtsp.getOutputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(rtsp.getInputStream(), "US-ASCII"));
			String url = "rtsp://localhost:" + port;
			request(out, in, "DESCRIBE " + url + " RTSP/1.0\r\nCSeq: 1\r\nAccept: application/sdp\r\n");
			// Interleaved TCP transport is requested; the player is expected to show snapshots
			// while this socket is still open.
			out.write(("SETUP " + url + "/video.sav?MAC=001A2B3C4D03/track1 RTSP/1.0\r\nCSeq: 2\r\n"
					+ "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n\r\n").getBytes("US-ASCII"));
			waitForPicture(player);
		}
	}

	@Test
	public void closingAtOnceStopsTheSnapshotsWhenThePlayerGoes() {
		// Close is clicked at once, without waiting for a picture; after pause, stop and destroy,
		// the service must no longer be playing.
		ActivityController<CameraPlayerActivity> player = playing("Garage");
		player.get().findViewById(R.id.closePlayerButton).performClick();
		waitFor("the player to finish", player.get()::isFinishing);
		player.pause().stop().destroy();
		assertFalse(ServiceFactory.getCameraPlayerService().isPlaying());
	}

	/** Sends one request as the media player does and reads its reply, with its body. */
	static String request(OutputStream out, BufferedReader in, String request) throws Exception {
		// Each request string ends its last header with \r\n, so one more \r\n closes the header
		// block.
		out.write((request + "\r\n").getBytes("US-ASCII"));
		out.flush();
		StringBuilder reply = new StringBuilder();
		int length = 0;
		String line = in.readLine();
		// Skips blank lines before the status line.
		while (line != null && line.isEmpty()) {
			line = in.readLine();
		}
		// Header lines run up to the first empty line.
		for (; line != null && !line.isEmpty(); line = in.readLine()) {
			reply.append(line).append("\r\n");
			if (line.startsWith("Content-Length:")) {
				// 15 is the length of "Content-Length:".
				length = Integer.parseInt(line.substring(15).trim());
			}
		}
		char[] body = new char[length];
		// read may return fewer characters than asked, so it loops until the whole body is in.
		for (int read = 0; read < length;) {
			read += in.read(body, read, length - read);
		}
		// Headers, a blank line, then the body, as the reply was sent.
		return reply.append("\r\n").append(body).toString();
	}

	@Test
	public void aRelayFailureFallsBackToSnapshots() {
		CameraPlayerActivity player = play("Porch");
		waitForPicture(player);
		// Snapshots for that MAC must have been served for the picture to show.
		assertTrue(Cameras.SNAPSHOTS.getOrDefault("001A2B3C4D07", 0) > 0);
	}

	@Test
	public void thePictureIsSavedToTheGallery() {
		CameraPlayerActivity player = play("Garage");
		waitForPicture(player);
		// The toolbar's snapshot button saves the shown picture, and the toast reports it.
		player.findViewById(R.id.toolBar).findViewById(R.id.snapshotCameraButton).performClick();
		waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The picture was saved.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordingReachesTheServiceAndItsFailureIsShown() {
		CameraPlayerActivity player = play("Garage");
		waitForPicture(player);
		View record = player.findViewById(R.id.toolBar).findViewById(R.id.movieCameraButton);
		record.performClick();
		// The first click starts a capture, and the button shows again once it ends.
		waitFor("the recording", () -> called("TriggerVideoCapture 001A2B3C4D02"));
		waitFor("the button", () -> record.getVisibility() == View.VISIBLE);

		// A second recording is expected to fail, with its message in an alert dialog.
		record.performClick();
		waitFor("the error", () -> dialog() != null && dialog().isShowing());
		assertEquals("The recording could not be started.", shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void arrowsSwipesAndADoubleTapMoveTheCamera() {
		CameraPlayerActivity player = play("Living Room");
		waitForPicture(player);
		player.findViewById(R.id.panAndTiltButton).performClick();
		waitFor("the pan and tilt area", () -> player.findViewById(R.id.panAndTiltArea).getVisibility() == View.VISIBLE);

		player.findViewById(R.id.moveToLeftButton).performClick();
		// The left arrow is sent as a MoveCamera call with Direction=7 and Degrees=10.
		waitFor("the move", () -> called("MoveCamera 001A2B3C4D04 Direction=7 Degrees=10 PanSpeed=5 TiltSpeed=5"));

		View area = player.findViewById(R.id.playerAreaLayout);
		// A 150-pixel swipe to the right over 20 ms is sent as Direction=3 with Degrees=30.
		touch(area, MotionEvent.ACTION_DOWN, 100, 200, 0);
		touch(area, MotionEvent.ACTION_MOVE, 150, 200, 10);
		touch(area, MotionEvent.ACTION_UP, 250, 200, 20);
		waitFor("the swipe", () -> called("MoveCamera 001A2B3C4D04 Direction=3 Degrees=30 PanSpeed=5 TiltSpeed=5"));

		// Integer halves of the area's size mark its centre; two down-up pairs there, 150 ms
		// apart, make a double tap sent as X=1, Y=-1.
		float x = area.getWidth() / 2, y = area.getHeight() / 2;
		touch(area, MotionEvent.ACTION_DOWN, x, y, 0);
		touch(area, MotionEvent.ACTION_UP, x, y, 50);
		touch(area, MotionEvent.ACTION_DOWN, x, y, 150);
		touch(area, MotionEvent.ACTION_UP, x, y, 200);
		waitFor("the double tap", () -> called("DirectPanTilt 001A2B3C4D04 X=1 Y=-1"));

		player.findViewById(R.id.moveToHomeButton).performClick();
		// The home arrow is sent as GotoPreset with slot 100.
		waitFor("home", () -> called("GotoPreset 001A2B3C4D04 PresetSlot=100"));
	}

	@Test
	public void theLightPresetsHomeAndConstantMovement() {
		// Removing the MAC from LIGHTS makes the light start off.
		VideoService.LIGHTS.remove("001A2B3C4D04");
		CameraPlayerActivity player = play("Living Room");
		waitForPicture(player);
		waitFor("the light's state", () -> called("GetCameraIOState 001A2B3C4D04"));
		ImageView light = player.findViewById(R.id.lightButton);
		// The state's reply ends the spinner, which leaves the button visible again.
		waitFor("the light off", () -> light.getVisibility() == View.VISIBLE
				&& shadowOf(light.getDrawable()).getCreatedFromResId() == R.drawable.light_buttton_off);

		player.findViewById(R.id.specialFeaturesButton).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.specialFeaturesLayout).getVisibility());
		light.performClick();
		waitFor("the light on", () -> VideoService.LIGHTS.contains("001A2B3C4D04"));
		waitFor("the light's icon", () -> light.getVisibility() == View.VISIBLE
				&& shadowOf(light.getDrawable()).getCreatedFromResId() == R.drawable.light_button_on);

		// Touching Set down makes the preset 3 click ask for confirmation; idling the looper shows
		// the dialog.
		touch(player.findViewById(R.id.setButton), MotionEvent.ACTION_DOWN, 1, 1, 0);
		player.findViewById(R.id.preset3Button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Save the current position as preset 3?", shadowOf(dialog()).getMessage().toString());
		// Confirming stores the current position in slot 3.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the preset", () -> called("StorePreset 001A2B3C4D04 PresetSlot=3"));

		// Touching Use down makes the preset buttons go to their presets.
		touch(player.findViewById(R.id.useButton), MotionEvent.ACTION_DOWN, 1, 1, 0);
		waitFor("the preset button", () -> player.findViewById(R.id.preset3Button).getVisibility() == View.VISIBLE);
		player.findViewById(R.id.preset3Button).performClick();
		waitFor("the preset used", () -> called("GotoPreset 001A2B3C4D04 PresetSlot=3"));
		player.findViewById(R.id.preset4Button).performClick();
		// Going to preset 4 is expected to fail, shown in a dialog.
		waitFor("the error", () -> dialog() != null && dialog().isShowing()
				&& shadowOf(dialog()).getMessage().toString().equals("The preset could not be used."));

		player.findViewById(R.id.homeButton).performClick();
		// The home and constant movement buttons are sent as GotoPreset with slots 100 and 102.
		waitFor("home", () -> called("GotoPreset 001A2B3C4D04 PresetSlot=100"));
		player.findViewById(R.id.constantMovementButton).performClick();
		waitFor("constant movement", () -> called("GotoPreset 001A2B3C4D04 PresetSlot=102"));
	}
}
