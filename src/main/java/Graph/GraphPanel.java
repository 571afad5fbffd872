/*
 * Keeps a graph as two lists, nodes and edges, where an edge stores its endpoints as node indices.
 * It lays the graph out by repeated force steps on a background thread and paints it through an
 * offscreen image. It also handles mouse picking, pinning and dragging of nodes. Nodes are found
 * or created by a key built from own, titl and lbl, so adding an edge also adds any node it names.
 * The relaxer thread loops: it runs any task whose flag is set, then calls relax or only repaints,
 * then sleeps ThreadSleep milliseconds. paintNode records each node's box in sx, sy, sw and sh,
 * and the mouse handlers hit-test that box, so nothing can be picked before the first paint.
 */
package Graph;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Vector;

// GraphPanel Диаграмма
public class GraphPanel extends Canvas implements Runnable, MouseListener, MouseMotionListener, Printable {  // ПЕРЕХВАТЫВАЕТ СОБЫТИЯ МЫШИ В ГРАФЕ, ХРАНИТ СПИСКИ РЕБЕР И ВЕРШИН
	Graph_2 graph;
	/**
	 * A node's position in vnode is the index that edges keep in from and to. nnodes and nedges
	 * are kept in step with the lists by addNode and addEdge, and iniEdge resets all four
	 * together.
	 */
	public Vector vnode = new Vector(10);
	public Vector vedge = new Vector(10);
	public int nnodes;
	public int nedges;
	public int count;
	/**
	 * The thread is created with the panel and started by the constructor. run keeps looping only
	 * while this field still refers to that running thread.
	 */
	public Thread relaxer = new Thread(this);
	/**
	 * run checks the task flags once per pass in this order: searchCrossRefBool,
	 * searchDistantBool, importModelBool, importSchemaBool. At most one task runs in a pass, and
	 * searchDistantBool only blocks the import branches.
	 */
	public boolean pickfixed,pickfixedLeftMouse, drawPict, importModelBool=false, importSchemaBool=false, classifySchemaBool=false
	, searchCrossRefBool=false, searchConnectionBool=false, searchDistantBool=false;
	public Node pick;
	Image offscreen;
	Dimension offscreensize;
    Graphics offgraphics;
	Color offscr = Color.WHITE;
	
	int narrow=0; // 0 - при первой отрисовке создается объект рисования стрелок
	Arrow arrow;
	boolean Freeze = false;
	boolean stopBool = false;
    boolean showMenu = false;
	InfObj inf;
	String panellinearrowcolor,panellinecolor,panellinecolorsel,panelboxcolor,panelboxstrcolor,panellinesetfocus;
	
	/**
	 * ThreadSleep is the pause between relaxer passes, in milliseconds. start and realShowMenu set
	 * it to the faster 100, and stop sets it back to 1000.
	 */
	int ConstThreadSleep =1000;
	int ConstThreadSleepStart =100;
	int ThreadSleep=ConstThreadSleep;
	/**
	 * x and y hold the last mouse position reported by any mouse event. rightClickMouseMenu and
	 * mouseClicked hit-test this stored position, not a position taken from their own event.
	 */
	int xmenu=0,ymenu=0,x,y,cwaitTooltip=3,waitTooltip=0,wSize, hSize, tickVers;//tooltip
	/**
	 * Star field state, with one entry per star in each array. stStep_mean bounds the random
	 * horizontal step of each star.
	 */
	private int stNumber,stX[],stY[],stStep[],stStep_mean,stHe,stWi;
	boolean stStar;
	
	public GraphPanel(Graph_2 g) {      // КОНСТРУКТОР
		wSize=900; // ширина диаграммы по умолчанию
		hSize=900; // высота диаграммы по умолчанию
		tickVers=1;
		stNumber=100;
		stX=new int[stNumber];
		stY=new int[stNumber];
		stStep=new int[stNumber];
		stStep_mean=10; // Скорость звезд
		// stWi and stHe are copied while wSize and hSize still hold the 900 defaults. The star
		// area therefore stays 900 by 900 even after the sizes are read from graph.
		stWi=wSize;
		stHe=hSize;
		stStar=false;
		relaxer.start();
		graph=g;     
		wSize=graph.wSize;   // ширина диаграммы, заданная в Graph_2
		hSize=graph.hSize;  // высота диаграммы, заданная в Graph_2
		addMouseListener(this);
		addMouseMotionListener(this);
		inf= new InfObj(graph, this, graph.ctrlGPanel); 
		// цвета в окрашенной диаграмме
		panellinearrowcolor =Graph_2.dat.panellinearrowcolor;
		panellinecolor =Graph_2.dat.panellinecolor;
		panellinecolorsel =Graph_2.dat.panellinecolorsel;
		panelboxcolor =Graph_2.dat.panelboxcolor;
		panelboxstrcolor =Graph_2.dat.panelboxstrcolor;
		panellinesetfocus =Graph_2.dat.panellinesetfocus;
		setSize(wSize,hSize); // размер области рисования
	}

