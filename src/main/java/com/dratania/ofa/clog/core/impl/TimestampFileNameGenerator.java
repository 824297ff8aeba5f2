/*
 * Names files with the current time in milliseconds and stamps that same time on the record; a
 * name counts as valid when it parses as a long.
 */
package com.dratania.ofa.clog.core.impl;

import com.dratania.ofa.clog.core.CrachInfo;
import com.dratania.ofa.clog.core.FileNameGenerator;

/**
 * 时间戳文件命名生成器实现
 * 
 */
public class TimestampFileNameGenerator implements FileNameGenerator {

	@Override
	public String generate(CrachInfo info) {

		long now = System.currentTimeMillis();
		// This side effect keeps the record's time equal to the number in its file name.
		info.setTime(now);

		return String.valueOf(now);
	}

	@Override
	public boolean verify(String filename) {
		boolean verified = false;
		try {
			// "12345" and "-7" pass, while "12.5" and "log" fail.
			Long.parseLong(filename);
			verified = true;
		} catch (NumberFormatException e) {
		}

		return verified;
	}
}
