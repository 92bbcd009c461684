// Stand-in for a type of the HTTP client library that app.net.InternalBridge names; nothing calls its members.
package d7;

public class a_2 {
}
