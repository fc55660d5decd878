/*
 * Models one fading dot placed by distance and by angle in degrees, whose alpha strength is kept
 * within 0 to 255 and whose life counts down from 255.
 */
package rhpa.SEMP;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Ghost {
	static final int selectsize=137;
	double m_distance;
	int m_arc;
	int m_strength;
	int m_life;
	boolean m_active;
	boolean m_increase;
	
	public Ghost()
	{
		m_distance = 0;
		m_arc = 0;
		m_strength = 0;
		m_life = 0;
		m_active = false;
		m_increase = true;
	}
	static Ghost Create(double distance, int arc)
	{
		Ghost NewGhost = new Ghost();
		NewGhost.m_distance = distance;
		NewGhost.m_arc = arc;
		NewGhost.m_strength = 0;
		NewGhost.m_active = true;
		NewGhost.m_life = 255;
		return NewGhost;
	}
	
	void Draw(Canvas canvas,Bitmap bm,int m_R_arc,int m_c_screen_x,int m_c_screen_y)
	{
		// If the dot is actually visible in the world.
		if (m_active)
		{
			Paint m_paint = new Paint();
			if (m_active) // Draw the dot.
			{
				// The angle is taken relative to m_R_arc and the radius is 105 pixels per unit of
				// distance: distance 0.5, arc 90 and m_R_arc 0 give an x offset of 0 and a y
				// offset of 52.
				int x = (int)(Math.cos((m_arc-m_R_arc) * Math.PI / 180.0) * 105 * m_distance) + m_c_screen_x;
				int y = (int)(Math.sin((m_arc-m_R_arc) * Math.PI / 180.0) * 105 * m_distance) + m_c_screen_y;
				m_paint.setAlpha(m_strength);
				canvas.drawBitmap(bm, x-16, y-16,m_paint);
			}
		}
	}
	
	public void die()
	{
		m_life--;
		// The dot stays active while any strength remains, even after its life runs out.
		if (m_life <= 0 && m_strength <= 0)
		{
			m_active = false;
			// kill the ghost here
			m_life = 0;
		}
	}
	
	public void strength(int s)
	{
		m_strength += s;
		if (m_strength < 0)
			m_strength = 0;
		if (m_strength > 255)
			m_strength = 255;
	}
}
