/*
 * Loads a fragment asset file into a table of Fragment records keyed by id, for lookup by
 * getFragment. The file holds an unsigned count, that many fragment records, then one trailing
 * flag byte.
 */
package com.lantenor.sprite;

import com.lantenor.ui2.MainController;
import com.lantenor.ui2.StageType;
import com.lantenor.util.AssetUtil;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class FragmentFile {

	public byte fileFlag;
	Hashtable fragments;
	public int fileId;

	public FragmentFile() {
		fragments = new Hashtable();
		fileId = -1;
	}

	public Fragment getFragment(int index) {
		if (fragments == null)
		{
			return null;
		}

		return (Fragment) fragments.get(index);
	}

	public boolean loadFile(String fileName) {
		InputStream is = null;
		try {
			// During the logo stage files come from the logo/ asset folder, otherwise from fr/;
			// for example 12.fr opens fr/12.fr.
			if (MainController.instance.currentStage != null && MainController.instance.currentStage.stageType == StageType.STAGE_LOGO) {
				is = MainController.resources.getAssets().open(
						"logo/" + fileName
				);
			} else {
				is = MainController.resources.getAssets().open(
						"fr/" + fileName
						);
			}

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		DataInputStream dis = new DataInputStream(is);
		try {
			dis.available();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {

			int fragmentCount = (int)AssetUtil.readUnsignedByte(dis);

			for (int i = 0; i < fragmentCount; i++) {
				Fragment fragment = new Fragment();
				fragment.readData(dis);
				// Keys are boxed ints so getFragment(int) finds them; a repeated id replaces the
				// earlier fragment.
				this.fragments.put((int) fragment.fragmentId, fragment);
			}


			this.fileFlag = dis.readByte();
		} catch (Exception e) {
			AssetUtil.log("addFragmentFromFile, exception =" + e);
		} finally {
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// True is returned once the asset has opened, even if reading stopped early; only a
		// failure to open gives false.
		return true;
	}

	@Override
	public String toString() {
		return "";
	}
}