	void tts(String s) { System.out.println(s); }  // ДЛЯ ДЕБАГИНГА

	/**
	 * The new node starts at a random position with x and y in [100, 200). Its intNode equals its
	 * list index. The method returns that index, then increments nnodes. No duplicate check is
	 * made here; findNode does that.
	 */
	int addNode(String own, String lbl, String titl, String flagPMD) { // ЕСЛИ НОВЫЙ ДОБАВИТЬ НОВЫЙ ЭЛЕМЕНТ В ВЕРШИНУ, ДАТЬ РАНДОМНУЮ КООРДИНАТУ X,Y, ДОБАВИТЬ В СПИСОК
		Node n = new Node();
		n.x = (int)(100+100*Math.random());
		n.y = (int)(100+100*Math.random());
		n.own= own;		
		n.lbl= lbl;
		n.titl= titl;
		n.flagPMD= flagPMD;  // PMD признак типа узла
		n.intNode=nnodes; // номер вершины для вывода гл меню
		vnode.add(n);
		return nnodes++; 
	}

	int addNode(String own, String lbl, String titl, String flagPMD, String idObj) { // ЕСЛИ НОВЫЙ ДОБАВИТЬ НОВЫЙ ЭЛЕМЕНТ В ВЕРШИНУ, ДАТЬ РАНДОМНУЮ КООРДИНАТУ X,Y, ДОБАВИТЬ В СПИСОК
		Node n = new Node();
		n.x = (int)(100+100*Math.random());
		n.y = (int)(100+100*Math.random());
		n.own= own;		
		n.lbl= lbl;
		n.titl= titl;
		n.flagPMD= flagPMD;  // PMD признак типа узла
		n.intNode=nnodes; // номер вершины для вывода гл меню

		// "getID" - идентификатор объекта назначается через fD
		if( !idObj.equals("getID"))
			n.idObj=idObj;
		else if( idObj.equals("getID"))
			graph.fD.setIDObjNode(n);

		vnode.add(n);
		return nnodes++; 
	}

	/**
	 * Searches linearly for the first node whose own+titl+lbl matches, and returns its index. Only
	 * when none matches does it add a node. flagPMD is used only for a new node, and it is ignored
	 * on a match. addNode takes lbl before titl, so the call reorders the arguments.
	 */
	int findNode(String own, String titl, String lbl, String flagPMD) { 
		String key=own+titl+lbl;
		for(int i=0; i<nnodes; i++) {
			Node n = (Node) vnode.get(i);
			String key2=n.own+n.titl+n.lbl;
			if(key.equals(key2)) return i;
		}
		return addNode(own,lbl,titl,flagPMD);
	}

	int findNode(String own, String titl, String lbl, String flagPMD, String idObj) { 
		// Lookup is by the same key as the four-argument form, so the id takes no part in
		// matching. idObj is applied only when the node is newly created.
		String key=own+titl+lbl; // UNIQUE
		for(int i=0; i<nnodes; i++) {
			Node n = (Node) vnode.get(i);
			String key2=n.own+n.titl+n.lbl; // UNIQUE
			if(key.equals(key2)) return i;
		}
		return addNode(own,lbl,titl,flagPMD,idObj);
	}

	/**
	 * Both endpoints are looked up or created first. An edge whose ends resolve to the same node
	 * is dropped, but that node may already have been added. Repeated edges are not filtered here;
	 * checkCurrEdge exists for that. len is truncated to int, so 99.9 becomes 99.
	 */
	void addEdge(String ownFrom, String titlFrom, String lblFrom, String flagFrom, String ownTo, String titlTo, String lblTo, String flagTo, double len, int lineType, String info) {
		int from=findNode(ownFrom,titlFrom, lblFrom,flagFrom);
		int to=findNode(ownTo,titlTo,lblTo,flagTo);
		if(from!=to) {
			Edge e = new Edge();
			e.from = from; 
			e.to = to;
			e.len = (int)len;
			e.lineType = lineType;
			e.info= info;
			vedge.add(e);
			nedges++;
		}
	}

