// Stand-in for the Play split-install library's internal logger: it keeps the tag it is given.
package v2;

public class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }
}
