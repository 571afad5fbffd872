// Stand-in for Protégé 3's edu.stanford.smi.protege.model.Facet, written from this project's call sites; not the original.
package edu.stanford.smi.protege.model;

/**
 * A facet: a named property of a template slot at a class.
 */
public interface Facet extends Instance {
}