	/**
	 * Same as the other addEdge, except that only the target node can receive idObjTo, and only if
	 * it is created here.
	 */
	void addEdge(String ownFrom, String titlFrom, String lblFrom, String flagFrom, String ownTo, String titlTo, String lblTo, String flagTo, String idObjTo,  double len, int lineType, String info) {
		int from=findNode(ownFrom,titlFrom, lblFrom,flagFrom);
		int to=findNode(ownTo,titlTo,lblTo,flagTo, idObjTo);
		if(from!=to) {
			Edge e = new Edge();
			e.from = from; 
			e.to = to;
			e.len = (int)len;
			e.lineType = lineType;
			e.info= info;
			vedge.add(e);
			nedges++;
		}
	}
	
	// TRUE - в граф можно добавить ребро
	boolean checkCurrEdge(int to, int from){
		boolean checkCurrEdgeBool=true;
		Edge e;
		for(int i=0; i<nedges; i++) {
			e= (Edge) vedge.get(i);
			if( e.to==to && e.from==from) { // в графе есть такое ребро
				checkCurrEdgeBool=false;
				break;
			}
		}
		return checkCurrEdgeBool;
	}

	void iniEdge() { vnode.clear(); vedge.clear(); nnodes=0; nedges=0; } // ОЧИСТИТЬ СПИСКИ
	
	// sleep to show tooltip
	public void getWaitToolType() {
		if(waitTooltip<cwaitTooltip){
			waitTooltip++;
		}
		else if(waitTooltip==cwaitTooltip){
			waitTooltip=0;
		}
	}
	//загрузить звезды
	void stStar(){
		// Scatters the stars over the star area and gives each a step from 1 to stStep_mean, which
		// is 1 to 10.
		for(int i=0; i<stNumber; i++){
			stX[i]=(int)(stWi*Math.random());
			stY[i]=(int)(stHe*Math.random());
			stStep[i]=(int)(stStep_mean*Math.random())+1;
		}
	}
	//переместить звезды
	void stStar_move(){
		// Runs only while the stStar flag is set. A star that passes stWi wraps to x = 0, and its
		// y never changes.
		if(stStar){
			for(int i=0; i<stNumber; i++){
				stX[i]=stX[i]+stStep[i];
				if(stX[i]>stWi) stX[i]=0;
			}
		}
	}
	
    public void run() {   // ПОКА relaxer - ТЕКУЩИЙ ПОТОК: ВЫПОЛНИТЬ ЗАДАЧИ ПО ФЛАГАМ, ЗАТЕМ relax() ИЛИ repaint()
		Thread me = Thread.currentThread();
		while (relaxer == me) {
			try {
				
				// Button state is refreshed on every pass, whether or not a task runs.
				graph.statBFC(true); //устанавливаем кнопки
				
				if(classifySchemaBool) {
					System.out.println("Performing classification ");
				}

				if(searchCrossRefBool==true) { //динамическое
					//добавить перекрестные ссылки для pick.own, pick.titl, pick.lbl
					(graph.messt).setMsg("Schema analysis by DRE may take a few minutes. Sorry for inconv..."); searchCrossRef();		
				}
				else if(searchDistantBool==true) { // импорт в этом случае не выполняется
				}
				else if(importModelBool==true){ //Добавить на диаграмму все PMD-таблицы, соответствующие текущей измерительной
					(graph.messt).setMsg("Schema import by DRE may take a few minutes. Sorry for inconv...");
					(Graph_2.navig).import_model();
				}
				else if(importSchemaBool==true){ // Добавить на диаграмму все таблицы, соответствующие текущей измерительной
					//инициализировать массив записей(строк) для таблицы
					String[][] pickRow = new String[1][3];
					// pick must be set here. A null pick throws, and the catch below then clears
					// the task flags.
					pickRow[0][0]=pick.own;
					pickRow[0][1]=pick.lbl;
					pickRow[0][2]=pick.titl;
					(Graph_2.navig).import_schema(pickRow);
				}

				// When stopped, no layout step is taken, but the panel still repaints once per
				// pass.
				if(stopBool==false) this.relax(); // ЕСЛИ НЕ stopBool, то В ЦИКЛЕ вызывает relax(); РИСУЕТ ЕЩЕ РАЗ 
				else if(stopBool==true) this.repaint(); // ТОЛЬКО ПЕРЕРИСОВКА
			}
			catch (Exception e) {
				// The task flags are cleared and the progress bar, cursor and message are reset
				// only if a task was pending. Any other exception is dropped, and the loop
				// continues after the sleep.
				if (searchCrossRefBool || importModelBool || importSchemaBool) {
					searchCrossRefBool=false; importModelBool=false; importSchemaBool=false;
					(graph.pBar).setVisible(false); (graph.pBar).setEnabled(false);
					graph.sCursor("D"); // стрелка
					((graph.messt)).setMsg("");
					Graph_2.mm.mess(e.toString());
				}
			}
			// An interrupt during the sleep ends the loop, and so ends the thread.
			try { Thread.sleep(ThreadSleep); } catch (InterruptedException e) { break; }	
		}
    }

