/*
 * Orders File, ProjectorFile or String values for sorting slide lists. For File and ProjectorFile
 * pairs, directories sort before files; otherwise the absolute path or file name goes to
 * compareFileName, as do two Strings. compareFileName compares the digit runs found in the last
 * path segment in order, and ties fall back to a case-insensitive name compare.
 */
package com.altavex.slide.audience.util;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SliderComparators implements Comparator<Object> {
	@Override
	public int compare(Object object1, Object object2) {
		// Starts at -1 so the directory-before-file branches can return it directly.
		int _result = -1;
		// 两个对比的文件，如果都是文件夹，或者都是文件，则直接进行比较。
		if (object1 instanceof File && object2 instanceof File) {
			File file1 = (File) object1;
			File file2 = (File) object2;

			if (file1.isDirectory() && file2.isFile()) {
				return _result;
			} else if (file2.isDirectory() && file1.isFile()) {
				return 1;
			} else {
				if (file1.getAbsolutePath() != null
						&& file2.getAbsolutePath() != null) {
					return compareFileName(file1.getAbsolutePath(),
							file2.getAbsolutePath());
				}

			}
		} else if (object1 instanceof ProjectorFile
				&& object2 instanceof ProjectorFile) {
			ProjectorFile pf_file1 = (ProjectorFile) object1;
			ProjectorFile pf_file2 = (ProjectorFile) object2;
			// 两个对比的文件，如果都是文件夹，或者都是文件，则直接进行比较。
			if (pf_file1.isDirectory() && pf_file2.isFile()) {
				return _result;
			} else if (pf_file2.isDirectory() && pf_file1.isFile()) {
				return 1;
			} else {
				if (pf_file1.getFileName() != null
						&& pf_file2.getFileName() != null) {
					return compareFileName(pf_file1.getFileName(),
							pf_file2.getFileName());
				}

			}
		} else if (object1 instanceof String && object2 instanceof String) {
			if (object1 != null && object2 != null) {
				String str1 = (String) object1;
				String str2 = (String) object2;

				return compareFileName(str1, str2);
			}
		}
		// Mixed types, such as a File against a String, and ProjectorFiles with a null name
		// compare as equal.
		return 0;

	}

	/**
	 * 对比两个文件的顺序方法（排序时调用）。字串里数值优先。
	 * 
	 * @param object1
	 * @param object2
	 * @return 0：表示字符串顺序相等；正数：表示string1大于string2，应该排在string2后面；负数：表示string1小于string2，
	 *         则string1先于string2。
	 */
	private int compareFileName(String object1, String object2) {
		// lastIndexOf gives -1 when there is no '/', so substring starts at 0 and keeps the whole
		// string; "a/b/p3.png" becomes "p3.png".
		String file1Path = object1.substring(object1.lastIndexOf("/") + 1,
				object1.length());
		String file2Path = object2.substring(object2.lastIndexOf("/") + 1,
				object2.length());
		int _result = 0;
		String file1_short_name = "";
		String file2_short_name = "";
		// If either name is empty both short names stay empty, neither holds a number, and the
		// final case-insensitive compare decides.
		if (file1Path != null && !"".equals(file1Path) && file2Path != null
				&& !"".equals(file2Path)) {
			// With File.separator being "/", as on Android, no separator is left after the
			// substring above, so the split keeps the name whole.
			file1_short_name = file1Path.split(File.separator)[0];
			file2_short_name = file2Path.split(File.separator)[0];
		}

		if (isContainsNumber(file1_short_name)
				&& isContainsNumber(file2_short_name)) {
			List<BigInteger> file1_split_list = getIntegerFromStr(file1_short_name);
			List<BigInteger> file2_split_list = getIntegerFromStr(file2_short_name);

			int file1_split_list_size = file1_split_list.size();
			int file2_split_list_size = file2_split_list.size();

			// Numbers are compared in order. For example, "p1_10" and "p1_9" give [1,10] and
			// [1,9], so 10 > 9 and "p1_9" sorts first. If one list runs out with no difference,
			// the shorter list sorts first.
			for (int i = 0; i < file1_split_list_size
					&& i < file2_split_list_size; i++) {
				_result = file1_split_list.get(i).compareTo(file2_split_list.get(i));
				if (_result != 0) {
					break;
				}
			}
			if (_result == 0) {
				// Example: "a1" against "a1b2" gives sizes 1 and 2, so the result is -1.
				_result = file1_split_list_size - file2_split_list_size;
			}

			if (_result != 0) {
				return _result;
			} else {
				// Equal numbers, as in "p01" and "p1", still get a fixed order from the
				// case-insensitive name compare.
				return file1Path.compareToIgnoreCase(file2Path);
			}
		} else if (isContainsNumber(file1_short_name) != isContainsNumber(file2_short_name)) {
			// Names with numbers come before names without.
			_result = isContainsNumber(file1_short_name) ? -1 : 1;
		} else {
			_result = file1Path.compareToIgnoreCase(file2Path);
		}
		return _result;
	}

	/**
	 * True when the string has at least one ASCII digit; the pattern is compiled on every call.
	 */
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

	/**
	 * Collects each maximal digit run left to right as a BigInteger, so long runs cannot overflow;
	 * "v2_10b" gives [2, 10] and "007" gives 7.
	 */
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
