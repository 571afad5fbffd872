/*
 * A Swing text editor window that loads text from one of several sources, chosen by the integer
 * mode fl, and lets the user edit, save, restyle, mail or run it. jbInit builds the menus for the
 * mode and then calls one loader: mode 0 reads object source through infObj.sql, 1 shows the
 * stored SQL history string, 2 builds DDL from DBMS_METADATA plus dependent DDL, 4 opens log.txt,
 * and 5 exports Java source through DBMS_JAVA. Each loader sets vshow to report whether any text
 * was produced, and jbInit reports a failure through Gr.mm. The file commands share currFileName
 * and the dirty flag, and the document handlers set that flag and refresh the title. An optional
 * daemon thread re-shows the frame until the window-closing event clears bSleep.
 */
package Graph;

import com.borland.dbswing.DBTextDataBinder;
import com.borland.dbswing.FontChooser;
import com.fenroria.Navigator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sql.CLOB;

/**
 * Runnable so startThread can run this frame's own re-show loop on a separate thread.
 */
public class InfObjEdit extends JFrame implements Runnable {
    GraphPanel panel;
    /**
     * Shared host object: supplies the file chooser, the message outputs mm and messt, the fD
     * status lookup and the panel used to place the window.
     */
    Graph_2 Gr;
    ctrlGraphPanel ctrlpanel;
    /**
     * Supplies the query text, the node, the mode and the Java class name; only the first
     * constructor sets it, so modes 0, 2 and 5, which read it, need that constructor.
     */
    InfObj infObj;
    Thread pThread;
    /**
     * Loop flag for run: startThread sets it true and the window-closing event sets it false.
     */
    boolean bSleep = false;
    /**
     * Holds the most recent result set opened by a loader; each query overwrites it, and the
     * window-closing event tries to close whatever it holds last.
     */
    ResultSet rset;

    JPanel contentPane = new JPanel();
    JTextArea jTextArea = new JTextArea();
    JScrollPane jScrollPane = new JScrollPane();
    JMenuBar jMenuBar = new JMenuBar();
    JMenu menuFile = new JMenu();
    JMenu menuEdit = new JMenu();
    JMenu menuCompile = new JMenu();
    JMenu menuCompile_1 = new JMenu();
    JMenu menuSQL = new JMenu();
    JMenu menuEMail = new JMenu("EMail");
    JMenuItem jMenuItemOpen = new JMenuItem("Open..");
    JMenuItem jMenuItemSave = new JMenuItem("Save..");
    JMenuItem jMenuItemSaveAs = new JMenuItem("Save As..");
    JMenuItem jMenuItemFont = new JMenuItem("Font..");
    JMenuItem jMenuItemFColor = new JMenuItem("Foreground Color..");
    JMenuItem jMenuItemBColor = new JMenuItem("Background Color..");
    JMenuItem jMenuItemWrapOff = new JMenuItem("Wrap Off");
    JMenuItem jMenuItemWrapOn = new JMenuItem("Wrap On");
    JMenuItem jMenuItemOK = new JMenuItem();
    JMenuItem jMenuItemOK_1 = new JMenuItem();
    JMenuItem jMenuItemEMail = new JMenuItem("Send..");

    String fl14sql = null;
    /**
     * Null means the text has no file yet; saveFile then hands off to saveAsFile and updateCaption
     * shows "Untitled".
     */
    String currFileName = null;
    /**
     * Object-type names that openDDL passes one at a time, in this order, to
     * dbms_metadata.get_dependent_ddl; the order of this list is the order of the dependent DDL in
     * the editor.
     */
    String[] depenDDL = {
            "COMMENT",
                      "CONSTRAINT",
                      "REF_CONSTRAINT",
                      "INDEX",
                      "ASSOCIATION",
                      "AUDIT",
                      "AUDIT_OBJ",
                      "CLUSTER",
                      "CONTEXT",
                      "DB_LINK",
                      "DEFAULT_ROLE",
                      "DIMENSION",
                      "DIRECTORY",
                      "FUNCTION",
                      "INDEXTYPE",
                      "JAVA_SOURCE",
                      "LIBRARY",
                      "MATERIALIZED_VIEW",
                      "MATERIALIZED_VIEW_LOG",
                      "OBJECT_GRANT",
                      "OPERATOR",
                      "OUTLINE",
                      "PACKAGE",
                      "PACKAGE_SPEC",
                      "PACKAGE_BODY",
                      "PROCEDURE",
                      "PROFILE",
                      "PROXY",
                      "ROLE",
                      "ROLE_GRANT",
                      "ROLLBACK_SEGMENT",
                      "SEQUENCE",
                      "SYNONYM",
                      "SYSTEM_GRANT",
                      "TABLE",
                      "TABLESPACE",
                      "TABLESPACE_QUOTA",
                      "TRIGGER",
                      "TRUSTED_DB_LINK",
                      "TYPE",
                      "TYPE_SPEC",
                      "TYPE_BODY",
                      "USER",
                      "VIEW",
                      "XMLSCHEMA"};


