/*
 * Streams a downloaded body chunk by chunk into a file; on the final chunk it closes the file,
 * runs an optional FileParser on it and returns a ResultData holding the file path. Callbacks go
 * to a FileCallBack.
 */
package com.belnenia.network.http;

import com.belnenia.network.http.packet.FileParser;
import com.belnenia.network.http.packet.ResultData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class FileInPacket implements Inpacket{
	
	private FileCallBack mBack;
	private File mFile;
	private FileOutputStream mFis;
	private final Class<? extends FileParser> mParser;

	public FileInPacket(final  FileCallBack back,final File file,final Class<? extends FileParser> parser) {
		mBack=back;
		mFile=file;
		mParser=parser;
	}

	public void setUICallBack(FileCallBack back){
		mBack=back;
	}

	@Override
	public Object httpResponse(ByteBuffer response, String cacheKey, int taskId) {
		return null;
	}

	@Override
	public Object httpResponse(byte[] response, int len, boolean append, String cacheKey, int taskId) throws IOException {
		// The first chunk opens the stream; an existing file is deleted first, and
		// FileOutputStream recreates it empty.
		if (mFis==null) {
			if (mFile.exists()) {
				mFile.delete();
			} else {
				mFile.createNewFile();
			}
			mFis=new FileOutputStream(mFile);
		}
		mFis.write(response, 0, len);
		//设置了这个，就说明数据已经完毕
		ResultData result=null;
		// append marks the final chunk. The stream is synced, closed and reset to null so a later
		// download starts a new file; earlier chunks return null.
		if (append) {
			mFis.getFD().sync();
			mFis.flush();
			mFis.close();
			mFis=null;
			FileParser parse = null;
			try {
				if (mParser!=null) {
					parse = mParser.newInstance();
					parse.parserFile(mFile);
				}
			} catch (Exception e) {
			}
			// Code 0 and the file's absolute path as the message; parser exceptions are ignored.
			result=new ResultData(0,mFile.getAbsolutePath(),parse,null);
		}
		return result;
	}

	@Override
	public void onSuccessful(Object o, int taskId, int callBackId) {
		if(mBack!=null){
			mBack.onSuccessful((ResultData) o, taskId, callBackId);
		}
	}

	@Override
	public void onCancel(int taskId) {
	}

	@Override
	public boolean useCache() {
		return false;
	}

	@Override
	public void onProgressUp(int progress,long totalLength,int taskId) {
		if(mBack!=null){
			mBack.onProgressUp(progress, totalLength, taskId);
		}
	}

	@Override
	public void onNetError(int code, String message, int taskId, int callbackId) {
		if(mBack!=null){
			mBack.onNetError(code, message, taskId,callbackId);
		}
	}

}