    /**
     * Each edge pulls or pushes its ends toward e.len using f = (e.len - len) / (3 * len). For
     * e.len = 100 and ends 50 apart on x: f = 50/150 ≈ 0.33. The to node gets dx ≈ +16.7 and the
     * from node gets ≈ -16.7, which pushes them apart. A zero length becomes .0001 to avoid
     * dividing by zero.
     */
    synchronized void relax() { // ОДИН ШАГ СИЛОВОЙ РАСКЛАДКИ ГРАФА И ПЕРЕРИСОВКА
		try {    
			for (int i = 0; i < nedges; i++) {    // ПРИТЯЖЕНИЕ/ОТТАЛКИВАНИЕ ПО РЕБРАМ К ДЛИНЕ e.len
				Edge e = (Edge) vedge.get(i);
				Node n1 = (Node) vnode.get(e.to);
				Node n2 = (Node) vnode.get(e.from);
				double vx = n1.x - n2.x;
				double vy = n1.y - n2.y;
				double len = Math.sqrt(vx * vx + vy * vy);
				len = (len == 0) ? .0001 : len;
				double f = (e.len - len) / (len * 3);
				double dx = f * vx;
				double dy = f * vy;
				n1.dx += dx; 
				n1.dy += dy;
				n2.dx += -dx; 
				n2.dy += -dy;
			}   
			for (int i = 0; i < nnodes; i++) {    // ОТТАЛКИВАНИЕ БЛИЗКИХ ВЕРШИН
				Node n1 = (Node) vnode.get(i);
				double dx = 0;
				double dy = 0;
				for (int j = 0; j < nnodes; j++) {   
					if(i==j) continue;
					Node n2 = (Node) vnode.get(j);
					double vx = n1.x - n2.x;
					double vy = n1.y - n2.y;
					// len here is the squared distance. Only nodes closer than 100 pixels repel,
					// each adding v/|v|², whose size is 1/distance. Nodes on the same spot get a
					// random push to separate them.
					double len = vx * vx + vy * vy;
					if (len == 0) {
						dx += Math.random();
						dy += Math.random();  
					} 
					else if (len < 100*100) {
						dx += vx / len; 
						dy += vy / len; 
					}
				}
				double dlen = dx * dx + dy * dy;    // НОРМИРОВАНИЕ СУММАРНОГО СДВИГА
				if (dlen > 0) {
					// Dividing by half the total's length sets the added repulsion to length 2,
					// however many neighbours contributed.
					dlen = Math.sqrt(dlen) / 2;
					n1.dx += dx / dlen; 
					n1.dy += dy / dlen;
				}
			}   
			Dimension d = getSize();
			for (int i = 0; i < nnodes; i++) {    // НОВЫЕ Х У для всех НОД, ДЕРЖАТЬ В ПРЕДЕЛАХ ЭКРАНА
				Node n = (Node) vnode.get(i);
				if(!n.fixed){
					// A step is clamped to ±10 pixels, and pinned nodes do not move. Every node,
					// pinned or not, is then kept inside the panel's current size. Halving dx and
					// dy makes the accumulated push decay over passes.
					n.x += Math.max(-10, Math.min(10, n.dx));
					n.y += Math.max(-10, Math.min(10, n.dy));
				}
				if (n.x < 0) {
					n.x = 0;
				} else if (n.x > d.width) {
					n.x = d.width; 
				}
				if (n.y < 0) {
					n.y = 0; 
				} else if (n.y > d.height) {
					n.y = d.height;
				}
				n.dx /= 2; 
				n.dy /= 2;
			}
			repaint( ); 
		}
		catch (Exception e) { Graph_2.mm.mess(e.getMessage()); }	
    }

