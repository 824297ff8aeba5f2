/*
 * Writes each crash record as a new file in one directory. It creates the directory if needed,
 * picks a file name that does not exist yet, stores that name as the record's id, and writes the
 * transformer's text. Any failure on the way is rethrown as ClogDispatchException.
 */
package com.dratania.ofa.clog.core.impl;

import com.dratania.ofa.clog.core.BocopClogDispatcher;
import com.dratania.ofa.clog.core.ClogDispatchException;
import com.dratania.ofa.clog.core.ClogTransformator;
import com.dratania.ofa.clog.core.CrachInfo;
import com.dratania.ofa.clog.core.FileNameGenerator;
import com.dratania.ofa.clog.core.utils.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 崩溃日志文件存储调度器
 */
public class BClog2FileDispatcher implements BocopClogDispatcher {
	private File path;
	private ClogTransformator mTransformator;
	private FileNameGenerator mGenerator;
	
	public BClog2FileDispatcher(File path, FileNameGenerator generator, ClogTransformator transformator) {
		this.path = path;
		mTransformator = transformator;
		mGenerator = generator;
	}
	
	@Override
	public void dispatch(CrachInfo crachInfo) throws ClogDispatchException {

			// A null record is ignored silently rather than reported as a failure.
			if(crachInfo == null) {
				return;
			}
			
			InputStream in = null;
			OutputStream out = null;
			
			try {
				// Goes on if the directory already exists or mkdirs creates it; otherwise the
				// failure is reported with the path.
				if ((path.isDirectory() && path.exists()) || path.mkdirs()) {
					
					File clogFile = generateCLogFile(crachInfo);
					// Set before transform, so the stored text carries its own file name; a record
					// saved as "12345" has id "12345".
					crachInfo.setId(clogFile.getName());	// 保存文件同时，寄托于文件名设置标志性ID
					in = new ByteArrayInputStream(mTransformator.transform(crachInfo).getBytes());
					out = new FileOutputStream(clogFile);
					IoUtils.copyStream(in, out, null);
				} else {
					throw new ClogDispatchException("存储目录创建失败 path: "+path);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				throw new ClogDispatchException(e);
			} finally {
				// The streams are closed here; a close failure raises its own
				// ClogDispatchException.
				try {
					if (in != null) {in.close();}
					if (out != null) {out.close();}
				} catch (IOException e) {
					throw new ClogDispatchException(e);
				}
			}
		
	}

	/**
	 * 生成日志文件，根据存储目录及文件名生成器自动生成唯一性的File 保证生成的File不存在
	 * 
	 * @param crachInfo
	 * @return
	 */
	private File generateCLogFile(CrachInfo crachInfo) {
		// Loops until the name is free. Each generate call also restamps the record's time, so
		// with timestamp names the stored time matches the chosen file name.
		File clog = null;
		do {
			mGenerator.generate(crachInfo);
			clog = new File(path, mGenerator.generate(crachInfo));
		} while (clog != null && clog.exists());

		return clog;
	}
}