    /**
     * Unsaved-changes flag: set by the document handlers, cleared after a successful open or save,
     * and checked by okToAbandon.
     */
    boolean dirty = false;
    /**
     * Result flag of the loaders; if it is false after loading, jbInit reports that no text was
     * created.
     */
    boolean vshow = true;
    Document pDocument;
    /**
     * The binder is attached to the text area, but its own file loading and saving are turned off,
     * so only this class's File menu reads and writes files.
     */
    DBTextDataBinder dBTextDataBinder1 = new DBTextDataBinder();
    JLabel statusBar = new JLabel();
    BorderLayout borderLayout = new BorderLayout();
    /**
     * Mode selector; the values 0 to 5 are labelled in the branches of jbInit.
     */
    int fl = 0;
    int x, y;

    /**
     * Takes the mode from infObj.typeTXT; since jbInit also loads the text and shows the frame,
     * building the object opens a visible, filled editor.
     */
    public InfObjEdit(Graph_2 g, GraphPanel p, InfObj i) {
        this.panel = p;
        this.Gr = g;
        this.infObj = i;
        this.fl = infObj.typeTXT;
        this.jbInit();
    }

    /**
     * Sets the mode directly and leaves infObj unset, so it suits only the modes whose loaders do
     * not read infObj, such as history (1) and log file (4).
     */
    public InfObjEdit(Graph_2 g, GraphPanel p, int fl) {
        this.panel = p;
        this.Gr = g;
        this.fl = fl;
        this.jbInit();
    }

    /**
     * The thread name is "D" plus the current time in milliseconds. Daemon status keeps it from
     * holding the JVM open, and bSleep is set before start so the loop's first check passes; any
     * failure to start is ignored.
     */
    void startThread() {
        try {
            this.pThread = new Thread(this,
                                      "D" + String.valueOf(System.currentTimeMillis()));
            this.pThread.setDaemon(true);
            this.bSleep = true;
            this.pThread.start();
        } catch (Exception e) {
        }
    }

    // Re-shows the frame every 6 seconds while bSleep is set
    public void run() {
        try {
            while (this.bSleep) {
                // show() makes the window visible and brings it to the front; the call is wrapped
                // so a failure does not end the loop.
                synchronized (this) {
                    try {
                        this.show();

                    } catch (Exception ex) {
                    }
                }
                // The sleep happens outside the synchronized block, so the frame's monitor is not
                // held during the 6 second wait; an interrupt ends the loop through the outer
                // catch.
                Thread.sleep(6000);
            }
        } catch (Exception ex) {
            ;
        }
    }

