/*
 * Declares the load, update, render and dispose calls every scene implements.
 */
import javax.microedition.lcdui.Graphics;

public interface Scene {

    public abstract void update();

    public abstract void render(Graphics graphics);

    public abstract void load();

    public abstract void dispose();
}
