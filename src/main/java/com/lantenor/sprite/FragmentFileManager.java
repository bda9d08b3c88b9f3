/*
 * Keeps a static table of loaded FragmentFile objects keyed by integer id, filled by
 * loadFragmentFile or addFragmentFile, read by getFragmentFile and emptied by clearAll.
 */
package com.lantenor.sprite;

import com.lantenor.util.AssetUtil;
import java.util.Hashtable;

public class FragmentFileManager {
	public static Hashtable fragmentFiles = new Hashtable();

	public FragmentFileManager() {
	}

	public static FragmentFile getFragmentFile(int frFileID) {
		FragmentFile frfile = (FragmentFile) fragmentFiles.get(frFileID);
		if (frfile == null) {
			return null;
		} else {
			return frfile;
		}
	}

	public static void clearAll() {
		fragmentFiles.clear();
	}

	public static boolean copyFragment(int id, int copyFragmentFileID) {
		FragmentFile file = getFragmentFile(id);
		if (file == null) {
			AssetUtil.logVerbose("FragmentFileManager copyFragment : frfile id = "
					+ id + " is null");
			return false;
		}

		// The same object is registered under the new id too and its fileId changed, so the entry
		// under the old id now reports the new id.
		file.fileId = copyFragmentFileID;
		fragmentFiles.put(copyFragmentFileID, file);
		return true;
	}

	public static boolean loadFragmentFile(String fileName) {
		if (fileName == null || fileName.length() == 0) {
			return false;
		}


		// The id comes from the name minus .fr, so 12.fr parses 12; a name without that suffix
		// passes null to the parser.
		int fragmentFileID = AssetUtil.parseIntOrNegOne(fileName.endsWith(".fr") ? 
				fileName.substring(0, fileName.length() - ".fr".length()):null);

		return addFragmentFile(fileName, fragmentFileID);
	}
	
	public static boolean addFragmentFile(String fileName, int fragmentFileID) {
		if (fileName == null || fileName.length() == 0) {
			return false;
		}

		FragmentFile fragmentFile = new FragmentFile();

		// The load result is ignored: the file is stored and true returned for any non-empty name,
		// replacing any entry with that id.
		fragmentFile.loadFile(fileName);
		fragmentFile.fileId = fragmentFileID;
		fragmentFiles.put(fragmentFileID, fragmentFile);

		return true;
	}

	public static boolean hasFragmentFile(int id) {
		return FragmentFileManager.getFragmentFile(id) != null;
	}
}
