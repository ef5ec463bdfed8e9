import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    
    public static FlyGameCanvas gameModel;
    public static Main instance;
    public static FlyGameCanvas gameCanvas;
    
    public Main(){
        gameModel = new FlyGameCanvas();
        instance = this;
        gameCanvas = gameModel;
        Display.getDisplay(this).setCurrent(gameCanvas);
  }
    public void startApp() { 
      FlyGameCanvas.resourcesLoaded = true;
    }

  public void destroyApp(boolean unconditional) {
  } 
    public void pauseApp() {
	  }
  public final void quit() {
    destroyApp(true);
    notifyDestroyed();
  }
  
 
    
}
