/*
 * Drives the recorded-clips screens in Robolectric: the list opened from the camera browser's
 * Historical button, its paging and camera filter, and the player for JPEG and MPEG clips. Each
 * test reaches a screen with Host.next, which waits for the started intent and builds that
 * activity. Results go back to the caller with Host.finishTo. Assertions read the historical
 * service's cached list through items() and compare it with the rows of Clips.CLIPS. Positions
 * taken from that cache are used as ListView positions, so the tests expect the adapter's rows and
 * the cache to line up one to one.
 */
package com.caldeto.rcmobile;

import static com.caldeto.rcmobile.Host.finishTo;
import static com.caldeto.rcmobile.Host.next;
import static com.caldeto.rcmobile.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.caldeto.rcmobile.camera.view.CameraBrowserActivity;
import com.caldeto.rcmobile.historical.view.HistoricalFiltersActivity;
import com.caldeto.rcmobile.historical.view.HistoricalListActivity;
import com.caldeto.rcmobile.historical.view.HistoricalPlayerActivity;
import com.caldeto.rcmobile.main.view.MainActivity;
import com.caldeto.rcmobile.model.Camera;
import com.caldeto.rcmobile.model.Clip;
import com.caldeto.rcmobile.model.ClipHistoricalListItem;
import com.caldeto.rcmobile.model.HistoricalListItem;
import com.caldeto.rcmobile.rcmobile.Glob;
import com.caldeto.rcmobile.service.base.ServiceFactory;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import stubs.Clips;

/** Jobs V11-V13: the recorded clips, from the camera browser's Historical button. */
@RunWith(RobolectricTestRunner.class)
public class ClipsTest extends VideoSession {

	/** Opens the clips of the browser's location and waits for the first page. */
	static HistoricalListActivity clips() {
		CameraBrowserActivity browser = browser();
		// The click only queues the intent; next then waits for it and builds the list activity
		// from it.
		browser.findViewById(R.id.historicalButton).performClick();
		HistoricalListActivity clips = next(HistoricalListActivity.class);
		// Testing the adapter first keeps the count from being read before the list is bound, so
		// the wait ends only once the first page has rows.
		waitFor("the clips", () -> list(clips).getAdapter() != null && list(clips).getCount() > 0);
		return clips;
	}

	static ListView list(HistoricalListActivity clips) {
		return clips.findViewById(R.id.list_view);
	}

	static List<HistoricalListItem> items() {
		// This cache backs the list's rows, including the trailing "Get more clips" row, so it is
		// indexed with the same positions as the ListView.
		return ServiceFactory.getHistoricalService().getCachedHistory();
	}

	static long cottageClips(String mac) {
		// Counts rows whose field 1 starts with the prefix and, when mac is not null, also equals
		// mac exactly; a null mac counts every row with the prefix.
		return Clips.CLIPS.stream().filter(c -> c[1].startsWith("001A2B3C4D0") && (mac == null || c[1].equals(mac))).count();
	}

