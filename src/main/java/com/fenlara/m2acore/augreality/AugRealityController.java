/*
 * Declares loading from a file path and clearing, left to implementers.
 */
package com.fenlara.m2acore.augreality;

public interface AugRealityController {

    void load(String filepath);

    void clear();
}
