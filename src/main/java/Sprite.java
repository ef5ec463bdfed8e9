import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
	//representing an image of the sprite
	public Image image;
	public byte width, height;
	public byte frame;
	public int posX, posY;
	public byte anchorX, anchorY;

	public Sprite(Image image,int width,int height) {
	
		posX = posY  = anchorX = anchorY = 0;
		this.image = image;
		this.width = (byte)width;
		this.height = (byte)height;
		
        
	}
    
        public final void setPosition(int x,int y)
	{
		posX = x;
		posY = y;
	}

	public final void move(int x,int y)
	{
		posX += x;
		posY += y;
	}
        
        public void draw(Graphics g){ 		
		g.setClip(posX, posY, width, height);
		g.drawImage(image, posX - (frame * width), posY, Graphics.TOP | Graphics.LEFT);
	}	
        public final void drawOffset(Graphics g,int x,int y)
	{
		g.setClip(posX,posY - y,width,height);
		g.drawImage(image, posX - (frame * width), posY - y, Graphics.TOP | Graphics.LEFT);
		
		
	}
}
