/*
 * Empty class with no members; it holds no code.
 */
package com.fenbevel.print.printmanager.print.manager;

public class printmanager {
}
