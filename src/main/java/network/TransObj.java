package network;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Plain record of one transport object; addToTable shows it as one row with columns 0 to 3:
 * number, name, radius, height.
 */
public class TransObj {
  
  // Attribute
  private int     iNr;                  // Objektnum. (für User)
  private float   fRad;                 // Objektradius in Meter
  private float   fHeight;              // Objekthöhe in Meter
	private String  sName;								// Name des Objektes
	
	/**
	 * All constructors start an object with bSync false and bDeleted false; only the setters change
	 * these flags.
	 */
	private boolean bSync;								// Object in Sync (manuell)
	private boolean bDeleted;							// Object in Sync und nicht im Table
  
  // Konstruktoren
	public TransObj() {
		this.sName   = "";
    this.fRad    = 0.0f;
    this.fHeight = 0.0f;
		this.bSync   = false;
		this.bDeleted =  false;
	}

  public TransObj(String pName, float pRad, float pHeight) {
		this.sName   = pName;
		this.fRad    = pRad;
		this.fHeight = pHeight;
		this.bSync   = false;
		this.bDeleted =  false;
	}
	
	public TransObj(int pNr, String pName, float pRad, float pHeight) {
    this.iNr     = pNr;
		this.sName   = pName;
		this.fRad    = pRad;
		this.fHeight = pHeight;
		this.bSync   = false;
		this.bDeleted =  false;
	}

  public void addToTable(Table t) {
    // Appends a row at the end of the table. SWT rejects a null name with an
    // IllegalArgumentException. Floats print via Float.toString, e.g. 0.5f as "0.5".
    TableItem tItem = new TableItem(t, SWT.NONE);
    tItem.setText(0, Integer.toString(this.getNr()));
    tItem.setText(1, this.getName());
    tItem.setText(2, Float.toString(this.getRad()));
    tItem.setText(3, Float.toString(this.getHeight()));
	}
	
  // getter Methoden
	public int getNr() {
		return this.iNr;
	}	

	public String getName() {
		return this.sName;
	}

  public float getRad() {
    return this.fRad;
  }

  public float getHeight() {
    return this.fHeight;
  }
 
  public boolean isSynchronized() {
    return this.bSync;
  }

  public boolean isDeleted() {
    return this.bDeleted;
  }
  
	// setter Methoden
  public void setNr(int pNr) {
    this.iNr = pNr;
  }
    
	public void setName(String pName) {
		this.sName = pName;
	}

  public void setRad(float pRad) {
    this.fRad = pRad;
  }
    
  public void setHeight(float pHeight) {
    this.fHeight = pHeight;
  }

  public void setSynchronized(boolean pSync) {
    this.bSync = pSync;
  }
  
  public void setDeleted(boolean pDeleted) {
    this.bDeleted = pDeleted;
  }
  
}
