/*
 * Weather section style with no fields of its own; it only packs options JSON under the shared
 * key.
 */
package com.fenlara.lib.data.section_data;

import android.os.Bundle;

public class WeatherStyle extends SectionStyleBean {
    public WeatherStyle() {
    }

    public static Bundle wrapStyleInBundle(String jsonOption) {
        Bundle result = new Bundle();
        result.putString("com.fenlara.extra.options", jsonOption);
        return result;
    }

}
