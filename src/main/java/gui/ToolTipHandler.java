package gui;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;

import other.PathHelp;

public class ToolTipHandler {
    Shell sShell                = null;
    Browser browser             = null;
    Point pPos                  = null;  // current mouse position
    private TabItemProgram tabItemPrg = null; // program TabItem
    /**
     * Line of the last hover that opened the tooltip. It is passed on with link clicks.
     */
    int iLine;                          // mouse line position
    
    
    /**
	 * Constructor. 
	 * @param parent Parent Shell
	 * @param tabItemParent Program TabItem to notify about clicked links
	 */
    public ToolTipHandler(Shell parent, TabItemProgram tabItemParent) { 
    	tabItemPrg = tabItemParent;
    	
	    // ON_TOP keeps the hover window above other windows.
	    sShell = new Shell(parent, SWT.ON_TOP | SWT.TOOL);
	    sShell.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
	    sShell.setSize(300, 100);    // initial size
	    sShell.setLayout(new FillLayout());
		   
		browser = new Browser(sShell, SWT.NONE);
		browser.setBounds(sShell.getClientArea());
		browser.addOpenWindowListener (new OpenWindowListener() {
			public void open(WindowEvent event) {
				// required marks the new-window request as handled here. The name passed on is the
				// part of the current URL after the last slash; for example, ".../move.htm" gives
				// "move.htm". It is read before closing, which loads blank.htm.
				event.required = true;
				// notify TabItemProgram that link clicked
				tabItemPrg.windowOpenEvent(
						browser.getUrl().substring(browser.getUrl().lastIndexOf("/") + 1),
						iLine);				
				checkVisibleAndClose();
			}
		});
	}
    
    
    /**
	 * Activates hover help of active control.
	 * @param styText Text widget
	 */
	public void activateHoverHelp(StyledText styText) {
        // Remove tooltip when clicked
        styText.addMouseListener(new MouseAdapter() {
		    public void mouseDown(MouseEvent e) {
		    	checkVisibleAndClose();
		    }
	    });
					        
        // Hide tooltip, when mouse leave distance over max distance
        styText.addMouseMoveListener(new MouseMoveListener() {
            public void mouseMove(MouseEvent e) {
                if (pPos == null)
                    return;
                // Euclidean pixel distance from where the tooltip opened. For example, moving 20
                // right and 25 down is about 32, which closes it.
                if (sShell.isVisible() && Math.sqrt(Math.pow(pPos.x - e.x, 2) + Math.pow(pPos.y - e.y, 2)) > 30) {
                    checkVisibleAndClose();
                }
            }
        });
        
        styText.addMouseTrackListener(new MouseTrackAdapter() {
		    public void mouseHover(MouseEvent e) {
		        StyledText styledText = (StyledText)e.widget;
		        int line;
		        try {
		            // Throws when the pointer is not over a character, for example past a line's
		            // end. The tooltip is then hidden.
		            line = styledText.getLineAtOffset(styledText.getOffsetAtLocation(new Point(e.x,e.y)));
		        } catch (Exception ex) {
		            checkVisibleAndClose();
		            return;
		        }
		        
		        // Don't show tooltip if point no valid command
		        int start = styledText.getOffsetAtLine(line);
		        int end;
		        // The last line has no following line to measure its end from; getText counts end
		        // inclusive, so it ends at the last character.
		        if (line == styledText.getLineCount() - 1)
		            end = styledText.getCharCount() - 1;
		        else
		            end = styledText.getOffsetAtLine(line + 1) - 1;
		        
		        String txt = "";
		        try {
		            txt = styledText.getText(start, end).trim().toLowerCase();
		        } catch(Exception ex) {return;}
		        
		        // Comment or starting bracket missing? Hide tooltip.
		        int i;
		        if (txt.startsWith("//") || (i = txt.indexOf("(")) == -1) {
		            checkVisibleAndClose();
		            return;
		        }
		        // The command is the lower-cased text before the first bracket. For example,
		        // "Move(1,2)" looks up "move.htm" in the tooltip folder.
		        txt = txt.substring(0, i);
		        File f = new File(PathHelp.specDirTooltipSep() + txt + ".htm");
		        if (!f.exists()) {
		            checkVisibleAndClose();
		            return;
		        }
		        
		        browser.setUrl(f.getAbsolutePath());
	            pPos = new Point(e.x, e.y);
	            setHoverLocation(styledText.toDisplay(pPos));
	            sShell.setVisible(true);
	            iLine = line;  // set mouse position line as current line
		    }
		});                
    }

	
	/*
	 * Set Location of the Shell
	 * @param position Position to put Shell
	 */
	final void setHoverLocation(Point position) {
		Rectangle displayBounds = sShell.getDisplay().getBounds();
		Rectangle shellBounds = sShell.getBounds();
		// Places the window 16 px below the pointer, shifted left or up so it stays on the
		// display, and never at a negative coordinate.
		shellBounds.x = Math.max(Math.min(position.x, displayBounds.width - shellBounds.width), 0);
		shellBounds.y = Math.max(Math.min(position.y + 16, displayBounds.height - shellBounds.height), 0);
		sShell.setBounds(shellBounds);
	}

	
	/*
	 * Check if ToolTip visible. If yes close it.
	 */
	final void checkVisibleAndClose() {
		if (sShell.isVisible()) {
			sShell.setVisible(false);
			
			// Clear Browser
			File f = new File(PathHelp.specDirTooltipSep() + "blank.htm");
			if (f.exists())
				browser.setUrl(f.getAbsolutePath());
		}
	}

}
