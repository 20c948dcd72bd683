/*
 * Declares a settings type that adds no members to what it inherits from Settings3.
 */
package app.core;

public class DefaultSettings extends Settings3 {}
