/*
 * Checks that Ghost clamps strength to the 0 to 255 alpha range and only deactivates through die
 * once strength is zero, and that Draw places the dot at an offset from the given centre that
 * turns with the angle.
 */
package rhpa.SEMP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GhostTest {
	@Test
	public void strengthStaysWithinAlphaAndDieWaitsForLifeAndStrength() {
		Ghost ghost = Ghost.Create(1.0, 90);
		ghost.strength(300);
		assertEquals(255, ghost.m_strength);
		// Even 255 die calls leave the ghost active while its strength is above zero.
		for (int i = 0; i < 255; i++)
			ghost.die();
		assertTrue(ghost.m_active);
		ghost.strength(-300);
		assertEquals(0, ghost.m_strength);
		ghost.die();
		assertFalse(ghost.m_active);
	}

	@Test
	public void drawPlacesTheDot105PixelsPerUnitRelativeToTheArc() {
		Bitmap screen = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		Bitmap dot = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		dot.eraseColor(Color.RED);
		Ghost ghost = Ghost.Create(1.0, 90);
		ghost.strength(255);
		ghost.Draw(new Canvas(screen), dot, 0, 200, 200);
		// With angle 0 and centre (200,200), the dot covers (200,305), 105 pixels below centre,
		// and the centre pixel stays transparent.
		assertEquals(Color.RED, screen.getPixel(200, 305));
		assertEquals(0, screen.getPixel(200, 200));
		ghost.Draw(new Canvas(screen), dot, 90, 200, 200);
		// Angle 90 moves the dot to (305,200).
		assertEquals(Color.RED, screen.getPixel(305, 200));
	}
}
