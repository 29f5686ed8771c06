/*
 * Saves and reads whole strings as private files in the app's own storage. A missing ".txt" suffix
 * is added, so save and read called with the same name reach the same file. Each call opens, fully
 * writes or reads, and closes its own stream, and any I/O failure is thrown to the caller.
 */
package com.fenbevel.print.printmanager.print.file;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileService {
	public  static final String TAG = "FileService";
	private Context context;


	public FileService(Context context) {
		this.context = context;
	}

	public void save(String fileName, String content) throws Exception {
		if (!fileName.endsWith( ".txt"))
		fileName = fileName + ".txt";
		byte[]buf = fileName.getBytes("utf-8");
		Log. e(TAG , new String(buf,"utf-8"));
		fileName = new String( buf , "utf-8");
		Log. e( TAG , fileName );

		// MODE_PRIVATE replaces any earlier content of the file rather than appending to it.
		FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE );
		// Encoded with the platform default charset, which read matches by decoding with
		// baos.toString().
		fos.write( content .getBytes( ));
		fos.close();
	}

	public String read(String fileName) throws Exception {
		if (!fileName.endsWith( ".txt"))
			fileName = fileName + ".txt";
		FileInputStream fis = context.openFileInput(fileName);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[]buf = new byte[1024];
		int len = 0;
		// Copies in 1024-byte chunks until read returns -1 at end of file; a missing file has
		// already thrown from openFileInput.
		while ((len = fis.read(buf ))!=-1){
			baos.write(buf, 0,len );
		}
		fis.close();
		baos.close();
		return baos.toString();
	}


}
