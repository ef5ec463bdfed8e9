/*
 * Groups three helpers: MIDI playback through one Player, word wrapping of text to a pixel width,
 * and reading a string index from a resource. It also keeps an RMS store named by storeName, with
 * the level count in record 1 and five "name&score" top entries in records 2 to 6. init opens the
 * store and loads these values, save ranks a new entry against the loaded tops and writes them
 * back, and flush closes the store. saveLevel reopens the store on each call, so every write is
 * paired with a flush.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class TextUtil {

public short  index=0;
/**
 * Filled by readText: the strings from the index resource.
 */
String[] readResult = null;
String[] resourceName = null;
public short  entryCount=0;
/**
 * Per entry, [0] is a computed start offset and [1] a length read from the resource.
 */
private int[][] offsets = null;

boolean enabled = true;
private Player player;
//the top five "name&score" entries, kept in records 2 to 6
String[] tops;
public TextUtil()
{
	enabled = true;
	// Placeholder entries use the same "name&score" form, so save can parse them before any
	// records exist.
	tops = new String[]{"*&0","*&0","*&0","*&0","*&0"};
}


/**
 * Any exception is printed, not thrown, so a missing or unplayable file leaves no music playing.
 */
public final void play(String fileName,boolean next) {
	try  {		
		boolean allowPlay = false;
		if (player == null) {
			allowPlay = true;
		}
		
		InputStream is = getClass().getResourceAsStream(fileName);
		
		// allowPlay is false only when a player already exists, so stop runs only when there is
		// one to close.
		if (allowPlay == false) {
			stop();
		}
		
		
			
		
		player = Manager.createPlayer(is, "audio/midi");
		// A loop count of -1 repeats the tune until stopped; realize and prefetch run before
		// start.
		player.setLoopCount(-1); 
		player.realize();	
		player.prefetch();	
	player.start();
	is.close();
	
	} catch (Exception e) {
		
		System.out.println("Sound :" + e.toString());
	}
}

//Stops playing music
public final void stop() {	
	// Nulling the player lets the next play create a fresh one; gc is requested to free its
	// resources.
	if (player != null) {
		try {	
		player.stop();		
		player.close();	
		player = null;
		} catch (Exception e) {
		}
		System.gc();
	}
}


/**
 * Returns a Vector of lines, each no wider than maxWidth. A newline breaks a line when the text
 * before it fits. Otherwise the longest fitting prefix is searched for, starting from the previous
 * line's length, and the break is moved back to just after the last delimiter character. On an
 * exception the lines built so far are returned.
 */
public static Vector wrapText (String source, Font font,int maxWidth,String wordDelim)
{
    
	Vector lines = new Vector();
	//start offset for the width search, carried over from the previous line
	int offset = 1;
	boolean newLine = false;

	try
	{
		while (!source.equals(""))
		{
			//tests for new line
			int ix= source.indexOf("\n");
			
			// A newline at index 0 is not tested here; ix stays 0, an empty line is added and the
			// newline is stripped below.
			if (ix> 0)
			{
				//looks at the length of the string upto the new line
				// to see if it is within the max.
				String temp = source.substring(0, ix);
				if (font.stringWidth(temp) >= maxWidth)
				{                
					ix = -1;
					
				}

			}

			if (ix == -1)
			{
    			//Splits String at offset
				int dirToCheckLength = 1;

				// When the remaining text is shorter than the previous line, all of it is taken
				// without a width test.
				if (offset > source.length())
				{
					ix = source.length();
				}

				else
				{
					ix = offset;
                	//need to look back down the font length untill
					//under max width
					String temp = source.substring(0, ix);
					int newLength = font.stringWidth(temp);
					if (newLength > maxWidth)
					{
						// The step direction is chosen once: backwards if the prefix at offset is
						// too wide, forwards otherwise.
						dirToCheckLength = -1;
					}
					//Check for when the offset is the length of the string.
					if (offset < source.length())
					{
						boolean okOffset = false;
						while (!okOffset)
						{
							// Stepping stops when the prefix fits but one more character would
							// not. For example, with 6-pixel characters and maxWidth 50, 8
							// characters (48) fit and 9 (54) do not, so ix ends at 8.
							if (font.stringWidth(source.substring(0,
								ix)) > maxWidth ||
								font.stringWidth(source.substring(0, ix+1)) <=
								maxWidth)
							{
								
								//max width has been broken
								ix = ix+ dirToCheckLength;
								//test to see if offset is the lenght of the string.
								if (ix == source.length())
								{
									okOffset= true;
								}
							}
							else
							{   
								okOffset = true;
							}
						}
					}
				}          
					//Loop to test and search back for word delimiter
				if (!wordDelim.equals("")) {
			
				int tempOffset = ix;

				// Example: for "hello world", ix 8 and delimiter " ", the characters 'o' and 'w'
				// are passed, the space is found, and ix ends at 6, giving the line "hello ".
				if (ix < source.length())
				{
					//Look at one char at a time from offset to beginning.
					//test to see if we hit a word delimiter,
					//if no check next char.
					while (wordDelim.indexOf(source.substring(ix-1,ix)) == -1)
					{
						ix--;
						//We hit the start of the string
						if (ix== 0)
						{
							// No delimiter before the break, so the width-based break is restored.
							ix = tempOffset;
							break;
						} 
					}
				}
			}
		}


		// The next line's width search starts from this line's length.
		offset = ix;
		String tempLine = source.substring(0, ix);

		lines.addElement(tempLine);
		
		//test for the end of string for the current added substring
		if (ix == source.length())
		{
			source = "";
		}
		else
		{
			source = source.substring(ix);
			//strip the new line char is it is next.
			if (source.substring(0, 1).equals("\n"))
			{
				source = source.substring(1);
			}
		}																		



	} 
	
	} catch (Exception e)
	{
		System.out.println("getSubsection:" +e);
	}


	return lines;
}

