/*
 * Compares on sortLetters alone, so cities in the same section tie and keep the order a stable
 * sort gives them.
 */
package valberia.YunShangTianXia.Sort;

import java.util.Comparator;

/**
 * Orders cities by their section letters as the SideBar lists them: "热门" first, "#" after all letters.
 */
public class PinyinComparator implements Comparator<SortModel> {
	
	public int compare(SortModel o1, SortModel o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o1.getSortLetters().equals("热门")) {
			return -1;
		} else if (o2.getSortLetters().equals("热门")) {
			return 1;
		} else if (o1.getSortLetters().equals("#")) {
			return 1;
		} else if (o2.getSortLetters().equals("#")) {
			return -1;
		} else {
			// Capital letters compare by char code, so "B" comes before "C".
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}
}
