/*
 * Loads the Prolog theory in the file named by gr.fileCfgPL into a tuProlog engine and reads
 * display, mail and font settings from it by solving queries. Every query stores its SolveInfo in
 * the shared infoPL field. getTermValPL reads bindings from infoPL, while getStructValPL reads
 * from subPL, so each multi-value read first copies infoPL into subPL. The constructor runs in a
 * fixed order: load the theory, read colors in iniPL(), then build tfontos, sendmail and _font,
 * whose constructors run their own queries on the same engine. Each solve replaces the previous
 * result, so a value must be read before the next query.
 */
package Graph;

import alice.tuprolog.Library;
import alice.tuprolog.Prolog;
import alice.tuprolog.SolveInfo;
import alice.tuprolog.Struct;
import alice.tuprolog.Theory;

import java.io.FileInputStream;

/**
 * Read information from the Prolog configuration file
 * Uses classes
 * - Prolog
 * - Theory
 * - Library
 * - Struct
 * - Substitution
 */
public class iniPL
{
    /**
     * Holds the loaded theory; every query in this class, including those in the inner classes,
     * runs on it.
     */
    public Prolog engine = new Prolog();
    Graph_2 gr;
    String nameobject=null, nameobject_user=null, picture;
    String cpanelbackcolor, cpanelforecolor, panellinearrowcolor, panellinecolor, panellinecolorsel;
    String panelboxcolor, panelboxstrcolor, panellinesetfocus, home_url_page;
    Library lib=null;
    /**
     * infoPL is the most recent solve result, subPL is the result getStructValPL reads, and
     * structPL is scratch space for that method.
     */
    public SolveInfo infoPL=null; SolveInfo subPL=null; Struct structPL=null;
    tfontos tf;
    sendmail sm;
    _font ft;
    
    public iniPL(Graph_2 gr)
    {
        this.gr=gr;
        try
        {
            // A missing or unparsable file throws here and ends the program below, so the rest of
            // the constructor only runs with a theory loaded.
            engine.setTheory(new Theory(new FileInputStream(gr.fileCfgPL)));
        }
        catch(Exception e)
        {
            System.out.println("Exception read file "+gr.fileCfgPL+".. "+e.toString());
	    // Ends the process, so iniPL() and the inner setting objects are never built.
	    System.exit(0);
        }
        iniPL();
        tf = new tfontos(this);
        sm = new sendmail(this);
        ft = new _font(this);
    }
    
