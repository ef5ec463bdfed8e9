/*
 * Holds a position and frame index for an image strip of equal-width frames, and draws by clipping
 * to the sprite's box and shifting the strip left so that only the current frame shows.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
	//representing an image of the sprite
	public Image image;
	/**
	 * Stored as bytes, so a width or height above 127 passed to the constructor wraps to a
	 * negative value.
	 */
	public byte width, height;
	public byte frame;
	public int x, y;
	public byte velocityX, velocityY;
	public byte anchorX, anchorY;

	public Sprite(Image image,int width,int height) {
	
		x = y  = anchorX = anchorY = 0;
		this.image = image;
		this.width = (byte)width;
		this.height = (byte)height;
		
        
	}
    
        public final void setPosition(int x,int y)
	{
		this.x = x;
		this.y = y;
	}

	public final void move(int x,int y)
	{
		this.x += x;
		this.y += y;
	}
        
        public void draw(Graphics g){ 		
		g.setClip(x, y, width, height);
		// With frame 2 and width 23 the strip is drawn at x-46, so the clip from x to x+23 shows
		// strip columns 46 to 68.
		g.drawImage(image, x - (frame * width), y, Graphics.TOP | Graphics.LEFT);
	}	
        public final void draw(Graphics g,int x,int y)
	{
		// The y argument acts as a vertical scroll offset subtracted from the sprite's own y.
		g.setClip(this.x,this.y - y,width,height);
		g.drawImage(image, this.x - (frame * width), this.y - y, Graphics.TOP | Graphics.LEFT);
		
		
	}
}
