// Stand-in for Protégé 3's edu.stanford.smi.protege.model.Frame, written from this project's call sites; not the original.
package edu.stanford.smi.protege.model;

import java.util.Collection;

import edu.stanford.smi.protege.event.FrameListener;

/**
 * A named frame of a knowledge base: a class, slot, facet or simple instance.
 * Its own slots are the template slots of its types; changing an own slot value,
 * the name, the documentation or the type tells the frame's listeners.
 */
public interface Frame {

    String getName();

    /** Renames the frame; throws IllegalArgumentException if the name is taken. */
    void setName(String name);

    KnowledgeBase getKnowledgeBase();

    Project getProject();

    boolean isDeleted();

    void setEditable(boolean editable);

    void setDocumentation(String documentation);

    Collection getOwnSlots();

    boolean hasOwnSlot(Slot slot);

    /** The first value of the own slot, or null. */
    Object getOwnSlotValue(Slot slot);

    Collection getOwnSlotValues(Slot slot);

    ValueType getOwnSlotValueType(Slot slot);

    /** Replaces the values of the own slot by this one (none if null). */
    void setOwnSlotValue(Slot slot, Object value);

    void addOwnSlotValue(Slot slot, Object value);

    void removeOwnSlotValue(Slot slot, Object value);

    Collection getOwnSlotFacets(Slot slot);

    Object getOwnFacetValue(Slot slot, Facet facet);

    Collection getOwnSlotFacetValues(Slot slot, Facet facet);

    void addFrameListener(FrameListener listener);

    void removeFrameListener(FrameListener listener);
}
