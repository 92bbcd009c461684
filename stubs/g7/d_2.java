// Stand-in for a connection type of the HTTP client library that app.net.InternalBridge names; nothing calls its members.
package g7;

public class d_2 {
}
