// Stand-in for Google Mobile Ads' load error, under the name StartFragment uses.
package ads;

public class LoadError {

    private final String message;

    public LoadError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
