package com.altavex.slide.audience.util;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Orders directories before files. Within the same kind, names with numbers come before names
 * without; two names with numbers compare the numbers found in them, then fall back to the full
 * path ignoring case.
 */
public class FileComparators implements Comparator<File> {
	@Override
	public int compare(File file1, File file2) {
		int _result = 0;
		// 两个对比的文件，如果都是文件夹，或者都是文件，则直接进行比较。
		if (file1.isDirectory() && file2.isFile()) {
			_result = -1;
		} else if (file2.isDirectory() && file1.isFile()) {
			_result = 1;
		} else {
			// getName() holds no separator, so element 0 is the whole name.
			String file1Path = file1.getName().split(File.separator)[0];
			String file2Path = file2.getName().split(File.separator)[0];

			if (isContainsNumber(file1Path) && isContainsNumber(file2Path)) {
				List<BigInteger> file1_split_list = getIntegerFromStr(file1Path);
				List<BigInteger> file2_split_list = getIntegerFromStr(file2Path);

				int file1_split_list_size = file1_split_list.size();
				int file2_split_list_size = file2_split_list.size();

				// Number runs are compared pair by pair. For example, "img2" and "img10" give 2 <
				// 10, so "img2" sorts first. If one list runs out with no difference, the shorter
				// list sorts first, and equal lists go to the path comparison below.
				for (int i = 0; i < file1_split_list_size
						&& i < file2_split_list_size; i++) {
					_result = file1_split_list.get(i).compareTo(file2_split_list
							.get(i));
					if (_result != 0) {
						break;
					}
				}
				if (_result == 0) {
					_result = file1_split_list_size - file2_split_list_size;
				}
				if (_result == 0) {
					_result = file1.getPath().compareToIgnoreCase(
							file2.getPath());
				}
			} else if (isContainsNumber(file1Path) != isContainsNumber(file2Path)) {
				_result = isContainsNumber(file1Path) ? -1 : 1;
			} else {
				_result = file1.getPath().compareToIgnoreCase(file2.getPath());
			}
		}
		return _result;
	}

	public boolean isContainsNumber(String str) {
		boolean flag = false;
		String matchStr = "([0-9])+";
		Pattern p = Pattern.compile(matchStr);
		Matcher ma = p.matcher(str);
		if (ma.find()) {
			flag = true;
		}
		return flag;
	}

	public List<BigInteger> getIntegerFromStr(String str) {
		List<BigInteger> integers = new ArrayList<BigInteger>();
		String matchStr = "([0-9])+";
		Pattern p = Pattern.compile(matchStr);
		Matcher ma = p.matcher(str);
		while (ma.find()) {
			integers.add(new BigInteger(ma.group()));
		}

		return integers;
	}
}
