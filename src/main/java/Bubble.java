/*
 * Draws one frame of a horizontal frame strip, clipping to a square whose side is the size field,
 * which the caller sets.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bubble extends Sprite {

	int size;
	int timer = 0;
	//constructor
	public Bubble(Image img,int w, int h)
	{
		super(img, 23, 23);

	}

	//Methods
	public final void draw(Graphics g)
	{
		g.setClip(x,y,size,size);
		g.drawImage(image, x - (frame * size), y, Graphics.TOP | Graphics.LEFT);		
	}
}
