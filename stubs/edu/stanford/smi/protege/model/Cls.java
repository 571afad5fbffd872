// Stand-in for Protégé 3's edu.stanford.smi.protege.model.Cls, written from this project's call sites; not the original.
package edu.stanford.smi.protege.model;

import java.util.Collection;

/**
 * A class: has superclasses, subclasses, instances and template slots.
 * Template slot properties (value type, allowed classes, cardinalities, facet values)
 * are set at a class and inherited by its subclasses unless set again there.
 * A class whose instances are classes (a subclass of :CLASS) is a metaclass.
 */
public interface Cls extends Instance {

    void addDirectSuperclass(Cls cls);

    void removeDirectSuperclass(Cls cls);

    Collection getDirectSuperclasses();

    /** All superclasses, the direct ones first. */
    Collection getSuperclasses();

    boolean hasDirectSuperclass(Cls cls);

    boolean hasSuperclass(Cls cls);

    Collection getDirectSubclasses();

    Collection getSubclasses();

    Collection getDirectInstances();

    /** The instances of this class and of all its subclasses. */
    Collection getInstances();

    boolean isClsMetaCls();

    void setAbstract(boolean isAbstract);

    void addDirectTemplateSlot(Slot slot);

    Collection getDirectTemplateSlots();

    boolean hasDirectTemplateSlot(Slot slot);

    /** The template slots of this class and of its superclasses. */
    Collection getTemplateSlots();

    boolean hasTemplateSlot(Slot slot);

    ValueType getTemplateSlotValueType(Slot slot);

    void setTemplateSlotValueType(Slot slot, ValueType valueType);

    Collection getTemplateSlotAllowedClses(Slot slot);

    void setTemplateSlotAllowedClses(Slot slot, Collection clses);

    Collection getTemplateSlotAllowedValues(Slot slot);

    Object getTemplateSlotValue(Slot slot);

    int getTemplateSlotMinimumCardinality(Slot slot);

    void setTemplateSlotMinimumCardinality(Slot slot, int min);

    void setTemplateSlotMaximumCardinality(Slot slot, int max);

    void setTemplateSlotAllowsMultipleValues(Slot slot, boolean multiple);

    Collection getTemplateFacets(Slot slot);

    Object getTemplateFacetValue(Slot slot, Facet facet);

    void setTemplateFacetValue(Slot slot, Facet facet, Object value);
}
