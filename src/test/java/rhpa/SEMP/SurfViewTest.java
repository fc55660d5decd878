/*
 * Tests SurfView inside a started SEMPActivity: full rows of samples feeding the CalculateGhost
 * history ring, frames drawn through a fake surface holder into a bitmap, beeps recorded by the
 * shadow SoundPool, and touch regions for sensitivity, sound and help. startDrawing must run
 * before any test that needs the draw thread, and those tests end it with surfaceDestroyed.
 */
package rhpa.SEMP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurfViewTest {
	private SurfView view;
	/**
	 * Shadow of the view's SoundPool, used to check which raw resources played and to clear that
	 * record.
	 */
	private ShadowSoundPool sounds;
	/**
	 * The bitmap the fake holder's canvas draws into, read back pixel by pixel.
	 */
	private final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

	@Before
	public void start() {
		view = Robolectric.buildActivity(SEMPActivity.class).setup().get().m_myview;
		sounds = shadowOf(view.pool);
	}

	/** The host's part: a surface whose canvas draws on a 480x800 bitmap, then the draw thread. */
	private void startDrawing() {
		Canvas canvas = new Canvas(screen);
		// The proxy answers lockCanvas with the bitmap's canvas and returns null for every other
		// method, so posting a frame does nothing further.
		view.mHolder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {SurfaceHolder.class},
				(proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : null);
		// The 480x800 size is given before surfaceCreated starts the draw thread.
		view.surfaceChanged(view.mHolder, 0, 480, 800);
		view.surfaceCreated(view.mHolder);
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about 5 seconds, then asserts once more so a condition
		// that never holds fails the test.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(condition.getAsBoolean());
	}

	private void sampleRow(float level) {
		// One full row is RAD calls to setEMP.
		for (int i = 0; i < SurfView.RAD; i++)
			view.setEMP(level);
	}

	private boolean tap(int action, float x, float y) {
		return view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void everyRowOf24SamplesGoesToTheHistoryRing() {
		view.fboot = false;
		// 23 samples of 60 leave the maximum at 1, so a row counts only once complete; the 24th
		// sample, 30, completes it and the row maximum becomes 60. A row of zeros then gives the
		// floor of 1.
		for (int i = 0; i < 23; i++)
			view.setEMP(60);
		assertEquals(1, view.mCalculateGhost.getMaxdb());
		view.setEMP(30);
		assertEquals(60, view.mCalculateGhost.getMaxdb());
		sampleRow(0);
		assertEquals(1, view.mCalculateGhost.getMaxdb());

		CalculateGhost ring = new CalculateGhost();
		short[] row = new short[24];
		// Writes 25 rows of constant values 0 to 24; the reads show that depths 0 to 23 hold rows
		// 1 to 24, so the ring keeps the last 24 rows and row 0 is overwritten.
		for (short k = 0; k < 25; k++) {
			Arrays.fill(row, k);
			ring.setfrequency(row);
		}
		assertEquals(1, ring.getSeldepsdb(0, 5));
		assertEquals(23, ring.getSeldepsdb(22, 5));
		assertEquals(24, ring.getSeldepsdb(23, 5));
		assertEquals(1, ring.getSeldb(5));
	}

	@Test
	public void framesFollowTheLevelBandAndStopWithTheSurface() throws InterruptedException {
		startDrawing();
		// Two strips of the message bitmap give the colours expected at pixel (200,200) for a low
		// and a high level.
		int lowStrip = view.message.getPixel(150, 35);
		int highStrip = view.message.getPixel(150, 245);
		// A timer of 2 shows frames have been drawn during the boot phase, when the screen does
		// not yet show the low strip.
		await(() -> view.m_timer >= 2);
		synchronized (view.mHolder) {
			assertTrue(view.fboot);
			assertNotEquals(lowStrip, screen.getPixel(200, 200));
		}
		await(() -> !view.fboot);
		Thread.sleep(100);
		synchronized (view.mHolder) {
			assertEquals(lowStrip, screen.getPixel(200, 200));
			int box = screen.getPixel(200, 281);
			// At the low level the box at (200,281) is mostly green; after a row of 100 it turns
			// mostly red.
			assertTrue(Color.green(box) > 4 * Color.red(box));
		}
		sampleRow(100);
		Thread.sleep(100);
		synchronized (view.mHolder) {
			assertEquals(highStrip, screen.getPixel(200, 200));
			int box = screen.getPixel(200, 281);
			assertTrue(Color.red(box) > 4 * Color.green(box));
		}
		view.surfaceDestroyed(view.mHolder);
		// The draw thread has ended by the time surfaceDestroyed returns.
		assertFalse(view.mThread.isAlive());
	}

	@Test
	public void beepsCheckBelow80AlertFromItAndNothingWithSoundOff() throws InterruptedException {
		startDrawing();
		// Once boot ends with the level below 80, the check sound plays and the alert does not.
		await(() -> !view.fboot && sounds.wasResourcePlayed(R.raw.check));
		assertFalse(sounds.wasResourcePlayed(R.raw.alert));
		// After a row at 80, the wait lets a frame run and the played record is cleared, so only
		// later beeps are checked: 80 plays the alert and no check.
		sampleRow(80);
		Thread.sleep(100);
		sounds.clearPlayed();
		Thread.sleep(200);
		assertTrue(sounds.wasResourcePlayed(R.raw.alert));
		assertFalse(sounds.wasResourcePlayed(R.raw.check));
		// With sound off no alert plays; the surface is destroyed before the check so no more
		// frames can beep.
		view.on_sound = false;
		Thread.sleep(100);
		sounds.clearPlayed();
		Thread.sleep(200);
		view.surfaceDestroyed(view.mHolder);
		assertFalse(sounds.wasResourcePlayed(R.raw.alert));
	}

	@Test
	public void tapsSetSensitivityToggleSoundAndOpenHelp() {
		// Each entry holds a tap's x, its y, and the sensitivity that tap should select; each tap
		// also plays the click.
		float[][] buttons = {{50, 70, 1}, {150, 70, 2}, {250, 70, 3}};
		for (float[] b : buttons) {
			sounds.clearPlayed();
			assertTrue(tap(MotionEvent.ACTION_DOWN, b[0], b[1]));
			assertEquals((int) b[2], view.sensitivity);
			assertTrue(sounds.wasResourcePlayed(R.raw.click));
		}
		sounds.clearPlayed();
		// The tap at (400,50) toggles sound: turning it off plays a click, turning it back on
		// plays none.
		tap(MotionEvent.ACTION_DOWN, 400, 50);
		assertFalse(view.on_sound);
		assertTrue(sounds.wasResourcePlayed(R.raw.click));
		sounds.clearPlayed();
		tap(MotionEvent.ACTION_DOWN, 400, 50);
		assertTrue(view.on_sound);
		assertFalse(sounds.wasResourcePlayed(R.raw.click));

		// Each entry holds a tap's y at x 100 and the title of the help dialog it should open.
		String[][] help = {{"20", "Select sensitivity"}, {"200", "Message"},
				{"500", "EMP spectrum analysis"}, {"700", "Strength of EMP"}};
		for (String[] h : help) {
			tap(MotionEvent.ACTION_DOWN, 100, Float.parseFloat(h[0]));
			assertEquals(h[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		}
		Dialog last = ShadowAlertDialog.getLatestAlertDialog();
		// A tap at (100,105) is consumed but opens no new dialog.
		assertTrue(tap(MotionEvent.ACTION_DOWN, 100, 105));
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
		// A move action is not handled and returns false.
		assertFalse(tap(MotionEvent.ACTION_MOVE, 100, 200));

		// In proportion to 480x800, the tap at (150,105) on a 720x1200 surface falls at (100,70),
		// in the sensitivity button row, and selects 1.
		view.surfaceChanged(view.getHolder(), 0, 720, 1200);
		tap(MotionEvent.ACTION_DOWN, 150, 105);
		assertEquals(1, view.sensitivity);
	}
}
