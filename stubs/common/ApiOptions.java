// Stand-in for Play services' API options: the name of the API a client logs for.
package common;

public final class ApiOptions {
    public final String name;

    public ApiOptions(String name) {
        this.name = name;
    }
}