    public void paintNode(Graphics g, Node n) {
		FontMetrics fm = g.getFontMetrics(); 
		boolean gsetfont=false;
		// A node-specific font is set for this node only, and the last line restores the font from
		// the settings.
		if(n.ft!=null) { g.setFont(n.ft); fm = g.getFontMetrics(); gsetfont=true; }
        int x = n.x; 
		int y = n.y;
		
		int width2=0, width3 =0, vinuvnutr=0;
		String title_err2="";
		
		if(n.synonym==null) { //обычное представление
			title_err2 = n.own + "." + n.titl;
			width2 =fm.stringWidth(title_err2);
			width3 = fm.stringWidth(n.lbl);
			vinuvnutr=fm.getHeight()*2-10; // уменьшен
		}
		else if(n.synonym!=null) { // представление синонимом
			title_err2 = n.synonym;
			width2 =fm.stringWidth(title_err2);
			
			vinuvnutr=fm.getHeight(); // уменьшен
		}
		

		int width4=0;
		// In the synonym case width3 stays 0, so the width comes from the synonym text alone.
		if(width2 >=width3) width4 = width2;
		else if(width3 >=width2) width4 = width3;
		int width=width4 + 8;
		Color cC = null;
		Color cC1 = null;
		// определить Цвета фоновых прямоугольников
		if(n.sBColor.equals("-1")){ // цвет из настроек по titl
			String valBack=Graph_2.dat.getValBack(n.titl);
			try{ if(valBack!=null) cC=Color.decode(valBack); else  cC=Color.decode(panelboxcolor); } catch(Exception e){cC=Color.decode(panelboxcolor);}
		}	
		else cC = Color.decode(n.sBColor);
		// определить Цвета Шрифта
		if(n.sFColor.equals("-1")){ // цвет из настроек по titl
			String valFore=Graph_2.dat.getValFore(n.titl);
			try{ if(valFore!=null) cC1=Color.decode(valFore); else  cC1=Color.decode(panelboxstrcolor); } catch(Exception e){ cC1=Color.decode(panelboxstrcolor); }
		}
		else cC1 = Color.decode(n.sFColor);
		
		n.sx= x-width / 2;
		n.sy= y-vinuvnutr / 2;
		n.sw= width-1;
		n.sh= vinuvnutr-1;
		if (n.sel) { g.setColor(Color.decode(panellinecolorsel)); g.drawRect(n.sx-3, n.sy-3, width+6, vinuvnutr+6); }
		g.setColor(cC);
		g.fill3DRect(n.sx, n.sy, width, vinuvnutr, true);
		g.setColor(cC1);
	
		// текст intNode
		g.drawString(n.intNode+"" , n.sx, n.sy-fm.getHeight()/3);
		
///если синоним
		int difdiv2;
		int ltext2, ltext3;
	
		// difdiv2 is half the distance from the center to the box top. The two lines sit at y -
		// difdiv2 + 4 and y + difdiv2 + 4, and a synonym sits at y + 4.
		difdiv2=(y-n.sy)/2;
		ltext2 = x-width2 / 2;
		ltext3 = y-difdiv2+4;
		if(n.synonym!=null) { // синоним - одна строка по центру
			ltext2 = x-width2 / 2;
			ltext3 = y+4;
		}
		g.drawString(title_err2, ltext2, ltext3);
		
///если не синоним - вторая строка lbl
		if(n.synonym==null) {
			ltext2 = x-width3 / 2;
			ltext3 = y+difdiv2+4;
			g.drawString(n.lbl, ltext2, ltext3);		
		}
		
		int xwh, ywh; // ПРЯМОУГОЛЬНИК фиксации
		// The pin square hangs below the box's bottom-right corner. It is whRect pixels on a side,
		// and mousePressed tests the same square. A pinned node shows it yellow with a V.
		xwh=n.sx + width - n.whRect; 
		ywh=n.sy+n.sh;
		g.setColor(Color.black); g.drawRect(xwh,ywh,n.whRect,n.whRect); // Border
		g.setColor(Color.white); g.fillRect(xwh,ywh,n.whRect,n.whRect); // FILL
		int x_wh1, y_wh1, x_wh2, y_wh2, x_wh3,  y_wh3;		
		if(n.fixed) { 
			g.setColor(Color.black);
			x_wh1=xwh+1; y_wh1=ywh+1;
			x_wh2=xwh+n.whRect-1; y_wh2=ywh+1;
			x_wh3=xwh+n.whRect/2; y_wh3=ywh+n.whRect;	
			g.setColor(Color.yellow); g.fillRect(xwh,ywh,n.whRect,n.whRect); // FILL
			g.setColor(Color.black);
			g.drawLine(x_wh1,y_wh1,x_wh3,y_wh3); g.drawLine(x_wh2,y_wh2,x_wh3,y_wh3); // сделать 2 линии
		}
		
        if(!n.valid) {
			// A node that is not valid gets five red diagonal strokes across its top-left corner.
			g.setColor(Color.red);
			for(int j=6; j<11; j++) g.drawLine(n.sx+j,n.sy,n.sx,n.sy+j);
        }
		
		if(gsetfont) g.setFont(new Font(Graph_2.dat.ft.font_name,Graph_2.dat.ft.font_type,Graph_2.dat.ft.font_size)) ;
    }

