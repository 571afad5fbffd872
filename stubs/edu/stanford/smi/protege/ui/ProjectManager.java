// Stand-in for Protégé 3's edu.stanford.smi.protege.ui.ProjectManager, written from this project's call sites; not the original.
package edu.stanford.smi.protege.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;

import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.model.Facet;
import edu.stanford.smi.protege.model.Frame;
import edu.stanford.smi.protege.model.Instance;
import edu.stanford.smi.protege.model.KnowledgeBase;
import edu.stanford.smi.protege.model.Project;
import edu.stanford.smi.protege.model.Slot;
import edu.stanford.smi.protege.model.ValueType;
import edu.stanford.smi.protege.util.ComponentFactory;
import edu.stanford.smi.protege.widget.AbstractTabWidget;

/**
 * The host: loads a project file into a new in-memory project, makes it the current project,
 * and, if a root pane was given, shows the project's tab widgets in it.
 *
 * <p>Project file format (this stand-in's own, plain text, UTF-8). One statement per line;
 * blank lines and lines starting with '#' are skipped. Words are separated by blanks; a name
 * is one word. A name must be declared (or be a system frame) before it is used.
 * <pre>
 * project NAME                  name of the project and its knowledge base
 *                               (default: the file name without extension)
 * tab CLASSNAME                 a tab of the main window: a subclass of
 *                               edu.stanford.smi.protege.widget.AbstractTabWidget, made with its
 *                               no-argument constructor and initialize(); tabs keep file order
 * class NAME [super CLS...] [type METACLS] [abstract]
 *                               a class; default superclass :THING, default type that of the
 *                               first superclass
 * slot NAME [type METASLOTCLS] [inverse SLOT]
 *                               a slot; default type :STANDARD-SLOT
 * facet NAME [slot SLOT]        a facet, associated with SLOT if given (Slot.setAssociatedFacet)
 * instance NAME type CLS        an instance of CLS (a class if CLS is a metaclass)
 * doc TEXT                      documentation of the frame declared last
 * own SLOT = VALUE              adds a value to an own slot of the frame declared last
 * template SLOT [value-type T] [allowed CLS...] [min N] [max N]
 *                               makes SLOT a template slot of the class declared last and sets
 *                               its properties there; T is String, Integer, Float, Boolean, Any
 *                               or Instance
 * value FACET = VALUE           sets a facet value of the template slot named last
 * </pre>
 * VALUE is the rest of the line, trimmed; enclosed in double quotes it keeps its blanks.
 * An own slot value is read by the slot's value type at that frame: a number, true/false,
 * the name of an instance, or text. Facet values are text.
 * The system frames (:THING, :STANDARD-CLASS, :STANDARD-SLOT, :DIRECTED-BINARY-RELATION with
 * :FROM and :TO, ...) are in every knowledge base and are not written in the file.
 */
public class ProjectManager {

    private static ProjectManager projectManager;

    private JRootPane rootPane;
    private Project currentProject;
    private final List tabs = new ArrayList();   // AbstractTabWidget