    /**
     * Reads the binding of the named variable from subPL, which must be a compound term, and
     * returns its first argument as text with the first and last characters cut off, e.g. a
     * printed 'abc' gives abc. Any failure returns null, such as no solution, an unbound name or a
     * non-compound value.
     */
    String getStructValPL(String name)
    {
        try 
        {
            structPL = (Struct )subPL.getTerm(name);
            String str=structPL.getArg(0).toString();
            return str.substring(1, str.length()-1);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Reads the binding of the named variable from the last solve in infoPL and cuts the first and
     * last characters from its printed form, so a value printed as 'x y' comes back as x y.
     * Returns null when the query failed or the variable is unbound, because the exception is
     * caught here.
     */
    public String getTermValPL(String name)
    {
        try
        {
            String str=infoPL.getTerm(name).getTerm().toString(); 
            return str.substring(1, str.length()-1);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Read Prolog variables
     */

    void iniPL()
    {
        try
        {
            // A missing fact here leaves its field null rather than throwing, because both getters
            // catch their own exceptions.
            infoPL=engine.solve("home_url_page(URL)."); home_url_page=getTermValPL("URL");

            infoPL=engine.solve("picture(X).");
            picture=getTermValPL("X");

            // цвет панели
            infoPL=engine.solve("panelcolor(Back,Fore).");
            // getStructValPL reads subPL, not infoPL, so the result must be copied before Back and
            // Fore are read.
            subPL=infoPL;
            cpanelbackcolor=getStructValPL("Back");
            cpanelforecolor=getStructValPL("Fore");


            // цвет стрелки, цвет приходящей линии, цвет линии наведения мыши
            infoPL=engine.solve("linecolor(Arrow,Line,Focus,SetFocus).");
            // All four variables come from one solution and are read before the next solve
            // replaces infoPL.
            subPL=infoPL;
            panellinearrowcolor=getStructValPL("Arrow");
            panellinecolor=getStructValPL("Line");
            panellinecolorsel=getStructValPL("Focus");
            panellinesetfocus=getStructValPL("SetFocus");
            
            // цвет обрамления фигуры при наведении мыши и надписи при наведении мыши
            infoPL=engine.solve("boxcolor(Outl,Label).");
            subPL=infoPL;
            panelboxcolor=getStructValPL("Outl");
            panelboxstrcolor=getStructValPL("Label");
        }
        catch (Exception e)
        {
            // Reached only if solve itself throws; the message goes both to Graph_2.mm and to the
            // console.
            String a="Error read file " +  gr.fileCfgPL;
            Graph_2.mm.mess(a);
            System.out.println(a);
        }

    }

    /**
     * Back color for type of object
     * @param v String
     * @return String
     */

    String getValBack(String v)
    {
        try
        {
            // v is placed inside a quoted atom, and the first matching object_type fact supplies
            // the color.
            infoPL=engine.solve("object_type(_,'"+v+"',color(Back,_)).");
            subPL=infoPL;
            return getStructValPL("Back");
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Fore color for type of object
     * @param v String
     * @return String
     */

    String getValFore(String v)
    {
        try
        {
            infoPL=engine.solve("object_type(_,'"+v+"',color(_,Fore)).");
            subPL=infoPL;
            return getStructValPL("Fore");
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Type of object
     * @param id int
     * @return String
     */

    String getTypeObj(int id)
    {
        try
	{
            // Returns the type bound for this numeric id, or the text NULL when no fact matches or
            // the query throws, so callers never receive null.
            infoPL=engine.solve("object_type("+id+",ObjType,_).");
            String res=getTermValPL("ObjType");
            if (res != null) return res;
            else return "NULL";
        }
        catch (Exception e)
        {
            return "NULL";
        }
    }

    /**
     * Look and feel of applet
     * @return String
     */

    String getLookAndFeel()
    {
        try
        {
            // A missing lookandfeel fact makes getTermValPL return null; the Metal default below
            // applies only when solve throws.
            infoPL=engine.solve("lookandfeel(X).");
            return getTermValPL("X");
        }
        catch (Exception e)
        {
            return "javax.swing.plaf.metal.MetalLookAndFeel";
        }
    }

    /**
     * SQL query for objects of the given type
     * @param object_type String
     */

    void getSqlObjects(String object_type)
    {
        try
        {
            // The result goes into the nameobject field rather than being returned, and on failure
            // that field holds the exception text instead of SQL.
            String query="sql_objects('"+object_type+"',SQL).";
   	    infoPL=engine.solve(query);
            nameobject=getTermValPL("SQL");
        }
        catch (Exception e)
        {
            nameobject=e.toString();
        }
    }

    /**
     * Reads one sendmail fact with six values; any value that cannot be read stays null, and
     * errors are swallowed.
     */
    public final class sendmail
    {
        iniPL iPL;
        String mail_smtp_host,mail_server,mail_to,mail_subj,mail_from,mail_body;

        sendmail(iniPL iPL)
        {
            this.iPL=iPL;
            try
            {
                // engine and infoPL here are the outer instance's fields, the same object as iPL
                // when built by the iniPL constructor.
                iPL.infoPL=engine.solve("sendmail(Host,Server,To,From,Subj,Body).");
                iPL.subPL=infoPL;

                mail_smtp_host = getStructValPL("Host");
                mail_server = getStructValPL("Server");
                mail_to = getStructValPL("To");
                mail_from = getStructValPL("From");
                mail_subj = getStructValPL("Subj");
                mail_body = getStructValPL("Body");
            }
            catch (Exception e) {}
        }

    }

    public final class _font
    {
        iniPL iPL;
        String font_name;
        /**
         * Defaults are kept when the font fact is missing or a number cannot be parsed; values are
         * assigned in order, so a bad Size still keeps the Name and Type read before it.
         */
        int font_type=0, font_size=12;

        _font(iniPL iPL)
        {
            this.iPL=iPL;
            try
            {
                iPL.infoPL=engine.solve("font(Name,Type,Size).");
                iPL.subPL=infoPL;

                font_name = getStructValPL("Name");
                // new Integer(null) throws, so a missing Type leaves both numeric defaults in
                // place.
                font_type = new Integer( getStructValPL("Type") ).intValue();
                font_size = new Integer( getStructValPL("Size") ).intValue();
            }
            catch (Exception e) {}
        }

    }

    public final class tfontos
    {
        iniPL iPL;
        /**
         * These are defaults, but a missing Name sets fname to null instead of keeping MSSerif,
         * because getStructValPL returns null without throwing.
         */
        String fname="MSSerif";
        int ftype=0, fsize=9;

        tfontos(iniPL iPL)
        {
            this.iPL=iPL;
            try
            {
                iPL.infoPL=engine.solve("tfontos(Name,Type,Size).");
                iPL.subPL=infoPL;
                fname = getStructValPL("Name");
                ftype = new Integer( getStructValPL("Type") ).intValue();
                fsize = new Integer( getStructValPL("Size") ).intValue();
            }
            catch (Exception e) {}
        }
    }
}
