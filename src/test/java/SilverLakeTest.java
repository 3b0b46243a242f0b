/*
 * Tests a running SilverLake window by finding its widgets in the component tree and by talking to
 * its port 6000 over plain sockets. startWindow runs once, before any test, and fills the shared
 * static fields that every test then reads. The tests share one window, so bit button states carry
 * over from one test to the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Drives one SilverLake window, started as main starts it, through its widgets and port 6000. */
public class SilverLakeTest
{
  private static SilverLake window;
  private static JTextArea jtaMsg;
  private static List<JButton> bits = new ArrayList<>();
  private static JButton senden;

  @BeforeClass
  public static void startWindow() throws Exception
  {
    // Keeps retrying until port 6000 accepts a connection, so its line is sent as soon as main
    // opens the port. receivedLinesShowTheirFirstEightCharacters later expects this line in the
    // text area.
    Thread early = new Thread(() -> {
      while (true)
      {
        try
        {
          new PrintWriter(new Socket("localhost", 6000).getOutputStream(), true).println("11100011");
          return;
        }
        catch (Exception notYetOpen)
        {
          Thread.onSpinWait();
        }
      }
    });
    // Marked as a daemon so that a port that never opens cannot keep the JVM alive.
    early.setDaemon(true);
    early.start();

    SilverLake.main(new String[0]);
    // Waits until the event queue has run the tasks queued so far, so the frame and its widgets
    // exist before they are searched.
    SwingUtilities.invokeAndWait(() -> {});
    for (Frame frame : Frame.getFrames())
      if (frame instanceof SilverLake)
        window = (SilverLake) frame;
    jtaMsg = find(window.getContentPane(), JTextArea.class).get(0);
    // Every button except "Senden" is taken as a bit, in the depth-first order of find, so
    // bits.get(i) is the i-th bit button.
    for (JButton button : find(window.getContentPane(), JButton.class))
      if (button.getText().equals("Senden"))
        senden = button;
      else
        bits.add(button);
  }

  @Test
  public void startShowsWindowPortAndOwnIP() throws Exception
  {
    assertEquals("SilverLake", window.getTitle());
    List<String> labels = new ArrayList<>();
    for (JLabel label : find(window.getContentPane(), JLabel.class))
      labels.add(label.getText());
    assertTrue(labels.contains("Port: 6000"));
    assertTrue(labels.contains("eigene IP: " + InetAddress.getLocalHost().getHostAddress()));
    BufferedImage image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_RGB);
    // Paints into an off-screen image, so any exception thrown while painting fails the test
    // without needing a visible screen.
    SwingUtilities.invokeAndWait(() -> window.paint(image.getGraphics()));
  }

  @Test
  public void bitButtonFlipsBetweenZeroAndOne() throws Exception
  {
    JButton bit = bits.get(2);
    String start = bit.getText();
    SwingUtilities.invokeAndWait(() -> bit.doClick(0));
    assertEquals(start.equals("0") ? "1" : "0", bit.getText());
    SwingUtilities.invokeAndWait(() -> bit.doClick(0));
    assertEquals(start, bit.getText());
  }

  @Test
  public void receivedLinesShowTheirFirstEightCharacters() throws Exception
  {
    try (Socket client = connect("10110011", "0101010111"))
    {
      // The ten-character line must show only its first eight digits, each with two leading spaces
      // and one trailing space.
      waitFor(() -> jtaMsg.getText().contains("   1  0  1  1  0  0  1  1  \n   0  1  0  1  0  1  0  1  \n"));
      waitFor(() -> jtaMsg.getText().contains("   1  1  1  0  0  0  1  1  \n"));
      waitFor(() -> jtaMsg.getCaretPosition() == jtaMsg.getDocument().getLength());
    }
  }

  @Test
  public void sendenSendsTheBitsThroughTheNoisyLine() throws Exception
  {
    String want = "10110010";
    for (int i = 0; i < 8; i++)
      if (!bits.get(i).getText().equals(want.substring(i, i + 1)))
      {
        JButton bit = bits.get(i);
        SwingUtilities.invokeAndWait(() -> bit.doClick(0));
      }
    // Waiting for this client's own line to appear shows that the connection has been accepted, so
    // it is expected to receive the clicks that follow.
    try (Socket client = connect("00001111"))
    {
      waitFor(() -> jtaMsg.getText().contains("   0  0  0  0  1  1  1  1  \n"));
      BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
      for (int i = 0; i < 50; i++)
        SwingUtilities.invokeAndWait(() -> senden.doClick(0));
      int unchanged = 0;
      for (int i = 0; i < 50; i++)
      {
        String line = in.readLine();
        assertTrue(line, sameFlippedOrSwapped(want, line));
        if (line.equals(want))
          unchanged++;
      }
      // With at least one unchanged line and at least one changed line, sending must sometimes,
      // but not always, alter the bits.
      assertTrue(unchanged > 0);
      assertTrue(unchanged < 50);
    }
  }

  /**
   * True when got has 8 characters and differs from sent in at most one place, or in exactly two
   * neighbouring places that are swapped. For example, sent 10110010 and got 10101010 differ at 3
   * and 4, and got[3]=sent[4]='0' and got[4]=sent[3]='1', so this is true.
   */
  private static boolean sameFlippedOrSwapped(String sent, String got)
  {
    if (got == null || got.length() != 8)
      return false;
    List<Integer> diffs = new ArrayList<>();
    for (int i = 0; i < 8; i++)
      if (sent.charAt(i) != got.charAt(i))
        diffs.add(i);
    if (diffs.size() > 2)
      return false;
    if (diffs.size() < 2)
      return true;
    int i = diffs.get(0);
    return diffs.get(1) == i + 1 && got.charAt(i) == sent.charAt(i + 1) && got.charAt(i + 1) == sent.charAt(i);
  }

  private static Socket connect(String... lines) throws Exception
  {
    Socket client = new Socket("localhost", 6000);
    // The 10 s read timeout makes readLine throw instead of hanging when no line arrives.
    client.setSoTimeout(10000);
    PrintWriter out = new PrintWriter(client.getOutputStream(), true);
    for (String line : lines)
      out.println(line);
    return client;
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException
  {
    // Polls at most 100 times, 50 ms apart (about 5 s), then asserts the condition one last time.
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
      Thread.sleep(50);
    assertTrue(condition.getAsBoolean());
  }

  /**
   * Searches depth first, so components nested inside panels are found as well, in the order of
   * the container's children.
   */
  private static <T extends Component> List<T> find(Container container, Class<T> type)
  {
    List<T> found = new ArrayList<>();
    for (Component child : container.getComponents())
    {
      if (type.isInstance(child))
        found.add(type.cast(child));
      if (child instanceof Container)
        found.addAll(find((Container) child, type));
    }
    return found;
  }
}
