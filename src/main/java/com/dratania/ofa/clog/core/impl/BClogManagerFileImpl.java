/*
 * File-backed crash-log manager. The constructor registers a file dispatcher for the private
 * storage directory and, when BUtils reports an SD card, a second one for a package-named folder
 * there. dispatch runs every registered dispatcher. Loading and deleting look only at the private
 * directory: loadByTime lists it, deletes names the generator rejects, reverses the listing,
 * parses each file and filters by record time. Loaded records are FileCrachInfo, which carries its
 * source file so that delete can remove it directly.
 */
package com.dratania.ofa.clog.core.impl;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dratania.ofa.clog.core.AbsBClogManager;
import com.dratania.ofa.clog.core.BocopClogDispatcher;
import com.dratania.ofa.clog.core.ClogDispatchException;
import com.dratania.ofa.clog.core.ClogTransformator;
import com.dratania.ofa.clog.core.CrachInfo;
import com.dratania.ofa.clog.core.FileNameGenerator;
import com.dratania.ofa.clog.core.utils.BUtils;
import com.dratania.ofa.clog.core.utils.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 崩溃日志文件存储方案实现
 */
public class BClogManagerFileImpl extends AbsBClogManager {
	private File mStorageDir;
	private ClogTransformator mTransformator;
	private FileNameGenerator mGenerator;

	public BClogManagerFileImpl(Context context) {
		// Defaults to the private directory from getDefaultStorageDir, timestamp file names and
		// JSON content.
		this(context, getDefaultStorageDir(context), new TimestampFileNameGenerator(), new JsonClogTransformator());
	}
	
	public BClogManagerFileImpl(Context context, File storageDir) {
		this(context, storageDir, new TimestampFileNameGenerator(), new JsonClogTransformator());
	}

	public BClogManagerFileImpl(Context context, File storageDir, FileNameGenerator generator, ClogTransformator transformator) {
		mStorageDir = storageDir;
		mGenerator = generator;
		mTransformator = transformator;
		// Both file dispatchers set the id on the same record instance, so after dispatch it holds
		// the name chosen by the last one to run.
		registerDispatcher(new BClog2FileDispatcher(mStorageDir, generator, mTransformator));
		if (BUtils.checkSDCard() && context != null) {
			registerDispatcher(new BClog2FileDispatcher(new File(BUtils.getSdcardStorageDir(), context.getPackageName()), generator, mTransformator));
		}
	}

	@Override
	public void deleteAll() {
		// The window 0 to Long.MAX_VALUE covers every non-negative time, and 0 + MAX_VALUE does
		// not overflow.
		deleteByTime(0, Long.MAX_VALUE);
	}

	@Override
	public void deleteByTime(long from, long offset) {
		// Each file has to be parsed to learn its time before it is deleted; files that fail to
		// parse are left in place.
		List<CrachInfo> crachInfos = loadByTime(from, offset);
		for (CrachInfo c : crachInfos) {
			delete(c);
		}
	}

	@Override
	public boolean delete(CrachInfo crachInfo) {
		boolean result = false;
		
		// Loaded records delete their own file; other records fall back to treating the id as a
		// file name in the private directory.
		if (crachInfo instanceof FileCrachInfo
				&& ((FileCrachInfo) crachInfo).getFile() != null) {
			result = ((FileCrachInfo) crachInfo).getFile().delete();
		} else if (!TextUtils.isEmpty(crachInfo.getId())) {
			File f = new File(mStorageDir, crachInfo.getId());
			result = f.delete();
		} 

		return result;
	}

	@Override
	public List<CrachInfo> loadAll() {
		return loadByTime(0, Long.MAX_VALUE);
	}

	@Override
	public CrachInfo loadById(String id) {
		// A null id gives null, and so does a missing or unparsable file, because
		// getFileCrachInfoByFile catches the error.
		return id == null ? null : getFileCrachInfoByFile(new File(
				mStorageDir, id));
	}

