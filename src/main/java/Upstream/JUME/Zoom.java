package Upstream.JUME;

import java.awt.Button;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A button that rescales the drawing repeatedly while held, one step every delay milliseconds.
 */
class Zoom extends Panel
{
	double value = 1;
	int    increase;

	Button      zoom_button;
	ButtonTimer timer = null;
	int  delay;

	StructureDrawing sd;

	Zoom( String type, int delay, StructureDrawing sd )
	{
		this.sd = sd;
		this.delay = delay;

		zoom_button = new Button( type );
		add( zoom_button );

		zoom_button.addMouseListener( new MouseAdapter()
		{
			public void mousePressed( MouseEvent evt )
			{
				System.out.println( "Mouse pressed" );
				// Left third zooms out, middle third resets, right third zooms in.
				increase = (evt.getX() < zoom_button.getSize().width/3)?-1:
					(evt.getX() < 2*zoom_button.getSize().width/3)?0:1;
				// Each press starts a fresh timer and release stops it, so holding longer zooms
				// further.
				timer = new ButtonTimer( Zoom.this );  // Define the instance of button timer.
				timer.start();
			}
			public void mouseReleased( MouseEvent evt )
			{
				System.out.println( "Mouse released" );
				if ( timer != null )
				{
					timer.interrupt();
					timer = null;
				}
			}
		} );
	}

	private void timerAction()
	{
		// Each tick scales by 0.5 percent. At a 50 ms delay that is 20 ticks a second, about
		// 1.005^20 = 1.105 per second.
		double scl = 1.005;

		if ( increase==0 )
			sd.resetScalingFactor();
		else if ( increase==1 )
			sd.modifyScalingFactor(scl);
		else
			sd.modifyScalingFactor(1.0/scl);

		sd.repaint();
	}

	static class ButtonTimer extends Thread
	{
		private final Zoom zoom;

		public void run()
		{
			while ( !isInterrupted() )       // Runs until the timer is interrupted.
			{
				// Runs on this thread, not the event thread. An interrupted sleep ends the timer.
				zoom.timerAction();
				try { sleep( zoom.delay ); }
				catch ( InterruptedException e ) { return; }
			}
		}

		ButtonTimer( Zoom z )
		{ zoom = z; }
	}
}
