/*
 * Concrete game activity with no members of its own; all behaviour comes from GameAppImpl.
 */
package com.gm99.fzzj;

public class MyGame extends GameAppImpl {
}