    /** The host's start: opens the project file named on the command line in its main window. */
    public static void main(String[] args) {
        JFrame frame = ComponentFactory.createMainFrame();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                getProjectManager().exitApplicationRequest();
            }
        });
        getProjectManager().setRootPane(frame.getRootPane());
        getProjectManager().loadProject(new File(args[0]).toURI());
        frame.show();
    }

    public static ProjectManager getProjectManager() {
        if (projectManager == null) {
            projectManager = new ProjectManager();
        }
        return projectManager;
    }

    /** The root pane of the main window the projects are shown in. */
    public void setRootPane(JRootPane rootPane) {
        this.rootPane = rootPane;
    }

    public Project getCurrentProject() {
        return currentProject;
    }

    /** Loads the project file; an unreadable or malformed file throws IllegalArgumentException. */
    public void loadProject(URI uri) {
        String name = uri.getPath();
        if (name == null) {
            name = uri.toString();
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.lastIndexOf('.') > 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        List lines = new ArrayList();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(uri.toURL().openStream(), "UTF-8"));
            try {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            }
            finally {
                in.close();
            }
        }
        catch (IOException e) {
            throw new IllegalArgumentException("Cannot read project " + uri + ": " + e);
        }
        for (Iterator i = lines.iterator(); i.hasNext();) {
            String[] words = words((String) i.next());
            if (words.length == 2 && words[0].equals("project")) {
                name = words[1];
            }
        }
        Project project = new Project(name);
        List tabNames = new ArrayList();
        read(uri, lines, project.getKnowledgeBase(), tabNames);

        // The current project is replaced without being asked about; Protégé first closes it
        // through its save prompt.
        closeTabs();
        currentProject = project;
        if (rootPane != null) {
            showTabs(project, tabNames);
        }
    }

    /** Disposes the tabs and ends the program. */
    public void exitApplicationRequest() {
        // The program ends at once here. Protégé's exit request first asks whether to save a
        // changed project, and the user can cancel there.
        closeTabs();
        System.exit(0);
    }

    private void closeTabs() {
        for (Iterator i = tabs.iterator(); i.hasNext();) {
            try {
                ((AbstractTabWidget) i.next()).dispose();
            }
            catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        tabs.clear();
    }

    /** Makes each tab by its class name, as the project lists them, and puts them in the root pane. */
    private void showTabs(Project project, List tabNames) {
        JTabbedPane pane = new JTabbedPane();
        for (Iterator i = tabNames.iterator(); i.hasNext();) {
            String className = (String) i.next();
            try {
                AbstractTabWidget tab = (AbstractTabWidget) Class.forName(className).newInstance();
                // Protégé calls setup with the tab's widget descriptor and the project before
                // initialize. This stub makes the tab with its no-argument constructor and calls
                // only initialize.
                tab.initialize();
                tabs.add(tab);
                pane.addTab(tab.getLabel(), tab.getIcon(), tab);
            }
            catch (Throwable e) {
                System.err.println("Tab " + className + " not shown: " + e);
                e.printStackTrace();
            }
        }
        Container content = rootPane.getContentPane();
        content.removeAll();
        content.setLayout(new BorderLayout());
        content.add(pane, BorderLayout.CENTER);
        if (rootPane.getParent() instanceof java.awt.Frame) {
            ((java.awt.Frame) rootPane.getParent()).setTitle(project.getKnowledgeBase().getName() + " - Protégé");
        }
        rootPane.revalidate();
        rootPane.repaint();
    }

    private static String[] words(String line) {
        StringTokenizer t = new StringTokenizer(line);
        String[] words = new String[t.countTokens()];
        for (int i = 0; i < words.length; i++) {
            words[i] = t.nextToken();
        }
        return words;
    }

    private void read(URI uri, List lines, KnowledgeBase kb, List tabNames) {
        Frame frame = null;
        Slot template = null;
        int number = 0;
        for (Iterator i = lines.iterator(); i.hasNext();) {
            String line = ((String) i.next()).trim();
            number++;
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] words = words(line);
            String keyword = words[0];
            try {
                if (keyword.equals("project")) {
                    need(words, 2);
                }
                else if (keyword.equals("tab")) {
                    need(words, 2);
                    tabNames.add(words[1]);
                }
                else if (keyword.equals("class")) {
                    Collection supers = new ArrayList();
                    Cls type = null;
                    boolean isAbstract = false;
                    int w = 2;
                    while (w < words.length) {
                        if (words[w].equals("super")) {
                            for (w++; w < words.length && !isKeyword(words[w]); w++) {
                                supers.add(cls(kb, words[w]));
                            }
                        }
                        else if (words[w].equals("type") && w + 1 < words.length) {
                            type = cls(kb, words[w + 1]);
                            w += 2;
                        }
                        else if (words[w].equals("abstract")) {
                            isAbstract = true;
                            w++;
                        }
                        else {
                            throw new IllegalArgumentException("unexpected " + words[w]);
                        }
                    }
                    Cls cls = kb.createCls(name(words), supers, type);
                    cls.setAbstract(isAbstract);
                    frame = cls;
                }
                else if (keyword.equals("slot")) {
                    Cls type = null;
                    Slot inverse = null;
                    for (int w = 2; w < words.length; w += 2) {
                        if (w + 1 >= words.length) {
                            throw new IllegalArgumentException("nothing after " + words[w]);
                        }
                        if (words[w].equals("type")) {
                            type = cls(kb, words[w + 1]);
                        }
                        else if (words[w].equals("inverse")) {
                            inverse = slot(kb, words[w + 1]);
                        }
                        else {
                            throw new IllegalArgumentException("unexpected " + words[w]);
                        }
                    }
                    Slot slot = kb.createSlot(name(words), type);
                    if (inverse != null) {
                        slot.setInverseSlot(inverse);
                    }
                    frame = slot;
                }
                else if (keyword.equals("facet")) {
                    Facet facet = kb.createFacet(name(words));
                    if (words.length == 4 && words[2].equals("slot")) {
                        slot(kb, words[3]).setAssociatedFacet(facet);
                    }
                    else if (words.length != 2) {
                        throw new IllegalArgumentException("expected: facet NAME [slot SLOT]");
                    }
                    frame = facet;
                }
                else if (keyword.equals("instance")) {
                    if (words.length != 4 || !words[2].equals("type")) {
                        throw new IllegalArgumentException("expected: instance NAME type CLS");
                    }
                    frame = kb.createInstance(words[1], cls(kb, words[3]));
                }
                else if (keyword.equals("doc")) {
                    current(frame).setDocumentation(line.substring(keyword.length()).trim());
                }
                else if (keyword.equals("own")) {
                    Slot slot = slot(kb, name(words));
                    String text = value(line);
                    ValueType valueType = current(frame).getOwnSlotValueType(slot);
                    frame.addOwnSlotValue(slot, typed(kb, valueType, text));
                }
                else if (keyword.equals("template")) {
                    if (!(frame instanceof Cls)) {
                        throw new IllegalArgumentException("template slot without a class");
                    }
                    Cls cls = (Cls) frame;
                    template = slot(kb, name(words));
                    cls.addDirectTemplateSlot(template);
                    int w = 2;
                    while (w < words.length) {
                        if (words[w].equals("allowed")) {
                            Collection allowed = new ArrayList();
                            for (w++; w < words.length && !isKeyword(words[w]); w++) {
                                allowed.add(cls(kb, words[w]));
                            }
                            cls.setTemplateSlotAllowedClses(template, allowed);
                            continue;
                        }
                        if (w + 1 >= words.length) {
                            throw new IllegalArgumentException("nothing after " + words[w]);
                        }
                        if (words[w].equals("value-type")) {
                            cls.setTemplateSlotValueType(template, valueType(words[w + 1]));
                        }
                        else if (words[w].equals("min")) {
                            cls.setTemplateSlotMinimumCardinality(template, Integer.parseInt(words[w + 1]));
                        }
                        else if (words[w].equals("max")) {
                            cls.setTemplateSlotMaximumCardinality(template, Integer.parseInt(words[w + 1]));
                        }
                        else {
                            throw new IllegalArgumentException("unexpected " + words[w]);
                        }
                        w += 2;
                    }
                }
                else if (keyword.equals("value")) {
                    if (template == null || !(frame instanceof Cls)) {
                        throw new IllegalArgumentException("facet value without a template slot");
                    }
                    Facet facet = kb.getFacet(name(words));
                    if (facet == null) {
                        throw new IllegalArgumentException("no facet " + words[1]);
                    }
                    ((Cls) frame).setTemplateFacetValue(template, facet, value(line));
                }
                else {
                    throw new IllegalArgumentException("unknown statement " + keyword);
                }
            }
            catch (RuntimeException e) {
                throw new IllegalArgumentException(uri + ":" + number + ": " + e.getMessage());
            }
        }
    }

    private static boolean isKeyword(String word) {
        return word.equals("super") || word.equals("type") || word.equals("abstract") || word.equals("allowed")
            || word.equals("value-type") || word.equals("min") || word.equals("max");
    }

    private static void need(String[] words, int count) {
        if (words.length != count) {
            throw new IllegalArgumentException("expected " + (count - 1) + " word(s) after " + words[0]);
        }
    }

    private static String name(String[] words) {
        if (words.length < 2) {
            throw new IllegalArgumentException("no name after " + words[0]);
        }
        return words[1];
    }

    private static Frame current(Frame frame) {
        if (frame == null) {
            throw new IllegalArgumentException("no frame declared yet");
        }
        return frame;
    }

    private static Cls cls(KnowledgeBase kb, String name) {
        Cls cls = kb.getCls(name);
        if (cls == null) {
            throw new IllegalArgumentException("no class " + name);
        }
        return cls;
    }

    private static Slot slot(KnowledgeBase kb, String name) {
        Slot slot = kb.getSlot(name);
        if (slot == null) {
            throw new IllegalArgumentException("no slot " + name);
        }
        return slot;
    }

    /** The text after the first '=', trimmed, without enclosing double quotes. */
    private static String value(String line) {
        int equals = line.indexOf('=');
        if (equals < 0) {
            throw new IllegalArgumentException("no '=' in " + line);
        }
        String value = line.substring(equals + 1).trim();
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    private static ValueType valueType(String name) {
        ValueType[] types = { ValueType.STRING, ValueType.INTEGER, ValueType.FLOAT, ValueType.BOOLEAN, ValueType.ANY, ValueType.INSTANCE };
        for (int i = 0; i < types.length; i++) {
            if (types[i].toString().equals(name)) {
                return types[i];
            }
        }
        throw new IllegalArgumentException("unknown value type " + name);
    }

    private static Object typed(KnowledgeBase kb, ValueType valueType, String text) {
        if (valueType == ValueType.INTEGER) {
            return Integer.valueOf(text);
        }
        if (valueType == ValueType.FLOAT) {
            return Float.valueOf(text);
        }
        if (valueType == ValueType.BOOLEAN) {
            return Boolean.valueOf(text);
        }
        if (valueType == ValueType.INSTANCE) {
            Instance instance = kb.getInstance(text);
            if (instance == null) {
                throw new IllegalArgumentException("no frame " + text);
            }
            return instance;
        }
        return text;
    }
}
