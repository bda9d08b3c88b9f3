/*
 * Hosts the game in one Android activity. On creation it unpacks the zipped data asset into the
 * app's private directory, then builds a MainController and shows a welcome dialog. Back, pause,
 * resume, restart and destroy events are passed to that controller. Because extraction runs
 * synchronously before the controller is constructed, the extracted files already exist when it
 * starts.
 */
package com.lantenor.herocn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.lantenor.ui2.MainController;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MainActivity extends Activity
{
	// Unpacks the zipped "data" asset into the app's data directory, skipping entries that already exist.
	private void extractAssets()
	{
		final int BUFFER = 2048;
		final String separator = "/";
		final String dataFolder = "data";
		String packageName = this.getPackageName();
		AssetManager assets = this.getAssets();
		// For package com.lantenor.herocn this is "/data/data/com.lantenor.herocn/", and entry names are
		// appended to it as given.
		String appDataDir = separator + dataFolder + separator + dataFolder + separator + packageName + separator;
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		File partial = null;
		try
		{
			InputStream dataStream = assets.open(dataFolder);
			zis = new ZipInputStream(dataStream);
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null)
			{
				File entryFile = new File(appDataDir + entry.getName());
				// Only the file's existence is checked, not its contents, so a changed asset never
				// replaces a copy extracted earlier.
				if (entryFile.exists())
					continue;
				if (entry.isDirectory())
				{
					if (!entryFile.exists())
						entryFile.mkdirs();
					continue;
				}
				byte data[] = new byte[BUFFER];
				partial = entryFile;
				fos = new FileOutputStream(entryFile);
				BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
				int count;
				// read returns -1 at the end of the current entry, not the whole archive, so this
				// loop copies exactly one entry.
				while ((count = zis.read(data, 0, BUFFER)) != -1)
				{
					dest.write(data, 0, count);
				}
				dest.flush();
				dest.close();
				// Clearing these after a successful close stops the catch block from closing or
				// deleting a finished file.
				fos = null;
				partial = null;
			}
			zis.close();
		}
		catch (Exception e)
		{
			// Any failure stops the remaining entries; completed files stay and are skipped on
			// the next launch, while a partly written file is removed.
			e.printStackTrace();
			try
			{
				if (fos != null)
					fos.close();
			}
			catch (Exception ignored)
			{
			}
			if (partial != null)
				partial.delete();
			try
			{
				if (zis != null)
					zis.close();
			}
			catch (Exception ignored)
			{
			}
		}
	}

    @Override
    public void onBackPressed()
    {
    	game.handleBack();
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig);
        if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
        {
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
    	// Extraction runs before super.onCreate and blocks the UI thread until every entry has
    	// been handled or an error occurs.
    	extractAssets();
        super.onCreate( savedInstanceState);       
        game = new MainController( this);
        new AlertDialog.Builder( this).setTitle( "欢迎您").setMessage( "本游戏由【示例站】分享\n更多精彩尽在\nhttp://bbs.example").setPositiveButton( "确定", null).show();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The null checks here and in onPause, onRestart and onResume cover callbacks that arrive
        // while game is unassigned.
        if( game != null )
        {
            game.releaseResources();
        }
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	if( game != null ) game.onGamePause();
    }

    @Override
    protected void onRestart()
    {
    	super.onRestart();
    	if( game != null )
    	{
        	game.pauseAudio();
    	}
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	if( game != null ) game.onGameResume();
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
        // The session starts here and ends in onStop, so it covers the time the activity is
        // visible.
        FlurryAgent.onStartSession( this, "YOUR_FLURRY_API_KEY");  
    }
    
    @Override
    protected void onStop()
    {
        FlurryAgent.onEndSession( this);
        super.onStop();
    }

    /**
     * Assigned once in onCreate and used by the back, pause, resume, restart and destroy handlers.
     */
    MainController game;
}