    /**
     * Overriding update skips the default clear, and the frame is built in the offscreen image to
     * avoid flicker. The image is created once at wSize by hSize and reused, so later size changes
     * do not resize it. The Arrow is created together with the first image.
     */
    public synchronized void update(Graphics g) {  // ОТРИСОВКА ДИАГРАММЫ ЧЕРЕЗ ВНЕЭКРАННЫЙ БУФЕР
        Dimension d = new Dimension(wSize,hSize); offscreensize = d;
        if (offscreen == null) {
            offscreen = createImage(wSize,hSize);
			if (offgraphics != null) { offgraphics.dispose(); }
            offgraphics = offscreen.getGraphics();
			if(narrow==0) arrow = new Arrow(offgraphics,this,graph); // объект рисования стрелок ребер
        }
			try{
			String name_font_dialog_arrow = Graph_2.dat.ft.font_name;
			int type_font_dialog_arrow = Graph_2.dat.ft.font_type;
			int size_font_dialog_arrow = Graph_2.dat.ft.font_size;
				offgraphics.setFont(new Font(name_font_dialog_arrow,type_font_dialog_arrow,size_font_dialog_arrow));		
			}catch(Exception e){ 		
				// If the font from the settings cannot be built, a plain 12-point Courier font is
				// used instead.
				offgraphics.setFont(new Font("Courier",Font.PLAIN,12)); 
			}
			offgraphics.setColor(offscr);
			offgraphics.fillRect(0, 0, d.width, d.height);
			if(drawPict) { offgraphics.drawImage(graph.pict,0,0, null); }	// фоновая картинка
            else if(!drawPict)  { offgraphics.setColor(offscr); offgraphics.fillRect(0, 0, d.width, d.height); }
            for (int i = 0; i < nedges; i++) {    //  ЦИКЛ ПО РЕБРАМ
                Edge e = (Edge) vedge.get(i);
                Node n1 = (Node) vnode.get(e.to);
                Node n2 = (Node) vnode.get(e.from);
				// While searchConnectionBool is set, edge colors are not reassigned, so colors set
				// elsewhere stay. Otherwise an edge into pick gets the focus color, and an edge
				// out of pick gets the selection color.
				if( !searchConnectionBool) { // для задачи connection цвета не меняются

					if(n1 == pick) {	e.setColor=panellinesetfocus; }
					else if (n2 == pick) { e.setColor=panellinecolorsel; }
					else {
						if(n1.flagPMD.equals("Column")) e.setColor=panelboxcolor; 
						else  e.setColor=panellinecolor; // первоначальный цвет
					}
				}
				int x1=n2.x; 
				int y1=n2.y; 
				int x2=n1.x; 
				int y2=n1.y;
				getRad gr = new getRad(x2,y2,x1,y1);
				double alpha= gr.getRc();
				// Each edge caches its endpoints and direction cosine and sine from this paint.
				e.x2=x2; e.y2=y2; e.x1=x1; e.y1=y1; e.cosr=gr.cosr; e.sinr=gr.sinr;
				boolean sel=false;
				if(n1.sel||n2.sel) sel=true;
                arrow.drawArrow(x1, y1, x2, y2, alpha,sel,e);
            }
		offgraphics.getFontMetrics();			
		// Nodes are painted after the edges, so boxes cover the line ends.
		for (int i = 0; i < nnodes; i++) {  // Node на экран
				Node n = (Node) vnode.get(i);
				paintNode(offgraphics,n);
		}
        g.drawImage(offscreen, 0, 0, null);
		// tickVers flips between 1 and 0 on each paint.
		tickVers=1- tickVers;// выбор версии
		
		// Stars are drawn straight onto the screen graphics after the image is copied, so they are
		// not in offscreen and do not print.
		if(stStar) { // звезды на фоне
			g.setColor(Color.yellow);
			for(int j=0; j<stNumber; j++) g.drawRect(stX[j],stY[j],2,2);
		}
    }

