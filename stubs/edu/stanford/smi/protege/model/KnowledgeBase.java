// Stand-in for Protégé 3's edu.stanford.smi.protege.model.KnowledgeBase, written from this project's call sites; not the original.
package edu.stanford.smi.protege.model;

import java.util.Collection;

import edu.stanford.smi.protege.event.KnowledgeBaseListener;

/**
 * The frames of a project, kept in memory and looked up by name.
 * A null name given to a create method is replaced by a generated unique name;
 * a name already in use is refused with an IllegalArgumentException.
 * It holds the system frames :THING (the root class), :CLASS, :STANDARD-CLASS, :SLOT,
 * :STANDARD-SLOT, :FACET, :STANDARD-FACET, :DIRECTED-BINARY-RELATION (template slots :FROM, :TO),
 * the slots :NAME, :DIRECT-TYPE, :FROM, :TO and the facets :MINIMUM-CARDINALITY, :MAXIMUM-CARDINALITY.
 */
public interface KnowledgeBase {

    String getName();

    /** The class :THING. */
    Collection getRootClses();

    /** A class under the given superclasses (:THING if none) whose type is the first one's type. */
    Cls createCls(String name, Collection parents);

    Cls createCls(String name, Collection parents, Cls metaCls);

    Slot createSlot(String name);

    Slot createSlot(String name, Cls metaSlotCls);

    Facet createFacet(String name);

    /** An instance of cls: a class if cls is a metaclass, a slot or facet if cls is one of theirs. */
    Instance createInstance(String name, Cls cls);

    /** Deletes the frame; a class that has instances is not deleted (IllegalArgumentException). */
    void deleteFrame(Frame frame);

    void deleteInstance(Instance instance);

    /** These return null when there is no such frame. */
    Cls getCls(String name);

    /**
     * Only the system frames listed above exist here; Protégé's own system slots such as
     * :DOCUMENTATION or :ROLE give null in this stub.
     */
    Slot getSlot(String name);

    Facet getFacet(String name);

    Instance getInstance(String name);

    /** The listener is told of each class created, deleted or renamed, on the thread that changed it. */
    void addKnowledgeBaseListener(KnowledgeBaseListener listener);
}