	@Override
	public List<CrachInfo> loadByTime(long from, long offset) {
		List<File> files = new ArrayList<File>();
		// listFiles returns null when the directory is missing or unreadable, which gives an empty
		// result.
		File[] childs = mStorageDir.listFiles();
		File f = null;
		if (childs != null && childs.length > 0) {
			for (int i = 0; i < childs.length; i++) {
				f = childs[i];
				// Any name the generator rejects, for example "notes.txt" with timestamp names, is
				// deleted, so each load also clears such files from the directory.
				if (mGenerator.verify(f.getName())) {
					files.add(f);
				} else {
					f.delete();
				}
			}
		}
		
		// Reverses the order returned by listFiles, which the platform does not guarantee, so this
		// is not a sort by time.
		files = reverse(files);

		List<CrachInfo> crachInfos = new ArrayList<CrachInfo>();
		for (int i = 0; i < files.size(); i++) {
			f = files.get(i);
			FileCrachInfo crachInfo = getFileCrachInfoByFile(f);
			// The window is inclusive: from=1000 and offset=500 keep times 1000 through 1500.
			if (crachInfo != null && crachInfo.getTime() >= from
					&& crachInfo.getTime() <= from + offset)
				crachInfos.add(crachInfo);
		}

		return crachInfos;
	}

	@Override
	public CrachInfo dispatch(CrachInfo crachInfo) throws ClogDispatchException {
		// Concurrent dispatch calls run one at a time on the list's monitor.
		synchronized (mDispatchers) {
			BocopClogDispatcher dispatcher = null;
			ClogDispatchException error = null;
			if (mDispatchers != null) {
				int i = 0;
				while (i < mDispatchers.size()) {
					dispatcher = mDispatchers.get(i);
					// 一个调度器失败不影响其余调度器，第一个异常在全部调度后抛出
					try {
						dispatcher.dispatch(crachInfo);
					} catch (ClogDispatchException e) {
						if (error == null) error = e;
					}
					++i;
				}
			}
			if (error != null) throw error;
			// Returns the same instance that was passed in, now with the id and time set by the
			// file dispatchers.
			return crachInfo;
		}

	}

	private FileCrachInfo getFileCrachInfoByFile(File f) {
		FileCrachInfo result = null;

		if (f != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileInputStream in = null;
			try {
				in = new FileInputStream(f);
				IoUtils.copyStream(in, out, null);
				// Reads the whole file, decodes it with the default charset and parses it, then
				// attaches the File so that delete can remove it.
				result = new FileCrachInfo(mTransformator.transform(new String(
						out.toByteArray())), f);
			} catch (Exception e) {
				// Any read or parse failure results in null, which callers skip.
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
				}
			}
		}

		return result;
	}

	/**
	 * Builds a new list by inserting each element at index 0: [a,b,c] becomes [c,b,a].
	 */
	protected List<File> reverse(List<File> files) {
		if (files == null)
			return null;
		List<File> result = new ArrayList<File>();
		// 逆置
		for (int i = 0; i < files.size(); i++) {
			result.add(0, files.get(i));
		}
		return result;
	}

	public File getStorageDir() {
		return mStorageDir ;
	}

	
	
	/**
	 * 获取默认存储目录
	 * 
	 * @param context
	 * @return
	 */
	public static File getDefaultStorageDir(Context context) {
		// Created under the app's private files directory when absent; the File is returned
		// whether or not mkdirs succeeds.
		File storageParentDir = new File(context.getFilesDir(), "ehsure_crach_info");
		if (storageParentDir.isFile() || !storageParentDir.exists()) {
			storageParentDir.mkdirs();
		}
		return storageParentDir;
	}

	
	
	/**
	 * 关联日志文件的崩溃日志
	 */
	public static class FileCrachInfo extends CrachInfo {
		/**
		 * The file this record was loaded from; written to the parcel as a path string, or null
		 * when unset.
		 */
		private File file;

		public FileCrachInfo() {
		}

		public FileCrachInfo(CrachInfo another, File file) {
			super(another);
			this.file = file;
		}

		public FileCrachInfo(Parcel in) {
			// The base fields are read first and the path last, matching writeToParcel.
			super(in);
			
			if (in != null) {
				String path = in.readString();
				if (path != null)  this.file = new File(path);
			}
		}

		public File getFile() {
			return file;
		}

		public void setFile(File file) {
			this.file = file;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(file == null ? null : file.toString());
		}
		
		/**
		 * This class's own CREATOR, so that parceling through this type restores the file path.
		 */
		public static final Parcelable.Creator<FileCrachInfo> CREATOR = new Parcelable.Creator<FileCrachInfo>() {

			@Override
			public FileCrachInfo createFromParcel(Parcel source) {
				return new FileCrachInfo(source);
			}

			@Override
			public FileCrachInfo[] newArray(int size) {
				return new FileCrachInfo[size];
			}
		};
	}

}
