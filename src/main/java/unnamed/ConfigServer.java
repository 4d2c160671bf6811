package unnamed;

import java.awt.Frame;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Serves one connection at a time on a single thread. The client opens with TRUE and is answered
 * TRUE, or FALSE and the socket is closed. Each String that follows is answered with the handler's
 * Boolean result, and a non-String with FALSE. FALSE ends the session and is answered TRUE.
 */
public final class ConfigServer implements Runnable {

  /**
   * A singleton instance of this class.
   */
  public static ConfigServer instance;

  /**
   * Receives the requests and provides the main frame.
   */
  private Closeable handler;

  /**
   * The socket on which connections are accepted.
   */
  private ServerSocket serverSocket;

  /**
   * Creates the singleton instance and starts it in a new thread.
   *
   * @param serverSocket A ServerSocket value
   * @param handler A Closeable value
   */
  public static void start2(final ServerSocket serverSocket,
      final Closeable handler) {

    // Replacing the instance makes the previous server's loop stop, once its current accept or
    // session returns.
    ConfigServer.instance = new ConfigServer(serverSocket, handler);

    new Thread(ConfigServer.instance).start();

  }

  /**
   * Constructs a ConfigServer object.
   *
   * @param serverSocket A ServerSocket value
   * @param handler A Closeable value
   */
  private ConfigServer(final ServerSocket serverSocket,
      final Closeable handler) {

    super();

    this.handler = handler;
    this.serverSocket = serverSocket;

  }

  /**
   * Accepts connections while this is the current instance.
   */
  public final void run() {

    Socket socket;
    ObjectInputStream objectInputStream;
    ObjectOutputStream objectOutputStream;
    Object text;
    Frame frame;

    // The loop also ends when the socket is cleared. Because accept blocks, the exit check only
    // runs after a connection arrives.
    while ((this.serverSocket != null) && (ConfigServer.instance == this)) {

      socket = null;

      try {

        socket = this.serverSocket.accept();

        // create output stream
        objectOutputStream = new ObjectOutputStream(socket.getOutputStream());

        // create input stream
        objectInputStream = new ObjectInputStream(socket.getInputStream()) {

          @Override protected Class resolveClass(final ObjectStreamClass desc)
              throws IOException, ClassNotFoundException {

            // Only Boolean and String may be deserialized. Any other class, or a proxy, fails with
            // InvalidClassException, which is logged below.
            if (!Boolean.class.getName().equals(desc.getName()) &&
                !String.class.getName().equals(desc.getName())) {
              throw new InvalidClassException(desc.getName(), "unexpected class");
            }

            return super.resolveClass(desc);

          }

          @Override protected Class resolveProxyClass(final String[] interfaces)
              throws IOException, ClassNotFoundException {
            throw new InvalidClassException("proxy", "unexpected class");
          }

        };

        // check for connection open request
        if (Boolean.TRUE.equals(objectInputStream.readObject())) {

          // a new start: a "-print" of an earlier one no longer holds
          if (this.handler instanceof MainApplet) {
            ((MainApplet) this.handler).printForwarded = false;
          }

          // send confirmation
          objectOutputStream.writeObject(Boolean.TRUE);
          objectOutputStream.flush();

          // The session also ends between requests once another instance has been started.
          while (ConfigServer.instance == this) {

            // read text from stream
            text = objectInputStream.readObject();

            // check for connection close request
            if (Boolean.FALSE.equals(text)) {

              // send confirmation
              objectOutputStream.writeObject(Boolean.TRUE);
              objectOutputStream.flush();

              break;

            }

            // ensure Text
            if (text instanceof String) {
              // pass to handler and send success
              objectOutputStream.writeObject(this.handler.
                  hasOption((String)text) ? Boolean.TRUE : Boolean.FALSE);

            }
            else {
              // send fail
              objectOutputStream.writeObject(Boolean.FALSE);

            }

            // flush output
            objectOutputStream.flush();

          }

        }
        else {
          // send fail
          objectOutputStream.writeObject(Boolean.FALSE);
          objectOutputStream.flush();

        }

        // activate main frame
        frame = this.handler.getFrame();

        // check for activation
        if ((frame != null) && (frame.getState() == Frame.ICONIFIED)) {
          // Runs after every connection, even a failed handshake: an iconified main frame is
          // restored.
          frame.setState(Frame.NORMAL);
        }

        // close socket
        socket.close();

      }
      catch (java.io.IOException ioex) {
        // Stream errors are logged and the loop waits for the next connection.
        Logger2.getInstance().logThrowable(ioex, 3);
      }
      catch (ClassNotFoundException cnfex) {
        Logger2.getInstance().logThrowable(cnfex, 3);
      }
      finally {
        if (socket != null) {
          try {
            socket.close();
          }
          catch (java.io.IOException closeex) {
            Logger2.getInstance().logThrowable(closeex, 3);
          }
        }
      }

    }

    // References are dropped once this instance stops serving.
    this.serverSocket = null;

    this.handler = null;

  }

}