	 /**
	  * Selects only the node whose intNode matches and clears all others; no node is selected if
	  * none matches.
	  */
	 void setSelColor(int intNode) { // выбор рамки
		Node node2;
		for (int i=0; i<nnodes; i++){
			node2 = (Node) vnode.get(i);
			
			if(node2.intNode!=intNode) node2.sel=false;
			else if (node2.intNode==intNode) node2.sel=true;
		}
	 }

	void realShowMenu(int menu) { 
        // Menus speed the relaxer up to the short pause.
        ThreadSleep = ConstThreadSleepStart; 
        inf.showMenu(xmenu, ymenu, menu); 
	}

    public void mouseClicked( MouseEvent e) { // выбор вершины без меню
        // Selects with the x and y stored by earlier mouse events, without opening a menu.
        rightClickMouseMenu(0);
    }
     void rightClickMouseMenu( int msm) { // выбор вершины под курсором; msm==1 - показать меню
    Node node2=null;
    try {  
        boolean calculate=false;
        for (int i=0; i<nnodes; i++){
            node2 = (Node) vnode.get(i);
            // The lowest-indexed node whose box contains the point wins, even though a later node
            // is painted on top of it.
            if ((x>=node2.sx)&&(x<=(node2.sx+node2.sw))&&(y>=node2.sy)&&(y<=(node2.sy+node2.sh))) {
                calculate=true;
                break;
            }
        }
	if(calculate) {
		pick=node2;
		setSelColor(pick.intNode); // выбор рамки
		repaint();
		graph.infoGPanel.getShortComment(node2);
		if(msm==1) {
        	xmenu = x; 
        	ymenu = y; 			
			realShowMenu(0); // меню вершины
		}
		return;
    }
    // The edge menu is tried only when no node was hit and a menu was requested.
    if((msm==1)&&inf.edgeInfoB(x,y)) {  // меню ребра
        xmenu = x; 
        ymenu = y; 
        realShowMenu(2);
    }
	
    } catch(Exception e) { Graph_2.mm.mess("Exception in rightClickMouseMenu(): "+e.toString()); }
 }
 
