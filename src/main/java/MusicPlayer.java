import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MusicPlayer extends Sprite {

	int size;
	int counter = 0;
	//constructor
	public MusicPlayer(Image img,int w, int h)
	{
		super(img, 23, 23);

	}

	//Methods
	public final void draw(Graphics g)
	{
		g.setClip(posX,posY,size,size);
		g.drawImage(image, posX - (frame * size), posY, Graphics.TOP | Graphics.LEFT);		
	}
}
