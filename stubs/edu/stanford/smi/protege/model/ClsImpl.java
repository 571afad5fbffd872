// Part of the stand-in for Protégé 3's knowledge base (edu.stanford.smi.protege.model), written from this project's call sites; not the original.
package edu.stanford.smi.protege.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class of the in-memory knowledge base. The properties of a template slot are kept at the
 * class where they were set; a class without its own setting takes that of the nearest superclass
 * (direct superclasses first), then the slot's own (value type).
 * The cardinalities are the values of the facets :MINIMUM-CARDINALITY and :MAXIMUM-CARDINALITY.
 */
class ClsImpl extends FrameImpl implements Cls {

    /** What one class says about one template slot; null / absent = not said here. */
    static class TemplateSlot {
        ValueType valueType;
        List allowedClses;
        final Map facetValues = new HashMap();   // Facet -> List of values
    }

    final List directSuperclasses = new ArrayList();
    final List directSubclasses = new ArrayList();
    final List directInstances = new ArrayList();
    final List directTemplateSlots = new ArrayList();
    final Map templateSlots = new HashMap();   // Slot -> TemplateSlot
    boolean isAbstract;

    ClsImpl(MemoryKnowledgeBase kb, String name) {
        super(kb, name);
    }

    public void addDirectSuperclass(Cls cls) {
        if (cls == null || cls == this || directSuperclasses.contains(cls)) {
            return;
        }
        if (cls.hasSuperclass(this)) {
            throw new IllegalArgumentException(cls.getName() + " is a subclass of " + name);
        }
        directSuperclasses.add(cls);
        ((ClsImpl) cls).directSubclasses.add(this);
    }

    /** A class left without superclasses goes under :THING. */
    public void removeDirectSuperclass(Cls cls) {
        if (directSuperclasses.remove(cls)) {
            ((ClsImpl) cls).directSubclasses.remove(this);
            if (directSuperclasses.isEmpty() && this != kb.thing) {
                addDirectSuperclass(kb.thing);
            }
        }
    }

    public Collection getDirectSuperclasses() {
        return new ArrayList(directSuperclasses);
    }

    public Collection getSuperclasses() {
        return new ArrayList(closure(true));
    }

    public boolean hasDirectSuperclass(Cls cls) {
        return directSuperclasses.contains(cls);
    }

    public boolean hasSuperclass(Cls cls) {
        return cls != null && closure(true).contains(cls);
    }

    public Collection getDirectSubclasses() {
        return new ArrayList(directSubclasses);
    }

    public Collection getSubclasses() {
        return new ArrayList(closure(false));
    }

    /** The superclasses (up) or subclasses (down), nearest first. */
    private Set closure(boolean up) {
        Set result = new LinkedHashSet();
        LinkedList queue = new LinkedList(up ? directSuperclasses : directSubclasses);
        while (!queue.isEmpty()) {
            ClsImpl cls = (ClsImpl) queue.removeFirst();
            if (cls != this && result.add(cls)) {
                queue.addAll(up ? cls.directSuperclasses : cls.directSubclasses);
            }
        }
        return result;
    }

    public Collection getDirectInstances() {
        return new ArrayList(directInstances);
    }

    public Collection getInstances() {
        Set instances = new LinkedHashSet(directInstances);
        for (Iterator i = closure(false).iterator(); i.hasNext();) {
            instances.addAll(((ClsImpl) i.next()).directInstances);
        }
        return new ArrayList(instances);
    }

    public boolean isClsMetaCls() {
        return this == kb.clsMetaCls || hasSuperclass(kb.clsMetaCls);
    }

    /**
     * The flag is only stored: ClsImpl never reads it, and the Cls interface here has no
     * isAbstract, which Protégé's Cls offers for reading it back.
     */
    public void setAbstract(boolean isAbstract) {
        this.isAbstract = isAbstract;
    }

    public void addDirectTemplateSlot(Slot slot) {
        if (slot != null && !directTemplateSlots.contains(slot)) {
            directTemplateSlots.add(slot);
        }
    }

    public Collection getDirectTemplateSlots() {
        return new ArrayList(directTemplateSlots);
    }

    public boolean hasDirectTemplateSlot(Slot slot) {
        return directTemplateSlots.contains(slot);
    }

    public Collection getTemplateSlots() {
        Set slots = new LinkedHashSet(directTemplateSlots);
        for (Iterator i = closure(true).iterator(); i.hasNext();) {
            slots.addAll(((ClsImpl) i.next()).directTemplateSlots);
        }
        return new ArrayList(slots);
    }

