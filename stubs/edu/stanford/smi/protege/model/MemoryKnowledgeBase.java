// Part of the stand-in for Protégé 3's knowledge base (edu.stanford.smi.protege.model), written from this project's call sites; not the original.
package edu.stanford.smi.protege.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import edu.stanford.smi.protege.event.KnowledgeBaseEvent;
import edu.stanford.smi.protege.event.KnowledgeBaseListener;

/**
 * The knowledge base of a project, in memory: frames by name, and the system frames.
 * Metaclasses are the subclasses of :CLASS; a class's instances are classes if it is one,
 * slots if it is :SLOT or under it, facets if it is :FACET or under it.
 */
class MemoryKnowledgeBase implements KnowledgeBase {

    final String name;
    final Project project;
    private final Map frames = new LinkedHashMap();   // name -> FrameImpl
    private final Set systemFrames = new HashSet();
    private int generated;
    private final List listeners = new ArrayList();   // KnowledgeBaseListener

    final ClsImpl thing;
    final ClsImpl clsMetaCls;
    final ClsImpl standardClass;
    final ClsImpl slotMetaCls;
    final ClsImpl standardSlot;
    final ClsImpl facetMetaCls;
    final ClsImpl standardFacet;
    final ClsImpl relation;
    final SlotImpl nameSlot;
    final SlotImpl directTypeSlot;
    final SlotImpl fromSlot;
    final SlotImpl toSlot;
    final FacetImpl minimumCardinality;
    final FacetImpl maximumCardinality;

    MemoryKnowledgeBase(String name, Project project) {
        this.name = name;
        this.project = project;
        // Only these system classes, the :NAME, :DIRECT-TYPE, :FROM and :TO slots and the two
        // cardinality facets are made. Protégé's knowledge base holds many more system frames,
        // such as :DOCUMENTATION, so looking those up by name gives null here.
        thing = systemCls(":THING", null);
        clsMetaCls = systemCls(":CLASS", thing);
        standardClass = systemCls(":STANDARD-CLASS", clsMetaCls);
        slotMetaCls = systemCls(":SLOT", thing);
        standardSlot = systemCls(":STANDARD-SLOT", slotMetaCls);
        facetMetaCls = systemCls(":FACET", thing);
        standardFacet = systemCls(":STANDARD-FACET", facetMetaCls);
        relation = systemCls(":DIRECTED-BINARY-RELATION", thing);
        for (Iterator i = new ArrayList(frames.values()).iterator(); i.hasNext();) {
            ((FrameImpl) i.next()).addType(standardClass);
        }
        nameSlot = systemSlot(":NAME", ValueType.STRING);
        directTypeSlot = systemSlot(":DIRECT-TYPE", ValueType.INSTANCE);
        fromSlot = systemSlot(":FROM", ValueType.INSTANCE);
        toSlot = systemSlot(":TO", ValueType.INSTANCE);
        relation.addDirectTemplateSlot(fromSlot);
        relation.addDirectTemplateSlot(toSlot);
        minimumCardinality = systemFacet(":MINIMUM-CARDINALITY");
        maximumCardinality = systemFacet(":MAXIMUM-CARDINALITY");
    }

    private ClsImpl systemCls(String name, ClsImpl parent) {
        ClsImpl cls = new ClsImpl(this, name);
        register(cls);
        systemFrames.add(cls);
        if (parent != null) {
            cls.addDirectSuperclass(parent);
        }
        return cls;
    }

    private SlotImpl systemSlot(String name, ValueType valueType) {
        SlotImpl slot = new SlotImpl(this, name);
        slot.valueType = valueType;
        register(slot);
        slot.addType(standardSlot);
        systemFrames.add(slot);
        return slot;
    }

    private FacetImpl systemFacet(String name) {
        FacetImpl facet = new FacetImpl(this, name);
        register(facet);
        facet.addType(standardFacet);
        systemFrames.add(facet);
        return facet;
    }

    private void register(FrameImpl frame) {
        frames.put(frame.name, frame);
    }

    /** The given name, checked, or a new one if null. */
    private String newName(String name, String kind) {
        if (name == null) {
            do {
                name = this.name + "_" + kind + (++generated);
            } while (frames.containsKey(name));
            return name;
        }
        if (name.length() == 0) {
            throw new IllegalArgumentException("Empty frame name");
        }
        if (frames.containsKey(name)) {
            throw new IllegalArgumentException("Duplicate frame name: " + name);
        }
        return name;
    }

