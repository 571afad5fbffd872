// Stand-in for Protégé 3's edu.stanford.smi.protege.model.Project, written from this project's call sites; not the original.
package edu.stanford.smi.protege.model;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * A project: its knowledge base (named like the project) and the form windows of its frames.
 * ProjectManager makes projects from project files.
 */
public class Project {

    private final MemoryKnowledgeBase knowledgeBase;
    private final Map forms = new HashMap();   // Frame -> FrameForm

    public Project(String name) {
        knowledgeBase = new MemoryKnowledgeBase(name, this);
    }

    public KnowledgeBase getKnowledgeBase() {
        return knowledgeBase;
    }

    /**
     * Opens (or brings to front) the form window of an instance, where its name,
     * documentation and own slot values are edited; each edit tells the frame's listeners.
     */
    public JFrame show(Instance instance) {
        if (instance == null || instance.isDeleted()) {
            throw new IllegalArgumentException("No frame to show: " + instance);
        }
        FrameForm form = (FrameForm) forms.get(instance);
        if (form == null) {
            form = new FrameForm(this, (FrameImpl) instance);
            forms.put(instance, form);
        }
        form.setVisible(true);
        form.toFront();
        return form;
    }

    void frameDeleted(Frame frame) {
        FrameForm form = (FrameForm) forms.remove(frame);
        if (form != null) {
            form.dispose();
        }
    }

    void formClosed(Frame frame) {
        forms.remove(frame);
    }
}
