package com.fenlara.core.interfaces;

/**
 * Class that defines a generic Player
 */
public interface M2APlayer {

   /**
    * Stops the player; nothing is returned to the caller.
    */
   public void stopPlayer();
}
