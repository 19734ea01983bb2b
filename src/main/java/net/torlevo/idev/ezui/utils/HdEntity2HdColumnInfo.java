/*
 * Declares a class with no fields or methods.
 */
package net.torlevo.idev.ezui.utils;

public class HdEntity2HdColumnInfo {}
