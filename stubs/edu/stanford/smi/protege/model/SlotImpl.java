// Part of the stand-in for Protégé 3's knowledge base (edu.stanford.smi.protege.model), written from this project's call sites; not the original.
package edu.stanford.smi.protege.model;

/**
 * A slot of the in-memory knowledge base. Its value type (String unless set) applies
 * where no class sets another.
 */
class SlotImpl extends FrameImpl implements Slot {

    ValueType valueType = ValueType.STRING;
    SlotImpl inverse;
    FacetImpl associatedFacet;

    SlotImpl(MemoryKnowledgeBase kb, String name) {
        super(kb, name);
    }

    public Slot getInverseSlot() {
        return inverse;
    }

    public void setInverseSlot(Slot slot) {
        if (inverse == slot) {
            return;
        }
        if (inverse != null && inverse.inverse == this) {
            inverse.inverse = null;
        }
        inverse = (SlotImpl) slot;
        if (inverse != null) {
            if (inverse.inverse != null && inverse.inverse != this) {
                inverse.inverse.inverse = null;
            }
            inverse.inverse = this;
        }
    }

    public void setAssociatedFacet(Facet facet) {
        if (associatedFacet != null) {
            associatedFacet.associatedSlot = null;
        }
        associatedFacet = (FacetImpl) facet;
        if (associatedFacet != null) {
            associatedFacet.associatedSlot = this;
        }
    }
}
