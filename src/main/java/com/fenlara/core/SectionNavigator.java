package com.fenlara.core;

/**
 * Class that defines a generic #SectionNavigator
 */
public abstract class SectionNavigator<MAIN_SECTION_CONTROLLER, SECTION> {

    /**
     * onPostSectionCreate will be call when a section is created and added (so pushed or popped)
     * to the backstack
     *
     * @param mainSection section added to the backstack
     */
    public abstract void onPostSectionCreate(SECTION mainSection);

    /**
     * Get the active section
     *
     * @return the active section
     */
    public abstract SECTION getActiveSection();

    /**
     * Returns true if navigated back, else false
     *
     * @return true or false
     */
    public abstract boolean onBackNavigation();
}
