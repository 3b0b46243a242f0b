/*
 * Builds a fixed-layout Swing window for sending and receiving 8-bit strings over port 6000. Eight
 * buttons each toggle between "0" and "1". Pressing "Senden" joins them into an 8-character
 * string, passes it through shuffle, and hands the result to the server's sendToAll. Messages
 * arriving at the server come back through empfangen on the event thread and are appended to the
 * text area. The window also shows the local IP address and paints an image resource onto jpGrafik
 * on every repaint.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class SilverLake
  extends JFrame
{
  /**
   * Panels are created with a null layout, so every child keeps the absolute position given by its
   * setBounds call in the constructor.
   */
  private JPanel jPanel1 = new JPanel(null);
  private JLabel jLabel1 = new JLabel();
  private JLabel jlIP = new JLabel();
  private JPanel jPanel2 = new JPanel(null);
  private JButton jb1 = new JButton();
  private JButton jb2 = new JButton();
  private JButton jb3 = new JButton();
  private JButton jb4 = new JButton();
  private JButton jb5 = new JButton();
  private JButton jb6 = new JButton();
  private JButton jb7 = new JButton();
  private JButton jb8 = new JButton();
  private JButton jbSenden = new JButton();
  private JLabel jLabel2 = new JLabel();
  private JLabel jLabel3 = new JLabel();
  private JScrollPane jScrollPane1 = new JScrollPane();
  /**
   * Only empfangen writes to this area; it gathers every received message, one per line.
   */
  private JTextArea jtaMsg = new JTextArea("");
  private JPanel jpGrafik = new JPanel(null);
  /**
   * Created after the widgets, so a message that arrives as the port opens finds the text area.
   */
  private SilverLakeServer server = new SilverLakeServer(this);

  public SilverLake(String title)
  {
    super(title);
    // Closing the window ends the whole program, not just the frame.
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    int frameWidth = 899;
    int frameHeight = 454;
    setSize(frameWidth, frameHeight);
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres the window on the screen. For example, on a 1920-pixel-wide screen, x = (1920 - 899)
    // / 2 = 510. If the screen is smaller than the frame, the value goes negative.
    int x = (d.width - getSize().width) / 2;
    int y = (d.height - getSize().height) / 2;
    setLocation(x, y);

    Container cp = getContentPane();
    // With a null layout, the content pane places its panels only by the bounds set below.
    cp.setLayout(null);

    jPanel1.setBounds(16, 8, 401, 89);
    jPanel1.setBackground(Color.LIGHT_GRAY);
    cp.add(jPanel1);
    jLabel1.setBounds(24, 8, 95, 22);
    jLabel1.setText("Port: 6000");
    jLabel1.setFont(new Font("Arial", Font.BOLD, 17));
    jPanel1.add(jLabel1);

    jlIP.setBounds(24, 48, 348, 22);
    jlIP.setText("eigene IP: 0.0.0.0");
    jlIP.setFont(new Font("Arial", Font.BOLD, 17));
    jPanel1.add(jlIP);

    jPanel2.setBounds(424, 8, 457, 403);
    jPanel2.setBackground(Color.LIGHT_GRAY);
    cp.add(jPanel2);

    jpGrafik.setBounds(16, 104, 400, 308);
    cp.add(jpGrafik);

    jb1.setBounds(8, 45, 50, 40);
    jb1.setText("0");
    jb1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt)
      {
        jb1_ActionPerformed(evt);
      }
    });
    jb1.setFont(new Font("Arial", Font.PLAIN, 16));
    jPanel2.add(jb1);

    jb2.setBounds(64, 45, 50, 40);
    jb2.setText("0");
    jb2.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt)
      {
        jb2_ActionPerformed(evt);
      }
    });
    jb2.setFont(new Font("Arial", Font.PLAIN, 16));
    jPanel2.add(jb2);

    jb3.setBounds(120, 45, 50, 40);
    jb3.setText("0");
    jb3.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt)
      {
        jb3_ActionPerformed(evt);
      }
    });
    jb3.setFont(new Font("Arial", Font.PLAIN, 16));
    jPanel2.add(jb3);

    jb4.setBounds(176, 45, 50, 40);
    jb4.setText("0");
    jb4.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt)
      {
        jb4_ActionPerformed(evt);
      }
    });
    jb4.setFont(new Font("Arial", Font.PLAIN, 16));
    jPanel2.add(jb4);

    jb5.setBounds(232, 45, 50, 40);
    jb5.setText("0");
    jb5.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt)
      {
        jb5_ActionPerformed(evt);
      }
    });
    jb5.setFont(new Font("Arial", Font.PLAIN, 16));
    jPanel2.add(jb5);

    jb6.setBounds(288, 45, 50, 40);
    jb6.setText("0");
    jb6.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt)
      {
        jb6_ActionPerformed(evt);
      }
    });
    jb6.setFont(new Font("Arial", Font.PLAIN, 16));
    jPanel2.add(jb6);

    jb7.setBounds(344, 45, 50, 40);
    jb7.setText("0");
    jb7.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt)
      {
        jb7_ActionPerformed(evt);
      }
    });
    jb7.setFont(new Font("Arial", Font.PLAIN, 16));
    jPanel2.add(jb7);

    jb8.setBounds(400, 45, 50, 40);
    jb8.setText("0");
    jb8.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt)
      {
        jb8_ActionPerformed(evt);
      }
    });
    jb8.setFont(new Font("Arial", Font.PLAIN, 16));
    jPanel2.add(jb8);

    jbSenden.setBounds(152, 93, 163, 33);
    jbSenden.setText("Senden");
    jbSenden.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt)
      {
        jbSenden_ActionPerformed(evt);
      }
    });
    jbSenden.setFont(new Font("Arial", Font.PLAIN, 19));
    jPanel2.add(jbSenden);

    jLabel2.setBounds(8, 8, 113, 22);
    jLabel2.setText("Fernleitung:");
    jLabel2.setFont(new Font("Arial", Font.BOLD, 17));
    jPanel2.add(jLabel2);

    jLabel3.setBounds(16, 136, 208, 22);
    jLabel3.setText("Nachrichten-Empfang:");
    jLabel3.setFont(new Font("Arial", Font.PLAIN, 17));
    jPanel2.add(jLabel3);

    jScrollPane1.setBounds(16, 160, 425, 233);
    jPanel2.add(jScrollPane1);
    jtaMsg.setBounds(-2, -2, 425, 233);
    jScrollPane1.setViewportView(jtaMsg);
    jtaMsg.setFont(new Font("Arial", Font.PLAIN, 21));


    // Resizing is disabled because the absolute bounds would not follow a new frame size.
    setResizable(false);
    setVisible(true);

    // Set after the window is visible, so a slow host lookup delays only its first paint, not showing it.
    jlIP.setText("eigene IP: " + getLocalIP());
  }

  /**
   * Runs on each repaint of the frame. It reloads the image from the class's resource path and
   * draws it at the top-left of jpGrafik. super.paint runs first, so the drawn image lands after
   * the child components have painted.
   */
  public void paint(Graphics g)
  {
    super.paint(g);
    Image i = (new ImageIcon(getClass().getResource("SilverLake.JPG"))).getImage();
    jpGrafik.getGraphics().drawImage(i, 0, 0, null);
  }

  /**
   * Leaves msg unchanged with probability 0.7. Otherwise it applies one of two equally likely
   * errors, each with overall probability 0.15: flipping one bit, or swapping two neighbouring
   * characters. It needs at least 8 characters.
   */
  private String shuffle(String msg)
  { String result = msg;

    if (Math.random() < 0.3)
    {
      if (Math.random() < 0.5)
      {  int stelle = (int)(Math.random()*8);
         char c;
         if (msg.charAt(stelle) == '1')
           c = '0';
         else
           c = '1';
         result = msg.substring(0,stelle) + c + msg.substring(stelle+1);
      }
      else
      { int stelle = (int)(Math.random()*7);
        result = msg.substring(0,stelle) + msg.charAt(stelle+1) + msg.charAt(stelle) + msg.substring(stelle+2);
      }
    }
    return result;
  }

  /**
   * jb1 through jb8 all use the same toggle. A text starting with '0' becomes "1", and any other
   * text becomes "0", so the button always holds a single digit.
   */
  public void jb1_ActionPerformed(ActionEvent evt)
  {
    if (jb1.getText().charAt(0) == '0')
      jb1.setText("1");
    else
      jb1.setText("0");
  }

  public void jb2_ActionPerformed(ActionEvent evt)
  {
    if (jb2.getText().charAt(0) == '0')
      jb2.setText("1");
    else
      jb2.setText("0");
  }

  public void jb3_ActionPerformed(ActionEvent evt)
  {
    if (jb3.getText().charAt(0) == '0')
      jb3.setText("1");
    else
      jb3.setText("0");
  }

  public void jb4_ActionPerformed(ActionEvent evt)
  {
    if (jb4.getText().charAt(0) == '0')
      jb4.setText("1");
    else
      jb4.setText("0");
  }

  public void jb5_ActionPerformed(ActionEvent evt)
  {
    if (jb5.getText().charAt(0) == '0')
      jb5.setText("1");
    else
      jb5.setText("0");
  }

  public void jb6_ActionPerformed(ActionEvent evt)
  {
    if (jb6.getText().charAt(0) == '0')
      jb6.setText("1");
    else
      jb6.setText("0");
  }

  public void jb7_ActionPerformed(ActionEvent evt)
  {
    if (jb7.getText().charAt(0) == '0')
      jb7.setText("1");
    else
      jb7.setText("0");
  }

  public void jb8_ActionPerformed(ActionEvent evt)
  {
    if (jb8.getText().charAt(0) == '0')
      jb8.setText("1");
    else
      jb8.setText("0");
  }

  public void jbSenden_ActionPerformed(ActionEvent evt)
  {
    // Every button always shows "0" or "1", so msg is always exactly 8 characters, as shuffle
    // expects.
    String msg = jb1.getText() + jb2.getText() + jb3.getText() + jb4.getText() + jb5.getText() + jb6.getText() + jb7.getText() + jb8.getText();
    msg = shuffle(msg);
    // What is sent may differ from what the buttons show, because shuffle can alter it. The
    // buttons themselves are never updated.
    server.sendToAll(msg);
  }

  /**
   * Shows only the first 8 characters, each followed by two spaces; a shorter message shows all of
   * its characters.
   */
  public void empfangen(String msg)
  {
    String ausgabe = "";
    // Stops at whichever comes first: 8 characters or the end of msg. For example, "1011" becomes
    // "1  0  1  1  ".
    for (int i=0; i<8 && i<msg.length(); i++)
      ausgabe += msg.charAt(i) + "  ";
    // The three leading spaces indent each received line. The newline keeps every message on its
    // own line.
    jtaMsg.append("   " + ausgabe + "\n");
    jtaMsg.setSelectionStart(jtaMsg.getText().length());
  }

  private String getLocalIP()
  {
    try
    {
      InetAddress addr = InetAddress.getLocalHost();
      return addr.getHostAddress();
    }
    catch (UnknownHostException e)
    {
      System.err.println("Host nicht gefunden!");
      return "127.0.0.1";
    }
  }

  public static void main(String[] args)
  {
    // The window is built on the event thread, where the server's messages also reach it.
    SwingUtilities.invokeLater(() -> new SilverLake("SilverLake"));
  }
}
