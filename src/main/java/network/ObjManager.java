package network;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import other.MsgBox;
import other.PathHelp;

/**
 * Keeps the TransObj list in memory and moves it between numbered .obj files and the database
 * table.
 */
public class ObjManager {
        
	private Vector 					vTransObj;
	private ResultSet				rs;	
	private FileReader              fReader;	
	private FileWriter              fWriter;
	private BufferedReader			bReader;
	private BufferedWriter			bWriter;	
	private DBModule          		dbModule;
	private Queue					comQueue;
	
		
	public ObjManager (Queue cQueue, DBModule dbMod) {
		vTransObj = new Vector();
		comQueue = cQueue;
		dbModule = dbMod;		
	}

	public void loadFiles(String pPath) {
		String sName = "";
		String sLine = "";
		int iNr;
		float fRad = 0, fHeight = 0;
		
		boolean bAsked = false, bOverwrite = false;
		File dir = new File(pPath);
		String[] sFiles = dir.list();
		for (int i = 0; sFiles != null && i< sFiles.length; i++) {
			int iLine = 0;
			// Ignore hidden files
			if (sFiles[i].substring(0, 1).equals(".") == false) {
				
				// Check if the filename is a valid number
				try {
					// The file name up to its first dot is the object number, so "12.obj" gives
					// 12.
					iNr = Integer.parseInt(sFiles[i].substring(0, sFiles[i].indexOf(".")));
				} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
					// A name without a dot has no number part either
					MsgBox.showError("Der Dateiname <"+dir+PathHelp.pathSep()+sFiles[i]+"> ist ungültig!");
					continue;
				}					
				
				try {
					fReader = new FileReader(dir+PathHelp.pathSep()+sFiles[i]);
				} catch (FileNotFoundException e) {
					MsgBox.showError("Die Datei <"+dir+PathHelp.pathSep()+sFiles[i]+"> konnte nicht gefunden werden!");
					continue;
				}
				bReader = new BufferedReader(fReader);
				boolean cont_fur = false;
				for (int x = 0; x < 18; x++) { // object files have a fixed length of 18 lines
					try {
						sLine = bReader.readLine();
					} catch (IOException e2) {
						MsgBox.showError("Datei <"+dir+PathHelp.pathSep()+sFiles[i]+"> konnte nicht gelesen werden!");
						cont_fur = true;
						break;
					}
					// A shorter file ends here; the check of iLine below decides if it is complete
					if (sLine == null)
						break;
					if (sLine.length() == 0)
						continue;
					char[] cLine = sLine.toCharArray();
					
					try {
						// Lines starting with '#' are comments and don't advance iLine, so the
						// values are the first three non-comment lines, in the order name, radius,
						// height.
						if (cLine[0] != '#') {
							switch (iLine) {
							case 0:
								// The first 5 characters of the name line and the first 7 of the
								// radius and height lines are labels and are skipped.
								sName = sLine.substring(5, sLine.length()); // Save name
								break;
							case 1:
								fRad = Float.parseFloat(sLine.substring(7, sLine.length()));
								break;
							case 2:
								fHeight = Float.parseFloat(sLine.substring(7, sLine.length()));
								break;
							
							}
							iLine++;
						}	
					} catch (NumberFormatException nex) {
						MsgBox.showError("Ungültige Werte in der Datei <"+dir+PathHelp.pathSep()+sFiles[i]+">");
						cont_fur = true;
						break;
					}
				}
				// If reading the file failed, close and skip it
				if (cont_fur == true) {
					try {
						bReader.close();
					} catch (IOException ex) {
					}
					continue;
				}
				
				// Overwrite already loaded objects?
				if (getIndex(iNr) >= 0 && bAsked == false) {
					bOverwrite = askOverwrite('l');
					bAsked = true;
				}
				
				// Exactly three non-comment lines must appear within the 18 read; fewer or more
				// rejects the file.
				if (iLine == 3) {
					// When overwriting is declined, the object already in the list stays
					// unchanged.
					if (getIndex(iNr) >= 0 && bOverwrite)
						// Replace old instance with the new one
						addTransObjAt(getIndex(iNr), new TransObj(iNr, sName, fRad, fHeight));
					else if (getIndex(iNr) < 0)
						addTransObj(new TransObj(iNr, sName, fRad, fHeight));
				} else {
					MsgBox.showError("Die Datei <"+dir+PathHelp.pathSep()+sFiles[i]+"> konnte nicht richtig geladen werden!");
				}
				
				try {
					bReader.close();
					fReader.close();
				} catch (IOException ex) {
					System.out.println("Die Datei <"+dir+PathHelp.pathSep()+sFiles[i]+"> konnte nicht geschlossen werden!");
				}				
			}
		}
	}
	
	/**
	 * Each file is built from the blank.obj template: every non-comment template line gets its
	 * value appended. The file is named after the number, so 7 gives "7.obj", which loadFiles
	 * reads back.
	 */
	public void saveFiles (String pPath) {
		int iLine = 0;
		boolean bAsked = false, bOverwrite = false;
		String sPath;
		File cFile = new File(PathHelp.specFileBlankObj());
		if (cFile.exists() == false) {
			MsgBox.showError("Die Datei <blank.obj> konnte nicht gefunden werden!");
			return;
		}
		
		// Check if a path separator has to be added.
		if (pPath.endsWith(PathHelp.pathSep()) == false)
			pPath += PathHelp.pathSep();
		
		// Reads 'blank.obj' in and writes the file with the new content in
		for (int i = 0; i < count(); i++) {
		iLine = 0;
		TransObj t = getTransObjAt(i);
			sPath = pPath+t.getNr()+".obj";
			
			File fFile = new File(sPath);
			// Asked at the first existing file only; if declined, existing files are skipped but
			// new ones are still written.
			if (fFile.exists() == true && bAsked == false) {
				bOverwrite = askOverwrite('s');
				bAsked = true;
			}
			
			if (fFile.exists() == false || bOverwrite == true) {
				try {
					fReader = new FileReader(PathHelp.specFileBlankObj());
					bReader = new BufferedReader(fReader);
				} catch (IOException ex) {
					MsgBox.showError("Die Datei <blank.obj> konnte nicht geöffnet werden!");
					// Returning here skips the remaining objects and the final confirmation.
					return;
				}				
				try {
					fWriter = new FileWriter(sPath);
					bWriter = new BufferedWriter(fWriter);
				} catch (IOException e) {
					MsgBox.showError("Die Datei <"+sPath+"> kann nicht erzeugt werden!");
					try {
						bReader.close();
					} catch (IOException ex) {
					}
					return;
				}
				for (int x = 0; x < 18; x++) { // object files have a fixed length of 18 lines
					try {
						String sLine = bReader.readLine();
						// The second template line gets the object number appended.
						if (x == 1)
							sLine += " "+t.getNr();
						if (sLine.length() == 0)
							bWriter.write("\n");
						else {
							char[] cLine = sLine.toCharArray();
							if (cLine[0] != '#') {
								switch (iLine) {
								case 0:
									bWriter.write(sLine+t.getName()+"\n");
									break;
								case 1:
									bWriter.write(sLine+t.getRad()+"\n");
									break;
								case 2:
									bWriter.write(sLine+t.getHeight()+"\n");
								}
								iLine++;
							} else {
								bWriter.write(sLine+"\n");
							}
						}
					} catch (IOException e2) {
						MsgBox.showError("Datei <"+sPath+"> konnte nicht geschrieben werden!");
						try {
							bWriter.close();
							bReader.close();
						} catch (IOException ex) {
						}
						return;
					}
				}
				try {
					bWriter.close();
					bReader.close();
					fWriter.close();
					fReader.close();
				} catch (IOException io) {
					System.out.println("Die Dateien konnten nicht geschlossen werden");
				}
			}
		}
		MsgBox.showInfo("Die Dateien wurden gespeichert.");
	}
	
	/**
	 * Merges DB rows into the list, then writes unsynchronised local objects to the DB. Command 22
	 * is also queued after an SQLException, but not when disconnected.
	 */
	public void syncPrgStart () {
		if (dbModule.isConnected() == false) {
			dbModule.raiseNotification();
			return;
		}
		boolean bOwDB = false, bOWDB_asked = false;
		int iNr = 0, iPos = -1;
		
		// Get the dataset from the DB
		rs = dbModule.loadData();
		
		// Check if found objects that are already in list
		try {					
			while (rs.next()) {
				iNr = Integer.parseInt(rs.getString("Nr").trim());
				iPos = getIndex(iNr);
				// If the object is already in the list, ask the user once
				// whether the data in the DB shall be overwritten
				if (iPos >= 0) {
					if (bOWDB_asked == false) {
						bOwDB = askSync();
						bOWDB_asked = true;
					}					
					
					// "No" lets the DB values win. The object is marked synchronised so the loop
					// below doesn't write it back.
					if (bOwDB == false) {
						TransObj t = (TransObj) vTransObj.elementAt(iPos);
						t.setName(rs.getString("Name").trim());
						t.setRad(Float.parseFloat(rs.getString("Radius").trim()));
						t.setHeight(Float.parseFloat(rs.getString("Height").trim()));
						t.setSynchronized(true);
					}
				} else 
				// if just the db has objects, then add them to the list
				if (iPos < 0) {
					TransObj t = new TransObj(iNr, rs.getString("Name").trim(), Float.parseFloat(rs.getString("Radius").trim()), Float.parseFloat(rs.getString("Height")));
					// Objects taken from the DB are marked synchronised, so they are not written
					// back below.
					t.setSynchronized(true);
					addTransObj(t);
				}
			}
			// Write: if the local list has new ents, then store them also in the DB
			for (int i = 0; i < count(); i++) {
				// Only objects with the synchronised flag false are written: updated if the row
				// exists, defined otherwise. Deleted ones are left to syncTransObj.
				if (((TransObj) vTransObj.elementAt(i)).isSynchronized() == false && ((TransObj) vTransObj.elementAt(i)).isDeleted() == false) {
					if (isInDB(((TransObj) vTransObj.elementAt(i)).getNr()) == true)
						dbModule.updateObjInDB((TransObj) vTransObj.elementAt(i));
					else
						dbModule.defineObjInDB((TransObj) vTransObj.elementAt(i));
					((TransObj) vTransObj.elementAt(i)).setSynchronized(true);
				}
			}
		} catch (SQLException e) {e.printStackTrace(); MsgBox.showError("Fehler beim Synchronisieren!");}
		
		// Notify through the command queue
		comQueue.enqueue(new Command(NetPack.REFRESH_DATABASE));
	}
	
	
	/** Synchronises the ObjManager with the transport object table in the DB.
	 * Objects missing in the DB are defined there, modified objects are updated,
	 * and objects marked as deleted are removed from the DB and from the list.
	 */
	public void syncTransObj () {
		if (dbModule.isConnected() == false) {
			dbModule.raiseNotification();
			MsgBox.showError("Fehler: Datenbank nicht verbunden.");
			return;
		}
		int iNr = 0;

		for (int i = 0; i < count(); i++) {
			iNr = ((TransObj) vTransObj.elementAt(i)).getNr();
			if (isInDB(iNr) == false) {
				// An object deleted before it ever reached the DB is only dropped from the vector
				if (((TransObj) vTransObj.elementAt(i)).isDeleted() == true) {
					removeTransObj(iNr);
					i--;
					continue;
				}
				dbModule.defineObjInDB(((TransObj) vTransObj.elementAt(i)));
				// Object is now synchronised
				((TransObj) vTransObj.elementAt(i)).setSynchronized(true);
			} else {
				// If the element in the vector was modified (and not deleted) then update it in the DB
				if (((TransObj) vTransObj.elementAt(i)).isSynchronized() == false && ((TransObj) vTransObj.elementAt(i)).isDeleted() == false) {
					dbModule.updateObjInDB(((TransObj) vTransObj.elementAt(i)));
					((TransObj) vTransObj.elementAt(i)).setSynchronized(true);
				} else if (((TransObj) vTransObj.elementAt(i)).isDeleted() == true) {
					// Object is in vector, but deleted, so it gets deleted from DB
					dbModule.deleteObjInDB(iNr);
					// Delete it also from vector
					removeTransObj(iNr);
					// Removing shifts later elements down by one, so the same index must be
					// visited again.
					i--;
				}
			}
		}

		// Notify through the command queue
		comQueue.enqueue(new Command(NetPack.REFRESH_DATABASE));

	}
	
	public void addTransObj (TransObj t) {
		vTransObj.add(t);
	}
	
	/**
	 * iPos must be an existing index; the element there is replaced and the list size stays the
	 * same.
	 */
	public void addTransObjAt (int iPos, TransObj t) {
		vTransObj.remove(iPos);
		vTransObj.add(iPos, t);
	}
	
	/** Removes the TransObj-instance from the vector
	 * 
	 * @param iNr TransObj Number
	 */
	public void removeTransObj (int iNr) {
		int iPos = getIndex(iNr); 
		if (iPos >= 0)
			vTransObj.remove(iPos);
	}
	
	/** Returns the Index in the vector
	 * 
	 * @param iNr TransObj Number
	 * @return	Index in the vector
	 */
	public int getIndex (int iNr) {
		// Returns the first match by number, or -1 if none.
		for (int i = 0; i < count(); i++)
			if (((TransObj) vTransObj.elementAt(i)).getNr() == iNr)
				return i;
		return -1;
	}
	
	/** Returns the reference to the TransObj with number <i>iNr</i>
	 * 
	 * @param iNr TransObj Number
	 */
	public TransObj getTransObj(int iNr) {
		for (int i = 0; i < count(); i++)
			if (((TransObj) vTransObj.elementAt(i)).getNr() == iNr)
				return (TransObj) vTransObj.elementAt(i);
		return null;
	}	
	
	/** Returns the TransObj
	 * 
	 * @param iPos TransObj Position
	 */
	public TransObj getTransObjAt(int iPos) {
		return (TransObj) vTransObj.elementAt(iPos);
	}	
	
	/** Returns the number of TransObjs in the vector
	 * 
	 * @return Number of TransObjs
	 */
	public int count() {
		return vTransObj.size();
	}
	
	/** Returns, if the transportobject already is in the DB
	 * 
	 * @param iNr TransObj number
	 * @return	True, if the entity is in the DB,
	 * 			False, if it isn't
	 */
	public boolean isInDB (int iNr) {
		return dbModule.isInDB(iNr);
	}
	
	/** Returns the first free number for a TransObj
	 * 
	 * @return the first free number starting from 1
	 */
	public int getFreeNr() {
		// Lowest unused number from 1 upward, so with 1, 2 and 4 taken it returns 3.
		int i = 1;
		while (getTransObj(i) != null)
			i++;
		return i;
	}
	
	/** Asks if the existing files shall be overwritten
	 * 
	 * @param cType if 'l', then it is written for the question when loading,
	 * otherwise for the question when saving
	 * @return true if the existing files shall be overwritten,
	 * 		   false if they shall not be overwritten
	 */
	private boolean askOverwrite(char cType) {
		// Any value other than 'l' gives the save question.
		if (cType == 'l')
			return MsgBox.showYesNoQuestion("Wollen Sie bereits existierende Transportobjekte überladen?");
		else
			return MsgBox.showYesNoQuestion("Wollen Sie bereits existierende Dateien überschreiben?");
	}
	
	/** Asks for synchronisation with the database
	 * 
	 * @return true if the data shall be overwritten,
	 *  	   false if the data shall be synchronised with the db
	 */
	private boolean askSync() {
		// "Yes" keeps the local values; "no" copies the DB values into the list.
		return MsgBox.showYesNoQuestion("Synchronisation der Transport-Objekte: Wollen Sie die Daten in der Datenbank überladen?");
	}
}
