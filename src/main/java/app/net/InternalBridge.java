package app.net;

import d7.a0_2;
import d7.c0_2;
import d7.i_2;
import d7.j_2;
import d7.r_2;

import g7.f_2;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

/**
 * Bridge to internal APIs; the implementation is held in {@link #instance}.
 */
public abstract class InternalBridge {
  /**
   * Holds the single implementation. It stays null until assigned, and every abstract method is
   * reached through it.
   */
  public static InternalBridge instance;

  /**
   * Two overloads: this one takes a whole header line, the other a separate name and value.
   */
  public abstract void addLenient(r_2.a_2 builder, String line);
  public abstract int code(a0_2.a_2 b);

  public abstract void addLenient(r_2.a_2 builder, String name, String value);

  public abstract void apply(j_2 tlsConfiguration, SSLSocket sslSocket, boolean isFallback);

  public abstract boolean equalsNonHost(d7.a_2 a, d7.a_2 b);

  public abstract g7.c_2 getConnection(
      i_2 pool, d7.a_2 addr, f_2 streamAllocation, c0_2 route);

  public abstract void put(i_2 pool, g7.c_2 connection);

  public abstract boolean connectionBecameIdle(i_2 pool, g7.c_2 connection);

  public abstract g7.d_2 routeDatabase(i_2 connectionPool);

  public abstract IOException withLastException(d7.d_2 call, IOException e);

  public abstract Socket acquireSocket(i_2 pool, d7.a_2 address, f_2 streamAllocation);
}
