// Part of the stand-in for Protégé 3's knowledge base (edu.stanford.smi.protege.model), written from this project's call sites; not the original.
package edu.stanford.smi.protege.model;

/**
 * An instance that is not a class, slot or facet.
 */
class SimpleInstanceImpl extends FrameImpl {

    SimpleInstanceImpl(MemoryKnowledgeBase kb, String name) {
        super(kb, name);
    }
}
