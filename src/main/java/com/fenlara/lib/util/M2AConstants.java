package com.fenlara.lib.util;

/**
 * Intent extra keys share the "com.fenlara.extra." prefix, except EXTRA_MENU_ITEM_KEY_PARAM,
 * which is a bare key. Sender and receiver must use the same constant.
 */
public class M2AConstants {

	// EXTRAS PARAMS
	public static final String EXTRA_TITLE_PARAM = "com.fenlara.extra.title";

	public static final String EXTRA_TYPE_PARAM = "com.fenlara.extra.type";

	public static final String EXTRA_KEY_PARAM = "com.fenlara.extra.key";

	public static final String EXTRA_ITEM_PARAM = "com.fenlara.extra.item";

	public static final String EXTRA_MESSAGE_PARAM = "com.fenlara.extra.message";

	public static final String EXTRA_OPTIONS_PARAM = "com.fenlara.extra.options";

    public static final String EXTRA_SEARCH = "com.fenlara.extra.search";

    public static final String EXTRA_CLEARSTACK_PARAM = "com.fenlara.extra.clearstack";
    
    public static final String EXTRA_MENU_ITEM_KEY_PARAM = "menuItemId";


    public static final String PHONETO = "phoneto";

    public static final String BOOKNOW = "booknow";


	public static final String FIXED_XML_FILE = "xmldata";


	public static final String FIXED_XML_FILE_TEST = "xmldataTest";

    /**
     * Not final, so whatever value it holds when preferences are opened decides the file that is
     * used.
     */
    public static String SHARED_PREF = "M2APreferences";

    public static final String URL_CONFIG_TABS = "tabs/config.json";



}
