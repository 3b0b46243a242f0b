import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Dienst-Klasse
 */
public class SilverLakeServer
   extends Server
{
  JFrame owner;

  public SilverLakeServer()
  {
    super(6000);
  }

  // Für Kommunikation mit übergebene Klasse benötigt man eine Referenz auf einen neuen Konstruktor
  public SilverLakeServer(JFrame owner)
  {    super(6000);
       this.owner = owner;
  }

  // Leitet jede empfangene Nachricht auf dem Event-Thread an das Fenster weiter
  public void processMessage(String pClientIP, int pClientPort, String message)
  { SwingUtilities.invokeLater(() -> ((SilverLake)owner).empfangen(message));
  }

}
