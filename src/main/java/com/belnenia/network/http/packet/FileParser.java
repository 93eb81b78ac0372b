/*
 * Keeps the File passed to parserFile in mFile, without reading or checking it.
 */
package com.belnenia.network.http.packet;

import java.io.File;

public class FileParser{

	public File mFile;
	public void parserFile(File f){
		this.mFile = f;
	}
}
