/*
 * Bridges to the native OCR library. Class initialisation loads the native libraries. The
 * constructor copies four data files from the assets subfolder "ocr" into the app's private
 * directory of the same name, then passes their paths to initOCR. Later native calls such as
 * getResult and destroyOCR are static and use that initialised state.
 */
package com.miravex.searchwidget;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NativeHandler {

	/**
	 * The libraries load once, when the class is first initialised, in this order.
	 */
	static
	{
        System.loadLibrary("stlport_shared");
        System.loadLibrary("OCRLibGPU");
    }

	Context m_context;

	public NativeHandler(Context c)
	{
		// The subfolder field initialiser has already run by this point, so each call below
		// receives "ocr".
		m_context = c;

		// Each file is installed in its own try block, so a missing asset does not stop the
		// others; initOCR receives all four paths regardless.
		try {
			InstallFile("EnglishDictionary.txt", subfolder);
		} catch (IOException e1) {
			
		}
		
		try {
			InstallFile("EnglishSpellCheck.txt", subfolder);
		} catch (IOException e1) {
			
		}

		try {
			InstallFile("NaiveBayes.41.txt", subfolder);
		} catch (IOException e1) {
			
		}
		
		try {
			InstallFile("EnglishCharCategoryBayes.txt", subfolder);
		} catch (IOException e1) {
			
		}

		// getDir returns the same private directory that InstallFile wrote into, so these paths
		// point at the copied files.
		File Path = m_context.getDir(subfolder, Context.MODE_PRIVATE);
		
		initOCR(Path + "/EnglishDictionary.txt", 
				Path + "/EnglishSpellCheck.txt",
				Path + "/NaiveBayes.41.txt",
				Path + "/EnglishCharCategoryBayes.txt");
	}
	
	/**
	 * Copies assets/Subfolder/Name into the private directory Subfolder, but only if no file of
	 * that name is there yet. An existing file is therefore never overwritten, even when the asset
	 * differs.
	 */
	public void InstallFile(String Name, String Subfolder) throws IOException
	{
		File Path = m_context.getDir(Subfolder, Context.MODE_PRIVATE);
		
		File FileName = new File(Path, Name);
		boolean writed = FileName.isFile();
		
		if (!writed)
		{
			AssetManager assetManager = m_context.getAssets();
			
			InputStream assetFile = assetManager.open(Subfolder + "/" + Name);
			// The buffer is sized from available(), and the whole asset is read into memory before
			// it is written.
			int size = assetFile.available();
	        byte[] buffer = new byte[size];
	        // read() may return fewer bytes than asked; readFully fills the buffer or throws
	        new DataInputStream(assetFile).readFully(buffer);
	        assetFile.close();
	        
	        // Write a file to the disk
	        try (FileOutputStream out = new FileOutputStream(FileName))
	        {
	        	out.write(buffer);
	        }
		}
	}
	
	public static native void test();

	public static native void initOCR(String dictionary, String spellCheck, String naiveBayes, String charCategoryBayes);
	/**
	 * Takes greyscale-filtered image data and the calling activity, and returns the recognised
	 * text.
	 */
	public static native String getResult(BXArray greyscaledFiltered, OCRActivity ocr);

	public static native void destroyOCR();

	/**
	 * Read by the constructor both as the asset folder and as the private directory name.
	 */
	public String subfolder = "ocr";
	private final 	String InitOCRFolder = 	Environment.getExternalStorageDirectory().getAbsolutePath();
}
