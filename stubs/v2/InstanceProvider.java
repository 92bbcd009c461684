// Stand-in for the Play split-install library's provider type: hands out one object on each call.
package v2;

public interface InstanceProvider {
    Object get();
}
