/*
 * Orders CityBean items by their sort letter: ordinary letters alphabetically and the catch-all
 * group last.
 */
package com.alvatix.youli.sortlistview;

import com.alvatix.youli.index.bean.CityBean;

import java.util.Comparator;

/**
 * 按拼音首字母排列城市，"#" 排在最后
 */
public class CityPinyinComparator implements Comparator<CityBean> {

	public int compare(CityBean o1, CityBean o2) {
		// getSortLetters must not return null on either item, because equals is called on it
		// directly.
		boolean other1 = o1.getSortLetters().equals("#");
		boolean other2 = o2.getSortLetters().equals("#");
		if (other1 || other2) {
			// Boolean.compare puts false before true, so a letter against "#" gives -1 and two "#"
			// entries give 0.
			return Boolean.compare(other1, other2);
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
