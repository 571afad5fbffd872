// Stand-in for Protégé 3's edu.stanford.smi.protege.event.KnowledgeBaseListener, written from the host stand-in's class list; not the original.
package edu.stanford.smi.protege.event;

import java.util.EventListener;

/**
 * Told when a class of the knowledge base is created, deleted or renamed.
 */
public interface KnowledgeBaseListener extends EventListener {

    void clsCreated(KnowledgeBaseEvent event);

    void clsDeleted(KnowledgeBaseEvent event);

    void frameNameChanged(KnowledgeBaseEvent event);
}
