/*
 * Plain holder with no checks; every field stays null until its setter runs. PinyinComparator
 * calls equals on sortLetters and SortAdapter calls charAt on it, so it must be set and non-empty
 * before sorting or display.
 */
package valberia.YunShangTianXia.Sort;

/**
 * A city in the picker: its name, id and the section it is listed under (a capital letter, "#" or
 * "热门").
 */
public class SortModel {
	
	private String name;
	private String id;
	private String sortLetters;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getSortLetters() {
		return sortLetters;
	}
	
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
