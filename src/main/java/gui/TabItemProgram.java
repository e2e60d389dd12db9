package gui;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import network.Command;
import network.NetPack;
import network.NetworkHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import other.MsgBox;
import other.Parser;

/**
 * Program editor tab. Extends Composite. Has a StyledText component with simple syntax
 * highlighting (keywords, numbers and comments - no semantic) and a panel of links
 * which insert command templates into the text.
 * 
 */
public class TabItemProgram extends Composite {
	
	/**
	 * Text, which will be displayed as the Title of the shell.
	 */
	public static final String SHELL_TITLE = "Robotix Client";
	
	/** Holds the text component and the command panel */
	private SashForm sashForm = null;
	
	/** Extended text-component (similar to JEditorPane), which can be used to determine the style of all the displayed text */
	private StyledText styledText = null;
	
	/** Needed to layout the dynamic command buttons */
	private Composite composite = null;
	private Composite composite1 = null;
	private Composite composite2 = null;
	private Composite composite3 = null;

	/** Is used to group the commands on the bottom panel */
	private Group group = null;
	private Group group1 = null;
	private Group group2 = null;
	private Group group3 = null;
	private Group group4 = null;
	private Group group5 = null;
	
	/** Dynamic command buttons - Link, so they don't stand out too much */
	private Link link = null;
	private Link link1 = null;
	private Link link2 = null;
	private Link link3 = null;
	private Link link4 = null;
	private Link link5 = null;
	private Link link6 = null;
	private Link link7 = null;
	private Link link8 = null;
	private Link link9 = null;
	private Link link10 = null;
	private Link link11 = null;
	private Link link12 = null;
	private Link link13 = null;
	private Link link15 = null;
	private Link link16 = null;
	private Link link17 = null;
	private Link link18 = null;
	private Link link20 = null;
	private Link link21 = null;
	private Link link22 = null;
	private Link link23 = null;
	private Link link24 = null;
	
	/** Display the "/" visually separating paired links such as "Grip Close" and "Grip Open" */
	private Label label = null;
	private Label label2 = null;
	private Label label3 = null;
	
	/** The main Shell to be used in almost all of the supporting classes */
	private Shell sShell = null;
	/** Reference to the mainShell, which creates this TabItem */
	private MainShell mainShell = null;

	/** Keywords to style-highlight */
	String[] keywordCmd = {	"moveposition", "grip", "halt", "offset", "motionspeed",
							"motionparam", "settransobj", "loadbitmap", "savebitmap", "defineobstaclecircle",
							"defineobstaclerect", "movemodule", "movemodulestep", "waithome", "wait",
							"home", "reset", "rampvel", "rampacc", "sleep",
							"camif", "camelse", "camendif", "refreshdatabase", "savedatabase"};

	/** Keywords to style-highlight */
	String[] keywordsParam = {"true", "false", "open", "close", "param_lin", "param_direct"};

	/** Indicates if something has been changed in the program-text, so the user will be asked to save the file upon exiting */
	private boolean bChange = false;
	
	/** Save path of this program */
	private String sPath = "";
	
	/** Handles the popup hovers */
	private ToolTipHandler toolTipHandler    = null;
	
	/** Reference to socket handler, needed for sending the commands to the server */
	private NetworkHandler  netHandler      = null;

	/**
	 * "boilerplate"-Code. layout, generate GUI and
	 * add components.
	 * 
	 * @param parent  -- parent, still needed by the native elements
	 * @param style   -- SWT-Style, on how to these elements are drawn, see SWT-API
	 */
	public TabItemProgram(MainShell mainSh, Composite parent, int style, NetworkHandler netH) {
		super(parent, style);
		this.mainShell = mainSh;
		this.netHandler = netH;
		this.setLayout(new FillLayout());
		createSashForm();
	}