    /** Re-keys a frame under a new name; false if the name is the same. */
    boolean rename(FrameImpl frame, String name) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("Invalid frame name: " + name);
        }
        if (name.equals(frame.name)) {
            return false;
        }
        if (frames.containsKey(name)) {
            throw new IllegalArgumentException("Duplicate frame name: " + name);
        }
        if (!frame.deleted) {
            frames.remove(frame.name);
            frames.put(name, frame);
        }
        frame.name = name;
        fire(frame, "renamed");
        return true;
    }

    public void addKnowledgeBaseListener(KnowledgeBaseListener listener) {
        listeners.add(listener);
    }

    /** Tells the listeners that a class was created, deleted or renamed. */
    private void fire(FrameImpl frame, String change) {
        // Only class events reach listeners in this stub. Creating, deleting or renaming a slot,
        // facet or simple instance is not reported, whereas Protégé's KnowledgeBaseListener also
        // has callbacks for slots, facets and instances.
        if (!(frame instanceof Cls)) {
            return;
        }
        Object[] snapshot = listeners.toArray();
        // The event carries only this knowledge base, not the class that changed or its old name,
        // which Protégé's KnowledgeBaseEvent does carry.
        KnowledgeBaseEvent event = new KnowledgeBaseEvent(this);
        for (int i = 0; i < snapshot.length; i++) {
            KnowledgeBaseListener listener = (KnowledgeBaseListener) snapshot[i];
            if (change.equals("created")) {
                listener.clsCreated(event);
            }
            else if (change.equals("deleted")) {
                listener.clsDeleted(event);
            }
            else {
                listener.frameNameChanged(event);
            }
        }
    }

    /** The facets of a slot: the cardinalities, and those associated with the slot's own slots. */
    Collection facetsOf(Slot slot) {
        Set facets = new LinkedHashSet();
        for (Iterator i = slot.getOwnSlots().iterator(); i.hasNext();) {
            FacetImpl facet = ((SlotImpl) i.next()).associatedFacet;
            if (facet != null && !facet.deleted) {
                facets.add(facet);
            }
        }
        facets.add(minimumCardinality);
        facets.add(maximumCardinality);
        return new ArrayList(facets);
    }

    public String getName() {
        return name;
    }

    public Collection getRootClses() {
        return Collections.singletonList(thing);
    }

    public Cls createCls(String name, Collection parents) {
        return createCls(name, parents, null);
    }

    public Cls createCls(String name, Collection parents, Cls metaCls) {
        List superclasses = new ArrayList();
        if (parents != null) {
            for (Iterator i = parents.iterator(); i.hasNext();) {
                Object parent = i.next();
                if (parent != null) {
                    superclasses.add(parent);
                }
            }
        }
        if (superclasses.isEmpty()) {
            superclasses.add(thing);
        }
        if (metaCls == null) {
            metaCls = ((Cls) superclasses.get(0)).getDirectType();
            if (metaCls == null) {
                metaCls = standardClass;
            }
        }
        ClsImpl cls = new ClsImpl(this, newName(name, "Class"));
        register(cls);
        for (Iterator i = superclasses.iterator(); i.hasNext();) {
            cls.addDirectSuperclass((Cls) i.next());
        }
        cls.addType((ClsImpl) metaCls);
        fire(cls, "created");
        return cls;
    }

    public Slot createSlot(String name) {
        return createSlot(name, null);
    }

    public Slot createSlot(String name, Cls metaSlotCls) {
        if (metaSlotCls == null) {
            metaSlotCls = standardSlot;
        }
        if (metaSlotCls != slotMetaCls && !metaSlotCls.hasSuperclass(slotMetaCls)) {
            throw new IllegalArgumentException("Not a slot class: " + metaSlotCls.getName());
        }
        return (Slot) createInstance(name, metaSlotCls);
    }

    public Facet createFacet(String name) {
        return (Facet) createInstance(name, standardFacet);
    }

    public Instance createInstance(String name, Cls cls) {
        if (cls == null) {
            throw new IllegalArgumentException("No class for instance " + name);
        }
        ClsImpl type = (ClsImpl) cls;
        FrameImpl frame;
        if (type.isClsMetaCls()) {
            ClsImpl newCls = new ClsImpl(this, newName(name, "Class"));
            newCls.addDirectSuperclass(thing);
            frame = newCls;
        }
        else if (type == slotMetaCls || type.hasSuperclass(slotMetaCls)) {
            frame = new SlotImpl(this, newName(name, "Slot"));
        }
        else if (type == facetMetaCls || type.hasSuperclass(facetMetaCls)) {
            frame = new FacetImpl(this, newName(name, "Facet"));
        }
        else {
            frame = new SimpleInstanceImpl(this, newName(name, "Instance"));
        }
        register(frame);
        frame.addType(type);
        fire(frame, "created");
        return frame;
    }

    /**
     * Deletes a frame and takes it out of every other frame. A class goes with the subclasses
     * that have no other superclass; if any of them has instances, nothing is deleted.
     */
    public void deleteFrame(Frame frame) {
        FrameImpl doomed = (FrameImpl) frame;
        if (doomed == null || doomed.deleted) {
            return;
        }
        if (systemFrames.contains(doomed)) {
            throw new IllegalArgumentException("Cannot delete system frame " + doomed.name);
        }
        List all = new ArrayList();
        all.add(doomed);
        if (doomed instanceof ClsImpl) {
            addOrphans((ClsImpl) doomed, all);
            for (Iterator i = all.iterator(); i.hasNext();) {
                ClsImpl cls = (ClsImpl) i.next();
                if (!cls.directInstances.isEmpty()) {
                    throw new IllegalArgumentException("Cannot delete class " + cls.name + ": it has instances");
                }
            }
        }
        for (Iterator i = all.iterator(); i.hasNext();) {
            remove((FrameImpl) i.next());
        }
    }

    private void addOrphans(ClsImpl cls, List all) {
        for (Iterator i = cls.directSubclasses.iterator(); i.hasNext();) {
            ClsImpl sub = (ClsImpl) i.next();
            if (all.contains(sub) || !all.containsAll(sub.directSuperclasses)) {
                continue;
            }
            all.add(sub);
            addOrphans(sub, all);
        }
    }

    private void remove(FrameImpl doomed) {
        frames.remove(doomed.name);
        doomed.deleted = true;
        for (Iterator i = doomed.directTypes.iterator(); i.hasNext();) {
            ((ClsImpl) i.next()).directInstances.remove(doomed);
        }
        if (doomed instanceof ClsImpl) {
            ClsImpl cls = (ClsImpl) doomed;
            for (Iterator i = cls.directSuperclasses.iterator(); i.hasNext();) {
                ((ClsImpl) i.next()).directSubclasses.remove(cls);
            }
            for (Iterator i = cls.directSubclasses.iterator(); i.hasNext();) {
                ((ClsImpl) i.next()).directSuperclasses.remove(cls);
            }
        }
        for (Iterator i = frames.values().iterator(); i.hasNext();) {
            FrameImpl frame = (FrameImpl) i.next();
            frame.ownValues.remove(doomed);
            for (Iterator v = frame.ownValues.values().iterator(); v.hasNext();) {
                List values = (List) v.next();
                while (values.remove(doomed)) {
                }
                if (values.isEmpty()) {
                    v.remove();
                }
            }
            if (frame instanceof ClsImpl) {
                ClsImpl cls = (ClsImpl) frame;
                cls.directTemplateSlots.remove(doomed);
                cls.templateSlots.remove(doomed);
                for (Iterator t = cls.templateSlots.values().iterator(); t.hasNext();) {
                    ClsImpl.TemplateSlot template = (ClsImpl.TemplateSlot) t.next();
                    if (template.allowedClses != null) {
                        template.allowedClses.remove(doomed);
                    }
                    template.facetValues.remove(doomed);
                    for (Iterator v = template.facetValues.values().iterator(); v.hasNext();) {
                        ((List) v.next()).remove(doomed);
                    }
                }
            }
            if (frame instanceof SlotImpl) {
                SlotImpl slot = (SlotImpl) frame;
                if (slot.inverse == doomed) {
                    slot.inverse = null;
                }
                if (slot.associatedFacet == doomed) {
                    slot.associatedFacet = null;
                }
            }
        }
        project.frameDeleted(doomed);
        fire(doomed, "deleted");
    }

    public void deleteInstance(Instance instance) {
        deleteFrame(instance);
    }

    public Cls getCls(String name) {
        Object frame = frames.get(name);
        return frame instanceof Cls ? (Cls) frame : null;
    }

    public Slot getSlot(String name) {
        Object frame = frames.get(name);
        return frame instanceof Slot ? (Slot) frame : null;
    }

    public Facet getFacet(String name) {
        Object frame = frames.get(name);
        return frame instanceof Facet ? (Facet) frame : null;
    }

    public Instance getInstance(String name) {
        return (Instance) frames.get(name);
    }
}
