/*
 * Carries a map style's id and augmented-reality flag on top of SectionStyleBean's fields;
 * MapStylePreferences stores and rebuilds these two values.
 */
package com.fenlara.lib.map;

import com.fenlara.lib.data.section_data.SectionStyleBean;

public class MapStyle extends SectionStyleBean {

    private String augmentedReality;
    private String styleId;

    public String getAugmentedReality() {
        return augmentedReality;
    }

    public void setAugmentedReality(String augmentedReality) {
        this.augmentedReality = augmentedReality;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }
}
