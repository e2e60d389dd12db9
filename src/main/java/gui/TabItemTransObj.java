/*
 * Shows the transport objects held by the network handler's ObjManager in a four-column table
 * (number, name, radius, height), with a button group and a group of text fields beside it. The
 * table is rebuilt from the manager after a connection starts, after a sync and after loading from
 * a folder. Edits go through the text fields, and clickBTOver writes them back into the manager.
 * The flags bNewEntry and bChangeEntry track the edit mode, bIsSync drives the sync label, and
 * bConnection decides whether the sync button may be enabled. In dynamic command selection mode, a
 * row click sends "SetTransObj(<nr>)" to MainShell instead of filling the fields.
 */
package gui;

import network.NetworkHandler;
import network.ObjManager;
import network.TransObj;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

import other.DynamicCmdSelector;
import other.MsgBox;

/**
 * Viewer of the transport objects.
 */
public class TabItemTransObj extends Composite implements DynamicCmdSelector  {

    /**
     * One row per transport object that is not marked deleted; column 0 holds the number as text,
     * which clickBDelete parses back to look the object up.
     */
    private Table tTable       = null;
    
    /**
     * setEnableState toggles only bNew, bChange and bSync, so bTOver and bDelete stay usable
     * during an edit and act as accept and cancel.
     */
    private Button bNew        = null;
    private Button bChange     = null;
    private Button bTOver      = null;
    private Button bDelete     = null;
    private Button bSync       = null;
    
    private Label lName        = null;
    private Label lRad         = null;
    private Label lHeight      = null;
    
    private Group gTransObj    = null;
    private Group gButtons     = null;
    
    private Label lNr          = null;
    private Label lSync        = null;
    
    /**
     * Filled from getFreeNr by clickBNew or from the selected row; clickBTOver parses it as the
     * object number.
     */
    private Text tNr           = null;
    private Text tName         = null;
    private Text tRad          = null;
    private Text tHeight       = null;
    
    private MainShell mainShell    = null;
    private ObjManager objManager  = null;
        
