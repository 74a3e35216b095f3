package com.fenlara.core.interfaces;

import com.fenlara.lib.data.BaseItem;

/**
 * Implemented by navigators that can show one item's images as a grid.
 */
public interface ImagesGridGallerySectionNavigable {

    /**
     * Show image grid gallery viewer (#ImagesGridGallerySectionFragment)
     *
     * @param item item whose images are shown
     */
    public void showImageGrid(BaseItem item) throws InstantiationException, IllegalAccessException;
}
