/*
 * Names crash-log files and checks whether an existing name fits the scheme, so that other files
 * in the directory can be told apart.
 */
package com.dratania.ofa.clog.core;

/**
 * 存储文件命名生成器
 */
public interface FileNameGenerator {
	public String generate(CrachInfo info);
	public boolean verify(String filename);
}
