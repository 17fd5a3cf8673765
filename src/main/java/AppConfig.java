/*
 * Holds application-wide settings as static defaults, which loadSettings overrides from the
 * MIDlet's application properties; call it with the running MIDlet before the fields are read.
 */
import javax.microedition.midlet.MIDlet;

public final class AppConfig
{
	public static String connectionErrorMessage = "Sorry, there was a connection problem.\n\n"+
													"Please check your network settings or contact your service provider.";
	public static boolean gmgEnabled = false;
	public static String gmgUrl = "http://www.games.example";
	public static String gmgLabel = "Play More Games";
	public static boolean ignoreExitRequest = false;

	
	public static void loadSettings(MIDlet midlet)
	{
		try
		{
			// load the more-games link settings
			String gmgUrlStr = midlet.getAppProperty("Sprite-GMG-URL");
			// A missing property keeps the defaults. A trimmed value of exactly "disable" turns
			// the link off, and any other value turns it on and becomes gmgUrl.
			if (gmgUrlStr != null)
			{
				String s = gmgUrlStr.trim();	
				if (s.equals("disable"))
				{
					gmgEnabled = false;
				}
				else
				{
					gmgEnabled = true;
					gmgUrl = s;
				}
			}		
			
			// ignore exit requests
			String ignore = midlet.getAppProperty("Sprite-GMG-IgnoreExitRequest");
			if (ignore!=null)
			{
				// The value is lowercased and trimmed, so "TRUE " counts as true; any value other
				// than true or false leaves the field unchanged.
				ignore = ignore.toLowerCase().trim();
				if (ignore.equals("true"))
					ignoreExitRequest = true;
				else if (ignore.equals("false"))
					ignoreExitRequest = false;
			}
			
			// more-games label
			String label = midlet.getAppProperty("Sprite-GMG-Label");
			if (label!=null)
			{
				gmgLabel = label.trim();
			}
			
			
		}
		catch (Exception e)
		{
			// Settings read before the failure stay applied, and the rest keep their previous
			// values.
			e.printStackTrace();		
		}

	}	

}
