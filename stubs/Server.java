/*
 * Stand-in for the missing network class Server: a small TCP server that accepts any number of
 * clients, hands each line a client sends to processMessage and writes sendToAll's message as one
 * line to every connected client.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Server
{
  private final List<PrintWriter> clients = new CopyOnWriteArrayList<>();

  public Server(int port)
  {
    try
    {
      ServerSocket serverSocket = new ServerSocket(port);
      startDaemon(() -> {
        try
        {
          while (true)
          { Socket socket = serverSocket.accept();
            startDaemon(() -> serve(socket));
          }
        }
        catch (IOException e)
        {
          System.err.println("Server beendet: " + e.getMessage());
        }
      });
    }
    catch (IOException e)
    {
      System.err.println("Port " + port + " kann nicht geöffnet werden: " + e.getMessage());
    }
  }

  public abstract void processMessage(String pClientIP, int pClientPort, String message);

  public void sendToAll(String message)
  {
    for (PrintWriter out : clients)
      out.println(message);
  }

  private void serve(Socket socket)
  {
    try (socket; BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)))
    {
      PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
      clients.add(out);
      try
      {
        String line;
        while ((line = in.readLine()) != null)
          processMessage(socket.getInetAddress().getHostAddress(), socket.getPort(), line);
      }
      finally
      {
        clients.remove(out);
      }
    }
    catch (IOException e)
    {
      // The client has gone; its connection is closed.
    }
  }

  private static void startDaemon(Runnable task)
  {
    Thread thread = new Thread(task);
    thread.setDaemon(true);
    thread.start();
  }
}