	/** Taps the row's cell, which handles its own clicks. */
	static void tap(ListView list, int position) {
		// A fresh row view is built and clicked directly rather than through a ListView item
		// click, because the cell takes its own clicks; idling the looper then runs what the click
		// posted.
		list.getAdapter().getView(position, null, list).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void tenClipsShowWithGetMoreWhichAddsTheOlderOnes() {
		HistoricalListActivity clips = clips();
		assertEquals("Clips of Cottage", ((TextView) clips.findViewById(R.id.historical_title)).getText().toString());
		// A first page of ten clips plus the "Get more clips" row gives 11 rows.
		assertEquals(11, list(clips).getCount());
		assertEquals("Get more clips", items().get(10).getName());
		// Field 3 of the last CLIPS row is the newest clip's text, so row 0 must be that clip,
		// named as "... - " followed by that field.
		String newest = Clips.CLIPS.get(Clips.CLIPS.size() - 1)[3];
		assertTrue(items().get(0).getName().endsWith(" - " + newest));

		// Row 10 is the "Get more clips" row; tapping it loads the next page.
		tap(list(clips), 10);
		waitFor("the older clips", () -> list(clips).getCount() > 11);
		long all = cottageClips(null);
		// Two pages hold at most 20 clips plus the "Get more" row: with 25 matching clips the
		// count is 21, while with 14 it is 14 because no "Get more" row remains.
		assertEquals(all > 20 ? 21 : all, list(clips).getCount());
		// Row 10 is now a clip rather than the "Get more" row, so its name must differ from row
		// 9's.
		assertTrue(items().get(10).getName().compareTo(items().get(9).getName()) != 0);
	}

	@Test
	public void aLocationWithoutClipsSaysSo() {
		save("12345678", "5551234567", "1234", "00D02D1A0005");
		// The main screen is set up afresh so that the browser it opens uses the values just
		// saved, for a location the test expects to have no clips.
		Robolectric.buildActivity(MainActivity.class).setup();
		CameraBrowserActivity gate = next(CameraBrowserActivity.class);
		gate.findViewById(R.id.historicalButton).performClick();
		next(HistoricalListActivity.class);
		// With no rows to show, the toast is the only outcome to wait for.
		waitFor("the toast", () -> "There are no clips.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void filteringOnOneCameraListsOnlyItsClips() {
		HistoricalListActivity clips = clips();
		clips.findViewById(R.id.filterButton).performClick();
		HistoricalFiltersActivity filters = next(HistoricalFiltersActivity.class);
		ListView cameras = filters.findViewById(R.id.list_view);
		// Row 0 is the "All cameras" entry, so camera rows start at position 1 and Garage sits at
		// position 2.
		assertEquals("All cameras", ((TextView) cameras.getAdapter().getView(0, null, cameras).findViewById(R.id.text_view))
				.getText().toString());
		assertEquals("Garage", ((TextView) cameras.getAdapter().getView(2, null, cameras).findViewById(R.id.text_view))
				.getText().toString());
		// The adapter's item must be the Camera itself, not only its name.
		assertEquals("Garage", ((Camera) cameras.getAdapter().getItem(2)).getCameraName());
		shadowOf(cameras).performItemClick(2);
		// The filter screen finishes once a camera is picked; finishTo hands its result to the
		// list, which reloads.
		finishTo(clips, filters);
		// allMatch is true on an empty stream, so the non-empty check keeps the wait from ending
		// before the filtered clips arrive; a "Get more" row is skipped by the type filter.
		waitFor("the camera's clips", () -> !items().isEmpty() && items().stream()
				.filter(item -> item instanceof ClipHistoricalListItem).allMatch(item -> item.getName().startsWith("Garage - ")));
		long garage = cottageClips("001A2B3C4D02");
		// Only one page is loaded, so at most ten Garage clips show: 13 in CLIPS gives 10 rows, 4
		// gives 4.
		assertEquals(Math.min(garage, 10), items().stream().filter(item -> item instanceof ClipHistoricalListItem).count());
	}

	/**
	 * Returns the cached position of the first clip of that clip type; the JPEG test uses type 2
	 * and the MPEG tests type 1. The test fails when no loaded row has that type.
	 */
	static int firstOfType(int type) {
		for (int i = 0; i < items().size(); i++) {
			HistoricalListItem item = items().get(i);
			if (item instanceof ClipHistoricalListItem && ((ClipHistoricalListItem) item).getClip().getClipType() == type) {
				return i;
			}
		}
		throw new AssertionError("no clip of type " + type);
	}

	static Clip clipAt(int position) {
		return ((ClipHistoricalListItem) items().get(position)).getClip();
	}

	@Test
	public void aJpegClipPlaysPausesSeeksAndGoesToItsNeighbours() {
		HistoricalListActivity clips = clips();
		int position = firstOfType(2);
		tap(list(clips), position);
		HistoricalPlayerActivity player = next(HistoricalPlayerActivity.class);
		// The tap records the row's clip as the selected one before the player starts.
		assertEquals(clipAt(position), ServiceFactory.getHistoricalService().getSelectedClip());
		waitFor("the controls", () -> player.findViewById(R.id.seekBarArea).getVisibility() == View.VISIBLE);
		SeekBar seek = player.findViewById(R.id.playerSeekBar);
		// Frames are counted from 0, so a clip of Clips.JPEG_FRAMES frames gives a maximum of
		// JPEG_FRAMES - 1.
		assertEquals(Clips.JPEG_FRAMES - 1, seek.getMax());
		ImageView picture = player.findViewById(R.id.historicalPlayerClickArea);
		waitFor("a frame", () -> picture.getDrawable() != null);
		waitFor("the second frame", () -> seek.getProgress() >= 1);

		View play = player.findViewById(R.id.PlayPauseButton);
		// The clip plays by itself and shows the play icon once it ends; each click then swaps the
		// background between movieplay and moviepause.
		waitFor("the end", () -> shadowOf(play.getBackground()).getCreatedFromResId() == R.drawable.movieplay);
		play.performClick();
		waitFor("playing", () -> shadowOf(play.getBackground()).getCreatedFromResId() == R.drawable.moviepause);
		play.performClick();
		waitFor("paused", () -> shadowOf(play.getBackground()).getCreatedFromResId() == R.drawable.movieplay);

		// Replays a drag through the listener in the order a user makes it (start, a user progress
		// change, stop); progress 2 must then read 00:02.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(seek);
		drag.onProgressChanged(seek, 2, true);
		drag.onStopTrackingTouch(seek);
		waitFor("the seek", () -> seek.getProgress() == 2
				&& "00:02".equals(((TextView) player.findViewById(R.id.currentTimeText)).getText().toString()));

		View controls = player.findViewById(R.id.playerLayout);
		// The controls hide after a delay without touches; waitFor advances the looper along with
		// real time, so that delay does pass.
		waitFor("the controls to hide by themselves", () -> controls.getVisibility() == View.INVISIBLE);
		// Each click on the picture area toggles the controls.
		player.findViewById(R.id.historicalPlayerClickArea).performClick();
		waitFor("the controls to show", () -> controls.getVisibility() == View.VISIBLE);
		player.findViewById(R.id.historicalPlayerClickArea).performClick();
		waitFor("the controls to hide", () -> controls.getVisibility() == View.INVISIBLE);

		// Next finishes this player with a result; once finishTo delivers it, the list opens the
		// player for the row below.
		player.findViewById(R.id.NextButton).performClick();
		finishTo(clips, player);
		HistoricalPlayerActivity nextPlayer = next(HistoricalPlayerActivity.class);
		assertEquals(clipAt(position + 1), ServiceFactory.getHistoricalService().getSelectedClip());
		nextPlayer.findViewById(R.id.PreviousButton).performClick();
		finishTo(clips, nextPlayer);
		HistoricalPlayerActivity previous = next(HistoricalPlayerActivity.class);
		assertEquals(clipAt(position), ServiceFactory.getHistoricalService().getSelectedClip());
		previous.findViewById(R.id.closePlayerButton).performClick();
		// Close also goes back through the list's result handling, after which the list is enabled
		// again.
		finishTo(clips, previous);
		waitFor("the list again", () -> list(clips).isEnabled());
	}

	@Test
	public void anMpegClipDownloadsAndPlays() {
		HistoricalListActivity clips = clips();
		int position = firstOfType(1);
		tap(list(clips), position);
		HistoricalPlayerActivity player = next(HistoricalPlayerActivity.class);
		Clip clip = clipAt(position);
		// The movie is saved to external storage under a name built from the clip's file ID and
		// "-1.mp4", and the VideoView must be given that path.
		File movie = new File(Environment.getExternalStorageDirectory(), "caldeto-clip-" + clip.getClipFileID() + "-1.mp4");
		VideoView video = player.findViewById(R.id.mpegMedia);
		waitFor("the movie", () -> movie.exists() && shadowOf(video).getVideoPath() != null);
		assertEquals(movie.getAbsolutePath(), shadowOf(video).getVideoPath());

		// The shadow VideoView never prepares the media, so the prepared listener is called here;
		// the player then shows its controls and starts with the pause icon.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		waitFor("the controls", () -> player.findViewById(R.id.seekBarArea).getVisibility() == View.VISIBLE);
		View play = player.findViewById(R.id.PlayPauseButton);
		waitFor("playing", () -> shadowOf(play.getBackground()).getCreatedFromResId() == R.drawable.moviepause);
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		play.performClick();
		waitFor("paused", () -> shadowOf(play.getBackground()).getCreatedFromResId() == R.drawable.movieplay);
		player.findViewById(R.id.closePlayerButton).performClick();
		assertTrue(player.isFinishing());
	}

	@Test
	public void anMpegClipThatCannotBePlayedShowsTheControls() {
		HistoricalListActivity clips = clips();
		tap(list(clips), firstOfType(1));
		HistoricalPlayerActivity player = next(HistoricalPlayerActivity.class);
		VideoView video = player.findViewById(R.id.mpegMedia);
		waitFor("the movie", () -> shadowOf(video).getVideoPath() != null);
		// Reports an unknown playback error as the media player would; the player shows its
		// controls with the play icon instead of playing.
		shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		waitFor("the controls", () -> player.findViewById(R.id.seekBarArea).getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.movieplay, shadowOf(player.findViewById(R.id.PlayPauseButton).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aPlayerStartedWithoutAClipShowsTheErrorAndCloses() {
		// Built directly rather than from a list tap, so no clip was chosen; setup already leaves
		// it finishing with the download error toast.
		ActivityController<HistoricalPlayerActivity> player = Robolectric.buildActivity(HistoricalPlayerActivity.class).setup();
		assertTrue(player.get().isFinishing());
		waitFor("the toast", () -> "The clip could not be downloaded.".equals(ShadowToast.getTextOfLatestToast()));
		// The rest of the life cycle is run so that the activity is torn down.
		player.pause().stop().destroy();
	}
}
