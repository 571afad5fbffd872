/*
 * Marker interface with no members, implemented by ChoiceIA and DummyReference.
 */
package redtop.ui;

public interface Dummy { }
