import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements Runnable, javax.microedition.media.PlayerListener{
	
	//Plays a sound with configurable mime-type.  If the same file is already
	//loaded, its player is reused instead of creating a new one.
	public final boolean play(String source, String mimeType){return(this.playLooped(source, mimeType, 1));}
	public final synchronized boolean playLooped(String source, String mimeType, int loopCount)
	{
		//If this player is whitelisted for 'One shot' sounds, then don't
		//interrupt a sound that is still playing.
		if((listenerEnabled == true) && (blockStarted == true))
		{
			if(state.equals("started") || state.equals("deviceUnavailable")){return(false);}
		}
		
		//Sanity check the selected mime-type
		String supportedType = SoundManager.findSupportedType(mimeType);
		if(supportedType == null){
			System.out.println("Unsupported mime-type: " + mimeType);
			return(false);
		}
		
		//Record the source of the Sound
		this.source = source;
		
		//Record the mime-type
		this.mimeType = supportedType;
		
		//Record the loop count
		this.loopCount = loopCount;
		
		//Kill the old player, maybe.
		this.killPlayer(false);
		
		//Start the new player
		playerThread = new Thread(this);
		playerThread.start();
		return(true);
	}
	
	//Stop any running players
	public final synchronized boolean stop()
	{
		playerThread = null;
		return(this.killPlayer(true));
	}
	
	//Create and Run the player
	public final synchronized void run()
	{
		//A later play or a stop has replaced this thread: leave the player to it
		if(playerThread != Thread.currentThread()){return;}
		try{
			
			//If we're just prefetching, then do that
			if(prefetchOnly == true){
				if(!source.equals(loadedSource)){
					this.createPlayer();
					player.realize();
					
					if((volumeEnabled == true) && (volume != 100)){
						System.out.println("Setting Volume to " + volume);
						try{
							VolumeControl volumeControl = (VolumeControl) player.getControl("javax.microedition.media.control.VolumeControl");
							volumeControl.setLevel(volume);
						}catch(Exception e){System.out.println("Unable to set volume: " + e.toString());}
					}
					player.prefetch();
				}
				prefetchOnly = false;
				return;
			}
			
			//If the required sound has already been loaded into the player, then
			//just start the player.
			if(source.equals(loadedSource))
			{	
				//If a volume other than maximum is required
				if((volumeEnabled == true) && (volume != 100)){
					System.out.println("Setting Volume to " + volume);
					try{
						VolumeControl volumeControl = (VolumeControl) player.getControl("javax.microedition.media.control.VolumeControl");
						volumeControl.setLevel(volume);
					}catch(Exception e){System.out.println("Unable to set volume: " + e.toString());}
				}
				
				//MIDI songs don't like starting in the middle of the tune.
				if((loadedMimeType.equals("audio/midi")) || (loadedMimeType.equals("audio/mid"))){
					try{player.setMediaTime(-1);}
					catch(Exception e){;}
				}
				
				//Start the player AFTER all sound options are set
				player.start();
				return;
			}
			
			//Otherwise, create and start a new player
			createPlayer();
			player.realize();
			
	    	//If a volume other than maximum is required
			if((volumeEnabled == true) && (volume != 100)){
				System.out.println("Setting Volume to " + volume);
				try{
					VolumeControl volumeControl = (VolumeControl) player.getControl("javax.microedition.media.control.VolumeControl");
					volumeControl.setLevel(volume);
				}catch(Exception e){System.out.println("Unable to set volume: " + e.toString());}
			}
			
			//Now start playing
			player.start();
			
		}catch(Exception e){
			System.out.println("SoundManager.run(): " + e.toString());
			if(player != null){
				try{player.stop();}
				catch(javax.microedition.media.MediaException mediaException){;}
				player.deallocate();
				player.close();
				player = null;
				if(gcOnRelease == true){System.gc();}
			}
			
			return;
		}
	}
	
	//Create a Player from the specified resource.
	private void createPlayer()
	{
		try{
			
			if(debugEnabled == true){
				debugLog = debugLog + "-- createPlayer --" + "\n";
				debugLog = debugLog + source + "\n";
				debugLog = debugLog + mimeType + "\n";
				debugLog = debugLog + "--------------------" + "\n";
			}
			
			//Create a new player
			player = javax.microedition.media.Manager.createPlayer(this.getClass().getResourceAsStream(source), mimeType);
			
			//If we're monitoring the player state machine, do so
			if(listenerEnabled == true){player.addPlayerListener(this);}
			
			//Set the PLayback count of the sound
			if((this.loopCount != 0) && (this.loopCount != 1)){player.setLoopCount(this.loopCount);}
			
			//Record the source of the Sound
			loadedSource = source;
			loadedMimeType = mimeType;
			
		}catch(Exception e){
			System.out.println("SoundManager.createPlayer(): " + e.toString());
			if(player != null){
				try{player.stop();}
				catch(javax.microedition.media.MediaException mediaException){;}
				player.deallocate();
				player.close();
				player = null;
				if(gcOnRelease == true){System.gc();}
			}
			return;
		}
	}
	
	//Killplayer
	private boolean killPlayer(boolean killSameSource){
		try{
			//If this is a One-Shot SoundManager, and it's playing, then don't allow a kill
			//It's going to be one of two states - Started or DeviceUnavaliable.
			if(listenerEnabled == true){
				if(blockStarted == true){
					if(state.equals("started") || state.equals("deviceUnavailable")){
						return(false);
					}
				}
			}
			
			//If they're playing the same source, and we are told
			//to only kill players playing different sources, then
			//don't kill it.
			if(player == null){return(false);}
			if((source.equals(loadedSource) == true) && (killSameSource == false)){return(false);}
			
			//Stop the old player (if it exists)
			try{player.stop();}
			catch(javax.microedition.media.MediaException mediaException){;}
			player.deallocate();
			player.close();
			player = null;
			loadedSource = "";
			loadedMimeType = "";
			if(gcOnRelease == true){System.gc();}
			return(true);
		}catch(Exception e){
			System.out.println("SoundManager.killPlayer(): " + e.toString());
			return(false);
		}
	}
	
	//check to make sure the current device supports the nominated mime-type, and return the
	//mime-type that we will be using.
	private static final String findSupportedType(String mimeType){
		String[] mimeTypes;
		mimeType = mimeType.toLowerCase().trim();
		
		//Check 1 - Is the requested type explicitly supported
		mimeTypes = javax.microedition.media.Manager.getSupportedContentTypes(null);
		for(int i = 0; i < mimeTypes.length; i++){
			if(mimeType.equals(mimeTypes[i])){return(mimeTypes[i]);}
		}
		
		//Check 2 - Is an equivalent type supported
		for(int i = 0; i < mimeTypes.length; i++){
			if((mimeType.equals("audio/mpeg")) || (mimeType.equals("audio/mp3"))){
				if((mimeTypes[i].equals("audio/mpeg")) || (mimeTypes[i].equals("audio/mp3")) || (mimeTypes[i].equals("audio/mpeg3")) || (mimeTypes[i].equals("audio/x-mpeg"))){return(mimeTypes[i]);}
			}
			else if(mimeType.equals("audio/x-wav")){
				if(mimeTypes[i].equals("audio/wav")){return(mimeTypes[i]);}
			}
			else if(mimeType.equals("audio/midi")){
				if((mimeTypes[i].equals("audio/mid")) || (mimeTypes[i].equals("audio/x-midi"))){return(mimeTypes[i]);}
			}
			else if(mimeType.equals("audio/x-smaf")){
				if((mimeTypes[i].equals("audio/mmf")) || (mimeTypes[i].equals("audio/x-mmf")) || (mimeTypes[i].equals("application/x-smaf")) || (mimeTypes[i].equals("application/x-smaf-audio")) || (mimeTypes[i].equals("application/vnd.smaf"))){return(mimeTypes[i]);}
			}
			else if((mimeType.equals("application/x-smaf-audio")) || (mimeType.equals("application/x-smaf-phrase"))){
				if((mimeTypes[i].equals("audio/mmf")) || (mimeTypes[i].equals("audio/x-mmf")) || (mimeTypes[i].equals("audio/x-smaf"))){return(mimeTypes[i]);}
			}
			else if((mimeType.equals("audio/m4a")) || (mimeType.equals("audio/aac"))){
				if((mimeTypes[i].equals("audio/aac")) || (mimeTypes[i].equals("audio/m4a")) || (mimeTypes[i].equals("audio/mp4"))){return(mimeTypes[i]);}
			}
		}

		//Failed.
		return(null);
	}
	
	//Sets the General Volume that will be used if this SoundManager supports
	//Volume Control.  Parameter is between 0 and 100.
	public final void setVolume(int volume){
		if(volume > 100){volume = 100;}
		if(volume < 0){volume = 0;}
		this.volume = volume;
	}
	
	//Fields
	private String state = "uninitialized";
	private String loadedSource = "";
	private String loadedMimeType = "";
	private String source = "";
	private String mimeType = "audio/x-wav";
	private boolean prefetchOnly = false;
	private boolean gcOnRelease = true;
	private Player player = null;
	private Thread playerThread = null;
	
	private int volume = 100;
	public boolean volumeEnabled = false;
	
	private int loopCount = 1;
	
	private boolean listenerEnabled = false;
	private boolean blockStarted = false;
	
	//Implementing the Player Listener interface
	public final void playerUpdate(Player player, String event, Object eventData){
		this.state = event;
		
		if(debugEnabled == true){
			debugLog = debugLog + event + " @ " + (System.currentTimeMillis() - stateStartTime) + "ms" + "\n";
		}
		
		System.out.println("SoundManager.currentState = " + event);
	}
	
	//Debug tools
	private boolean debugEnabled = false;
	private String debugLog = "";
	private long stateStartTime = 0;
}