/**
 * Returns the byte as 0 to 255, or -1 on an exception; at end of stream nothing is stored, so 0 is
 * returned.
 */
private static int readByte(InputStream is,int ofs)
	{
		byte b[] = new byte[1];
		try
		{
			is.read(b, 0, 1); 
			return b[0] & 0xff;
		}
		catch(Exception e){}

		return -1;
	}
    /**
     * Reads a 4-byte big-endian int; -1 on failure cannot be told apart from a stored -1.
     */
    private static int readInt(InputStream is)
	{
		DataInputStream dstream = new DataInputStream(is);
		try
		{
			return dstream.readInt();
		}
		catch(Exception e){}
        
		return -1;
	}
    
    /**
     * Reads a 2-byte length followed by modified UTF-8 text; returns null on failure.
     */
    private static String readString(InputStream is)
	{
		DataInputStream dstream = new DataInputStream(is);
		try
		{
			return dstream.readUTF();
		}
		catch(Exception e){}
        
		return null;
	}
	private InputStream openResource(String resourcename)
	{
		InputStream is = null;
		
		try
		{
			is = this.getClass().getResourceAsStream(resourcename);																				 																																				
		}
		catch (Exception e) {}
		
		return is;
	}
	
	/**
	 * Expects a count byte, then for each entry a UTF string and a 4-byte length, with at least
	 * one entry. Start offsets add each length to the end of the header. Example: for entries "ab"
	 * and "c" with lengths 10 and 20, lastOfs goes 1, 9, 16, so offsets[0][0] is 16 and
	 * offsets[1][0] is 26.
	 */
	public final void readText(String srcIdx)
	{
       
		try
		{ 
			InputStream is = openResource(srcIdx);
			entryCount =(short)readByte(is, 1); 
          	readResult =  new String[entryCount];
			int lastOfs = 1;
			offsets =new  int[entryCount][2];
			
			for (short i=0; i<entryCount; i++)
			{   
				readResult[i] = readString(is); 
            lastOfs += 2 + 2 + 2 + readResult[i].length();
				offsets[i][1] = readInt(is);
			}
			
			offsets[0][0] = lastOfs;
			
			for (short i=1; i<entryCount; i++)
			{
				lastOfs += offsets[i-1][1];
				offsets[i][0] = lastOfs;
			}
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
    
 

private RecordStore recordStore = null; 
private String storeName = "cz";   
/**
 * Kept as text and written as UTF to record 1; "0" until a stored value is read.
 */
public String levelCount="0";


/**
 * Leaves the store open. If it is empty, the first addRecord gets ID 1 and holds levelCount;
 * otherwise up to five tops are read from whichever records 2 to 6 exist.
 */
public final void init() 
{
    
	try 
	{
		recordStore = 
			RecordStore.openRecordStore(storeName, true); 
		if(hasRecords()){
		levelCount =readRecord(1);
		for (int t=0; t<5 && t+2<=recordStore.getNumRecords(); t++) tops[t] = readRecord(t+2);}
		else{
        
        try
 {
       
  ByteArrayOutputStream baos = 
	new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    dos.writeUTF(levelCount); 
    byte[] bytes = baos.toByteArray();
    recordStore.addRecord(bytes, 0, bytes.length);
  
 }
 
 catch (RecordStoreException rse) 
 {
  rse.printStackTrace();
 }
 catch(IOException ioe) 
 {
  ioe.printStackTrace();
 }
        
    }
		
	} catch (RecordStoreException e) {
		
		e.printStackTrace();
	} 
    
}

/**
 * A failure to count records is treated as having records.
 */
private boolean hasRecords() 
{
    try {
        System.out.println(recordStore.getNumRecords());
        
    } catch (RecordStoreNotOpenException ex) {
        ex.printStackTrace();
    }
 try 
 {
  if(recordStore.getNumRecords()!=0) 
  {
   return true;
  } 
  else 
  {
   return false;
  }
 } 
 catch (RecordStoreException rse) 
 {
  rse.printStackTrace();
 }
 return true;
}



/**
 * Returns null if the record cannot be read or decoded.
 */
private String readRecord(int recordId)
 {
      
       
        String str =null;
     try
        {
     byte[] b = recordStore.getRecord(recordId);
     ByteArrayInputStream bais = new ByteArrayInputStream(b);
     DataInputStream dis = new DataInputStream(bais);
      
        str = dis.readUTF();
           
     
 }  catch (RecordStoreNotOpenException ex) 
     {
            ex.printStackTrace();
   } 
   
    catch (InvalidRecordIDException ex) {
        ex.printStackTrace();
    }
    catch (RecordStoreException ex) 
    {
        ex.printStackTrace();
    }
    catch (IOException ex)
     {
        ex.printStackTrace();
        
    }
    return str;
 }
 



/**
 * addRecord takes the next free ID, so IDs beyond the current count are filled in increasing
 * order, as save does with 2 to 6.
 */
public final void saveLevel( int recordId,String value)
 {
       try {
        recordStore = 
			RecordStore.openRecordStore(this.storeName,true);
      
    } catch (RecordStoreFullException ex)
      {
        ex.printStackTrace();
    } catch (RecordStoreNotFoundException ex) 
    {
        ex.printStackTrace();
    }catch (RecordStoreException ex)
     {
        ex.printStackTrace();
    }
     try
        {
     ByteArrayOutputStream baos = 
   new ByteArrayOutputStream();
     
       DataOutputStream dos = new DataOutputStream(baos);
    
       dos.writeUTF(value); 
     byte[] bytes = baos.toByteArray();
     if (recordId > recordStore.getNumRecords())
         recordStore.addRecord(bytes, 0, bytes.length);
     else
     recordStore.setRecord( recordId, bytes, 0, bytes.length);
           
     
 }  
         catch (IOException ioe) {
    ioe.printStackTrace();
   }
    
    catch (RecordStoreException ex) 
    {
        ex.printStackTrace();
    }
    
   
 
}




/**
 * entry must be "name&score" with a numeric score; splitting at the last '&' lets a name contain
 * '&'. The new entry is ranked with the five tops, and the lowest of the six is dropped.
 */
public final void save(String entry)
 {
    
     System.out.println(entry); 
     String[][] list = new String[6][2];
     
     int i = entry.lastIndexOf("&");
     list[5] = new String[]{entry.substring(0,i),entry.substring(i+1)};
     for(byte a=0;a<5;a++)
     {
         i = tops[a].lastIndexOf("&");
         list[a] = new String[]{tops[a].substring(0,i),tops[a].substring(i+1)};
     }
     int[] points = new int[6];
     for(byte a=0;a<6;a++)
     {
         points[a] = Integer.parseInt(list[a][1]);
     }
        // Swapping every pair where the earlier index has the higher score leaves them in
        // descending order. For example, tops 5,0,0,0,0 and a new 7 end as 7,5,0,0,0,0.
        for(byte b=0;b<6;b++)
        {
            for(byte c=0;c<6;c++)
            {
              if(points[b]>points[c])
               {
                 int tempScore=points[b];
                 points[b]=points[c];
                 points[c]=tempScore;
                 String[] tempEntry=list[b];
                 list[b]=list[c];
                 list[c]=tempEntry;
               }
           }
        }
        
     String [] entries = new String[6];
     for(byte d=0;d<6;d++)
     {
         entries[d] = list[d][0]+"&"+list[d][1];
         System.out.println(entries[d]); 
     }
     
     // Each write reopens the store and flush closes it again, so the store is closed once save
     // returns.
     for(byte t=0;t<5;t++)
     {
         saveLevel(t+2, entries[t]);
         flush();
     }
     
     
     
    
 }

/**
 * RMS counts opens, so each open needs a close; after this, reads need the store reopened.
 */
public final void flush() 
{
	try {
		recordStore.closeRecordStore();
	} catch (RecordStoreNotOpenException e) {
		e.printStackTrace();
	} catch (RecordStoreException e) {
		e.printStackTrace();
	}
}

}