    public void mousePressed( MouseEvent e) { // ЕСЛИ ОНО ЕСТЬ В СПИСКЕ ВЕРШИН, ПЕРЕКЛЮЧИТЬ fixed В ПРОТИВОПОЛОЖНЫЙ  Left-DragIt
		boolean calculate = false;
		Node node2=null;
        int mouseClickCount = e.getClickCount();
        int x = e.getX(); 
		int y = e.getY();
		pickfixedLeftMouse = false;
		// Any press clears searchConnectionBool, so update resumes normal edge coloring.
		searchConnectionBool=false;
		
		// A right click opens the menu at the stored x and y from the last mouse event, not at
		// this press's local x and y.
		if(mouseClickCount==1&&((e.getModifiers()&InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)) { // правая кнопка
			rightClickMouseMenu(1);
        }
		else if (mouseClickCount==2&&((e.getModifiers()&InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK)) { // левая кнопка
			if(pick!=null) Graph_2.navig.setSelection(pick.lbl); // выделить в навигаторе
		}
		//fixed для Left-DragIt
        else if ((mouseClickCount==1)&&((e.getModifiers()&InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK)&&(!Freeze) ) {  // левая кнопка
          try {  
            for (int i=0; i<nnodes; i++) {  // pickfixed
                node2 = (Node) vnode.get(i);
			//fixed
				if (( x>=node2.sx+(node2.sw+1)-node2.whRect)&&(x<=node2.sx+(node2.sw+1)) && (y>=node2.sy+node2.sh)&&(y<=(node2.sy+node2.sh+node2.whRect))){ // pickfixed
					if(node2.fixed==false) { node2.fixed=true; }
					else if(node2.fixed==true) { node2.fixed=false; }
				 repaint(); break;
				}
			//Left-DragIt
				else if ((x>=node2.sx)&&(x<=(node2.sx+node2.sw))&&(y>=node2.sy)&&(y<=(node2.sy+node2.sh))){ // pick 
					 pickfixedLeftMouse=true; calculate = true; break;
				}
            }
			// Picking a node arms dragging and remembers its pinned state in pickfixed.
			if(calculate) { pick=node2; pickfixed=pick.fixed; setSelColor(pick.intNode); repaint(); e.consume(); 
			}
		   } catch(Exception e1) {
		   } 
        }
    }

    public void mouseReleased(  MouseEvent e) { x = e.getX(); y = e.getY();
		// Releasing the button ends any drag.
		try {  if(pick!=null&&pickfixedLeftMouse==true) pickfixedLeftMouse=false; } catch(Exception e1) { }
	}
 
    public void mouseDragged(   MouseEvent e) {	x = e.getX(); y = e.getY();
		// While a drag is armed, the picked node follows the cursor, and a drag with no pick is
		// dropped by the catch.
		try {  if(pickfixedLeftMouse==true) { pick.x=e.getX(); pick.y=e.getY(); repaint(); e.consume(); } } catch(Exception e1) { }
	}
	public void mouseEntered(   MouseEvent e) { x = e.getX(); y = e.getY(); }
	public void mouseExited(   MouseEvent e) {	x = e.getX(); y = e.getY(); }
	public void mouseMoved(   MouseEvent e) {	x = e.getX(); y = e.getY(); }
 
	/**
	 * Resumes layout steps on the next pass and uses the short pause.
	 */
	public void start() { // отмена stop()
		stopBool=false;
        ThreadSleep = ConstThreadSleepStart; 
		repaint(); 
	}
	
    /**
     * Layout steps stop, but the thread keeps repainting at the slow pause.
     */
    public void stop() { // остановка раскладки
		stopBool=true; 
        ThreadSleep = ConstThreadSleep;
	}

    public void real_start() { // новый поток раскладки
		// A new thread replaces relaxer, and any earlier loop ends at its next check because it is
		// no longer relaxer.
		relaxer = new Thread(this); 
		relaxer.start(); 
	}

    /**
     * The running loop ends after its current pass and sleep.
     */
    public void real_stop() {  relaxer=null;  }

	//добавить перекрестные ссылки для pick.own, pick.titl, pick.lbl 
	void searchCrossRef(){
		int n_Edge;
		graph.sCursor("W"); // песочные часы
		((graph.messt)).setMsg("Expanding");
		(graph.pBar).setVisible(true);
		(graph.pBar).setMinimum(0); 
		// The progress bar is set to a range of 0 to 1 at value 0, so it only marks that work is
		// running.
		n_Edge = 1; 
		(graph.pBar).setMaximum(n_Edge);
		(graph.pBar).setEnabled(true);
		int procent=0; 
		(graph.pBar).setValue(procent);
		(graph.logo).setVisible(false);
		(graph.logo1).setVisible(true);
		
		//инициализировать массив записей(строк) для таблицы
		String[][] pickRow = new String[1][4];
		pickRow[0][0]=pick.own;
		pickRow[0][1]=pick.lbl;
		pickRow[0][2]=pick.titl;
		graph.iniThread(pickRow,2,null); // добавить перекрестные ссылки для pick.own, pick.titl, pick.lbl 
		(graph.pBar).setVisible(false);
		(graph.pBar).setEnabled(false);
		graph.sCursor("D"); // стрелка
		((graph.messt)).setMsg("");
		graph.statBFC(true); //устанавливаем кнопки
		// The flag is cleared last, so run will not start this task again.
		searchCrossRefBool=false;
	}
	
    /**
     * Prints a single page holding the last offscreen frame at the page origin, with no scaling to
     * the page format and without the stars.
     */
    public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
		if (pi >= 1) {
			return Printable.NO_SUCH_PAGE; // страниц нет
		}
		// рисует
		g.drawImage(offscreen, 0, 0, this);
		return Printable.PAGE_EXISTS; // страница существует
  }
	
}
