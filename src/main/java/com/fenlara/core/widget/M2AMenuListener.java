package com.fenlara.core.widget;

/**
 * Interface that defines a listener for a standard menu item
 */
public interface M2AMenuListener {

    /**
     * Onclick event from a m2aMenu clicked
     *
     * @param m2AMenuItem the selected m2aMenu
     * @return true or false based on m2AMenuItem managed
     */
    public abstract boolean onMenuItemClick(M2AMenuItem m2AMenuItem);
}