    /**
     * Font dialog used by the Font menu item; jbInit gives it this frame as its parent.
     */
    FontChooser fontChooser1 = new FontChooser();
    // Construct the frame
    void jbInit() {
        // Replaces the placeholder panel with the frame's real content pane, so the later adds
        // land in the window.
        contentPane = (JPanel) this.getContentPane();
        pDocument = jTextArea.getDocument();
        contentPane.setLayout(borderLayout);
        this.setSize(new Dimension(700, 700));
        this.setTitle("Text Editor");
        statusBar.setText(" ");
        menuFile.setText("File");
        jTextArea.setLineWrap(false);

        // Only modes 0 and 1 have a run menu, so only those two get a menu title; the other
        // branches are empty.
        if (fl == 0){ // program
           menuCompile.setText("Compile");
        }else if (fl == 1){ // sql history
           menuCompile_1.setText("Reset");
        }else if (fl == 2) { // table
        }else if (fl == 3) { // PLAN
        }else if (fl == 4){ // Edit cfg
        }else if (fl == 5){ // java class
        }
        jTextArea.setWrapStyleWord(true);
        jTextArea.setBackground(Color.white);
        jTextArea.setFont( new java.awt.Font( "Courier New", Font.PLAIN, 14 ) );
        fontChooser1.setFrame(this);
        fontChooser1.setTitle("Font");
        menuEdit.setText("Edit");
        jMenuItemOpen.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
            jMenuItemOpen_actionPerformed(e);
        }
    });

    // Each listener keeps a reference to this frame and forwards the event to the matching handler
    // method below.
    jMenuItemSave.addActionListener(new SaveMenuListener(this));
     jMenuItemSaveAs.addActionListener(new SaveAsMenuListener(this));
     jMenuItemFont.addActionListener(new FontMenuListener(this));
     jMenuItemFColor.addActionListener(new ForegroundColorMenuListener(this));
    jMenuItemBColor.addActionListener(new BackgroundColorMenuListener(this));
    jMenuItemWrapOff.addActionListener(new WrapOffMenuListener(this));
    jMenuItemWrapOn.addActionListener(new WrapOnMenuListener(this));
    jMenuItemOK.addActionListener(new OKMenuListener(this));
     jMenuItemOK_1.addActionListener(new java.awt.event.ActionListener() {
   public void actionPerformed(ActionEvent e) {
       jMenuItemOK_1_actionPerformed(e);
   }
    });
     jMenuItemEMail.addActionListener(new EMailMenuListener(this));

        // The "Start.." label goes on whichever item the mode attaches: the compile item for 0 or
        // the reset item for 1.
        if (fl == 0)
                   jMenuItemOK.setText("Start..");

        else if (fl == 1)
                   jMenuItemOK_1.setText("Start..");

        else if (fl == 3)
                ;


    pDocument.addDocumentListener( new pDocAdapter( this) );
    // File loading and saving are turned off in the binder so they do not compete with the File
    // menu items added below.
    dBTextDataBinder1.setJTextComponent(jTextArea);
    dBTextDataBinder1.setEnableFileLoading(false);
    dBTextDataBinder1.setEnableFileSaving(false);
    menuFile.add(jMenuItemOpen);
    menuFile.add(jMenuItemSave);
    menuFile.add(jMenuItemSaveAs);
    menuFile.addSeparator();
    jMenuBar.add(menuFile);
    jMenuBar.add(menuEdit);
    jMenuBar.add(menuEMail);
        // Mode 0 gets the Compile menu and mode 1 the Reset menu. Modes 2 to 4 remove both, and
        // those removals are wrapped because the menus may not be on the bar; mode 3 also gets the
        // SQL menu, and mode 5 gets neither.
        if (fl == 0)
            jMenuBar.add(menuCompile);
    else if (fl == 1)
        jMenuBar.add(menuCompile_1);
        else if (fl == 2 || fl == 3 ||
            fl == 4)
        {
        try{
            jMenuBar.remove(menuCompile);
        }catch(Exception ex){}
        try{
            jMenuBar.remove(menuCompile_1);
        }catch(Exception ex){};
        if (fl == 3)
            jMenuBar.add(menuSQL);


        if (fl == 4)
             ;
        }

    this.setJMenuBar(jMenuBar);
    contentPane.add(statusBar,  BorderLayout.SOUTH);
    contentPane.add(jScrollPane,  BorderLayout.CENTER);
    jScrollPane.getViewport().add(jTextArea, null);
    menuEdit.add(jMenuItemFont);
    menuEdit.add(jMenuItemFColor);
    menuEdit.add(jMenuItemBColor);
    menuEdit.addSeparator();
    menuEdit.add(jMenuItemWrapOff);
    menuEdit.add(jMenuItemWrapOn);
    menuEMail.add(jMenuItemEMail);

        // Loader dispatch. Mode 3 has no loader, so its text stays empty. Modes 1, 2 and 5 drop
        // the Open item because their text comes from the database or the history string rather
        // than a file.
        if (fl == 0){
            menuCompile.add(jMenuItemOK);
            openUserSourceAsFile();
        } else if (fl == 1){

            menuFile.remove(jMenuItemOpen);
            menuCompile_1.add(jMenuItemOK_1);
            // History text can be long single statements, so wrapping is turned on for this mode
            // only.
            jTextArea.setLineWrap(true);
            openHistSql();
        } else if (fl == 2){
                menuFile.remove(jMenuItemOpen);
                // open table as DDL sql
                openDDL();
        }
        else if (fl == 4) {
            // The name is relative, so log.txt is looked up in the process's working directory.
            openEditCfg("log.txt");
        }else if (fl == 5){
            menuFile.remove(jMenuItemOpen);
            openJavaSource();
        }
        // Modes 1 and 3 never clear vshow, so the message appears only when a mode 0, 2, 4 or 5
        // loader produced nothing.
        if (vshow == false)
            Gr.mm.mess("Text is not created..".concat(String.valueOf(fl)));
        // Places the window at a quarter of the host panel's size; for example, a 1200x800 panel
        // puts the top-left corner at (300, 200).
        this.setLocation(Gr.panel.getWidth()/4, Gr.panel.getHeight()/4);
        this.validate();
        this.setVisible(true);
    }

    //File | Open action performed
    void fileOpen() {
        // Unsaved edits are handled first; if the user cancels the save prompt or the save fails,
        // nothing is opened.
        if (!okToAbandon())
            return;
        // The chooser is shared with other windows through Gr, so filters left by earlier uses are
        // cleared first.
        Gr.jFileChooser1.resetChoosableFileFilters();
        if (JFileChooser.APPROVE_OPTION == Gr.jFileChooser1.showOpenDialog(this))
        openFile(
            Gr.jFileChooser1.getSelectedFile().getPath()
        );
        repaint();
    }

    //Open a File
    void openFile(String name) {
        try {
            File file = new File(name);
            // The byte length of the file is used as the character buffer size; with the default
            // charset each character takes at least one byte, so the buffer is large enough.
            int size = (int)file.length();
            int chars_read = 0;
            FileReader in = new FileReader(file);
            char[] data = new char[size];
            while(in.ready())
                chars_read += in.read(data, chars_read, size-chars_read);
            in.close();
            jTextArea.setText(new String(data, 0, chars_read));
            // Remembering the path lets a later Save write back to the same file without asking.
            currFileName = name;
            dirty = false;
            statusBar.setText("Opened " + name);
            updateCaption();
        }
        catch (IOException e) {
            // On failure the text area, file name and dirty flag are left as they were.
            statusBar.setText("Error opening " + name);
        }
    }

    // Sql from USER_SOURCE
    void openUserSourceAsFile() {
        String dsql = "";
        jTextArea.setText("");
        currFileName = null;
        dirty = false;

    // For triggers and views the query returns a header string in column 1 and the body as a
    // character stream in column 2. The query runs three times: first to read column 1, then to
    // count the characters of column 2, then to read exactly that many characters into a buffer.
    if (infObj.node.titl.equals("TRIGGER") ||
        infObj.node.titl.equals("VIEW")){

           try
           {
              rset = Navigator.getSObj.cOra.execSql(infObj.sql);
              rset.next();
              dsql = dsql+rset.getString(1);
              rset.close();
              // first pass only counts the characters of the second column
              rset = Navigator.getSObj.cOra.execSql(infObj.sql);
              rset.next();
              Reader reader = rset.getCharacterStream(2);
              int size = 0;
              while ( reader.read()!=-1) {
                  size++;
              }
              rset.close();
              rset = Navigator.getSObj.cOra.execSql(infObj.sql);
              rset.next();
              Reader reader1 = rset.getCharacterStream(2);

              char[] qlen = new char[size];
              int got = 0;
              int n;
              // Reads until the counted size is reached or the stream ends; got holds the number
              // of characters actually copied.
              while (got < size && (n = reader1.read(qlen, got, size - got)) != -1) {
                  got += n;
              }
              for (int i=0; i<got;i++){
                   dsql = dsql+qlen[i];
              }
              rset.close();

           }
           catch (java.lang.Exception ex) {}
    }
    else if (!infObj.node.titl.equals("TRIGGER") &&
            !infObj.node.titl.equals("VIEW")){
        // For other object types each row's column 1 holds one piece of the source, and the pieces
        // are joined in row order.
        try{ 
           String sql = infObj.sql;
           rset = Navigator.getSObj.cOra.execSql(sql);
           // Any exception leaves the loop and keeps the text collected so far.
           do {
              rset.next();
              dsql = dsql+rset.getString(1);
           }
              while(!rset.isAfterLast());
           rset.close();

        }
        catch(java.lang.Exception ex)
        {
            ;
        }
    }

    vshow = true;
    // An empty result tells jbInit to report that no text was created.
    if (dsql == null || dsql.equals(""))
        vshow = false;
    else {
        // Adding "create or replace" in front lets the Start.. action submit the text as a DDL
        // statement that replaces the object.
        jTextArea.setText("create or replace \n".concat(dsql));
        updateCaption();
        vshow = true;
    }

  }

    // Turn off segment attributes in DBMS_METADATA output
    void segmentAttribNo() {
            // Sets a session-wide DBMS_METADATA transform so later GET_DDL and GET_DEPENDENT_DDL
            // output leaves out segment attributes such as storage and tablespace clauses. Any
            // failure is ignored and only the statement is closed.
            CallableStatement cS = null;
            String sql = "";
            sql = "Begin DBMS_METADATA.SET_TRANSFORM_PARAM(dbms_metadata.SESSION_TRANSFORM,'SEGMENT_ATTRIBUTES',false); end;";
           try  {
             cS = Navigator.getSObj.cOra.conn.prepareCall(sql);
             cS.execute();
             cS.close();
          }
          catch (java.lang.Exception e) {
              try{
                cS.close();
              }catch(Exception ex){}
           }
    }

    // DDL sql
    void openDDL() {
        CLOB pClob = null;
        String dsql = "";
        currFileName = null;
        dirty = false;
        // Stays false unless the final text is non-empty; error text also counts, so a failure is
        // shown in the editor rather than reported as missing text.
        vshow = false;
        int i = 0;

        jTextArea.setText(dsql);
        try{

           Gr.messt.setMsg("Get DDL..");
           boolean b = true;
           segmentAttribNo();
           try{
              // infObj.sql is expected to return the object's DDL as a CLOB in column 1.
              rset = Navigator.getSObj.cOra.execSql(infObj.sql);
           }
           catch(Exception ex){
              b = false;
              Gr.messt.setMsg("");
              // A failed query puts the statement and the exception into the text, so the user
              // sees why no DDL came back.
              dsql = "Exception openDDL..\n  "+infObj.sql+"\n  "+ex.toString()+"\n  "+dsql;
              try{
                 rset.close();
              }catch(Exception exx){}
           };
           if (b){
              boolean s1 = true;
              try{
                 rset.next();
                 pClob = ((OracleResultSet)rset).getCLOB(1);
                 rset.close();
              }
              catch(Exception ex){
                 s1 = false;
                 Gr.messt.setMsg("");
                 dsql = "Exception openDDL..\n  "+infObj.sql+"\n  "+ex.toString()+"\n  "+dsql;
                 try{
                    rset.close();
                 }catch(Exception exx){}
              };
              if (s1){
                  // CLOB positions start at 1, so this copies the whole CLOB into the string.
                  dsql = pClob.getSubString(1, (int) pClob.length());
                  if (dsql != null && !dsql.equals("")){
                      dsql = dsql+"\n";
                      // Dependent DDL is added only when the main DDL is non-empty; each entry of
                      // depenDDL is a separate query, and a type that yields nothing leaves the
                      // text unchanged.
                      for (i=0; i < this.depenDDL.length; i++){
                         dsql = dependentDDL(i,   dsql) ;
                      }
                 }
                 Gr.messt.setMsg("");

              }
           }
        }
        catch(Exception ex){
           dsql = "Exception openDDL..\n  "+infObj.sql+"\n  "+ex.toString()+"\n  "+dsql;
           Gr.messt.setMsg("");
        }

        if (dsql != null && !dsql.equals("")) {
        jTextArea.setText( dsql );
        updateCaption();
        vshow = true;
        }

  }
    // DDL sql
    String dependentDDL(int i, String dsql) {
        CLOB pClob = null;
        String dsq = dsql;
        String dsqlA = null;
        CLOB dclob = null;


        // Asks for the dependent DDL of one object type against the object named by node.lbl. No
        // schema is passed, so DBMS_METADATA uses the session's current schema.
        String sql = "select dbms_metadata.get_dependent_ddl('"+
                    this.depenDDL[i]+"',"+
                    "'"+infObj.node.lbl+"'"+
                    ") from dual";

            boolean bb = true;
           try{
              // The transform is set again before every query, so each dependent statement also
              // leaves out segment attributes.
              segmentAttribNo();
              rset = Navigator.getSObj.cOra.execSql(sql);
              rset.next();
              pClob = ((OracleResultSet)rset).getCLOB(1);
              dsqlA = pClob.getSubString(1, (int) pClob.length());
              rset.close();
           }
           catch(Exception ex){
              try{
                 bb = false;
                  rset.close();
              } catch(Exception exy){}
           };
           if (bb){
                 // On success the dependent DDL is appended after the existing text with a
                 // trailing newline, so each block starts on its own line.
                 dsq = dsq+dsqlA+"\n";

           }

    return dsq;
  }
    // SQL history
    void openHistSql() {
       jTextArea.setText("");
       currFileName = null;
       dirty = false;
       // Shows the shared history string; the Reset item empties both this text and that string.
       jTextArea.setText(Navigator.getSObj.cOra.sSql);
       updateCaption();
    }

    void openEditCfg(String fileName){
       try{
           // Shows a wait cursor while the file loads. openFile catches its own I/O errors and
           // reports them in the status bar, so this catch only sees other exceptions.
           setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
           openFile(fileName);
           setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
           setSize( new java.awt.Dimension( 750, 600 ) );
           repaint();
       }catch(Exception ex){
           vshow = false;
           Gr.mm.mess("Exception openEditCfg().."+ex.toString());
       }
    }

    // OpenJavaSource
    void openJavaSource(){
        CLOB pClob = null;
        String dsql = "";
        currFileName = null;
        dirty = false;
        vshow = false;
        int i = 0;

        jTextArea.setText(dsql);
        try{

           boolean b = true;
        // The anonymous PL/SQL block creates a temporary CLOB, has DBMS_JAVA.EXPORT_SOURCE write
        // the named class's source into it, and returns the CLOB through bind 2.
        OracleCallableStatement dbms_cs = (OracleCallableStatement)Navigator.getSObj.cOra.conn.prepareCall(
            "DECLARE "+
            "procedure getJava(jName in varchar2,pCLOB in out clob)"+ " is"+
            " pLineSource VARCHAR2(32000);"+
            " iSize INTEGER := 32000;"+
            " begin "+
            "DBMS_LOB.CREATETEMPORARY(pCLOB,FALSE); "+
            "DBMS_JAVA.EXPORT_SOURCE(jName,pCLOB); "+
            "DBMS_LOB.READ(pCLOB,iSize,1,pLineSource); "+
            "end;"+
            " BEGIN "+
            "getJava(?,?);"+
            " END;");

           dbms_cs.setString(1, infObj.pJavaClass);
           dbms_cs.setCLOB(2, pClob);
           // Bind 2 is registered as a CLOB out parameter so getCLOB can read back the filled
           // temporary LOB after execute.
           dbms_cs.registerOutParameter(2, java.sql.Types.CLOB);
           dbms_cs.execute();
           CLOB rslt = dbms_cs.getCLOB(2);
           dbms_cs.close();
           if (b){
                  dsql = rslt.getSubString(1, (int) rslt.length());
                 Gr.messt.setMsg("");
           }

        }
        catch(Exception ex){
           // Any failure replaces the text with a message naming the class and the exception,
           // which then shows in the editor.
           dsql = "Exception openJavaSource(" + infObj.pJavaClass +").. "+ ex.toString();
           Gr.messt.setMsg("");
        }

        if (dsql != null && !dsql.equals("")) {
        jTextArea.setText( dsql );
        updateCaption();
        vshow = true;
        }
  }


    //Save a File
    boolean saveFile() {
        // With no file name, saving becomes Save As; saveAsFile sets the name and calls back here,
        // and the call chain ends because the name is no longer null.
        if (currFileName == null)
            return saveAsFile();

        try {
            File file = new File(currFileName);
            FileWriter out = new FileWriter(file);
            out.write(jTextArea.getText());
            out.close();
            dirty = false;
            statusBar.setText("Saved to " + currFileName);
            updateCaption();
        return true;
        }
        catch (IOException e) {
            // On failure dirty stays true, so the edits still count as unsaved.
            statusBar.setText("Error saving " + currFileName);
            return false;
        }
    }

    //Save As a File
    boolean saveAsFile() {
        repaint();
        // Cancelling the dialog returns false and leaves currFileName unchanged.
        if (JFileChooser.APPROVE_OPTION ==
          Gr.jFileChooser1.showSaveDialog(this)) {
            currFileName = Gr.jFileChooser1.getSelectedFile().getPath();
            repaint();
        return saveFile();
        }
        repaint();
        return false;
    }

    //Verify abandon-page-changes dialog
    boolean okToAbandon() {
        if (!dirty)
            return true;
        // Yes returns the save result, so a cancelled or failed save keeps the user on the current
        // text; No discards the edits; Cancel or closing the dialog returns false.
        switch (JOptionPane.showConfirmDialog(this,
          "Save changes?", "Text Edit", JOptionPane.YES_NO_CANCEL_OPTION)) {
            case JOptionPane.YES_OPTION: {
                return saveFile();
            }
            case JOptionPane.NO_OPTION: {
            return true;
            }
            default: {
            return false;
            }
        }
    }

    //Set Title string
    void updateCaption() {
        String currName;
        if (currFileName == null)
            currName = "Untitled";
        else
            currName = currFileName;

      // For example, an edited file /tmp/a.sql gives the title "Source Text Editor - *
      // /tmp/a.sql".
      if (dirty)
           currName = "* " + currName;

      setTitle("Source Text Editor - " + currName);
    }

  //Font
  void jMenuItemFont_actionPerformed(ActionEvent e) {
      fontChooser1.setSelectedFont( jTextArea.getFont() );
      // The dialog returns true only when the user confirms a font; otherwise the current font
      // stays.
      boolean dialogResult = fontChooser1.showDialog();
      if (dialogResult) jTextArea.setFont( fontChooser1.getSelectedFont() );
      repaint();
      jTextArea.repaint();
  }

  //Forecolor
  void jMenuItemFColor_actionPerformed(ActionEvent e) {
      Color color;
      // showDialog returns null when cancelled, and the null check then keeps the current colour.
      color = JColorChooser.showDialog(this, "Foreground Color", jTextArea.getForeground());
      if(color != null) jTextArea.setForeground(color);
      repaint();
  }

  //Backcolor
  void jMenuItemBColor_actionPerformed(ActionEvent e) {
      Color color = JColorChooser.showDialog(this, "Background Color", jTextArea.getBackground());
      if(color != null) jTextArea.setBackground(color);
      repaint();
  }

  /**
   * Menu action that turns line wrapping off for the text area.
   */
  void jMenuItemWrapOff_actionPerformed(ActionEvent e) {
       boolean flag = false;
       if (flag == true)
          jTextArea.setLineWrap(true);
      else
          jTextArea.setLineWrap(false);
      repaint();
      }

  /**
   * Menu action that turns line wrapping on for the text area.
   */
  void jMenuItemWrapOn_actionPerformed(ActionEvent e) {
       boolean flag = true;
       if (flag == true)
          jTextArea.setLineWrap(true);
      else
          jTextArea.setLineWrap(false);
      repaint();
      }

  void jMenuItemOK_actionPerformed(ActionEvent e) {
   // Create
       String dsql = jTextArea.getText().replaceAll("'", "''");
       CallableStatement cS = null;
       boolean vcre = true;
       try  {
           // dbms_sql.parse runs a DDL statement as soon as it parses it, so parsing the editor
           // text creates or replaces the object.
           String sql =
           "declare c number; begin c := dbms_sql.open_cursor; "+
           "dbms_sql.parse(c,'"+dsql+"',dbms_sql.NATIVE); "+
           "dbms_sql.close_cursor(c); "+
           "end; ";
           try  {
             cS = Navigator.getSObj.cOra.conn.prepareCall(sql);
             cS.execute();
             cS.close();
          }
          catch (SQLException e1) {
              try{
                cS.close();
              }catch(Exception ex){}
               Gr.mm.mess("PrepareCall() faillure, Abort compile :(");
               Gr.mm.mess(e1.getMessage());
               vcre = false;
           }
           // After a successful call, the object's status decides the result: 0 marks the node
           // valid and 1 marks it invalid. Any other value leaves node.valid unchanged and reports
           // nothing.
           int fcre = Gr.fD.getStatusObj(infObj.node);
           if (vcre){
              if (fcre == 0){
                  infObj.node.valid = true;
                  Gr.mm.mess("Execute() success compile :)");
              }
              else if (fcre == 1){
                  infObj.node.valid = false;
                  Gr.mm.mess("Execute() failure compile :(");
              }
           }
      }
      catch (java.lang.Exception ex) {
         ex.printStackTrace();
      }
  }

  /**
   * Clears the editor and the shared history string together, so the history starts over.
   */
  void jMenuItemOK_1_actionPerformed(ActionEvent e) {
      try{
         jTextArea.setText("");
         Navigator.getSObj.cOra.sSql = "";
      }
      catch (java.lang.Exception ex) {
         ex.printStackTrace();
      }
  }

  void jMenuItemEMail_actionPerformed(ActionEvent e) {
      try{
         // Passes the whole current text to a new SendMail window.
         new SendMail(Gr, jTextArea.getText());
      }
      catch (java.lang.Exception ex) {
         ex.printStackTrace();
      }
  }


    //File | Open action performed
    void jMenuItemOpen_actionPerformed(ActionEvent e) {
        fileOpen();
    }

    //File | Save action performed
    void jMenuItemSave_actionPerformed(ActionEvent e) {
        saveFile();
    }
    void jMenuItemSaveAs_actionPerformed(ActionEvent e) {
        saveAsFile();
    }

    // Handlers
    // Changed
      void pDocument_changedUpdate(DocumentEvent e) {
            // Only the first change sets the flag and refreshes the title; later changes skip both
            // steps.
            if (!dirty) {
                dirty = true;
                updateCaption();
            }
      }

      void pDocument_insertUpdate(DocumentEvent e) {
            if (!dirty) {
                dirty = true;
                updateCaption();
            }
      }

      void pDocument_removeUpdate(DocumentEvent e) {
            if (!dirty) {
                dirty = true;
                updateCaption();
            }
      }


    //Overridden so the frame is disposed when the window is closed
    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        // Clearing bSleep lets run leave its loop after its current sleep, up to 6 seconds later.
        // Closing rset is wrapped because it may be null or already closed, and dispose frees the
        // window's resources.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            bSleep = false;
            pThread = null;
            try{
               this.rset.close();
            }catch(Exception ee){}
            this.setVisible(false);
            this.dispose();
        }
    }

    /**
     * Static nested listener that keeps only an explicit reference to the frame and forwards the
     * event to its handler; the other listeners below follow the same pattern.
     */
    static class SaveMenuListener implements ActionListener {
        private final InfObjEdit owner;

        SaveMenuListener(InfObjEdit owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            owner.jMenuItemSave_actionPerformed(e);
        }
    }

    static class SaveAsMenuListener implements ActionListener {
        private final InfObjEdit owner;

        SaveAsMenuListener(InfObjEdit owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            owner.jMenuItemSaveAs_actionPerformed(e);
        }
    }

    static class FontMenuListener implements ActionListener {
        private final InfObjEdit owner;

        FontMenuListener(InfObjEdit owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            owner.jMenuItemFont_actionPerformed(e);
        }
    }

    static class ForegroundColorMenuListener implements ActionListener {
        private final InfObjEdit owner;

        ForegroundColorMenuListener(InfObjEdit owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            owner.jMenuItemFColor_actionPerformed(e);
        }
    }

    static class BackgroundColorMenuListener implements ActionListener {
        private final InfObjEdit owner;

        BackgroundColorMenuListener(InfObjEdit owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            owner.jMenuItemBColor_actionPerformed(e);
        }
    }

    static class WrapOffMenuListener implements ActionListener {
        private final InfObjEdit owner;

        WrapOffMenuListener(InfObjEdit owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            owner.jMenuItemWrapOff_actionPerformed(e);
        }
    }

    static class WrapOnMenuListener implements ActionListener {
        private final InfObjEdit owner;

        WrapOnMenuListener(InfObjEdit owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            owner.jMenuItemWrapOn_actionPerformed(e);
        }
    }

    /**
     * Forwards to the compile handler; jbInit places this item in a menu only in mode 0.
     */
    static class OKMenuListener implements ActionListener {
        private final InfObjEdit owner;

        OKMenuListener(InfObjEdit owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            owner.jMenuItemOK_actionPerformed(e);
        }
    }

    /**
     * Forwards to the e-mail handler, which sends the current editor text.
     */
    static class EMailMenuListener implements ActionListener {
        private final InfObjEdit owner;

        EMailMenuListener(InfObjEdit owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            owner.jMenuItemEMail_actionPerformed(e);
        }
    }

}
