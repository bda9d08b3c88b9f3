/*
 * Loads sound assets into a SoundPool and plays them by id. loadSoundConfig reads sound.csv:
 * column 0 is a sound id, which it loads, and columns 2 onward are skill ids mapped to that sound.
 * playSoundById resolves a skill id through that config map, or else through an identity map of
 * default ids, to the stored pool id, and then plays it. The pool id is a different number from
 * the sound id.
 */
package com.lantenor.util;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.lantenor.ui2.MainController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SoundManager {
	public static SoundManager instance = null;
	
	public 	static int	maxSounds	=	64;
	int soundId;
	
	SoundPool soundPool;
	String soundDir = "sound/";
	public boolean soundEnabled = true;
	/**
	 * Maps a sound id in string form, such as "12", to the id the pool returned for it.
	 */
	HashMap loadedSounds;
	/**
	 * Identity map filled for 0 to 58 by initDefaultSoundIds and for 1000 to 1004 by
	 * initExtraSoundIds.
	 */
	HashMap defaultSoundIds;
	/**
	 * Maps a skill id to a sound id.
	 */
	HashMap configSoundIds;
	
	private SoundManager()
	{
		// The pool plays at most 3 streams at once on the music stream.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);
		loadedSounds = new HashMap();
		configSoundIds=new HashMap();
		defaultSoundIds = new HashMap();
	}
	
	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		
		return instance;
	}
	
	private void clearSoundConfig()
	{
		configSoundIds.clear();
	}
	
	/**
	 * Returns -1 when there is no pool, 0 after an IOException, and otherwise the pool id. The id
	 * is not recorded in loadedSounds.
	 */
	public int loadSound(String key, String filename)
	{
		int loaded_id = -1;
		if(soundPool == null)
			return loaded_id;
		
		try
        {            
            AssetFileDescriptor afd = MainController.resources.getAssets().openFd(filename);
	        loaded_id = soundPool.load( afd.getFileDescriptor(), 
	        		afd.getStartOffset(),
	        		afd.getLength(), 
	        		1 );
	        afd.close();
        }
        catch( IOException e )
        {
        	AssetUtil.log( "initSound,exception= " +e ); 
            e.printStackTrace();
            loaded_id = 0;
        }
		
		return loaded_id;
	
	}
	
	public void loadSoundById(int nSoundId)
	{
		if(soundPool == null)
			return;
		try
        {   
			this.soundId=nSoundId;
			// an Error thrown while loading leaves the sound id at 0
			  int loaded_id = 0;
			try
			{
				// Sound id 12 opens "sound/s12.ogg".
				AssetFileDescriptor afd = MainController.resources.getAssets().openFd(String.format("%ss%d.ogg", soundDir, soundId));
			    loaded_id = soundPool.load( afd.getFileDescriptor(), 
		        		afd.getStartOffset(),
		        		afd.getLength(), 
		        		1 );
			    afd.close();
			}
			catch(Error ex)
			{
				ex.printStackTrace();
			}
		    String key = String.format("%d", nSoundId);
			// Stored even when loading failed and the id is still 0.
			loadedSounds.put(key, loaded_id);			
        }
        catch( IOException e )
        {
        	AssetUtil.log( "initSound,exception= " +e ); 
            e.printStackTrace();
        }
	
	}	
	
	/**
	 * The key is the sound id in string form, as stored by loadSoundById.
	 */
	public void unloadSound(String key)
	{
		if(loadedSounds == null) return;
		if(loadedSounds.get(key) == null) return;
		soundPool.unload(((Integer)loadedSounds.get(key)).intValue());
		loadedSounds.remove(key);
	}
	
	public void setSoundEnabled(boolean enabled)
	{
		soundEnabled = enabled;
	}
	
	/**
	 * The id is a pool id. It plays at full volume on both channels, without looping, at normal
	 * rate.
	 */
	public void playSound(int id)
	{
		if(soundEnabled)
		{
			if(soundPool !=null)
				soundPool.play(id, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}
	
	/**
	 * An empty table keeps the old mapping and returns false. Rows with fewer than 3 columns are
	 * skipped. Only positive skill ids are mapped, and a later row overwrites an earlier mapping
	 * for the same skill.
	 */
	public boolean loadSoundConfig()
	{
		ArrayList<String[]> arraylist=new ArrayList<String[]>();
		CsvLoader.readTableFile("sound/sound.csv", arraylist);
		if(arraylist.size()==0)
		{
			arraylist.clear();
			return false;
		}
		else
			clearSoundConfig();
		
		for(int i=0;i<arraylist.size();i++)
		{
			String strtemp[]=arraylist.get(i);
			if(strtemp.length<3) 
				continue;
			
			int nsound_id=AssetUtil.parseIntOrNegOne(strtemp[0]);
			loadSoundById(nsound_id);
			AssetUtil.logVerbose("SoundMgr loadSoundConfig: init sound ID is " + nsound_id);
			Integer soundid = new Integer(nsound_id);
			for(int j=2;j<strtemp.length;j++)
			{
				int nskill_id=AssetUtil.parseIntOrNegOne(strtemp[j]);
				if(nskill_id>0){
					Integer skillid=new Integer(nskill_id);
					configSoundIds.put(skillid, soundid);
				}
			}
		}
		
		return true;
	}
	
	public void initDefaultSoundIds()
	{
		for(int i=0;i<=58;i++)
		{
			Integer nIndex = new Integer(i);
			defaultSoundIds.put(nIndex, new Integer(i));
		}
	}
	
	/**
	 * For skill 5 mapped to sound 12, it plays the pool id stored under "12". An unmapped 5 falls
	 * back to default id 5, stored under "5".
	 */
	public void playSoundById(int nSkillId)
	{
		if(!soundEnabled)
			return;
		Integer soundId = (Integer)configSoundIds.get(nSkillId);
		if(soundId == null)
		{
			Integer index = (Integer)defaultSoundIds.get(nSkillId);
			if(index == null)
			{
				AssetUtil.logVerbose("SoundMgr playSoundWith : soundID is null, sound ID is  " + nSkillId);
				return;
			}
			
			Integer soundDataid = (Integer)loadedSounds.get(index.toString());
			if(soundDataid !=null)
				playSound(soundDataid.intValue());

		}
		else
		{
			// loaded sounds are keyed by the sound id as a string
			Integer soundDataid = (Integer)loadedSounds.get(soundId.toString());
			if(soundDataid !=null)
			playSound(soundDataid.intValue());
		}
		
	}
	
	/**
	 * Returns 0 when the skill has no configured sound.
	 */
	public int getConfigSoundId(int skill)
	{
		int index = 0;
		Integer soundId = (Integer)configSoundIds.get(skill);
		if(soundId != null)
			index = soundId.intValue();
		return index;
	}
	
	public void initExtraSoundIds()
	{
		for(int i=1000;i<=1004;i++)
		{
			Integer nIndex = new Integer(i);
			defaultSoundIds.put(nIndex, new Integer(i));
		}
	}
	
}
