/*
 * Adds a list type, defaulting to 0, and an item key to section styles.
 */
package com.fenlara.lib.data.section_data;

public class ListSectionStyle extends SectionStyleBean{

	public int listType = 0;
	public String itemKey;
}
