/*
 * Reads the zip at zipFile one entry at a time and recreates each entry under location. Directory
 * entries become folders, and file entries are copied through an 8 KB buffer once their parent
 * folders exist.
 */
package Slm.BaseMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips an archive (the map style assets) into a folder, keeping its sub-folders.
 */
public class Decompress {
	private String zipFile;
	private String location;

	public Decompress(String zipFile, String location) {
		this.zipFile = zipFile;
		this.location = location;
	}

	public void unzip() throws Exception {
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
		byte[] buffer = new byte[8192];
		ZipEntry ze;
		while ((ze = zin.getNextEntry()) != null) {
			File f = new File(location, ze.getName());
			if (ze.isDirectory()) {
				f.mkdirs();
			} else {
				// Parent folders are made even when the archive lists no directory entry for them,
				// because FileOutputStream cannot create missing folders.
				f.getParentFile().mkdirs();
				FileOutputStream fout = new FileOutputStream(f);
				int count;
				while ((count = zin.read(buffer)) != -1)
					fout.write(buffer, 0, count);
				fout.close();
			}
			zin.closeEntry();
		}
		zin.close();
	}
}