    /**
     * Set by clickBNew and clickBChange, cleared by a successful clickBTOver or by the cancel
     * branch of clickBDelete; clickBTOver checks bNewEntry first.
     */
    boolean bNewEntry      = false;
    boolean bChangeEntry   = false;
    boolean bConnection    = false;    // connection status
    /**
     * Cleared whenever New, Change or Delete is pressed, and set after a connection starts or a
     * sync runs.
     */
    boolean bIsSync        = false;    // is synchronized with client?
    boolean bIsDynCmdSelect = false;   // are we in dynamic command selection mode?
    
    
    /**
     * Constructor
     * @param mainShell Main shell
     * @param parent Parent
     * @param style Style of widget
     * @param netHandler Provides the manager of the transport objects
     */
    public TabItemTransObj (MainShell mainShell, Composite parent, int style, NetworkHandler netHandler) {
        super(parent, style);
        this.mainShell  = mainShell;
        // The manager is fetched once; every table refresh, lookup and sync goes through this
        // reference.
        this.objManager = netHandler.getObjManager();

        // initialize must run first because connectionDisrupted uses bSync and lSync; the view
        // therefore starts disconnected, with Sync disabled and a red label.
        initialize();        
        connectionDisrupted();
    }

    
    /**
     * Initialization.
     */
    private void initialize () {
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginTop = 5;
        gridLayout.marginBottom = 5;
        gridLayout.marginLeft = 5;
        gridLayout.marginRight = 5;
        setLayout(gridLayout);
        
        // Creation order fixes the grid cells: the table takes row 1 column 1, the button group
        // takes column 2 across both rows, so the data group falls into row 2 column 1 below the
        // table.
        createTable();
        createGroupBtn();
        createGroupTxt();

        // tTable (pos:1/1)
        GridData gridDataTable = new GridData();
        gridDataTable.horizontalAlignment = GridData.FILL;
        gridDataTable.verticalAlignment = GridData.FILL;
        gridDataTable.grabExcessHorizontalSpace = true;
        // Only the table grabs extra space, so resizing grows the table while the side groups keep
        // their preferred size.
        gridDataTable.grabExcessVerticalSpace = true;
        tTable.setLayoutData(gridDataTable);
        
        // gButtons (pos:2/1)
        GridData gridDataButtons = new GridData();
        gridDataButtons.horizontalAlignment = GridData.FILL;
        gridDataButtons.verticalSpan = 2;
        gButtons.setLayoutData(gridDataButtons);
        
        // gTransObj (pos:2/2)
        GridData gridDataTransObj = new GridData();
        gridDataTransObj.horizontalAlignment = GridData.FILL;
        gTransObj.setLayoutData(gridDataTransObj);
    }
    
    
    /**
     * Create table.
     */
    private void createTable() {
        // FULL_SELECTION highlights the whole row; without SWT.MULTI at most one row is selected,
        // so getSelectionIndex names the single chosen row.
        tTable = new Table(this, SWT.FULL_SELECTION);
        tTable.setHeaderVisible(true);
        tTable.setLinesVisible(true);
        tTable.setFont(new Font(Display.getDefault(), "Tahoma", 12, SWT.NORMAL));
        tTable.setBounds(new Rectangle(20, 21, 500, 249));
        tTable.addSelectionListener(new SelectionAdapter() {
            // selectionChanged reads getSelectionIndex, so it fills the fields from whichever row
            // was just clicked.
            public void widgetSelected(SelectionEvent e) { selectionChanged(); }
        });
        
        // Create tcNr
        TableColumn tcNr = new TableColumn(tTable, SWT.NONE);
        tcNr.setText("Nr");
        tcNr.setWidth(100);
        tcNr.setResizable(false);
        
        // Create tcName
        TableColumn tcName = new TableColumn(tTable, SWT.NONE);
        tcName.setText("Name");
        tcName.setWidth(200);
        tcName.setResizable(false);
        
        // Create tcRad
        TableColumn tcRad = new TableColumn(tTable, SWT.NONE);
        tcRad.setText("Radius");
        tcRad.setWidth(100);
        tcRad.setResizable(false);
        
        // Create tcHeight
        TableColumn tcHeight = new TableColumn(tTable, SWT.NONE);
        tcHeight.setText("H\u00F6he");
        tcHeight.setWidth(100);
        tcHeight.setResizable(false);
        
        // This only marks the column; rows are not sorted here and keep the manager's index order.
        tTable.setSortColumn(tcNr);
    }
    
    
    /**
     * Create Buttons.
     */
    private void createGroupBtn() {
        gButtons = new Group(this, SWT.NONE);
        gButtons.setText("Transport-Objekte");
        gButtons.setFont(new Font(Display.getDefault(), "Tahoma", 10, SWT.BOLD));
        RowLayout rowLayout = new RowLayout();
        // Vertical row layout stacks the buttons and the sync label top to bottom with 15 pixels
        // between them.
        rowLayout.type = SWT.VERTICAL;
        rowLayout.justify = false;
        rowLayout.pack = true;
        rowLayout.spacing = 15;
        rowLayout.marginLeft = 5;
        rowLayout.marginRight = 5;
        rowLayout.marginBottom = 5;
        rowLayout.marginTop = 5;
        rowLayout.fill = true;
        gButtons.setLayout(rowLayout);
        RowData rowData = new RowData();
        rowData.width = 160;
        // One RowData is shared by all five buttons and the label, so each is laid out at 160 by
        // 35.
        rowData.height = 35;

        bNew      = new Button(gButtons, SWT.NONE);
        bChange   = new Button(gButtons, SWT.NONE);
        bTOver    = new Button(gButtons, SWT.NONE);
        bDelete   = new Button(gButtons, SWT.NONE);
        bSync     = new Button(gButtons, SWT.NONE);
        // The label sits below the buttons; its text and colour are set only by updateSyncText.
        lSync     = new Label(gButtons,  SWT.CENTER);
    
        bNew.setText("Neu");
        bNew.setLayoutData(rowData);
        
        bChange.setText("\u00C4ndern");
        bChange.setLayoutData(rowData);
        
        bTOver.setText("\u00DCbernehmen");
        bTOver.setLayoutData(rowData);
        
        bDelete.setText("L\u00F6schen");
        bDelete.setLayoutData(rowData);

        bSync.setText("Synchronisieren");
        bSync.setLayoutData(rowData);
        
        lSync.setText("-");
        lSync.setFont(new Font(Display.getDefault(), "Tahoma", 10, SWT.BOLD));
        lSync.setLayoutData(rowData);
        
        bNew.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) { clickBNew(); }});

        bChange.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) { clickBChange(); }});

        bTOver.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) { clickBTOver(); }});

        bDelete.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) { clickBDelete(); }});

        bSync.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) { clickBSync(); }});
    }

    
    /**
     * Create Text controls.
     */
    private void createGroupTxt() {
        gTransObj = new Group(this, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        // With four columns the four labels fill the first row and the four text fields the
        // second, so each label sits above its field.
        gridLayout.numColumns = 4;
        gTransObj.setLayout(gridLayout);
        gTransObj.setText("Daten");
        gTransObj.setFont(new Font(Display.getDefault(), "Tahoma", 10, SWT.BOLD));
        
        // Defining layout data
        GridData gridDataExpress = new GridData();
        gridDataExpress.grabExcessHorizontalSpace = true;
        gridDataExpress.horizontalAlignment = GridData.FILL;
        
        GridData gridDataWidthHint = new GridData();
        // Radius and height get a 90-pixel width hint, while the name field grabs the remaining
        // width through gridDataExpress.
        gridDataWidthHint.widthHint = 90;
        
        GridData gridDataFill = new GridData();
        gridDataFill.horizontalAlignment = GridData.FILL;

        
        lNr       = new Label(gTransObj, SWT.CENTER);
        lName     = new Label(gTransObj, SWT.LEFT);
        lRad      = new Label(gTransObj, SWT.LEFT);
        lHeight   = new Label(gTransObj, SWT.LEFT);
        
        tNr       = new Text(gTransObj, SWT.BORDER | SWT.RIGHT);
        tName     = new Text(gTransObj, SWT.BORDER | SWT.LEFT);
        tRad      = new Text(gTransObj, SWT.BORDER | SWT.RIGHT);
        tHeight   = new Text(gTransObj, SWT.BORDER | SWT.RIGHT);

        lNr.setText("Nr");
        lNr.setFont(gTransObj.getFont());
        lNr.setLayoutData(gridDataFill);
        
        lName.setText("Name");
        lName.setFont(gTransObj.getFont());
        lName.setLayoutData(gridDataFill);

        lRad.setText("Radius");
        lRad.setLayoutData(gridDataFill);
        lRad.setFont(gTransObj.getFont());

        lHeight.setText("H\u00F6he");
        lHeight.setLayoutData(gridDataFill);
        lHeight.setFont(gTransObj.getFont());

        tNr.setFont(gTransObj.getFont());
        // The number is never editable; setEditState later enables the field, but that only
        // changes its look, so the number stays fixed during a change.
        tNr.setEditable(false);
        tNr.setEnabled(false);
        
        tName.setFont(gTransObj.getFont());
        tName.setLayoutData(gridDataExpress);
        tName.setEnabled(false);

        tRad.setFont(gTransObj.getFont());
        tRad.setLayoutData(gridDataWidthHint);
        tRad.setEnabled(false);
        
        tHeight.setFont(gTransObj.getFont());
        tHeight.setLayoutData(gridDataWidthHint);
        tHeight.setEnabled(false);
    }
        
    
    /**
     * Connection established.
     */
    public void connectionEstablished() {
        bConnection = true;
        // The manager syncs at program start before the table is rebuilt, so the rows show the
        // state after that exchange, and the label turns green.
        objManager.syncPrgStart();
        refreshTable();
        
        bSync.setEnabled(true);
        bIsSync = true;
        updateSyncText();
    }
    
    
    /**
     * Connection disrupted.
     * Disables the sync button.
     */
    public void connectionDisrupted() {
        bConnection = false;
        
        // Sync stays disabled until connectionEstablished; clickBSync also checks bConnection.
        bSync.setEnabled(false);
        bIsSync = false;
        updateSyncText();
    }
    
    
    /**
     * Is dynamic command selection possible?
     * @return true if it is (minimum one transport object exists)
     */
    public boolean isDynamicCmdPossible() {
        // Returns true when the manager holds at least one object; deleted but unsynced objects
        // still count.
        if (objManager.count() > 0)
            return true;
        return false;
    }
    
    
    /**
     * Starts dynamic command selection.
     * @param cmd Name of the command (method), which wants to select.
     */
    public void startDynamicCmdSelect(String cmd) {
        // The command name is not used; all five buttons are disabled, so only a row click can act
        // until the selection ends or is cancelled.
        bIsDynCmdSelect = true;
        bNew.setEnabled(false);
        bChange.setEnabled(false);
        bTOver.setEnabled(false);
        bDelete.setEnabled(false);
        bSync.setEnabled(false);
    }
    
    
    /**
     * Cancels dynamic command selection.
     */
    public void cancelDynamicCmdSelect() {
        bIsDynCmdSelect = false;
        bNew.setEnabled(true);
        bChange.setEnabled(true);
        bTOver.setEnabled(true);
        bDelete.setEnabled(true);
        // Sync is re-enabled only if a connection is active; the other four buttons always return
        // enabled.
        bSync.setEnabled(bConnection); // only enable if active connection
    }
    
    
    /**
     * Click on button New. Creates new entry in table tTable.
     */
    public void clickBNew() {
        // The new number comes from the manager's getFreeNr; the other fields start empty for
        // input.
        tNr.setText(Integer.toString(objManager.getFreeNr()));
        tName.setText("");
        tRad.setText("");
        tHeight.setText("");
        
        setEditState(true);
        // Disables New, Change and Sync while Accept and Delete stay enabled as confirm and
        // cancel.
        setEnableState(false);
        
        bNewEntry = true;
        bIsSync = false;
        updateSyncText();
    }
    
    
    /**
     * Query whether the object is being modified. 
     * @return true if it is (add or modify)
     */
    public boolean isEditing() {
        if (bNewEntry || bChangeEntry)
            return true;
        return false;
    }
    
    
    /**
     * Clicking on button Delete. Marks entry as deleted.
     */
    public void clickBDelete() {
        // The label turns red even when Delete only cancels an edit.
        bIsSync = false;
        updateSyncText();
        
        // While editing, Delete acts as Cancel: it leaves edit mode, re-enables the buttons and
        // clears the fields without touching the manager.
        if (bNewEntry || bChangeEntry) {
            // cancel creating/modifying
            bNewEntry = false;
            bChangeEntry = false;
            setEditState(false);
            setEnableState(true);
            
            tNr.setText("");
            tName.setText("");
            tRad.setText("");
            tHeight.setText("");
            return;
        }
        
        // With no row selected and no edit running, nothing happens.
        if (tTable.getSelectionIndex() < 0)  // nothing selected
            return;
        
        // Only a yes answer marks the object and removes the row; a no leaves everything
        // unchanged.
        if (MsgBox.showYesNoQuestion("Wollen Sie dieses Objekt wirklich l\u00F6schen?")) {
            // Delete by marking it
            objManager.getTransObj(Integer.parseInt(tTable.getItem(tTable.getSelectionIndex()).getText())).setDeleted(true);
            // The object was looked up by the number in the selected row's first column and only
            // updated through setDeleted. Here only the table row is removed; the next Sync
            // removes the object from the database and the manager.
            tTable.remove(tTable.getSelectionIndex());
        
            // Empty text controls
            tNr.setText("");
            tName.setText("");
            tRad.setText("");
            tHeight.setText("");
        }
    }
    
    
    /**
     * Clicking on button Sync. Synchronizes objects with client.
     */
    public void clickBSync() {
        // Without a connection the click is ignored.
        if (!bConnection)  // execute only if is connected
            return;
        
        // The manager syncs with the client first, then the table is rebuilt from its contents so
        // rows for deleted objects stay gone and the label turns green.
        objManager.syncTransObj();
        refreshTable();
        bIsSync = true;
        updateSyncText();
    }
    
    
    /**
     * Save all transport objects into one directory.
     */
    public void saveAllIntoFolder() {
        // With an empty manager an error box is shown and no directory is asked for.
        if (objManager.count() == 0) {
            MsgBox.showError("Keine Transportobjekte definiert.");
            return;
        }
        
        String dir = MsgBox.askDirectory("Bitte Verzeichnis zum Speichern der Transportobjekte w\u00E4hlen:");
        // A null directory skips saving.
        if (dir != null)
            objManager.saveFiles(dir);
    }

    
    /**
     * Loads all transport objects from directory.
     */
    public void loadFromFolder() {
        String dir = MsgBox.askDirectory("Bitte Verzeichnis zum Laden der Transportobjekte w\u00E4hlen:");       
        // The table is refreshed only when a directory was chosen, so loaded objects appear at
        // once.
        if (dir != null) {
        	objManager.loadFiles(dir);
            refreshTable();
        }
    }
    
    
    /*
     * Cancel dynamic command selection and notify MainShell.
     * @param sel ID of the selected object
     */
    private void stopDynamicCmdSelect(String sel) {
        cancelDynamicCmdSelect();
        // cancelDynamicCmdSelect runs first to restore the buttons; for number "3" MainShell
        // receives "SetTransObj(3)".
        mainShell.stopDynamicCommandSelect(new StringBuffer("SetTransObj(").append(sel).append(')').toString());
    }
    
    
    /*
     * Selection in the table has changed.
     */
    final void selectionChanged() {
        if (bIsDynCmdSelect) {
            // In selection mode the clicked row's column 0 text is sent on, and the fields are
            // left as they were.
            stopDynamicCmdSelect(tTable.getItem(tTable.getSelectionIndex()).getText(0));
            return;
        }
        
        // The fields copy the row's displayed text, not values read back from the manager.
        tNr.setText(tTable.getItem(tTable.getSelectionIndex()).getText(0));
        tName.setText(tTable.getItem(tTable.getSelectionIndex()).getText(1));
        tRad.setText(tTable.getItem(tTable.getSelectionIndex()).getText(2));
        tHeight.setText(tTable.getItem(tTable.getSelectionIndex()).getText(3));
    }
    
    
    /*
     * Click on button Change. Makes table entry editable
     */
    final void clickBChange() {
        // Without a selected row the click does nothing, so a change always has a row to update.
        if (tTable.getSelectionIndex() >= 0) {
            setEditState(true);
            setEnableState(false);

            bChangeEntry = true;
            bIsSync = false;
            updateSyncText();
        }
    }
    
    
    /*
     * Click on button To over
     */
    final void clickBTOver() {
        if (bNewEntry) {
            try {
                // Number, radius and height are parsed before addTransObj is called; if any parse
                // throws, nothing is added and edit mode stays open so the input can be corrected.
                objManager.addTransObj (
                    new TransObj(
                        Integer.parseInt(tNr.getText()), 
                        tName.getText(), Float.parseFloat(tRad.getText()), Float.parseFloat(tHeight.getText())));
                
                // The row is built from the object at the manager's last index, count() - 1, and
                // the new table row is then selected by its last index.
                objManager.getTransObjAt(objManager.count() - 1).addToTable(tTable);
                tTable.setSelection(tTable.getItemCount() - 1);
                setEditState(false);
                setEnableState(true);
                
                bNewEntry = false;
            } catch (NumberFormatException e) {
                MsgBox.showError("Ung\u00FCltiger Radius oder H\u00F6henwert!");
            }
        } 
        else if (bChangeEntry) {
            try {
                // The object is found by the number in tNr, which cannot be edited, so it matches
                // the selected row; setNr writes the same number back.
                TransObj t = objManager.getTransObj(Integer.parseInt(tNr.getText()));
                t.setNr(Integer.parseInt(tNr.getText()));
                t.setName(tName.getText());
                t.setRad(Float.parseFloat(tRad.getText()));
                t.setHeight(Float.parseFloat(tHeight.getText()));
                // Marks the object as changed so that the next sync handles it.
                t.setSynchronized(false);
                        
                // Refresh table
                tTable.getItem(tTable.getSelectionIndex()).setText(0, Integer.toString(t.getNr()));
                // The selected row is rewritten from the object's getters, so the table shows the
                // parsed values, e.g. "2" typed as radius appears as "2.0".
                tTable.getItem(tTable.getSelectionIndex()).setText(1, t.getName());
                tTable.getItem(tTable.getSelectionIndex()).setText(2, Float.toString(t.getRad()));
                tTable.getItem(tTable.getSelectionIndex()).setText(3, Float.toString(t.getHeight()));
                
                // Leaving edit mode happens only after every parse succeeded; a failure keeps the
                // fields open.
                setEditState(false);
                setEnableState(true);

                bChangeEntry = false;
            } catch (NumberFormatException e) {
                MsgBox.showError("Ung\u00FCltiger Radius oder H\u00F6henwert!");
            }
        }
    }
    
    
    /*
     * Set edit state of text controls.
     * @param bEnabled true: allows editing, false: disables editing of controls tNr, tName, tRad and tHeight.
     */
    private void setEditState(boolean bEnabled) {
        // All four fields toggle together; the number field stays non-editable.
        tNr.setEnabled(bEnabled);
        tName.setEnabled(bEnabled);
        tRad.setEnabled(bEnabled);
        tHeight.setEnabled(bEnabled);
    }
    
    
    /*
     * Set button enable state.
     * @param bEnabled true: enables the buttons, false: disables the buttons
     */
    private void setEnableState(boolean bEnabled) {
        // Only these three buttons toggle; Accept and Delete are not touched, so they stay enabled
        // during an edit.
        bNew.setEnabled(bEnabled);
        bChange.setEnabled(bEnabled);
        bSync.setEnabled(bEnabled);
    }
    
    
    /*
     * Delete and rewrite table.
     */
    private void refreshTable() {
        // Rows follow the manager's index order, 0 to count-1; objects deleted since the last
        // Sync are left out.
        tTable.removeAll();
        // The manager is read by index on each pass, so the loop follows count() at the time of
        // the refresh.
        for (int i = 0; i < objManager.count(); i++)
            if (objManager.getTransObjAt(i).isDeleted() == false)
                objManager.getTransObjAt(i).addToTable(tTable);
    }
    
    
    /*
     * Update text of sync label.
     */
    private void updateSyncText() {
        // Green "Synchronisiert" when bIsSync is true, otherwise red "Nicht synchronisiert".
        if (bIsSync) {
            lSync.setText("Synchronisiert");
            lSync.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GREEN)); // ist grün
        }
        else {
            lSync.setText("Nicht synchronisiert");
            lSync.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED)); // ist rot
        }
    }
    
}
