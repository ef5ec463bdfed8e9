/*
 * MIDlet entry point that builds the single game canvas, exposes it and itself through static
 * fields and shows the canvas on construction; startApp later sets the canvas's resourcesLoaded
 * flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    
    public static Main instance;
    public static FlyGameCanvas gameCanvas;
    
    public Main(){
        gameCanvas = new FlyGameCanvas();
        instance = this;
        Display.getDisplay(this).setCurrent(gameCanvas);
  }
    public void startApp() { 
      FlyGameCanvas.resourcesLoaded = true;
    }

  public void destroyApp(boolean unconditional) {
  } 
    public void pauseApp() {
	  }
  /**
   * destroyApp runs first so any cleanup happens before notifyDestroyed tells the platform the
   * MIDlet has ended.
   */
  public final void quit() {
    destroyApp(true);
    notifyDestroyed();
  }
  
 
    
}
