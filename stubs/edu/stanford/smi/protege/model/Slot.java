// Stand-in for Protégé 3's edu.stanford.smi.protege.model.Slot, written from this project's call sites; not the original.
package edu.stanford.smi.protege.model;

/**
 * A slot: attached to classes as a template slot, it becomes an own slot of their instances.
 */
public interface Slot extends Instance {

    Slot getInverseSlot();

    /** Makes the two slots each other's inverse. */
    void setInverseSlot(Slot slot);

    /**
     * Associates a facet with this slot: when this slot is an own slot of a slot frame,
     * the facet is one of that slot's template facets.
     */
    void setAssociatedFacet(Facet facet);
}
