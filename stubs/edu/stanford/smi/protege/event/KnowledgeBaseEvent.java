// Stand-in for Protégé 3's edu.stanford.smi.protege.event.KnowledgeBaseEvent, written from the host stand-in's class list; not the original.
package edu.stanford.smi.protege.event;

import java.util.EventObject;

import edu.stanford.smi.protege.model.KnowledgeBase;

/**
 * A change of a knowledge base's classes.
 */
public class KnowledgeBaseEvent extends EventObject {

    public KnowledgeBaseEvent(KnowledgeBase kb) {
        super(kb);
    }
}
