/*
 * Declares abstract hooks into OkHttp internals: lenient header parsing, TLS spec application,
 * connection-pool operations, the route database and socket acquisition. Code outside those
 * packages calls them through a single implementation.
 */
package app.net;

import okhttp3.Address;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.RouteDatabase;
import okhttp3.internal.connection.StreamAllocation;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

/**
 * Bridge to internal APIs; the implementation is held in {@link #instance}.
 */
public abstract class InternalBridge {
  /**
   * Must be assigned before any hook is called, otherwise calls through it throw
   * NullPointerException.
   */
  public static InternalBridge instance;

  public abstract void addLenient(Headers.Builder builder, String line);
  public abstract int code(Response.Builder b);

  public abstract void addLenient(Headers.Builder builder, String name, String value);

  public abstract void apply(ConnectionSpec tlsConfiguration, SSLSocket sslSocket, boolean isFallback);

  public abstract boolean equalsNonHost(Address a, Address b);

  public abstract RealConnection getConnection(
      ConnectionPool pool, Address addr, StreamAllocation streamAllocation, Route route);

  public abstract void put(ConnectionPool pool, RealConnection connection);

  public abstract boolean connectionBecameIdle(ConnectionPool pool, RealConnection connection);

  public abstract RouteDatabase routeDatabase(ConnectionPool connectionPool);

  public abstract IOException withLastException(Call call, IOException e);

  public abstract Socket acquireSocket(
      ConnectionPool pool, Address address, StreamAllocation streamAllocation);
}
