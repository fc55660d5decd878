/*
 * Drives SEMPActivity through the Robolectric lifecycle and checks the window setup, startup toast
 * and banner, how magnetic and orientation events become the view's level, the info menu, and
 * Korean resources. Sensor tests share one shadow sensor manager and a rising clock that the
 * helpers below keep.
 */
package rhpa.SEMP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SEMPActivityTest {
	/**
	 * Set by startWithSensors and read by send, so send only works after startWithSensors.
	 */
	private ShadowSensorManager sensors;
	/**
	 * Event timestamp in nanoseconds; each send advances it so events arrive in increasing order.
	 */
	private long time;

	/** Starts the activity with magnetic and orientation sensors, past the startup wait. */
	private SEMPActivity startWithSensors() {
		ActivityController<SEMPActivity> controller = Robolectric.buildActivity(SEMPActivity.class).create();
		SEMPActivity activity = controller.get();
		sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		// The sensors are added after create but before start and resume, so they are present by
		// the time the later lifecycle steps run.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		controller.start().resume();
		activity.m_myview.fboot = false;
		return activity;
	}

	private void send(int type, float... values) {
		// 20,000,000 ns is 20 ms between events.
		time += 20_000_000;
		// Takes the first sensor of that type, which is the one added in startWithSensors.
		Sensor sensor = sensors.getSensorList(type).get(0);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor).setValues(values).setTimestamp(time).build(), sensor);
	}

	@Test
	public void startsFullScreenWithDetectorAndBannerAndClosesTheBanner() {
		ActivityController<SEMPActivity> controller = Robolectric.buildActivity(SEMPActivity.class).setup();
		SEMPActivity activity = controller.get();
		int flags = activity.getWindow().getAttributes().flags;
		// Each flag is masked on its own, so other window flags do not affect the check.
		assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
		assertEquals("Start Detector.", ShadowToast.getTextOfLatestToast());
		// The detector view is added as a child of the R.id.main layout.
		assertSame(activity.findViewById(R.id.main), activity.m_myview.getParent());
		// The banner container's id is spelled benner; the ad view is its first child. The AdView
		// stub reports loading after loadAd and stops after destroy, so the second check shows
		// that destroying the activity destroys the ad.
		AdView ad = (AdView) ((ViewGroup) activity.findViewById(R.id.benner)).getChildAt(0);
		assertTrue(ad.isLoading());
		controller.pause().stop().destroy();
		assertFalse(ad.isLoading());
	}

	@Test
	public void magneticChangeIsScaledBySensitivityAndKeptWithin1To100() {
		SEMPActivity activity = startWithSensors();
		// The change between successive readings sets the level, not the reading itself: a repeat
		// of the same reading drops it to the floor of 1, and a jump of 28 on x caps it at 100.
		send(Sensor.TYPE_MAGNETIC_FIELD, 10, 20, 30);
		send(Sensor.TYPE_MAGNETIC_FIELD, 12, 19, 32);
		assertEquals(35f, activity.m_myview.v_EMP, 0.001f);
		send(Sensor.TYPE_MAGNETIC_FIELD, 12, 19, 32);
		assertEquals(1f, activity.m_myview.v_EMP, 0f);
		send(Sensor.TYPE_MAGNETIC_FIELD, 40, 19, 32);
		assertEquals(100f, activity.m_myview.v_EMP, 0f);

		activity.onPause();
		// Pausing unregisters every sensor listener.
		assertTrue(sensors.getListeners().isEmpty());
	}

	@Test
	public void samplesAreDroppedWhileTheDeviceMoves() {
		SEMPActivity activity = startWithSensors();
		// The first orientation event, with pitch 10, marks the device as moving, so the following
		// magnetic sample is dropped: the sample count stays 0 and a direct setEMP(50) is refused.
		send(Sensor.TYPE_ORIENTATION, 0, 10, 0);
		send(Sensor.TYPE_MAGNETIC_FIELD, 5, 5, 5);
		assertEquals(0, activity.m_myview.v_EMPAX);
		assertFalse(activity.m_myview.setEMP(50));

		// Pitch moves only 4 degrees, from 10 to 14, which counts as still, so the next sample is
		// taken, counted once, and at the floor level of 1.
		send(Sensor.TYPE_ORIENTATION, 0, 14, 0);
		send(Sensor.TYPE_MAGNETIC_FIELD, 5, 5, 5);
		assertEquals(1, activity.m_myview.v_EMPAX);
		assertEquals(1f, activity.m_myview.v_EMP, 0f);
	}

	@Test
	public void infoMenuOpensHowToUse() {
		SEMPActivity activity = Robolectric.buildActivity(SEMPActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Menu item 1 carries the title as spelled in the resources.
		assertEquals("Infomation", menu.findItem(1).getTitle().toString());
		assertTrue(activity.onOptionsItemSelected(menu.findItem(1)));
		assertEquals("How to use", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// An item id the activity does not know returns false.
		assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(2)));
	}

	@Test
	@Config(qualifiers = "ko")
	public void koreanLocaleGivesKoreanTexts() {
		SEMPActivity activity = Robolectric.buildActivity(SEMPActivity.class).setup().get();
		assertEquals("검색이 시작됩니다.", ShadowToast.getTextOfLatestToast());
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals("정보", menu.findItem(1).getTitle().toString());
		// A tap at (100,200) opens the message help dialog, titled here from the Korean resources.
		activity.m_myview.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		assertEquals("메세지", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
