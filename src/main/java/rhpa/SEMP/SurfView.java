/*
 * Draws a scaled 480x800 meter screen on a background thread and turns screen taps into settings
 * changes and help dialogs. Readings come in through setEMP, which fills a 24-slot buffer and
 * hands it to mCalculateGhost each time it is full. Each frame, DrawThread reads levels and
 * spectrum values back from mCalculateGhost, plays a beep and redraws every panel. The frame and
 * touch handling share state through the SurfaceHolder lock, and setrotate pauses both readings
 * and advice text while the angle is above 4.
 */
package rhpa.SEMP;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class SurfView extends SurfaceView implements SurfaceHolder.Callback {
	DrawThread mThread;
	SEMPActivity m_SEMPActivity;
	float v_EMP;
	int m_timer = 0;
	int m_tim215 = 0;
	/**
	 * Scale from the 480-wide layout to the real surface width, set in surfaceChanged; every
	 * layout coordinate passes through ZoomInt.
	 */
	float zoomz = 1.0f;
	/**
	 * Sensitivity choice 1, 2 or 3; it moves the on-screen marker.
	 */
	int sensitivity = 2;
	boolean on_sound = true;
	/**
	 * True until the draw loop has run RAD frames; meanwhile setEMP stores 1 and a wait message is
	 * shown.
	 */
	boolean fboot = true;
	float mRotate = 0;
	float mOldRotate = 0;
	/**
	 * Value 1 selects the Korean strings; any other value selects the English ones.
	 */
	int language = 1;

	static final int DELAY = 20;
	/**
	 * Period of m_timer, which wraps from 139 back to 0.
	 */
	static final int selectsize = 140;
	static final int RAD = 24;
	/**
	 * Readings are collected here until RAD of them are present, then passed on together.
	 */
	short[] v_EMPA = new short[RAD];
	int v_EMPAX = 0;
	/**
	 * History for the strength graph, written every 6th frame at indices 0 to 214.
	 */
	int[] countdb = new int[255];

	SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	int check;
	int click;
	int alert;

	Bitmap ghost;
	Bitmap message;
	Bitmap mBack;
	Bitmap bit;
	SurfaceHolder mHolder;

	public CalculateGhost mCalculateGhost;

	/**
	 * Render loop that runs until bExit is set or no canvas can be locked.
	 */
	class DrawThread extends Thread {
		SurfaceHolder mHolder;
		/**
		 * Volatile so the UI thread's write in surfaceDestroyed is seen by this loop.
		 */
		volatile boolean bExit;
		int mWidth, mHeight;

		DrawThread(SurfaceHolder Holder) {
			mHolder = Holder;
			bExit = false;
		}

		public void SizeChange(int Width, int Height) {
			mWidth = Width;
			mHeight = Height;
		}

		public void run() {
			while (bExit != true) {
				m_timer++;
				if (fboot == true && m_timer == RAD) {
					fboot = false;
				}
				if (m_timer >= selectsize) {
					m_timer = 0;
				}

				// beep faster the stronger the measured level
				int maxdb = mCalculateGhost.getMaxdb();
				// The beep period in frames shrinks as the level rises, e.g. maxdb 90 gives
				// (10/6)+1 = 2 and plays the alert every 2nd frame, while maxdb 40 gives (60/16)+1
				// = 4 and plays the check sound every 4th frame.
				if (maxdb >= 80) {
					if ((m_timer % (((100 - maxdb) / 6) + 1) == 0)
							&& on_sound == true) {
						pool.play(alert, 1.0f, 1.0f, 0, 0,
								1.0f);
					}
				} else {
					if ((m_timer % (((100 - maxdb) / 16) + 1) == 0)
							&& on_sound == true) {
						pool.play(check, 1.0f, 1.0f, 0, 0,
								1.0f);
					}
				}
				// One history sample per 6 frames; the index is advanced before writing, so it
				// wraps to 0 after 214.
				if (m_timer % 6 == 0) {
					m_tim215++;
					if (m_tim215 >= 215) {
						m_tim215 = 0;

					}
					countdb[m_tim215] = (int) (mCalculateGhost.getMaxdb() / 1.5);
				}

				// Holding the holder lock keeps onTouchEvent from changing settings mid-frame;
				// bExit is rechecked inside so no frame starts after shutdown is requested.
				synchronized (mHolder) {
					if (bExit)
						break;
					Canvas canvas = mHolder.lockCanvas();
					// lockCanvas returns null once the surface is gone, which ends the thread.
					if (canvas == null) {
						break;
					}

					canvas.drawBitmap(bit, null, new Rect(0, 0, ZoomInt(480), ZoomInt(800)),
							null);

					Paint m_paint = new Paint();

					m_paint.setAlpha(255);

					// The ghost bitmap marks the chosen sensitivity: x starts at 30, 129 or 228
					// for sensitivity 1, 2 or 3.
					canvas.drawBitmap(ghost, null, ZoomRect(
							30 + (sensitivity - 1) * 99, 54, 58 + (sensitivity - 1) * 99, 82),
							m_paint);

					if (on_sound == true) {

						canvas.drawBitmap(ghost, null, ZoomRect(326, 54,
								354, 82), m_paint);

					}

					// Vertical bar: v_EMP is truncated first, then scaled to at most 268 lines
					// rising from y 381, e.g. v_EMP 50 gives 134 lines.
					int lim = (int) v_EMP * 268 / 100;
					for (int i = 0; i < lim; i++) {
						// Colour runs from green to yellow to red: i = 100 gives red 190 and green
						// 255, while i = 200 gives red 380, which is capped at 255, and green 255
						// - 125 = 130.
						int rrr = (int) (i * 1.9);
						int ggg = 255;
						if (rrr > 255) {
							ggg = 255 - (rrr - 255);
							rrr = 255;
						}
						// Lines where i is a multiple of 10 are skipped, leaving gaps that split
						// the bar into segments.
						if (i / 10 * 10 != i) {
							m_paint.setARGB(255, rrr, ggg, 0);
							canvas.drawLine(ZoomInt(392), ZoomInt(381 - i),
									ZoomInt(457), ZoomInt(381 - i), m_paint);
						}
					}
					// The same gradient, taken once at the maxdb level, fills the upper panel with
					// every second line from y 289 up to 115.
					lim = mCalculateGhost.getMaxdb() * 268 / 100;
					int rrr = (int) (lim * 1.9);
					int ggg = 255;
					if (rrr > 255) {
						ggg = 255 - (rrr - 255);
						rrr = 255;
					}
					m_paint.setARGB(255, rrr, ggg, 0);
					for (int i = 0; i < 176; i += 2) {
						canvas.drawLine(ZoomInt(21), ZoomInt(289 - i), ZoomInt(364),
								ZoomInt(289 - i), m_paint);
					}

					m_paint.setTextSize(ZoomInt(18));
					lim = mCalculateGhost.getMaxdb();
					m_paint.setAntiAlias(true);

					if (language == 1) {
						if (fboot) {
							canvas.drawText("잠시만 기다리세요.", ZoomInt(30),
									ZoomInt(364), m_paint);
						} else if (mRotate > 4) {
							canvas.drawText("움직이지 마세요.", ZoomInt(30),
									ZoomInt(364), m_paint);
						} else {
							// The message bitmap holds four 70-pixel-high strips, one per level
							// band (up to 25, 26 to 50, 51 to 75, above 75); the matching strip is
							// drawn together with two lines of text.
							if (lim <= 25) {
								canvas.drawBitmap(message, new Rect(0, 0,
										300, 70), ZoomRect(40, 170, 350,
										230), m_paint);
								canvas.drawText("전자파가 거의 없습니다.",
										ZoomInt(30), ZoomInt(340), m_paint);
								canvas.drawText("걱정하지 마세요.",
										ZoomInt(30), ZoomInt(370), m_paint);
							}
							if (lim > 25 && lim <= 50) {
								canvas.drawBitmap(message, new Rect(0, 70,
										300, 140), ZoomRect(40, 170, 350,
										230), m_paint);
								canvas.drawText("전자파가 가끔 발생합니다.",
										ZoomInt(30), ZoomInt(340), m_paint);
								canvas.drawText("신체접촉을 주의 하세요.", ZoomInt(30),
										ZoomInt(370), m_paint);
							}
							if (lim > 50 && lim <= 75) {
								canvas.drawBitmap(message, new Rect(0, 140,
										300, 210), ZoomRect(40, 170, 350,
										230), m_paint);
								canvas.drawText("전자파가 발생하고 있습니다.",
										ZoomInt(30), ZoomInt(340), m_paint);
								canvas.drawText("오래 머물지 마세요.", ZoomInt(30),
										ZoomInt(370), m_paint);
							}
							if (lim > 75) {
								canvas.drawBitmap(message, new Rect(0, 210,
										300, 280), ZoomRect(40, 170, 350,
										230), m_paint);
								canvas.drawText("강한 전자파가 발생!!!",
										ZoomInt(30), ZoomInt(340), m_paint);
								canvas.drawText("즉시 피하세요.", ZoomInt(30),
										ZoomInt(370), m_paint);
							}
						}
					} else {
						if (fboot) {
							canvas.drawText("Wait a minute.", ZoomInt(30),
									ZoomInt(364), m_paint);
						} else if (mRotate > 4) {
							canvas.drawText("Do not move.", ZoomInt(30),
									ZoomInt(364), m_paint);
						} else {
							if (lim <= 25) {
								canvas.drawBitmap(message, new Rect(0, 0,
										300, 70), ZoomRect(40, 170, 350,
										230), m_paint);
								canvas.drawText(
										"Almost no EMP.", ZoomInt(30),
										ZoomInt(340), m_paint);
								canvas.drawText("Do not worry.",
										ZoomInt(30), ZoomInt(370), m_paint);
							}
							if (lim > 25 && lim <= 50) {
								canvas.drawBitmap(message, new Rect(0, 70,
										300, 140), ZoomRect(40, 170, 350,
										230), m_paint);
								canvas.drawText("EMP occurs occasionally.",
										ZoomInt(30), ZoomInt(340), m_paint);
								canvas.drawText("Please note that physical contact.",
										ZoomInt(30), ZoomInt(370), m_paint);
							}
							if (lim > 50 && lim <= 75) {
								canvas.drawBitmap(message, new Rect(0, 140,
										300, 210), ZoomRect(40, 170, 350,
										230), m_paint);
								canvas.drawText("EMP will occur.",
										ZoomInt(30), ZoomInt(340), m_paint);
								canvas.drawText("Do not stay a long time.",
										ZoomInt(30), ZoomInt(370), m_paint);
							}
							if (lim > 75) {
								canvas.drawBitmap(message, new Rect(0, 210,
										300, 280), ZoomRect(40, 170, 350,
										230), m_paint);
								canvas.drawText("There are strong EMP occur.",
										ZoomInt(30), ZoomInt(340), m_paint);
								canvas.drawText("Avoid immediately.",
										ZoomInt(30), ZoomInt(370), m_paint);
							}
						}
					}

					m_paint.setColor(Color.CYAN);
					// Spectrum panel: each of the RAD traces is drawn 2 pixels lower than the one
					// before, with alpha rising from 15 to 245, so later traces are more opaque.
					for (int j = 0; j < RAD; j++) {
						m_paint.setColor(Color.GREEN);
						m_paint.setAlpha(j * 10 + 15);
						for (int i = 0; i < 23; i++) {

							int m_dbg = mCalculateGhost.getSeldepsdb(j, i);

							int m_dbg2 = mCalculateGhost.getSeldepsdb(j, i + 1);

							// Halving and clamping to plus or minus 60 keep each trace within 60
							// pixels of the baseline y 489.
							m_dbg = m_dbg / 2;
							m_dbg2 = m_dbg2 / 2;
							if (m_dbg > 60)
								m_dbg = 60;
							if (m_dbg < -60)
								m_dbg = -60;
							if (m_dbg2 > 60)
								m_dbg2 = 60;
							if (m_dbg2 < -60)
								m_dbg2 = -60;

							canvas.drawLine(ZoomInt(21 + i * 19),
									ZoomInt(489 - m_dbg + (j * 2)),
									ZoomInt(40 + i * 19),
									ZoomInt(489 - m_dbg2 + (j * 2)), m_paint);

						}

					}

					m_paint.setAntiAlias(false);
					m_paint.setColor(Color.GREEN);
					m_paint.setAlpha(255);
					// History bars are centred on y 661 with half-height countdb; values of 37 or
					// more are drawn at the full 624 to 698 span, e.g. maxdb 30 stores 20 and
					// draws from 641 to 682.
					for (int i = 0; i < 216; i++) {
						if (countdb[i] >= 37)

							canvas.drawLine(ZoomInt(21 + i * 2),
									ZoomInt(624), ZoomInt(21 + i * 2),
									ZoomInt(698), m_paint);
						else
							canvas.drawLine(ZoomInt(21 + i * 2),
									ZoomInt(661 - (countdb[i])),
									ZoomInt(21 + i * 2), ZoomInt(661
											+ (countdb[i]) + 1), m_paint);
					}

					// Posting the canvas inside the lock releases it before the touch handler can
					// take the lock.
					mHolder.unlockCanvasAndPost(canvas);

				}

				// About 20 ms pause per frame; m_timer counts frames, so beep rates and the boot
				// delay depend on this.
				try {
					Thread.sleep(DELAY);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Loads sounds and bitmaps once and registers for surface callbacks, which start and stop the
	 * draw thread.
	 */
	public SurfView(Context context) {
		super(context);
		check = pool.load(context, R.raw.check, 1);
		click = pool.load(context, R.raw.click, 1);
		alert = pool.load(context, R.raw.alert, 1);
		ghost = BitmapFactory.decodeResource(getResources(), R.drawable.ghost);
		message = BitmapFactory.decodeResource(getResources(), R.drawable.message);
		bit = BitmapFactory.decodeResource(getResources(), R.drawable.radar);
		mHolder = getHolder();
		mHolder.addCallback(this);
		mCalculateGhost = new CalculateGhost();
	}

	/**
	 * A new DrawThread is created each time the surface appears, because a finished Thread cannot
	 * be restarted.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		mThread = new DrawThread(mHolder);
		mThread.start();
	}

	/**
	 * Blocks until the thread has left its loop, retrying if interrupted, so no drawing reaches a
	 * destroyed surface.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		mThread.bExit = true;
		while (true) {
			try {
				mThread.join();
				break;
			} catch (Exception e) {
			}
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Only the width sets the scale, so heights are scaled by it too, e.g. width 720 gives 1.5
		// and maps y 800 to 1200.
		zoomz = (float) width / 480;
		if (mThread != null)
			mThread.SizeChange(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean touch = false;

		// Only presses are handled, under the same lock as drawing; true is returned just for
		// ACTION_DOWN.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			synchronized (mHolder) {
				// Top strip left of x 314 opens the sensitivity help dialog.
				if ((int) event.getY() >= 0 && (int) event.getY() <= ZoomInt(40)  && (int) event.getX() > 0
						&& (int) event.getX() < ZoomInt(314)) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							m_SEMPActivity);

					if (language == 1) {
						dialog.setTitle("감도 선택");
						dialog.setMessage("감도를 선택 합니다.\n오류가 없는 한도내에서 최대로 하세요.");
					} else {
						dialog.setTitle("Select sensitivity");
						dialog.setMessage("Select sensitivity.\nIf there are no errors, the maximum height.");
					}

					dialog.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.show();
				}

				// The band from y 40 to 100 is split at x 118 and 223 into the three sensitivity
				// choices.
				if (ZoomInt(40) <= (int) event.getY() && (int) event.getY() < ZoomInt(100)) {

					if ((int) event.getX() > 0

							&& (int) event.getX() <= ZoomInt(118)) {

						if (on_sound == true)
							pool.play(click, 1.0f, 1.0f, 0, 0,
									1.0f);
						sensitivity = 1;

					}

					if (ZoomInt(118) < (int) event.getX() && (int) event.getX() <= ZoomInt(223)) {
						if (on_sound == true)
							pool.play(click, 1.0f, 1.0f, 0, 0,
									1.0f);
						sensitivity = 2;

					}
					if (ZoomInt(223) < (int) event.getX() 

							&& (int) event.getX() <= ZoomInt(314)) {
						if (on_sound == true)
							pool.play(click, 1.0f, 1.0f, 0, 0,
									1.0f);
						sensitivity = 3;

					}

				}

// The area right of x 314 in the top 100 pixels toggles sound; the click plays before the toggle,
// so it is heard when turning sound off.
if ((int) event.getY() >= 0 && (int) event.getY() < ZoomInt(100)  && ZoomInt(314) < (int) event.getX() 

				&& (int) event.getX() <= ZoomInt(480)) {
					if (on_sound == true)
						pool.play(click, 1.0f, 1.0f, 0, 0,
								1.0f);
					if (on_sound == true) {
						on_sound = false;
					} else {
						on_sound = true;
					}
				}
// Below y 113 one dialog is built, and its text is chosen by band: the message area up to 390, the
// spectrum up to 610, the strength graph up to 800.
if (ZoomInt(113) < (int) event.getY() && (int) event.getY() <= ZoomInt(800)) {

					AlertDialog.Builder dialog = new AlertDialog.Builder(
							m_SEMPActivity);

					if (ZoomInt(113) < (int) event.getY() && (int) event.getY() <= ZoomInt(390)) {
						if (language == 1) {
							dialog.setTitle("메세지");
							dialog.setMessage("장치가 있는 곳의 전자파 상태를 표시합니다.");
						} else {
							dialog.setTitle("Message");
							dialog.setMessage("Where there is a device that displays the status of EMP.");
						}
					}
					if (ZoomInt(390) < (int) event.getY() 

							&& (int) event.getY() <= ZoomInt(610)) {
						if (language == 1) {
							dialog.setTitle("전자파 스펙트럼 분석");
							dialog.setMessage("포착된 전자파를 표시 합니다.");
						} else {
							dialog.setTitle("EMP spectrum analysis");
							dialog.setMessage("To display the captured EMP.");
						}
					}
					if (ZoomInt(610) < (int) event.getY() 

							&& (int) event.getY() <= ZoomInt(800)) {
						if (language == 1) {
							dialog.setTitle("전자파 강도");
							dialog.setMessage("전자파의 강도를 표시 합니다.");
						} else {
							dialog.setTitle("Strength of EMP");
							dialog.setMessage("Displays the strength of EMP.");
						}
					}
					dialog.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.show();
				}

				touch = true;
			}

		}

		return touch;
	}

	public boolean setEMP(float EMP) {
		boolean ret = false;

		// While mRotate is above 4 the reading is dropped and false is returned.
		if (mRotate > 4) {

		} else {
			if (fboot == true)

				EMP = 1;

			v_EMP = EMP;

			// Stored as a short, so the fraction is dropped; after RAD readings the full array is
			// passed on and refilled from index 0.
			v_EMPA[v_EMPAX] = (short) EMP;
			v_EMPAX++;
			if (v_EMPAX >= RAD) {
				mCalculateGhost.setfrequency(v_EMPA);
				v_EMPAX = 0;
			}

			ret = true;
		}

		return ret;
	}

	/**
	 * Stores the angle that setEMP and the draw loop compare against 4.
	 */
	public boolean setrotate(float yangle) {
		mRotate = yangle;
		return true;
	}

	/**
	 * Maps a layout coordinate to pixels by truncating, e.g. 314 at zoom 1.5 gives 471.
	 */
	int ZoomInt(int m_z) {
		return (int) (m_z * zoomz);
	}

	Rect ZoomRect(int m_l, int m_t, int m_r, int m_b) {
		return new Rect(ZoomInt(m_l), ZoomInt(m_t), ZoomInt(m_r),
				ZoomInt(m_b));
	}

}
