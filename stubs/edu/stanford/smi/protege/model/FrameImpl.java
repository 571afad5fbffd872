// Part of the stand-in for Protégé 3's knowledge base (edu.stanford.smi.protege.model), written from this project's call sites; not the original.
package edu.stanford.smi.protege.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import edu.stanford.smi.protege.event.FrameEvent;
import edu.stanford.smi.protege.event.FrameListener;

/**
 * What all frames of the in-memory knowledge base share: name, types, own slot values, listeners.
 * Every frame has the own slots :NAME and :DIRECT-TYPE (read from the name and the types),
 * the template slots of its types, and any slot it was given a value for.
 */
abstract class FrameImpl implements Instance {

    final MemoryKnowledgeBase kb;
    String name;
    String documentation;
    boolean editable = true;
    boolean deleted;
    final List directTypes = new ArrayList();
    final Map ownValues = new LinkedHashMap();   // Slot -> List of values
    private final List listeners = new ArrayList();

    FrameImpl(MemoryKnowledgeBase kb, String name) {
        this.kb = kb;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if (kb.rename(this, name)) {
            fireOwnSlotValueChanged();
        }
    }

    public KnowledgeBase getKnowledgeBase() {
        return kb;
    }

    public Project getProject() {
        return kb.project;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setDocumentation(String documentation) {
        if (documentation == null ? this.documentation == null : documentation.equals(this.documentation)) {
            return;
        }
        this.documentation = documentation;
        fireOwnSlotValueChanged();
    }

    public Collection getOwnSlots() {
        Set slots = new LinkedHashSet();
        // Protégé also gives every frame more system slots, such as :DOCUMENTATION, which this
        // stub lacks; here documentation is kept in a field of its own and is not among these
        // slots.
        slots.add(kb.nameSlot);
        slots.add(kb.directTypeSlot);
        for (Iterator i = directTypes.iterator(); i.hasNext();) {
            slots.addAll(((Cls) i.next()).getTemplateSlots());
        }
        slots.addAll(ownValues.keySet());
        return new ArrayList(slots);
    }

    public boolean hasOwnSlot(Slot slot) {
        return slot != null && getOwnSlots().contains(slot);
    }

    public Object getOwnSlotValue(Slot slot) {
        List values = values(slot);
        return values.isEmpty() ? null : values.get(0);
    }

    public Collection getOwnSlotValues(Slot slot) {
        return new ArrayList(values(slot));
    }

    List values(Slot slot) {
        if (slot == kb.nameSlot) {
            return Collections.singletonList(name);
        }
        if (slot == kb.directTypeSlot) {
            return directTypes;
        }
        List values = (List) ownValues.get(slot);
        return values == null ? Collections.EMPTY_LIST : values;
    }

    public ValueType getOwnSlotValueType(Slot slot) {
        for (Iterator i = directTypes.iterator(); i.hasNext();) {
            Cls type = (Cls) i.next();
            if (type.hasTemplateSlot(slot)) {
                return type.getTemplateSlotValueType(slot);
            }
        }
        return ((SlotImpl) slot).valueType;
    }

    public void setOwnSlotValue(Slot slot, Object value) {
        if (slot == kb.nameSlot) {
            setName((String) value);
            return;
        }
        if (slot == kb.directTypeSlot) {
            setDirectType((Cls) value);
            return;
        }
        List values = new ArrayList(1);
        if (value != null) {
            values.add(value);
        }
        setOwnSlotValues(slot, values);
    }

    public void addOwnSlotValue(Slot slot, Object value) {
        if (value == null) {
            return;
        }
        List values = new ArrayList(values(slot));
        values.add(value);
        setOwnSlotValues(slot, values);
    }

    public void removeOwnSlotValue(Slot slot, Object value) {
        List values = new ArrayList(values(slot));
        if (values.remove(value)) {
            setOwnSlotValues(slot, values);
        }
    }

    /** Replaces all values of an own slot; tells the listeners if they changed. */
    void setOwnSlotValues(Slot slot, List values) {
        if (slot == null) {
            throw new IllegalArgumentException("Slot is null (frame " + name + ")");
        }
        if (slot == kb.nameSlot || slot == kb.directTypeSlot) {
            throw new IllegalArgumentException("Slot " + slot.getName() + " takes one value");
        }
        if (values.equals(values(slot))) {
            return;
        }
        if (values.isEmpty()) {
            ownValues.remove(slot);
        }
        else {
            ownValues.put(slot, new ArrayList(values));
        }
        fireOwnSlotValueChanged();
    }

    public Collection getOwnSlotFacets(Slot slot) {
        return kb.facetsOf(slot);
    }

    public Object getOwnFacetValue(Slot slot, Facet facet) {
        Collection values = getOwnSlotFacetValues(slot, facet);
        return values.isEmpty() ? null : values.iterator().next();
    }

    public Collection getOwnSlotFacetValues(Slot slot, Facet facet) {
        for (Iterator i = directTypes.iterator(); i.hasNext();) {
            ClsImpl type = (ClsImpl) i.next();
            if (type.hasTemplateSlot(slot)) {
                return new ArrayList(type.facetValues(slot, facet));
            }
        }
        return new ArrayList();
    }

    public Cls getDirectType() {
        return directTypes.isEmpty() ? null : (Cls) directTypes.get(0);
    }

    public Collection getDirectTypes() {
        return new ArrayList(directTypes);
    }

    public boolean hasDirectType(Cls cls) {
        return directTypes.contains(cls);
    }

    public boolean hasType(Cls cls) {
        for (Iterator i = directTypes.iterator(); i.hasNext();) {
            Cls type = (Cls) i.next();
            if (type == cls || type.hasSuperclass(cls)) {
                return true;
            }
        }
        return false;
    }

    public Instance setDirectType(Cls cls) {
        if (cls == null) {
            throw new IllegalArgumentException("Type is null (frame " + name + ")");
        }
        if (directTypes.size() == 1 && directTypes.get(0) == cls) {
            return this;
        }
        for (Iterator i = directTypes.iterator(); i.hasNext();) {
            ((ClsImpl) i.next()).directInstances.remove(this);
        }
        directTypes.clear();
        addType((ClsImpl) cls);
        fireOwnSlotValueChanged();
        return this;
    }

    void addType(ClsImpl type) {
        directTypes.add(type);
        type.directInstances.add(this);
    }

    public void addFrameListener(FrameListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeFrameListener(FrameListener listener) {
        listeners.remove(listener);
    }

    /** Delivers one event to the listeners registered now; one failing listener does not stop the others. */
    void fireOwnSlotValueChanged() {
        if (deleted || listeners.isEmpty()) {
            return;
        }
        Object[] snapshot = listeners.toArray();
        // The event names only the frame, while Protégé's FrameEvent also tells the kind of change
        // and the slot concerned. So a rename reaches listeners here only as an own-slot-value
        // change, not as a name change of its own.
        FrameEvent event = new FrameEvent(this);
        for (int i = 0; i < snapshot.length; i++) {
            try {
                ((FrameListener) snapshot[i]).ownSlotValueChanged(event);
            }
            catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public String toString() {
        return name;
    }
}
