/*
 * Static helpers for file and directory work: copying object streams between files, listing folder
 * entries, deleting, renaming, backing up and restoring files, copying raw bytes, deriving a
 * parent path, creating folders, building random alphanumeric strings and reading text lines.
 * copyFromFile and copyToFile open a file-backed ObjectReader or ObjectWriter and hand both ends
 * to copyObjects. backupFile and restoreFile choose between renameFile and copyFile using a fixed
 * backup subfolder. No state is kept between calls. Failures are logged through Logger and
 * reported as negative codes, false, null or an empty or partial Vector rather than thrown.
 */
package sydalia.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.Vector;

import sydalia.util.Logger;

public class FileUtil {
	
	/**
	 * Reads every object from fileName into out through copyObjects and returns its result, 0 or
	 * -51. Returns -21 if the file cannot be opened or reading throws; out is left open for the
	 * caller.
	 */
	public static int copyFromFile (String fileName, ObjectWriter out) {
		ObjectReader reader = null;
		try {
			reader = new ObjectReader(new BufferedInputStream(new FileInputStream(fileName)));
			int result = copyObjects (reader, out);
			reader.close();
			return result;
		}
		catch (Exception ex) {
			Logger.log(0, Logger.getMessage("1000") + "pipe(" + fileName + "), = " + ex);
			if (reader != null)
				try {
					reader.close(); 
				}
				catch (Exception e) {
				}
		}
		return -21;
	}
	/**
	 * Writes every object from in into a newly created or truncated file and closes that file; in
	 * is not closed here. Returns the 0 or -51 from copyObjects, or -21 if the file cannot be
	 * created.
	 */
	public static int copyToFile (ObjectReader in, String fileName) {
		ObjectWriter writer = null;
		try {
			writer = new ObjectWriter(new BufferedOutputStream(new FileOutputStream(fileName)));
			int result = copyObjects (in, writer);
			writer.close();
			return result;
		}
		catch (Exception ex) {
			Logger.log(0, Logger.getMessage("1000") + " pipe(" + fileName + ") = " + ex);
			if (writer != null)
				try {
					writer.close(); 
				}
				catch (Exception e) {
				}
		}
		return -21;	// = failure
	}
	/**
	 * Copies objects until reader.atEnd() reports true after a read, so the object returned by the
	 * read that reaches the end is never written. Returns 0 on success, or -51 if a read or write
	 * throws after n objects were written; the count is only logged, not returned.
	 */
	public static int copyObjects (ObjectReader reader, ObjectWriter writer) {
		int result = 0;
		int n = 0;
		try {
			// Reading once before the loop lets atEnd be tested after each read, so three objects
			// followed by the end give n = 3.
			Object obj = reader.readObject();  
			while (! reader.atEnd()) {
				writer.writeObject(obj);
				n++;
				obj = reader.readObject();  
			}
		}
		catch (Exception ex) {
			Logger.log(0, Logger.getMessage("1000") + " pipe(" + writer + ") = " + ex);
			result = -51;
		}
		Logger.log(9, "  saved " + String.valueOf(n) + " objects");
		return result;
	}
	public static Vector listFiles (String path, boolean includeExt) {
		return listFilesFiltered (path, includeExt, true, true, false);
	}
	/**
	 * Returns the names of entries directly inside path, keeping files, folders or both as chosen.
	 * With includeExt false, "notes.txt" becomes "notes"; with includeAge a tab and the
	 * last-modified time in milliseconds are appended, as in "notes\t1234". A missing path, or one
	 * that is not a directory, makes list() return null and gives an empty Vector.
	 */
	public static Vector listFilesFiltered (String path, boolean includeExt, boolean includeAge, boolean includeFiles, boolean includeFolders) {
		Vector vct = new Vector(0);
		try {
			
			String ent[] = new java.io.File(path).list();
			if (ent != null) {
				vct = new Vector(ent.length);
				File f;
				for (int i = 0; i < ent.length; i++) {
					if ((f = new java.io.File(path + "/" + ent[i])) != null) {
						boolean isDir = f.isDirectory();
						if ((isDir && includeFolders) || (! isDir && includeFiles)) {
							int dot = ent[i].lastIndexOf('.');
							String entry = includeExt || dot < 0 ? ent[i] : ent[i].substring(0, dot);
							if (includeAge) 
								entry += "\t" + f.lastModified();
							vct.addElement(entry);
						}
					}	
				}
			}
		}
		catch (Exception ex) {
			Logger.log(0, Logger.getMessage("1000") 
						+ " list(" + path + "," + includeExt + "," + includeAge + "," + includeFiles + "," + includeFolders 
						+ ") = " + ex);
		}
        if (vct == null || vct.size() == 0)
			Logger.log(9, " list(" + path + "," + includeExt + "," + includeAge + "," + includeFiles + "," + includeFolders + ") = 0 files/folders");
		return vct;
	}
    public static boolean exists(String path) {
		try {
			File f = new java.io.File(path);
			return f.exists();
		}
		catch (Exception ex) {}
		return false;
	}
    public static boolean isDirectory(String path) {
		try {
			File f = new java.io.File(path);
			return f.isDirectory();
		}
		catch (Exception ex) {}
		return false;
	}
	/**
	 * Returns 0 if the file was deleted, otherwise -25. When deletion fails and a SecurityManager
	 * is installed, checkDelete is consulted so that a denied permission shows up as a logged
	 * SecurityException; without one the failure is simply logged.
	 */
	public static int deleteFile (String path) {
		try {
			File f = new File (path);
			if (f.delete ())
				return 0;
			
			SecurityManager sm = System.getSecurityManager();
			if (sm != null) 
				sm.checkDelete(path);
			else
				Logger.log(0, Logger.getMessage("1000") + "delete(" + path + ")");
		}
		catch (Exception ex) {
			Logger.log(0, Logger.getMessage("1000") + "delete(" + path + "), = " + ex);
		}
		return -25;
	}
    public static boolean renameFile(String oldName, String newName) {
        // The target is removed first because File.renameTo can fail when the destination already
        // exists.
        if (exists(newName))
            deleteFile(newName);
		try {
			return new java.io.File(oldName).renameTo(new java.io.File(newName));
        }
		catch (Exception ex) {
			Logger.log(0, Logger.getMessage("1000") + "renameTo(" + oldName + "," + newName + "), = " + ex);
		}
		return false;
    }
    /**
     * Moves or copies folder/fileName to folder/backup/fileName; for example, "data" and "a.txt"
     * give "data/backup/a.txt". The backup folder must already exist, since neither path creates
     * it.
     */
    public static boolean backupFile(String folder, String fileName, boolean delOriginal) {
		String original = folder + "/" + fileName;
		String backup = folder + "/backup/" + fileName;
		if (delOriginal) 
			return renameFile (original, backup);
		 return copyFile (original, backup);
		
    }
    /**
     * Reverse of backupFile: moves or copies folder/backup/fileName back over folder/fileName.
     */
    public static boolean restoreFile(String folder, String fileName, boolean delBackup) {
		String backup = folder + "/backup/" + fileName;
		String original = folder + "/" + fileName;
		if (delBackup) 
			return renameFile (backup, original);
		 return copyFile (backup, original);
    }
	/**
	 * Drops one trailing separator, then returns the part before the last slash or backslash. For
	 * example, "a/b/c.txt" gives "a/b". "a/b/" gives "a", unless "a/b" is an existing directory,
	 * in which case that directory itself is returned. A name with no separator, or whose only
	 * separator is at index 0 such as "/x", gives "."; null or empty input gives null.
	 */
	public static String parentPath (String childPath) {
		if (childPath != null && childPath.length() > 0) {
			int i = childPath.lastIndexOf('\\');
			int j = childPath.lastIndexOf('/');
			// The separator that comes later wins, so a mixed path like "a\b/c" is split at the
			// '/'.
			if (i < j) i = j;
			if (i == childPath.length() - 1) 
				// folder path: drop the trailing slash
				childPath = childPath.substring(0, i);
			i = childPath.lastIndexOf('\\');
			j = childPath.lastIndexOf('/');
			if (i < j) i = j;
			try {
				if (new File(childPath).isDirectory())
					return childPath;	// provide search base
			}
			catch (Exception ex) {}
			
			if (i > 0) 
				return childPath.substring(0, i); // return parent
			return ".";	// default non-qualified file
		}
		return null;	// error
	}
	/**
	 * Copies bytes from src to dst in 1024-byte chunks, creating or truncating dst. Returns false
	 * if either file cannot be opened or any I/O call throws, in which case a partly written dst
	 * may remain.
	 */
	public static boolean copyFile (String src, String dst) {
		BufferedInputStream srcStr = null;
		BufferedOutputStream dstStr = null;
		try {
			srcStr = new BufferedInputStream(new FileInputStream(src));
			dstStr = new BufferedOutputStream(new FileOutputStream(dst));
			byte buf[] = new byte[1024]; 
			int n;
			// read returns -1 at end of file, which ends the loop.
			while ((n = srcStr.read(buf)) > 0)
				dstStr.write(buf, 0, n);
			srcStr.close();
			dstStr.close();
			return true;
		}
		catch (Exception ex) {
			if (srcStr != null)
				try { 
					srcStr.close(); 
				}
				catch (Exception e) {
				}
			if (dstStr != null)
				try {
					 dstStr.close();
				}
				catch (Exception e) {
				}
		}
		return false;
	}
	public static boolean makeDirectory (String path) {
		File f = new File (path);
		return f.mkdir();
	}
	/**
	 * Builds padSize characters with a new unseeded Random. Values over 122 are reduced modulo 122
	 * and values below 48 are raised by 48, then the gaps are skipped: 60 becomes 67 ('C'), 93
	 * becomes 99 ('c'), and 10 becomes 58 and then 65 ('A').
	 */
	public static String randomString(int padSize) {
		Random rand = new Random();
		char chars[] = new char[padSize];
		// map random numbers onto the ranges 0-9, A-Z and a-z
		for (int i = 0; i < padSize; i++) {
			int code = Math.abs(rand.nextInt());
			if (code > 122) 
				code = code % 122;
			if (code < 48) 
				code += 48;
			if (code > 57 && code < 65) 
				code += 7;
			else if (code > 90 && code < 97) 
				code += 6;
			try {
				chars[i] = (char) code;
			}
			catch (Exception ex) {
				chars[i] = 'A';
			}
		}
		return new String(chars);
	}
	/**
	 * Returns each line of the file in order, without line terminators. If opening or reading
	 * fails, the Vector holds whatever lines were read before the error, possibly none.
	 */
	public static Vector readLines(String path) {
		Vector vct = new Vector(20);
		DataInputStream dataStr = null;
		try {
			dataStr = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
			String line;
			while ((line = dataStr.readLine()) != null) 
				vct.addElement(line);
			dataStr.close();
			return vct;
		}
		catch (Exception ex) {
			Logger.log(0, Logger.getMessage("1000") + "readLines(" + path + "), = " + ex);
			if (dataStr != null)
				try {
					dataStr.close();
				}
				catch (Exception e) {
				}
		}
		return vct;
	}
}