    public boolean hasTemplateSlot(Slot slot) {
        if (directTemplateSlots.contains(slot)) {
            return true;
        }
        for (Iterator i = closure(true).iterator(); i.hasNext();) {
            if (((ClsImpl) i.next()).directTemplateSlots.contains(slot)) {
                return true;
            }
        }
        return false;
    }

    /** This class, then its superclasses, nearest first. */
    private List lineage() {
        List lineage = new ArrayList();
        lineage.add(this);
        lineage.addAll(closure(true));
        return lineage;
    }

    private TemplateSlot template(Slot slot) {
        if (slot == null) {
            throw new IllegalArgumentException("Slot is null (class " + name + ")");
        }
        TemplateSlot template = (TemplateSlot) templateSlots.get(slot);
        if (template == null) {
            template = new TemplateSlot();
            templateSlots.put(slot, template);
        }
        return template;
    }

    public ValueType getTemplateSlotValueType(Slot slot) {
        for (Iterator i = lineage().iterator(); i.hasNext();) {
            TemplateSlot template = (TemplateSlot) ((ClsImpl) i.next()).templateSlots.get(slot);
            if (template != null && template.valueType != null) {
                return template.valueType;
            }
        }
        return ((SlotImpl) slot).valueType;
    }

    public void setTemplateSlotValueType(Slot slot, ValueType valueType) {
        template(slot).valueType = valueType;
    }

    public Collection getTemplateSlotAllowedClses(Slot slot) {
        for (Iterator i = lineage().iterator(); i.hasNext();) {
            TemplateSlot template = (TemplateSlot) ((ClsImpl) i.next()).templateSlots.get(slot);
            if (template != null && template.allowedClses != null) {
                return new ArrayList(template.allowedClses);
            }
        }
        return new ArrayList();
    }

    public void setTemplateSlotAllowedClses(Slot slot, Collection clses) {
        template(slot).allowedClses = clses == null ? new ArrayList() : new ArrayList(clses);
    }

    /** Allowed values belong to symbol slots, which this knowledge base does not make: none. */
    public Collection getTemplateSlotAllowedValues(Slot slot) {
        return new ArrayList();
    }

    /** Template slot values are not set anywhere here: none. */
    public Object getTemplateSlotValue(Slot slot) {
        return null;
    }

    public int getTemplateSlotMinimumCardinality(Slot slot) {
        List values = facetValues(slot, kb.minimumCardinality);
        return values.isEmpty() ? 0 : ((Integer) values.get(0)).intValue();
    }

    public void setTemplateSlotMinimumCardinality(Slot slot, int min) {
        setFacetValues(slot, kb.minimumCardinality, min > 0 ? Collections.singletonList(new Integer(min)) : Collections.EMPTY_LIST);
    }

    public void setTemplateSlotMaximumCardinality(Slot slot, int max) {
        setFacetValues(slot, kb.maximumCardinality, max > 0 ? Collections.singletonList(new Integer(max)) : Collections.EMPTY_LIST);
    }

    /** Single-valued = maximum cardinality 1; multiple values = no maximum (unless one above 1 is set). */
    public void setTemplateSlotAllowsMultipleValues(Slot slot, boolean multiple) {
        List max = facetValues(slot, kb.maximumCardinality);
        if (!multiple) {
            setFacetValues(slot, kb.maximumCardinality, Collections.singletonList(new Integer(1)));
        }
        else if (!max.isEmpty() && ((Integer) max.get(0)).intValue() <= 1) {
            setFacetValues(slot, kb.maximumCardinality, Collections.EMPTY_LIST);
        }
    }

    public Collection getTemplateFacets(Slot slot) {
        return kb.facetsOf(slot);
    }

    public Object getTemplateFacetValue(Slot slot, Facet facet) {
        List values = facetValues(slot, facet);
        return values.isEmpty() ? null : values.get(0);
    }

    public void setTemplateFacetValue(Slot slot, Facet facet, Object value) {
        setFacetValues(slot, facet, value == null ? Collections.EMPTY_LIST : Collections.singletonList(value));
    }

    List facetValues(Slot slot, Facet facet) {
        for (Iterator i = lineage().iterator(); i.hasNext();) {
            TemplateSlot template = (TemplateSlot) ((ClsImpl) i.next()).templateSlots.get(slot);
            if (template != null && template.facetValues.containsKey(facet)) {
                return (List) template.facetValues.get(facet);
            }
        }
        return Collections.EMPTY_LIST;
    }

    void setFacetValues(Slot slot, Facet facet, List values) {
        if (facet == null) {
            throw new IllegalArgumentException("Facet is null (class " + name + ")");
        }
        template(slot).facetValues.put(facet, new ArrayList(values));
    }
}
