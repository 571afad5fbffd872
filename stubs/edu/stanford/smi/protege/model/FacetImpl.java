// Part of the stand-in for Protégé 3's knowledge base (edu.stanford.smi.protege.model), written from this project's call sites; not the original.
package edu.stanford.smi.protege.model;

/**
 * A facet of the in-memory knowledge base.
 */
class FacetImpl extends FrameImpl implements Facet {

    SlotImpl associatedSlot;

    FacetImpl(MemoryKnowledgeBase kb, String name) {
        super(kb, name);
    }
}
