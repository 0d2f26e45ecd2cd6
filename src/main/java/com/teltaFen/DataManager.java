/*
 * Backs up and restores the app's data as a single zip archive on external storage. The
 * constructor fixes the paths of the SQLite database named by DBwrapper, the preferencias.xml
 * shared preferences file, a dbVersion.txt file, and TeltaFen/teltaFen_data.anb on external
 * storage. exportDatabase first writes the database version into dbVersion.txt, then zips
 * whichever of the three files exist, each under its bare file name. importDatabase reads such an
 * archive and writes each entry back to the file whose name matches it.
 */
package com.teltaFen;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class DataManager {
		
    Context context;

	File currentDB;
	File currentDBdir;
	File dstZip;
	File dstZipDir;
	File preferences;
	File dbVersion;
	
	String backupName = "teltaFen_data.anb";


    public DataManager(Context _context) {    
    	
    	context = _context;
    	       	
    	dstZipDir = new File(Environment.getExternalStorageDirectory().toString() + "/TeltaFen");
    	dstZip = new File(dstZipDir, backupName); 
    	// These paths are built from the platform data directory and the package name, which gives
    	// the app's private data area.
    	currentDBdir = new File (Environment.getDataDirectory().toString() + "/data/" + context.getPackageName() + "/databases");
    	currentDB = new File(currentDBdir, DBwrapper.DATABASE_NAME);
    	preferences = new File(Environment.getDataDirectory().toString() + "/data/" + context.getPackageName() + "/shared_prefs/" + "preferencias.xml");
    	dbVersion = new File(Environment.getDataDirectory().toString() + "/data/" + context.getPackageName() + "/dbVersion.txt");

    }
    
    /**
     * Returns false when external storage is not mounted, the backup folder cannot be created or a
     * file cannot be copied into the archive.
     */
    public boolean exportDatabase(Context context){

    	File[] archivos = {currentDB, preferences, dbVersion};
    	
		// Nothing is written unless external storage is mounted with read and write access.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) return false;
		if(!dstZipDir.exists() && !dstZipDir.mkdirs()) return false;
		
		// Crear fichero de la versión de la base de datos
		FileOutputStream osDBversion = null;
		try {
			osDBversion = new FileOutputStream(dbVersion);
			// The version file is written before zipping so that it goes into the archive along
			// with the data.
			osDBversion.write(DBwrapper.DATABASE_VERSION);			
		} catch (FileNotFoundException e) {
			e.printStackTrace();			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				osDBversion.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Export to zip file
		ZipOutputStream zos = null;
		boolean copiado = false;
		try {			
		   zos = new ZipOutputStream(new FileOutputStream(dstZip));
		   byte[] buf = new byte[1024];
		   for(int i=0; i < archivos.length; i++) {
			   // A file that does not exist is left out of the archive instead of failing the
			   // export.
			   if (!archivos[i].exists()) continue;
			   int len;
			   InputStream is = new BufferedInputStream(new FileInputStream(archivos[i]));
			   // Entries carry only the file name, which is what importDatabase matches against.
			   ZipEntry entry = new ZipEntry(archivos[i].getName());
			   zos.putNextEntry(entry);
			   while ((len = is.read(buf)) > 0) {
				   zos.write(buf, 0, len);
			   }		        
			   is.close();
			   zos.closeEntry();
		   }
		   // Reached only when every existing file was copied; any IOException leaves it false.
		   copiado = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The result is true when every file was copied and the archive closed
			try {
				if (zos != null) zos.close();
				// A return inside finally overrides the others, so the final return false runs
				// only when closing the archive throws.
				return copiado;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
    }
    
    /**
     * Returns true once every entry has been unpacked. A missing source file, or any I/O error
     * after the streams are closed, gives false.
     */
    public boolean importDatabase(Context context, File sourceLocation){    	
    	byte[] buf = new byte[1024];
    	    	
    	File[] archivos = {currentDB, preferences, dbVersion};
    	
		if (!currentDBdir.exists()) {
			// mkdir creates only the last folder, so the parent data directory must already exist.
			if (!currentDBdir.mkdir()) return false;
		}
		
		// unzip file
		String filename;
		FileInputStream fIn = null;
		FileOutputStream fOut = null;
		ZipInputStream zIn = null;
	    ZipEntry zEntry = null;
	    try {
			fIn = new FileInputStream(sourceLocation);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}
	    zIn = new ZipInputStream(fIn);
	    
	    try {
		    while ((zEntry = zIn.getNextEntry()) != null) {
		    	filename = "";
				// Buscar el fichero destino de la entrada
		    	for (int i=0; i<archivos.length; i++) {
		    		// Matching on the bare name maps an entry such as dbVersion.txt back to its
		    		// full path in the data directory.
		    		if (zEntry.getName().equals(archivos[i].getName()))
		    			filename = archivos[i].toString();
		    	}	
		        fOut = new FileOutputStream(filename);          
		        int len;
		        while ((len=zIn.read(buf)) > 0 ){
		            fOut.write(buf, 0, len);
		        }
		        zIn.closeEntry();
	            fOut.close();
		    }
		    zIn.close();
		    return true;
	    } catch (FileNotFoundException e) {
		    try {
			    zIn.closeEntry();
			    zIn.close();
		    } catch (IOException e1) {
			    e1.printStackTrace();
		    }
		    try {
			    fOut.close();
		    } catch (IOException e1) {
			    e1.printStackTrace();
		    }
			e.printStackTrace();	
	    } catch (IOException e) {
		    try {
			    zIn.closeEntry();
			    zIn.close();
		    } catch (IOException e1) {
			    e1.printStackTrace();
		    }
		    try {
			    fOut.close();
		    } catch (IOException e1) {
			    e1.printStackTrace();
		    }        
			e.printStackTrace();	
	    }
	    return false;
    }
}
