/*
 * Runs the game on its own thread. The constructor builds the Game canvas, shows it and starts
 * run(). run() calls update() about once per 60 ms until the static quit flag turns true, then
 * tears down through destroyApp(true).
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameMIDlet extends MIDlet implements Runnable 
{
    private static int frameDelayMs = 60;
    public static boolean quit = false;
    private static Game gameView;

    public GameMIDlet() 
    {
        gameView = new Game();
        Display.getDisplay(this).setCurrent(gameView);
        new Thread(this).start();
    }

    protected final void startApp() 
    {
    }	

    protected final void pauseApp() 
    {
    }

    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        gameView.dispose();
        notifyDestroyed();
        quit = true;
    }

    public final void run() 
    {
        long elapsed;
        try {
            while (!quit) {
                long startTime = System.currentTimeMillis();

                if (gameView != null) {
                    gameView.update();
                }

                elapsed = System.currentTimeMillis() - startTime;
                // A frame that took 15 ms sleeps 45 more, which keeps the 60 ms pace. A slow frame
                // still sleeps 1 ms so other threads get time.
                if (elapsed < frameDelayMs)
				{
                    Thread.sleep(frameDelayMs - elapsed);
				}
                else 
				{
                    Thread.sleep(1);
				}
            }
        } 
		catch (Exception e) 
		{
            e.printStackTrace();
        }
        try 
		{
            // Reached whether the loop ended through quit or through an exception.
            destroyApp(true);
        } 
		catch (MIDletStateChangeException e) 
		{
            e.printStackTrace();
        }
    }
}