	/**
	 * This method initializes sashForm   
	 * 
	 */
	private void createSashForm() {
		sashForm = new SashForm(this, SWT.NONE);
		styledText = new StyledText(sashForm, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		styledText.setFont(new Font(Display.getDefault(), "Tahoma", 10, SWT.NORMAL));
		styledText.setToolTipText("");
		styledText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The "*" is appended only on the first edit. bChange stays true until a load,
				// save or new file resets it, so the title never collects more than one star.
				if(!bChange) {
					// Append change to the window title 
			        sShell.setText(sShell.getText()+"*");
			        // Make the text know that a change has been detected.
			        bChange=true;
				}
				// Every edit clears the red background that highlightLine put on the caret's line,
				// so a reported parse error disappears once that line is touched.
				resetLineHighlight(styledText.getLineAtOffset(styledText.getSelection().x));
			}
		});
		
		
		// Add syntax highlighting to supported keywords 
		styledText.addLineStyleListener(new LineStyleListener() {
			public void lineGetStyle(LineStyleEvent e) {
				Vector styles = new Vector();
				// Command and parameter keywords differ in both color and font style.
				int off = e.lineOffset;
				
				// Matching runs on a lower-cased copy, so "MovePosition" and "moveposition" are
				// colored alike. Matches are plain substrings anywhere in the line, so "wait" also
				// colors the start of "waithome", and keywords after "//" get a keyword range as
				// well as the comment range.
				String s = e.lineText.toLowerCase();

				for(int i=0;i<keywordCmd.length;i++) {
					styleKeyWord(off, s, keywordCmd[i], styles,SWT.COLOR_BLUE,SWT.NORMAL);
				}
				
				for(int i=0;i<keywordsParam.length;i++) {
					styleKeyWord(off, s, keywordsParam[i], styles,SWT.COLOR_DARK_CYAN,SWT.BOLD);
				}

				// Highlight numbers
				char c='a';
				char ca=' ';
				int start=-1;
				boolean decimalsep = false;
				// Number scanner: ca holds the previous character. A number may begin with a
				// digit, '-' or '.', but only after a blank, '(' or ','. ca starts as ' ', so a
				// number at column 0 qualifies. It is colored only if it ends at a blank, ')' or
				// ','; any other character drops it. Example: in "MovePosition(10,-2.5,0,ka)" the
				// runs "10", "-2.5" and "0" are colored, "ka" is not.
				for(int i=0;i<e.lineText.length()+1;i++) {
					
					// A trailing blank terminates a number at the end of the line
					if(i<e.lineText.length())
						c=e.lineText.charAt(i);
					else
						c=' ';
					if(start==-1) {
						if(  (c>='0' && c<='9') || (c=='-') || (c=='.') ) {
							if(ca==' ' || ca=='(' || ca==',') {
								start=i;
								decimalsep = (c=='.');
								ca=c;
								continue;
							}
						}
					} else {
						// A second '.' abandons the run, so "1.2.3" stays uncolored.
						if(c=='.') {
							if(decimalsep) {
								start=-1;
							} else {
								decimalsep=true;
							}
							continue;
						} else if((c<'0' || c>'9') && !(c=='.')) {
							if(c==' ' || c==')' || c==',') {
								// lineOffset makes the range absolute in the document. Its length
								// stops before the terminator, so the ")" or "," itself stays
								// uncolored.
								styles.add(new StyleRange(e.lineOffset+start, i-start, sShell.getDisplay().getSystemColor(SWT.COLOR_MAGENTA), null));
								start=-1;
							} else {
								start=-1;
							}
						}
					}
					ca=c;
				}

				// Show comments in green 
				int p=e.lineText.indexOf("//");
				// The first "//" anywhere in the line starts the comment, even inside a parameter,
				// and the range runs to the end of the line.
				if(p!=-1) {
					styles.add(new StyleRange(e.lineOffset+p, e.lineText.length()-p, sShell.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN), null));
				}

				e.styles = (StyleRange[]) styles.toArray(new StyleRange[0]);
			}
		});
		createComposite();
	}

	/**
	 * This method initializes Composite	 
	 *
	 */
	private void createComposite() {
		
		// Row-based layout for sizes of dynamic panel
		RowLayout rowLayout = new RowLayout();
		rowLayout.type = SWT.VERTICAL;
		rowLayout.fill = true;
		rowLayout.justify = true;
		composite = new Composite(sashForm, SWT.NONE);
		composite.setLayout(rowLayout);
		
		// Now utilize 6 group elements
		this.createGroup();
		this.createGroup1();
		this.createGroup2();
		this.createGroup3();
		this.createGroup4();
		this.createGroup5();
		
		// Set weights...
		sashForm.setWeights(new int[] {11, 2});
	}

	/**
	 * This method initializes group	
	 *
	 */
	private void createGroup() {
		
		// Set up a fill layout for the group element
		FillLayout fillLayout = new FillLayout();
		fillLayout.type = SWT.VERTICAL;
		fillLayout.marginWidth = 15;
		fillLayout.spacing = 5;
		fillLayout.marginHeight = 5;
		
		// Add a new group for movement commands
		group = new Group(composite, SWT.NONE);
		group.setText("Bewegungskommandos");
		group.setLayout(fillLayout);
		
		// Add a link for each Movement Command (Move Position, Grip Close
		// Grip Open, Halt)
		
		link = new Link(group, SWT.NONE);
		link.setText("<a>MovePosition</a>");
		// Children are laid out in creation order, so the Grip Close / Grip Open row is created
		// here to sit between MovePosition and Halt.
		this.createComposite1();
		
		link6 = new Link(group, SWT.NONE);
		link6.setText("<a>Halt</a>");
		link6.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) { insertText("Halt()"); };
        });
		// Add a MouseListener, which will be "notified" upon clicking on any of these links.
		
		link.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) { insertText("MovePosition(0,0,0,ka)");};
        });

	}

	/**
	 * This method initializes group1	
	 *
	 */
	private void createGroup1() {
		FillLayout fillLayout = new FillLayout();
		fillLayout.type = SWT.VERTICAL;
		fillLayout.marginWidth = 15;
		fillLayout.spacing = 5;
		fillLayout.marginHeight = 5;
		group1 = new Group(composite, SWT.NONE);
		group1.setText("Bewegungsparameter");
		group1.setLayout(fillLayout);
		
		link3 = new Link(group1, SWT.NONE);
		link3.setText("<a>Offest</a>");
		link3.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) { insertText("Offset(0,0,0,ka)"); };
        });
		link4 = new Link(group1, SWT.NONE);
		link4.setText("<a>MotionSpeed</a>");
		link4.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) { insertText("MotionSpeed(0)"); };
        });
		link5 = new Link(group1, SWT.NONE);
		link5.setText("<a>MotionParam</a>");
		link5.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) { insertText("MotionParam(0)");};
        });
		link7 = new Link(group1, SWT.NONE);
		link7.setText("<a>SetTransObj</a>");
		link7.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) { insertText("SetTransObj(1)");};
        });
	}

	/**
	 * This method initializes group2	
	 *
	 */
	private void createGroup2() {
		FillLayout fillLayout = new FillLayout();
		fillLayout.type = SWT.VERTICAL;
		fillLayout.marginWidth = 15;
		fillLayout.spacing = 5;
		fillLayout.marginHeight = 5;
		group2 = new Group(composite, SWT.NONE);
		group2.setText("Hindernisse");
		group2.setLayout(fillLayout);
		
		link8 = new Link(group2, SWT.NONE);
		link8.setText("<a>LoadBitmap</a>");
		link8.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) { insertText("LoadBitmap(bmp,true)");};
        });
		link9 = new Link(group2, SWT.NONE);
		link9.setText("<a>SaveBitmap</a>");
		link9.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) { insertText("SaveBitmap(bmp)");};
        });
		link10 = new Link(group2, SWT.NONE);
		link10.setText("<a>DefineObstacleCircle</a>");
		link10.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) { insertText("DefineObstacleCircle(0,0,0,ka,0)");};
        });
		link11 = new Link(group2, SWT.NONE);
		link11.setText("<a>DefineObstacleRect</a>");
		link11.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {  insertText("DefineObstacleRect(0,0,0,ka,0,0)");};
        });
	}

	/**
	 * This method initializes group3	
	 *
	 */
	private void createGroup3() {
		FillLayout fillLayout = new FillLayout();
		fillLayout.type = SWT.VERTICAL;
		fillLayout.marginWidth = 15;
		fillLayout.spacing = 5;
		fillLayout.marginHeight = 5;
		group3 = new Group(composite, SWT.NONE);
		group3.setText("Modulkommandos");
		group3.setLayout(fillLayout);
		
		link13 = new Link(group3, SWT.NONE);
		link13.setText("<a>MoveModule</a>");
		link13.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) { insertText("MoveModule(0,0)"); };
        });
		link16 = new Link(group3, SWT.NONE);
		link16.setText("<a>Wait</a>");
		link16.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) { insertText("Wait(2,3,4)"); };
        });
		// The same ordering puts the Home / WaitHome row between Wait and Reset, and the RampVel /
		// RampAcc row after Reset.
		this.createComposite2();
		link18 = new Link(group3, SWT.NONE);
		link18.setText("<a>Reset</a>");
		link18.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) { insertText("Reset(0)"); };
        });
		this.createComposite3();
	}

	/**
	 * This method initializes group4	
	 *
	 */
	private void createGroup4() {
		FillLayout fillLayout = new FillLayout();
		fillLayout.type = SWT.VERTICAL;
		fillLayout.marginWidth = 15;
		fillLayout.spacing = 5;
		fillLayout.marginHeight = 5;
		group4 = new Group(composite, SWT.NONE);
		group4.setText("Sonstige");
		group4.setLayout(fillLayout);
		link20 = new Link(group4, SWT.NONE);
		link20.setText("<a>Sleep</a>");
		link20.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) { insertText("Sleep(1000)"); };
        });
	}

	/**
	 * This method initializes group5	
	 *
	 */
	private void createGroup5() {
		FillLayout fillLayout = new FillLayout();
		fillLayout.type = SWT.VERTICAL;
		fillLayout.marginWidth = 15;
		fillLayout.spacing = 5;
		fillLayout.marginHeight = 5;
		group5 = new Group(composite, SWT.NONE);
		group5.setText("Kamera");
		group5.setLayout(fillLayout);
		link22 = new Link(group5, SWT.NONE);
		link22.setText("<a>CamIf</a>");
		link22.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) { insertText("CamIf(0,0,0,0,0)"); };
        });
		link23 = new Link(group5, SWT.NONE);
		link23.setText("<a>CamElse</a>");
		link23.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) { insertText("CamElse()");};
        });
		link24 = new Link(group5, SWT.NONE);
		link24.setText("<a>CamEndIf</a>");
		link24.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {insertText("CamEndIf()"); };
        });
	}
	
	
	/**
	 * This method initializes composite	
	 *
	 */
	private void createComposite1() {
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginBottom = 0;
		rowLayout.marginLeft = 0;
		rowLayout.marginRight = 0;
		rowLayout.marginTop = 0;
		composite1 = new Composite(group, SWT.NONE);
		composite1.setLayout(rowLayout);
		link1 = new Link(composite1, SWT.NONE);
		link1.setText("<a>Grip Close</a>");
		link1.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {insertText("Grip(close)"); };
        });
		label = new Label(composite1, SWT.NONE);
		label.setText("/");
		link2 = new Link(composite1, SWT.NONE);
		link2.setText("<a>Grip Open</a>");
		link2.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) { insertText("Grip(open)"); };
        });
	}

	/**
	 * This method initializes composite2	
	 *
	 */
	private void createComposite2() {
		RowLayout rowLayout1 = new RowLayout();
		rowLayout1.marginBottom = 0;
		rowLayout1.marginLeft = 0;
		rowLayout1.marginRight = 0;
		rowLayout1.marginTop = 0;
		composite2 = new Composite(group3, SWT.NONE);
		composite2.setLayout(rowLayout1);
		link15 = new Link(composite2, SWT.NONE);
		link15.setText("<a>Home</a>");
		link15.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) { insertText("Home(0)");};
        });
		label2 = new Label(composite2, SWT.NONE);
		label2.setText("/");
		link12 = new Link(composite2, SWT.NONE);
		link12.setText("<a>WaitHome</a>");
		link12.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) { insertText("WaitHome()"); };
        });
	}

	/**
	 * This method initializes composite3	
	 *
	 */
	private void createComposite3() {
		RowLayout rowLayout2 = new RowLayout();
		rowLayout2.marginBottom = 0;
		rowLayout2.marginLeft = 0;
		rowLayout2.marginRight = 0;
		rowLayout2.marginTop = 0;
		composite3 = new Composite(group3, SWT.NONE);
		composite3.setLayout(rowLayout2);
		link17 = new Link(composite3, SWT.NONE);
		link17.setText("<a>RampVel</a>");
		link17.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) { insertText("RampVel(0,0)");};
        });
		label3 = new Label(composite3, SWT.NONE);
		label3.setText("/");
		link21 = new Link(composite3, SWT.NONE);
		link21.setText("<a>RampAcc</a>");
		link21.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) { insertText("RampAcc(0,0)");};
        });
	}
	

	

	/** Color a specific line background as red */
	public void highlightLine(int x) {
		styledText.setLineBackground(x, 1, sShell.getDisplay().getSystemColor(SWT.COLOR_RED));
	}
	/** Reset the complete line highlighting done in the series of movements */
	public void resetCompleteLineHighlight() {
		styledText.setLineBackground(0, styledText.getLineCount(), sShell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
	}
	/** Reset the selected line to it's normal background color */
	public void resetLineHighlight(int x) {
		styledText.setLineBackground(x, 1, sShell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
	}

	/** Allows us to store a reference to the main shell */
	public void setShell(Shell s) {
		// Must run before the text is first painted or edited. The listeners in createSashForm and
		// the file and highlight methods all use sShell, and they throw NullPointerException while
		// it is still null.
		this.sShell=s;
		
		this.toolTipHandler = new ToolTipHandler(sShell, this);
		this.toolTipHandler.activateHoverHelp(styledText);
	}

	/** Received a window-open...-Event, call the function, which has been announced in the main shell */
	public void windowOpenEvent(String page, int line) {
		// page must have at least four characters. For example, "abcd.xyz" is passed on as "abcd".
		mainShell.dynamicCommandSelect(page.substring(0,page.length()-4),line);
		// -4 to substring: drop the four-character file extension
	}

	/** Replace a specific line with the newly selected dynamic command */
	public void replaceDynamicSelectedCommand(String cmd, int line) {
		// Example: for "Halt()\nWait(2,3,4)\n" and line 0, start is 0, the next line starts at 7
		// and len is 6. The last line has no following line and ends at the end of the text.
		int start = this.styledText.getOffsetAtLine(line);
		int len = (line+1 < this.styledText.getLineCount() ? this.styledText.getOffsetAtLine(line+1)-1 : this.styledText.getCharCount())-start;
		System.out.println("Start: "+start+ ", Len: "+len);
		// The minus-1 at "getOffsetAtLine(lineCount+1)-1-start)" is important, so we do not take the newline into account
		try {
		this.styledText.replaceTextRange(start, len, cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** Halt interpreter, send the special halt command */
	public void immediateHalt() {
		if(netHandler.isCmdConnected()) {
			// enqueueFirst puts the halt ahead of commands still waiting in the queue. Nothing is
			// sent while the command connection is down.
			netHandler.getComQueue().enqueueFirst(new Command(NetPack.HALT));
		}
	}
	
	/**
	 * Add all tcp-commands the Parser returned into the ComQueue, so they will
	 * be sent over the wire to the real robot-interpreter.
	 */
	public void parseProgramAndRun(int repeatTime, String sPwd) {
		// Now parse the current text........................................
		Parser parser = new Parser();
		// Parsed commands are enqueued in parser order right after the run command. A parse error,
		// a missing connection or a declined question enqueues nothing.
		if(parser.parseString(getBoxText())) {
			if(netHandler.isCmdConnected()) {
				// Parsen erfolgreich, Verbindung besteht --> Befehle übermitteln?
				if(other.MsgBox.showYesNoQuestion("Das Parsen war erfolgreich. Sollen die Befehle nun übermittelt werden?")) {
					// Run command carrying repetition and password, followed by the parsed commands
					netHandler.getComQueue().enqueue(new Command(NetPack.PRG_START,repeatTime,sPwd));
					
					for(int i=0;i<parser.getQueue().size();i++) {
						netHandler.getComQueue().enqueue(parser.getQueue().elementAt(i));
					}
				}
			} else {
				other.MsgBox.showInfo("Das Parsen war erfolgreich.\n\nEs besteht aber keine Verbindung, worüber die Befehle gesandt werden könnten.");
			}
			
		} else {
			// parsen NICHT erfolgreich
			highlightLine(parser.getErrorLine());
		}
	}

	/**
	 * Does the same as "parseProgramAndRun()", however does
	 * not communicate with another robot. Use it only plain parsing
	 */
	public void parseProgramOnly() {
		// Now parse the current text........................................
		Parser parser = new Parser();
		if(!parser.parseString(this.getBoxText())) {
			System.out.println("Fehler in Zeile "+parser.getErrorLine());
			highlightLine(parser.getErrorLine());
			System.out.println(parser.getErrorCode());	
		} else {
			other.MsgBox.showInfo("Parsen erfolgreich.");
		}
	}

	/***************************************************************************
	 * Helper functions for Menu-Handling
	 */
	/** Request the text in the box */
	public String getBoxText() {
		return styledText.getText();
	}
	
	/** Issue file open dialog and read in a program from disk */
	public void loadFile() {
		int answer = -1;
		
		// Yes saves before the open dialog appears, Cancel aborts the load, and No goes on and
		// drops the changes.
		if(bChange) {
			answer=askSave();
			switch(answer) {
			case SWT.YES: saveFile();break;
			case SWT.CANCEL: return;
			}
		}

	    FileDialog fileDialog = new FileDialog (sShell, SWT.OPEN);
	    fileDialog.setText("Programm auswählen");
	    fileDialog.setFilterExtensions(new String [] {"*.prg", "*.*"});
	    String path = fileDialog.open();
	    if(path==null) return;
	    
	    try {
	    	// readLine drops each line terminator and "\n" is appended instead, so the loaded text
	    	// always uses "\n" and ends with one. The text is set only after the whole file is
	    	// read, so a read error leaves the editor, path and title unchanged.
	    	BufferedReader bReader = new BufferedReader(new FileReader(path));
	    	String sa = "";
	    	String s = "";
	    	while((s = bReader.readLine())!=null) {
	    		sa=sa+s+"\n";
	    	}
	    	bReader.close();
	    	// setText fires the modify listener, which appends "*" to the title and sets bChange.
	    	// The title reset and bChange=false below must come after it so they undo that.
	    	this.styledText.setText(sa);
	    } catch (Exception e) {
	    	return;
	    }
	    // Everyting went ok:
	    this.sPath = path;
	    // update window title
	    sShell.setText(SHELL_TITLE + " - "+this.getFileName(sPath));
	    bChange=false;
	}

	public void saveFile() {
		// A path of zero or one character counts as unset and opens the save dialog. Cancelling
		// that dialog saves nothing and leaves the title and bChange as they were.
		if (sPath.length()<=1) {
			if(!findSavePath()) {
				return;
			}
			// everything ok!
		}

		try {
			BufferedWriter bWriter = new BufferedWriter(new FileWriter(this.sPath));
			bWriter.write(this.styledText.getText());
			bWriter.close();
		} catch (IOException e) {
			// On a write error the "*" and bChange remain, so the text still counts as unsaved.
			return;
		}
		
	    // update window title
	    sShell.setText(SHELL_TITLE + " - "+this.getFileName(sPath));
	    bChange=false;		
	}

	/** Issue save dialog and set sPath according to user choice */
	public void saveFileAs() {
		// findSavePath sets sPath only when a file was chosen, so cancelling keeps the old path
		// and skips saving.
		if(this.findSavePath()) {
			saveFile();
		}
	}

	/** Clears the styled text and reset all variables */
	public void newFile() {
		int answer = -1;
		
		if(bChange) {
			answer=this.askSave();
			switch(answer) {
				case SWT.YES: saveFile();break;
				case SWT.CANCEL: return;
			}
		}
		this.sPath="";
		// As in loadFile, clearing the text fires the modify listener, so bChange and the title
		// are reset after it, not before.
		this.styledText.setText("");
		this.bChange=false;
		this.sShell.setText(SHELL_TITLE);
	}

	/** If anything was changed, offer to save the file */
	public boolean closeAll() {
		int answer = -1;
		
		if(bChange) {
			answer=this.askSave();
			switch(answer) {
				// saveFile leaves bChange set when the save dialog is cancelled or the write
				// fails, and the close is then vetoed so the text is not lost.
				case SWT.YES: saveFile();return bChange;
				// if the user clicked on SWT.NO,
				// we decided to close the program
				case SWT.NO: return false;
				case SWT.CANCEL: return true;
			}
		} else {
			return !MsgBox.showOKCancelQuestion("Möchten Sie das Programm wirklich beenden?");
		}
		return false;
	}

	/** Asks whether the changes should be saved */
	private int askSave() {
		return other.MsgBox.showYesNoCancelQuestion("Möchten Sie Ihre Änderungen speichern?");
	}
	
	/** Helper function for save-buttons */
	private boolean findSavePath() {
	    FileDialog fileDialog = new FileDialog (sShell, SWT.SAVE);
	    fileDialog.setText("Programm speichern");
	    fileDialog.setFilterExtensions(new String [] {"*.prg", "*.*"});
	    String path = fileDialog.open();
	    if(path==null) return false;
	    sPath = path;	    
		return true;
	}

	/** Helper for getting the file of a full qualified path */
	private String getFileName(String p) {
		// The backslash is tried first, then '/', so both separators work. For example,
		// "dir\\sub\\prog.prg" gives "prog.prg", and a bare name comes back unchanged.
		int i=p.lastIndexOf("\\");
		if(i<0) i=p.lastIndexOf("/");
		if (i<0) return p;
		return p.substring(i+1);
	}

	/** Helper function for styleListener */
	private void styleKeyWord(int off, String text, String word, Vector styles, int col, int style) {
		int c = 0;
		int p;
		while((p=text.indexOf(word,c))!=-1) {
			// The search resumes one character past the end of the match. For example, "halt halt"
			// is found at offsets 0 and 5, but in "halthalt" only the first copy is colored.
			c=p+word.length()+1;
			styles.add(new StyleRange(off+p, word.length(), sShell.getDisplay().getSystemColor(col), null, style));
		}
	}
	
	/** Inserts the following string at the current caret position and sets caret after new text */
	final void insertText(String s) {
		// insert replaces any selection, and p is its start, so the caret lands just after the
		// inserted text and its newline. Example: with the caret at 10, inserting "Halt()" leaves
		// the caret at 17.
		int p = styledText.getSelection().x;
		styledText.insert(s+"\n");
		styledText.setSelection(p+s.length()+1);
	}
}
