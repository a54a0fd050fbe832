/*
 * Declares a controller contract with no methods. ICContext stores an implementation of it.
 */
package com.velnevik.icolleague2.utils.cmp.mine;

public interface IMineController {

}
