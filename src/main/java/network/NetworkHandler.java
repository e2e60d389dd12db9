package network;

import other.ConnectionNotifier;
import other.SettingsData;
import other.Timer;
import other.TimerListener;

/**
 *  Verwaltet die Netzwerkmodule (Kommando, SQL, FTP) und ueberwacht deren Verbindungen
 */
public class NetworkHandler implements TimerListener, ConnectionNotifier {

	private DBModule dbModule;
	private ObjManager objManager;
	private NClient nClient;
	private FTPModule ftpModule;

	private Timer cmdObserver;
	private Timer netObserver;

	private Queue comQueue = null;
	private Queue msgQueue = null;
	private String ipAddress;

	private ConnectionNotifier mHandler;


	/**
	 *  Konstruktor der Klasse NetworkHandler
	 *
	 *@param  handler  Empfaenger der Benachrichtigungen
	 *@param  setData  Einstellungen
	 */
	public NetworkHandler(ConnectionNotifier handler, SettingsData setData) {
		// mHandler is set before initialize, which hands this object to the modules as their
		// notifier.
		mHandler = handler;
		initialize(setData);
		ipAddress = setData.ipAddress;
	}


	/**
	 *  Stoppt die Timer
	 */
	protected void finalize() {
		netObserver.stop();

		if (cmdObserver.isrunning())
			cmdObserver.stop();

	}


	/**
	 *  Timer ListenerMethode, prueft Verbindungen der Module und verbindet ggf.
	 *  neu
	 *
	 *@param  timer  ausloesender Timer
	 */
	public void timerAction(Timer timer) {
		System.out.println("Timer action");
		if (isFtpConnected()) {
			ftpModule.checkConnection();
			mHandler.messageEvent(new Message(3));
		}

		// This is a separate check, not an else, so a connection that checkConnection drops is
		// reconnected in the same tick.
		if (!isFtpConnected()) {
			connectFtp();

		}

		if (isSqlConnected()) {
			dbModule.checkConnection();
		}
		if (!isSqlConnected()) {
			connectSql();

		}

		if (isCmdConnected()) {
			nClient.checkConnection();
		}
		if (!isCmdConnected()) {
			connectCmd();

		}
		// If the command client is still offline, queued commands are discarded rather than kept
		// for a later connection.
		if (!isCmdConnected()) {
			disposeOfQueueCommands();
		}
		System.out.println("Status Cmd: " + nClient.isConnected() + ", Sql: " + dbModule.isConnected() + ", Ftp: " + ftpModule.isConnected());

	}


	/**
	 *  Interne Methode zur Weiterleitung einer Nachricht an das Programm-Handle
	 */
	public void connectionNotification() {
		mHandler.connectionNotification();
	}


	/**
	 *  Interne Methode zur Weiterleitung einer Nachricht an das Programm-Handle
	 *
	 *@param  msg  Welche Botschaft an das Programm-Handle gehn soll
	 */
	public void messageEvent(Message msg) {
		mHandler.messageEvent(msg);
	}


	/**
	 *  Uebernimmt geaenderte Einstellungen
	 *
	 *@param  setData  SettingsData Objekt
	 */
	public void updateSettings(SettingsData setData) {
		// The new address is used only by the next connect; existing connections stay as they are.
		ipAddress = setData.ipAddress;
		dbModule.setLoginData(setData.sqlUser, setData.sqlPassw);
		ftpModule.setLoginData(setData.ftpUser, setData.ftpPassw, setData.ftpDir);
		cmdObserver.setInterval(setData.cmdTimerInterv);
		netObserver.setInterval(setData.netTimerInterv);
	}


	/**
	 *  Startet den NetzTimer
	 */
	public void startTimer() {
		netObserver.start();
	}


	/**
	 *  Stoppt den NetzTimer
	 */
	public void stopTimer() {
		netObserver.stop();
	}


	/**
	 *  Verbindet alle noch nicht verbundenen Module
	 */
	public void connect() {
		if (!isCmdConnected()) {
			connectCmd();

		}
		if (!isSqlConnected()) {
			connectSql();

		}
		if (!isFtpConnected()) {
			connectFtp();

		}
	}


	/**
	 *  Verbindet den Kommando-Client und startet bei Erfolg dessen Timer
	 */
	public void connectCmd() {
		if (nClient.connect(ipAddress)) {
			// The command timer drives nClient and is started only when the connect succeeds.
			cmdObserver.start();
		}
	}


	public void connectSql() {
		dbModule.connect(ipAddress);
	}


	public void connectFtp() {
		ftpModule.connect(ipAddress);
	}


	/**
	 *  Trennt alle Module
	 */
	public void disconnect() {
		disconnectCmd();
		disconnectSql();
		disconnectFtp();
	}


	public void disconnectCmd() {
		// The timer is stopped first so it no longer calls nClient while it disconnects.
		cmdObserver.stop();
		nClient.disconnect();
	}


	public void disconnectSql() {
		dbModule.disconnect();
	}


	public void disconnectFtp() {
		ftpModule.disconnect();
	}


	/**
	 *  Prueft, ob alle Module verbunden sind
	 *
	 *@return    true, wenn Kommando, SQL und FTP verbunden sind
	 */
	public boolean isConnected() {
		if (isCmdConnected() && isSqlConnected() && isFtpConnected()) {
			return true;
		}
		return false;
	}



	public boolean isCmdConnected() {
		return nClient.isConnected();
	}


	public boolean isSqlConnected() {
		return dbModule.isConnected();
	}


	public boolean isFtpConnected() {
		return ftpModule.isConnected();
	}


	public DBModule getDBModule() {
		return dbModule;
	}


	public ObjManager getObjManager() {
		return objManager;
	}


	public NClient getNClient() {
		return nClient;
	}


	public FTPModule getFTPModule() {
		return ftpModule;
	}


	public Queue getComQueue() {
		return comQueue;
	}


	public Queue getMsgQueue() {
		return msgQueue;
	}


	public String getIPAddress() {
		return ipAddress;
	}


	public void setIPAddress(String ip) {
		ipAddress = ip;
	}


	/**
	 *  Erzeugt Queues, Module und Timer
	 *
	 *@param  setData  Einstellungen
	 */
	private void initialize(SettingsData setData) {
		// The queues must exist before NClient and ObjManager, which share comQueue; dbModule must
		// exist before ObjManager.
		comQueue = new Queue();
		msgQueue = new Queue();
		nClient = new NClient(comQueue, msgQueue, this);

		dbModule = new DBModule(this);
		dbModule.setLoginData(setData.sqlUser, setData.sqlPassw);
		objManager = new ObjManager(comQueue, dbModule);
		ftpModule = new FTPModule(this);
		ftpModule.setLoginData(setData.ftpUser, setData.ftpPassw, setData.ftpDir);

		// Both timers are only created here; netObserver starts in startTimer and cmdObserver in
		// connectCmd.
		cmdObserver = new Timer(setData.cmdTimerInterv);
		cmdObserver.addTimerListener(nClient);

		netObserver = new Timer(setData.netTimerInterv);
		netObserver.addTimerListener(this);
		System.out.println("Netzwerkobjekte erzeugt.");
	}


	/**
	 *  Verwirft alle noch wartenden Kommandos
	 */
	private void disposeOfQueueCommands() {
		while (comQueue.size() > 0) {
			comQueue.dequeue();
		}
	}

}
