package com.fenlara.core.widget;

/**
 * Generic @#M2ASectionTopBar that can be extended (implemented) and included inside
 * a #SectionFragment and bound with a topbar (see #SectionFragment)
 */

public abstract class M2ASectionTopBar<TOPBAR_NATIVE, SECTION_NATIVE> {

    public TOPBAR_NATIVE topbarNative;

    public SECTION_NATIVE sectionNative;

    /**
     * Bind a section section top bar with a topbar
     *
     * @param topbar  topbar
     * @param channel section
     */
    protected abstract void bindTopBarToSection(TOPBAR_NATIVE topbar, SECTION_NATIVE channel);

    /**
     * Only stores the references. bindTopBarToSection is not called here, so subclasses or
     * builders must bind.
     */
    public M2ASectionTopBar(TOPBAR_NATIVE topbar, SECTION_NATIVE sectionNative) {
        this.topbarNative = topbar;
        this.sectionNative = sectionNative;
    }

    public TOPBAR_NATIVE getTopbarNative() {
        return topbarNative;
    }

    public void setTopbarNative(TOPBAR_NATIVE topbarNative) {
        this.topbarNative = topbarNative;
    }

    /**
     * Implementations create the top bar for a section and bind it before returning it.
     */
    public static abstract class M2ASectionTopBarBuilder<SECTION> {

        /**
         * Build and return #topbar
         *
         * @param section section fragment
         * @return M2aSectionTopBar
         */
        public abstract M2ASectionTopBar buildAndBindSectionTopBar(SECTION section);
    }
}
