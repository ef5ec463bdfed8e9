/**
 * Background loader that loads images, sets up the level, clears key states, turns off the model's
 * music flag, then sleeps one second.
 */
final class LoaderThread extends Thread
{

    
	private FlyGameCanvas model;
	
	LoaderThread(FlyGameCanvas model)
	{

		this.model = model;
	}
	
	public final void run()
	{


		model.loadImages();
		model.setupLevel();
		model.clearKeyStates();
			model.musicPlayer.enabled = false;
		try
		{
			Thread.sleep(1000);
		}
		catch (InterruptedException e) {e.printStackTrace();}
	}
    
    
	

}
