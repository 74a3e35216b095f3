package com.fenlara.core.interfaces;

/**
 * A long-running process that can be asked to stop.
 */
public interface TerminableProcess {

    void terminate();

    boolean isTerminating();
}
